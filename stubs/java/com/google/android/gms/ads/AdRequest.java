// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (not served by any
// registry): a request; no ad is ever served, so the test device ids it is built with are not kept.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for com.google.android.gms.ads.VideoOptions of Google Mobile Ads (not served by any
// registry). No ad is ever served, so the options are not kept.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

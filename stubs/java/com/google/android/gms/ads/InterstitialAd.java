// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (not served by any
// registry). Ads never fill: loadAd reports onAdFailedToLoad(NO_FILL) later on the main looper,
// isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A null unit id only reaches the log here, while the SDK throws IllegalStateException when
     * loadAd runs before setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        AdFailure.post("interstitial " + adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

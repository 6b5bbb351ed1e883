package com.ads.callback;

/**
 * Receives the events of the interstitial ad shown by AdLoader.
 */
public interface AdEventListener {
    /**
     * Events arrive only after AdLoader.showAd has set this listener.
     */
    void onAdOpened();

    void onAdClosed();

    /**
     * Called by AdLoader.showAd when no loaded ad is available; the ad's own leave-application
     * event is not passed on.
     */
    void onAdNotShown();

    void onAdClicked();

    void onAdImpression();
}

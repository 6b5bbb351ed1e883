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
     * Also called by AdLoader.showAd when no loaded ad is available.
     */
    void onAdLeftApplication();

    void onAdClicked();

    void onAdImpression();
}

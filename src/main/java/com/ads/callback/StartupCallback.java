/*
 * Gives empty bodies for every interstitial display and load event of both listener interfaces, so
 * a caller can subclass it and override only the events it needs while the rest do nothing.
 */
package com.ads.callback;

/**
 * The events of a start-up interstitial; each does nothing until a caller overrides it.
 */
public class StartupCallback implements AdEventListener, AdLoadListener {

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdNotShown() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed() {
    }

    public void onAdSkipped() {
    }
}

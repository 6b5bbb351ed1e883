package com.dalnevik.ads;

import com.google.android.gms.ads.formats.O0000Oo0;

/**
 * Callbacks from AdLoader; onAdFailed receives -1 when no ad unit id was set.
 */
public interface AdListener {
    void onAdClosed();

    void onAdFailed(int errorCode);

    void onNativeAdLoaded(O0000Oo0 appInstallAd);

    void onAdClicked();

    void onAdImpression();
}

/*
 * Callbacks AdLoader uses to report a loaded native ad, a load error code, closes, clicks and
 * impressions.
 */
package com.dalnevik.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface AdListener {
    void onAdClosed();

    void onAdFailed(int errorCode);

    void onNativeAdLoaded(UnifiedNativeAd nativeAd);

    void onAdClicked();

    void onAdImpression();
}

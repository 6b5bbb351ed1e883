// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd of Google Mobile Ads (not
// served by any registry). The ads stand-in never fills, so no instance is ever delivered.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Declares only some of the SDK class's getters; getVideoController, for one, is absent.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getAdvertiser();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}

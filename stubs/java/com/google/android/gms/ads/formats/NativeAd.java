// Stand-in for com.google.android.gms.ads.formats.NativeAd of Google Mobile Ads (not served by
// any registry): only its Image asset type is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /**
     * The SDK's Image also has getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}

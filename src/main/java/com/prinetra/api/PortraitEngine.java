/*
 * Contract for a portrait segmenter: init once, set a callback, then segment bitmaps.
 */
package com.prinetra.api;

import android.content.Context;
import android.graphics.Bitmap;

public interface PortraitEngine {
    void init(Context context);

    void segment(Bitmap source);

    void setCallback(PortraitCallback callback);

    boolean isReady();
}

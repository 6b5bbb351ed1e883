/*
 * Internal segmentation model API; PortraitProcessor resizes inputs to getInputSize before calling
 * segment.
 */
package com.prinetra.impl;

import android.content.Context;
import android.graphics.Bitmap;

interface TfSegmenter {
    Bitmap segment(Bitmap bitmap);
    boolean isReady();
    boolean init(Context context);
    int getInputSize();
}

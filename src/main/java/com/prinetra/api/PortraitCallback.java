/*
 * Receives the source bitmap and its mask once segmentation finishes.
 */
package com.prinetra.api;

import android.graphics.Bitmap;

public interface PortraitCallback {
    void onSegmentDone(Bitmap source, Bitmap mask);
}

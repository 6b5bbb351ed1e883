// Stand-in for uCrop's bitmap size helpers (BitmapLoadUtils.calculateMaxBitmapSize / calculateInSampleSize;
// Yalantis uCrop, forked under com.fentedex.ucrop; no registry serves it).
package com.fentedex.ucrop.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public class BitmapSizeUtils {
    /** Largest texture most GPUs accept. */
    private static final int MAX_TEXTURE_SIZE = 4096;

    /** The screen diagonal, capped by the canvas and texture limits. */
    public static int getMaxBitmapSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxBitmapSize = (int) Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        Canvas canvas = new Canvas();
        int maxCanvasSize = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        if (maxCanvasSize > 0) {
            maxBitmapSize = Math.min(maxBitmapSize, maxCanvasSize);
        }
        // A fixed 4096 replaces the texture limit uCrop queries from OpenGL ES.
        return Math.min(maxBitmapSize, MAX_TEXTURE_SIZE);
    }

    /** Power of two that brings both sides within reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Non-positive requested sides give 1 here, where uCrop's loop would keep doubling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}

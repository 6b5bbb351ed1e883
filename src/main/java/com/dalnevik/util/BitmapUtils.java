/*
 * Bitmap helpers. cropToContent trims margins of fully transparent pixels by scanning every pixel.
 * scaleBitmap resizes to an exact width and height and recycles the source whenever a new bitmap
 * is produced.
 */
package com.dalnevik.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap cropToContent(Bitmap bmp) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The bounds start inverted, so the first content pixel pulls each of them in. Coordinates
        // are 1-based here and are shifted back by one when reading pixels.
        int top = height, bottom = 1, left = width, right = 1;
        boolean singleRowOrColumn = false;

        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Find the bounds of the non-transparent pixels (1-based coordinates)
        for (int y = 1; y <= height; y++) {
            for (int x = 1; x <= width; x++) {
                // Only a pixel equal to Color.TRANSPARENT (all bits zero) counts as empty. A
                // zero-alpha pixel with any colour bits set still counts as content.
                if (pixels[(y-1) * width + x - 1] != Color.TRANSPARENT) {
                    if (top > y) {
                        top = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                }
            }
        }

        // Content only one pixel wide or one pixel tall, including a single pixel, returns null
        // instead of a bitmap.
        if (left == right || top == bottom) singleRowOrColumn = true;

        if (singleRowOrColumn) {
            return null;
        }

        // The bounds are still at their start values only when no content pixel was found, so a
        // fully transparent bitmap returns null.
        if ((left == width && right == 1) || (top == height && bottom == 1)) {
            return null;
        }

        // Example: on a 10x10 bitmap with content at x 3..6 and y 2..8, the crop is 4x7, read from
        // 0-based offset (2,1).
        int newWidth = right - left + 1;
        int newHeight = bottom - top + 1;
        int [] croppedPixels = new int[newWidth * newHeight];
        bmp.getPixels(croppedPixels, 0, newWidth, left - 1, top - 1, newWidth, newHeight);
        // The result is always a new ARGB_8888 bitmap, and the source is not recycled.
        return Bitmap.createBitmap(croppedPixels, newWidth, newHeight, Bitmap.Config.ARGB_8888);
    }


    public static Bitmap scaleBitmap(Bitmap src, float targetWidth, float targetHeight) {
        int originWidth = src.getWidth();
        int originHeight = src.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, 200x100
        // scaled to 100x100 gives factors 0.5 and 1.0.
        float scaleX = targetWidth / originWidth;
        float scaleY = targetHeight / originHeight;
        matrix.postScale(scaleX, scaleY);
        Bitmap newBMP = Bitmap.createBitmap(src, 0, 0, originWidth, originHeight, matrix, true);
        // createBitmap may hand back the source itself when no scaling is needed
        if (newBMP != src) {
            // After this, the caller must not use src unless it was the bitmap returned.
            src.recycle();
        }
        return newBMP;
    }

}

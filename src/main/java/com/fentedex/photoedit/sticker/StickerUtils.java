package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.RectF;

/**
 * The helper methods for stickers.
 */
class StickerUtils {
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Find the smallest rectangle that contains the given points, rounded to one decimal place
     */
    public static RectF calculateBounds(float[] vertices) {
        // The infinities let the first point set every edge. An empty array leaves them in place.
        float left = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;

        // Points are stored as (x,y) pairs
        for (int i = 1; i < vertices.length; i += 2) {
            float x = vertices[i - 1];
            float y = vertices[i];
            // Rounds to one decimal, e.g. 12.345 gives 123.45, which rounds to 123 and becomes
            // 12.3.
            float roundX = Math.round(x * 10.0f) / 10.0f;
            float roundY = Math.round(y * 10.0f) / 10.0f;
            left = roundX < left ? roundX : left;
            top = roundY < top ? roundY : top;
            right = roundX > right ? roundX : right;
            bottom = roundY > bottom ? roundY : bottom;
        }
        RectF rectF = new RectF(left, top, right, bottom);
        // For an empty array this swaps the edges into a rectangle spanning infinity.
        rectF.sort();
        return rectF;
    }
}

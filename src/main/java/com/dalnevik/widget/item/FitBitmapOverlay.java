/*
 * Shows a bitmap scaled to fit inside the view and centered there. The constructor stores the view
 * size and the bitmap, then fitMatrix builds the matrix; draw and getCorners use that matrix
 * unchanged. The contrast, brightness and alpha getters report zero because this item has no paint
 * adjustments.
 */
package com.dalnevik.widget.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class FitBitmapOverlay implements Overlay {

    private Bitmap bitmap;

    private Matrix matrix;

    private float viewWidth;

    private float viewHeight;

    private Context context;

    public FitBitmapOverlay(Context context, Bitmap bitmap, float viewWidth, float viewHeight) {
        this.context = context;
        matrix = new Matrix();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (this.bitmap == null || this.bitmap != bitmap) {
            this.bitmap = bitmap;
            fitMatrix();
        }
    }

    private void fitMatrix() {
        // With a zero view width the matrix stays as the identity, and the bitmap draws at its
        // natural size from the top-left.
        if (bitmap == null || (viewWidth == 0)) {
            return;
        }
        float xScale = (viewWidth / bitmap.getWidth());
        float yScale = viewHeight / bitmap.getHeight();
        // The smaller ratio keeps the whole bitmap visible. A 2000x1000 bitmap in a 1000x1000 view
        // gets 0.5 and becomes 1000x500, with offsets 0 and 250.
        float scale = xScale < yScale ? xScale : yScale;
        matrix.reset();
        matrix.postScale(scale, scale);
        float xOffset = viewWidth * 1.0f / 2 - bitmap.getWidth() * scale * 1.0f / 2;
        float yOffset = viewHeight * 1.0f / 2 - bitmap.getHeight() * scale * 1.0f / 2;
        // Offsets are clamped at zero, so the image is never moved past the view's top or left
        // edge.
        xOffset = xOffset < 0 ? 0 : xOffset;
        yOffset = yOffset < 0 ? 0 : yOffset;
        matrix.postTranslate(xOffset, yOffset);
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public float[] getCorners() {
        if (bitmap == null) {
            return null;
        }
        float[] src = {0, 0, bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        return dst;
    }

    @Override
    public int getContrast() {
        return 0;
    }

    @Override
    public int getBrightness() {
        return 0;
    }

    @Override
    public int getAlpha() {
        return 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

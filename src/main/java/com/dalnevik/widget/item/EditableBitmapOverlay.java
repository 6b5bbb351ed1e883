/*
 * Places a bitmap on a view as an item that can be moved, rotated and scaled, drawn through one
 * Matrix and one Paint. The constructor scales the longer side to 300 px and centers it. translate
 * and rotateScaleTo then post further transforms onto that matrix. getCorners and getEdges map the
 * bitmap's rectangle through the matrix to report where it lands on screen. Brightness, contrast
 * and alpha are paint settings, so they change how draw renders the bitmap, not its pixels.
 */
package com.dalnevik.widget.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalnevik.util.GeometryUtils;

public class EditableBitmapOverlay implements Overlay {

    private Bitmap bitmap;

    private Matrix matrix;

    private Paint paint;

    private Context context;

    private float viewWidth;

    private float viewHeight;

    /**
     * Sum of every angle applied by rotateScaleTo, returned by getRotation; scaling leaves it
     * unchanged.
     */
    private float rotation = 0;

    /**
     * Slider positions kept for the getters. Brightness 63 gives a factor of (63+64)/128 ≈ 0.99 in
     * setBrightness, and contrast 127 gives an offset of 0 in setContrast.
     */
    private int brightness = 127 / 2;

    private int contrast = 127;

    private int alpha = 255;

    /**
     * Reused by getEdges, which overwrites it on each call, so every caller holds the same object.
     */
    private CornerCoords edges;

    public EditableBitmapOverlay(Context context, Bitmap bitmap, float viewWidth, float viewHeight) {
        this.context = context;
        this.bitmap = bitmap;
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float scale;
        // Example: a 600x400 bitmap gets scale 0.5 and shows at 300x200. In a 1080x1920 view it is
        // then moved to (390, 860), so its center sits at the view center.
        if (bitmapWidth > bitmapHeight) {
            scale = 300f / bitmapWidth;
        } else {
            scale = 300f / bitmapHeight;
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth * 1.0f / 2 - bitmapWidth * scale / 2, viewHeight * 1.0f / 2 - bitmapHeight * scale / 2);
        edges = new CornerCoords();
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void rotateScaleTo(float newX, float newY) {
        float[] corners = getCorners();
        // The average of the four mapped corners is the pivot for both the rotation and the scale.
        float centerX = (corners[0] + corners[4] + corners[2] + corners[6]) / 4;
        float centerY = (corners[1] + corners[5] + corners[3] + corners[7]) / 4;
        float angle = GeometryUtils.angleBetween(centerX, centerY, corners[4], corners[5], newX, newY);
        double touchDistanceSquared = GeometryUtils.square(newY - centerY) + GeometryUtils.square((newX - centerX));
        double cornerDistanceSquared = GeometryUtils.square(corners[5] - centerY) + GeometryUtils.square((corners[4] - centerX));
        // Ratio of the touch's distance from the center to the bottom-right corner's distance. A
        // touch 200 px out with the corner 100 px out doubles the size.
        float scaleXY = (float) Math.sqrt(touchDistanceSquared) / (float) Math.sqrt(cornerDistanceSquared);
        matrix.postRotate(angle, centerX, centerY);
        matrix.postScale(scaleXY, scaleXY, centerX, centerY);
        rotation += angle;
    }

    public void setBrightness(int progress) {
        this.brightness = progress;
        progress += 64;
        // Multiplies R, G and B by (progress+64)/128: 0 gives 0.5, 64 gives 1.0 (unchanged) and
        // 192 gives 2.0.
        float value = (float) ((double) progress / 128);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]
                {
                        value, 0, 0, 0, 0,
                        0, value, 0, 0, 0,
                        0, 0, value, 0, 0,
                        0, 0, 0, 1, 0
                });
        this.paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && matrix != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public void translate(float translateX, float translateY) {
        matrix.postTranslate(translateX, translateY);
    }

    public void setContrast(int progress) {
        this.contrast = progress;
        ColorMatrix colorMatrix = new ColorMatrix();
        // Adds progress−127 to each of R, G and B: 127 leaves colors unchanged, 255 adds 128 and 0
        // subtracts 127.
        float value = (progress - 127);
        colorMatrix.set(new float[]
                {
                        1, 0, 0, 0, value,
                        0, 1, 0, 0, value,
                        0, 0, 1, 0, value,
                        0, 0, 0, 1, 0
                });
        this.paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @Override
    public float[] getCorners() {
        if (bitmap == null) {
            return null;
        }
        // Local corners in the order top-left, top-right, bottom-right, bottom-left, as x,y pairs.
        // After mapping, indexes 4 and 5 are the bottom-right corner that rotateScaleTo measures
        // against.
        float[] src = {0, 0, bitmap.getWidth(), 0,
                bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        return dst;
    }

    @Override
    public int getContrast() {
        return contrast;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public int getBrightness() {
        return brightness;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public CornerCoords getEdges() {
        float[] corners = getCorners();
        if (corners == null) {
            return null;
        }
        // Midpoints of the top, right, bottom and left sides, in that order, each the average of
        // two adjacent mapped corners.
        edges.setCorners(
                (corners[0] + corners[2]) / 2, (corners[1] + corners[3]) / 2,
                (corners[2] + corners[4]) / 2, (corners[5] + corners[3]) / 2,
                (corners[4] + corners[6]) / 2, (corners[7] + corners[5]) / 2,
                (corners[0] + corners[6]) / 2, (corners[1] + corners[7]) / 2
        );
        return edges;
    }

    public EditableBitmapOverlay duplicate() {
        if (bitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(this.bitmap);
        EditableBitmapOverlay overlay = new EditableBitmapOverlay(context, bitmap, viewWidth, viewHeight);
        // The copy gets its own Matrix, so moving either overlay later leaves the other in place.
        // It is then shifted 26 px right and down from the source. Its paint comes fresh from the
        // constructor.
        overlay.matrix = new Matrix(this.matrix);
        overlay.matrix.postTranslate(26, 26);
        return overlay;
    }

    public void flipHorizontal() {
        if (bitmap == null) {
            return;
        }
        Bitmap src = Bitmap.createBitmap(bitmap);
        Matrix flip = new Matrix();
        // Mirrors the pixels left to right into a new bitmap of the same size, so the matrix and
        // the reported corners stay as they were.
        flip.postScale(-1, 1);
        flip.postTranslate(0, src.getHeight());
        bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), flip, true);
    }

    public float getRotation() {
        return rotation;
    }

}

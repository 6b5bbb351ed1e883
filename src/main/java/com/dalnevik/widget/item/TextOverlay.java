/*
 * Renders multi-line text as an item that can be moved, rotated and scaled. A StaticLayout is
 * built from a TextPaint. draw applies the matrix to the canvas and paints the layout, and
 * getCorners maps the layout's rectangle through the same matrix. setText and setTypeface rebuild
 * the layout because line widths change, while color, alpha, brightness and contrast only change
 * the paint. The constructor shows a string resource centered in the view until setText is called.
 */
package com.dalnevik.widget.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dalnevik.util.GeometryUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class TextOverlay implements Overlay {

    /**
     * Layouts are never narrower than this, so short or empty text still yields a box at least 200
     * px wide.
     */
    private static final float MIN_LAYOUT_WIDTH = 200;

    /**
     * Null until setText is called, even though the constructor's layout shows default text.
     */
    private String text;

    private Matrix matrix;

    private StaticLayout layout;

    private TextPaint paint;

    private Context context;

    private float viewWidth;

    private float viewHeight;

    /**
     * Sum of every angle applied by rotateScaleTo, returned by getRotation.
     */
    private float rotation = 0;

    private int brightness = 127 / 2;

    private int contrast = 127;

    private int alpha = 255;

    public TextOverlay(Context context, float viewWidth, float viewHeight) {
        this.context = context;
        paint = new TextPaint();
        paint.setColor(context.getResources().getColor(R.color.bp));
        paint.setTextSize(60);
        matrix = new Matrix();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        String defaultText = context.getString(R.string.bh);
        float width = paint.measureText(defaultText);
        if (width < MIN_LAYOUT_WIDTH) {
            width = MIN_LAYOUT_WIDTH;
        }
        // Center alignment is used here, whereas buildLayout uses left alignment. The values 1.0
        // and 2.0 are the line-spacing multiplier and the extra pixels added per line.
        layout = new StaticLayout(defaultText, paint, (int) width, Layout.Alignment.ALIGN_CENTER, 1.0F, 2.0F, false);
        // Centers the layout: a 200x80 layout in a 1080x1920 view starts at (440, 920).
        matrix.postTranslate((viewWidth - layout.getWidth()) / 2, (viewHeight - layout.getHeight()) / 2);
    }

    private void buildLayout() {
        if (!TextUtils.isEmpty(text)) {
            // Each line is measured on its own, because measuring the whole string would treat all
            // lines as one run. The width used is the widest line.
            String[] lines = text.split("\n");
            float width = 0;
            for (String line : lines) {
                float lineWidth = paint.measureText(line);
                // The largest line width seen so far is kept; a line of equal width also replaces
                // it.
                if (!(width > lineWidth)) {
                    width = lineWidth;
                }
            }
            if (width < MIN_LAYOUT_WIDTH) {
                width = MIN_LAYOUT_WIDTH;
            }
            layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_LEFT, 1.0F, 2.0F, false);
        } else {
            // Null or empty text gives an empty layout at the minimum width instead of null, so
            // draw and getCorners keep working.
            layout = new StaticLayout("", paint, (int) MIN_LAYOUT_WIDTH, Layout.Alignment.ALIGN_LEFT, 1.0F, 2.0F, false);
        }
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public void rotateScaleTo(float newX, float newY) {
        float[] corners = getCorners();
        // The mean of the four mapped corners is the pivot for both the rotation and the scale.
        float centerX = (corners[0] + corners[4] + corners[2] + corners[6]) / 4;
        float centerY = (corners[1] + corners[5] + corners[3] + corners[7]) / 4;
        float angle = GeometryUtils.angleBetween(centerX, centerY, corners[4], corners[5], newX, newY);
        double touchDistanceSquared = GeometryUtils.square(newY - centerY) + GeometryUtils.square((newX - centerX));
        double cornerDistanceSquared = GeometryUtils.square(corners[5] - centerY) + GeometryUtils.square((corners[4] - centerX));
        // Ratio of the touch's distance from the center to the bottom-right corner's distance. A
        // touch at 150 px with the corner at 100 px scales by 1.5.
        float scaleXY = (float) Math.sqrt(touchDistanceSquared) / (float) Math.sqrt(cornerDistanceSquared);
        rotation += angle;
        matrix.postRotate(angle, centerX, centerY);
        matrix.postScale(scaleXY, scaleXY, centerX, centerY);
    }

    public void setBrightness(int progress) {
        this.brightness = progress;
        progress += 64;
        // Factor (progress+64)/128 on R, G and B: 64 leaves colors unchanged and 0 halves them.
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
        if (layout == null) {
            return;
        }
        // Saves the canvas state and opens a layer. Restoring to saveCount drops the concatenated
        // matrix, so items drawn afterwards are not transformed by it.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.concat(matrix);
        layout.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The layout is rebuilt because a new typeface changes the measured line widths.
     */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        buildLayout();
    }

    public void setText(String text) {
        this.text = text;
        buildLayout();
    }

    public void translate(float translateX, float translateY) {
        matrix.postTranslate(translateX, translateY);
    }

    public void setContrast(int progress) {
        this.contrast = progress;
        ColorMatrix colorMatrix = new ColorMatrix();
        // Offset progress−127 added to R, G and B: 127 leaves colors unchanged and 255 adds 128.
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
        if (layout == null) {
            return null;
        }
        // Local corners in the order top-left, top-right, bottom-right, bottom-left. After
        // mapping, indexes 4 and 5 are the bottom-right corner used by rotateScaleTo.
        float[] src = {0, 0, layout.getWidth(), 0,
                layout.getWidth(), layout.getHeight(), 0, layout.getHeight()};
        float[] dst = new float[8];
        matrix.mapPoints(dst, src);
        return dst;
    }

    @Override
    public int getContrast() {
        return contrast;
    }

    /**
     * Only the paint changes; there is no rebuild, because color does not affect the measured
     * widths.
     */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getBrightness() {
        return brightness;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public String getText() {
        return text;
    }

    public float getRotation() {
        return rotation;
    }

}

/*
 * Holds a sticker overlay path with a pending transform matrix, a stroke width and blur settings,
 * all read by the sticker drawing code. The blur radius is derived from the stroke width only when
 * setStrokeWidth runs, so setBlurEnabled must be called first for blur to take effect.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class StickerGeometry {
    private static final float[] UNIT_CORNERS = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F, -1.0F, 1.0F};

    protected RectF bounds;

    protected Path path = new Path();
    protected Matrix matrix = new Matrix();

    protected float strokeWidth = -1.0F;
    private float shadowOffsetX = 0.0F;
    private float shadowOffsetY = 0.0F;
    private boolean blurEnabled = false;
    private float blurRadius = 0.0F;

    public float getBlurRadius() {
        return this.blurRadius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Toggling blur afterwards leaves this radius unchanged until the stroke width is set
        // again.
        this.blurRadius = this.blurEnabled ? Sticker.computeBlurRadius(strokeWidth) : 0.0F;
    }

    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
    }

    public boolean isBlurEnabled() {
        return this.blurEnabled;
    }

    public Matrix getMatrix() {
        return this.matrix;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public Path getPath() {
        return this.path;
    }

    /**
     * Computed from the path on the first call and then returned as is on later calls.
     */
    public RectF getBounds() {
        if (this.bounds == null) {
            this.bounds = new RectF();
            this.path.computeBounds(this.bounds, true);
        }

        return this.bounds;
    }

    // Applies the pending matrix to the path, then clears the matrix.
    public Path getTransformedPath() {
        // The path is changed in place, so getPath afterwards also returns the transformed shape,
        // and a second call applies nothing new.
        this.path.transform(this.matrix);
        this.matrix.reset();
        return this.path;
    }
}

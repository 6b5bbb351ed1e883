/*
 * Models a sticker as a box of getWidth() by getHeight() sticker units, placed in the view by an
 * affine matrix the caller edits. A perspective tilt is folded in only through getDrawMatrix(),
 * and bound points, hit-testing and the centre all go through it, so they follow the tilt. Erase
 * strokes keep their own matrices in view coordinates and move in step through translate,
 * applyRotation, applyScale and setPhotoMatrix. setPhotoMatrix needs one priming call before it
 * moves anything.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of every sticker: a width x height box placed in the view by its matrix, with an optional
 * perspective tilt on top of it and the erase strokes drawn over it.
 * <p>
 * getMatrix() is the plain (affine) placement that StickerView edits; the tilt is kept apart and
 * added by getDrawMatrix(), which drawing and hit-testing use.
 */
public abstract class Sticker {
    static final float ERASER_STROKE_WIDTH = 40.0F;

    protected int alpha = 255;
    /**
     * Erase strokes, each with its own matrix in view coordinates; only release() empties the
     * list.
     */
    protected List<StickerGeometry> geometries = new ArrayList<>();
    protected Paint paint;

    float scale = 1.0F;
    float rotation;
    float ratio;
    boolean showBorder = true;
    boolean flippedHorizontal;
    boolean flippedVertical;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch matrices reused on every call, so a returned drawMatrix is overwritten by the next
     * tilted getDrawMatrix call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final Matrix tiltMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Null until the first setPhotoMatrix call, which only records the matrix; later calls measure
     * against it.
     */
    private Matrix photoMatrix;
    private StickerView.FlipDirection lastFlip;
    /**
     * Perspective tilts in radians: around the vertical axis (left/right icons) and around the
     * horizontal axis (up/down icons).
     */
    private float tiltHorizontal;
    private float tiltVertical;

    public Sticker() {
        // The CLEAR transfer mode makes anything stroked with this paint wipe pixels to
        // transparent instead of adding colour.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    static float computeBlurRadius(float strokeWidth) {
        // A quarter of the stroke width, for example 10 for a 40-wide stroke.
        return strokeWidth / 4.0F;
    }

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public int getHeight() {
        return getContentHeight();
    }

    public int getContentHeight() {
        Drawable drawable = getDrawable();
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    public void release() {
        geometries.clear();
    }

    public Matrix getMatrix() {
        // Returns the live placement matrix, so a caller that edits it moves the sticker without
        // calling setMatrix.
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * The placement matrix followed by the perspective tilt about the sticker centre.
     */
    public Matrix getDrawMatrix() {
        if (tiltHorizontal == 0.0F && tiltVertical == 0.0F) {
            // Untilted, the live placement matrix itself is returned, so callers must treat the
            // result as read-only.
            return matrix;
        }
        float w = getWidth(), h = getHeight();
        float cx = w / 2, cy = h / 2;
        // The camera stands twice the longer side away from the sticker plane.
        float distance = Math.max(w, h) * 2;
        float[] src = new float[]{0, 0, w, 0, 0, h, w, h};
        float[] dst = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float dx = src[i] - cx, dy = src[i + 1] - cy;
            // Turn about the vertical axis, then about the horizontal axis, then project.
            float x = (float) (dx * Math.cos(tiltHorizontal));
            float z = (float) (dx * Math.sin(tiltHorizontal));
            float y = (float) (dy * Math.cos(tiltVertical) - z * Math.sin(tiltVertical));
            z = (float) (dy * Math.sin(tiltVertical) + z * Math.cos(tiltVertical));
            // Perspective divide: corners pushed away (positive z) shrink toward the centre. For a
            // non-empty box |z| is at most half the diagonal, below the distance, so f stays
            // positive. Example: w=100, h=50, distance 200, horizontal tilt with sin 0.5 and cos
            // 0.866: the right-top corner (dx 50, dy -25) gets z 25 and f 0.889 and lands at
            // (88.5, 2.8); the left-top corner gets z -25 and f 1.143 and lands at (0.5, -3.6).
            float f = distance / (distance + z);
            dst[i] = cx + x * f;
            dst[i + 1] = cy + y * f;
        }
        // Four corner pairs give a full perspective matrix; the centre, where the diagonals meet,
        // stays at (cx, cy).
        tiltMatrix.setPolyToPoly(src, 0, dst, 0, 4);
        drawMatrix.set(matrix);
        // preConcat applies the tilt in sticker units before the placement, so it pivots on the
        // sticker's own centre wherever the sticker sits.
        drawMatrix.preConcat(tiltMatrix);
        return drawMatrix;
    }

    /**
     * The corners in view coordinates: left-top, right-top, left-bottom, right-bottom.
     */
    public float[] getBoundPoints() {
        float[] points = new float[]{0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        getDrawMatrix().mapPoints(points);
        return points;
    }

    public boolean containsPoint(float x, float y) {
        // A singular matrix, such as one scaled to zero, has no inverse, and then no point counts
        // as inside.
        if (!getDrawMatrix().invert(inverse)) return false;
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        // The point is mapped back into sticker units and tested against the box, edges included,
        // so a tilted quad is hit exactly.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public PointF getCenter() {
        float[] point = new float[]{getWidth() / 2.0F, getHeight() / 2.0F};
        // The tilt leaves the centre in place, so this equals the centre under the placement
        // matrix alone.
        getDrawMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public PointF getCenterPoint() {
        return getCenter();
    }

    /**
     * The centre in the sticker's own coordinates, the pivot for a pre-scale flip.
     */
    public PointF getMappedCenter() {
        return new PointF(getWidth() / 2.0F, getHeight() / 2.0F);
    }

    // The three below only move the erase strokes along; the caller sets the sticker matrix.
    public void translate(float dx, float dy) {
        // Post-multiplying works in view coordinates, so each stroke moves like the placement
        // matrix when the caller posts the same step to it; the pivots of the methods below are
        // view points too.
        for (StickerGeometry geometry : geometries) {
            geometry.getMatrix().postTranslate(dx, dy);
        }
    }

    public void applyRotation(float degrees, float px, float py) {
        for (StickerGeometry geometry : geometries) {
            geometry.getMatrix().postRotate(degrees, px, py);
        }
    }

    public void applyScale(float sx, float sy, float px, float py) {
        for (StickerGeometry geometry : geometries) {
            geometry.getMatrix().postScale(sx, sy, px, py);
        }
    }

    /**
     * Adds a perspective tilt step, kept within 30 degrees either way.
     *
     * @param horizontal true tilts about the vertical axis, false about the horizontal axis
     * @param delta      the step in radians
     */
    public void addTilt(boolean horizontal, float delta) {
        float max = (float) Math.atan(StickerConstants.TAN_30);
        if (horizontal) {
            // Clamping after each step builds up no overshoot: at the limit a further positive
            // step is dropped and the first negative step moves back at once.
            tiltHorizontal = Math.max(-max, Math.min(max, tiltHorizontal + delta));
        } else {
            tiltVertical = Math.max(-max, Math.min(max, tiltVertical + delta));
        }
    }

    /**
     * Takes the photo's display matrix. From the second call on, the change since the previous
     * one is applied to the sticker, so it follows the photo's zoom and pan.
     */
    public void setPhotoMatrix(Matrix photo) {
        if (photoMatrix == null) {
            photoMatrix = new Matrix(photo);
            return;
        }
        // After invert and postConcat, delta maps a point through the old photo matrix's inverse
        // into image coordinates, then through the new one; if the photo's scale goes from 2 to 3
        // about the same origin, delta scales by 1.5.
        Matrix delta = new Matrix();
        if (photoMatrix.invert(delta)) {
            delta.postConcat(photo);
            matrix.postConcat(delta);
            for (StickerGeometry geometry : geometries) {
                geometry.getMatrix().postConcat(delta);
            }
        }
        // Recorded even when the old matrix had no inverse, so the next call measures from here
        // and this step's change is not applied.
        photoMatrix.set(photo);
    }

    public Collection<StickerGeometry> getEraseArea() {
        return geometries;
    }

    public void erase(StickerGeometry geometry) {
        geometries.add(geometry);
    }

    public void setFlippedHorizontal(boolean flipped) {
        flippedHorizontal = flipped;
    }

    public void setFlippedVertical(boolean flipped) {
        flippedVertical = flipped;
    }

    public void setLastFlip(StickerView.FlipDirection direction) {
        lastFlip = direction;
    }

    /**
     * Where a sticker sits on the image: position as fractions of the shown image, rotation in
     * degrees and scale.
     */
    public static class StickerStatusInfo implements Parcelable {
        public PointF position = new PointF();
        public float rotation;
        public float scale = 1.0F;

        public StickerStatusInfo() {
        }

        protected StickerStatusInfo(Parcel in) {
            // Fields are read in the order writeToParcel writes them, position, rotation, scale;
            // changing one side alone shifts every later value.
            position = in.readParcelable(PointF.class.getClassLoader());
            rotation = in.readFloat();
            scale = in.readFloat();
        }

        public static final Creator<StickerStatusInfo> CREATOR = new Creator<StickerStatusInfo>() {
            @Override
            public StickerStatusInfo createFromParcel(Parcel in) {
                return new StickerStatusInfo(in);
            }

            @Override
            public StickerStatusInfo[] newArray(int size) {
                return new StickerStatusInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(position, flags);
            dest.writeFloat(rotation);
            dest.writeFloat(scale);
        }

        @Override
        public String toString() {
            return "StickerStatusInfo{position=" + position + ", rotation=" + rotation + ", scale=" + scale + '}';
        }
    }
}

/*
 * Acts as the selection overlay for one sticker. It never draws the sticker itself, only its
 * outline and four corner icons, and it changes the sticker through translate, rotateScaleTo and
 * flipHorizontal. draw must run before touches are handled, because draw refreshes the edge sizes
 * that decide which handles respond. A gesture works as a small state machine: ACTION_DOWN picks
 * an action from where it lands, ACTION_MOVE applies MOVE or MATRIX continuously, and ACTION_UP
 * fires the tap-only actions and clears the state. Changes go to the listener, which may be unset.
 */
package com.dalnevik.widget.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.dalnevik.util.BitmapUtils;
import com.dalnevik.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Draws the outline and corner handles for one EditableBitmapOverlay and turns touch events into
 * move, rotate/scale, delete, add and mirror actions, which are reported through StickerListener.
 */
public class BitmapStickerView {
    private Context context;
    private EditableBitmapOverlay sticker;
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;
    private Bitmap mirrorIcon;
    private Bitmap addIcon;
    private Paint strokePaint;
    private Paint fillPaint;
    private Matrix deleteMatrix;
    private Matrix rotateMatrix;
    private Matrix mirrorMatrix;
    private Matrix addMatrix;
    /**
     * Set on ACTION_DOWN and read on move and up. It is null between gestures and after a down
     * that missed.
     */
    private StickerAction action;
    /**
     * The previous touch point during a MOVE. Each move translates by the difference and then
     * replaces it, so the sticker follows the finger without drift.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Taken from the delete icon, but all four icons are scaled to the same target size, so it
     * serves for every icon.
     */
    private float iconHalfWidth;
    private float iconHalfHeight;
    /**
     * Four segments of two points each (x0, y0, x1, y1), which is the 16-float layout
     * Canvas.drawLines expects.
     */
    private float[] lines = new float[16];
    /**
     * Eight values, as x,y pairs for corners 0 to 3. In draw, corner 0 carries delete, 1 add, 2
     * rotate and 3 mirror.
     */
    private float[] corners;
    /**
     * Decides whether delete, add and mirror are drawn and hit-tested. updateCorners recomputes it
     * on every draw.
     */
    private boolean showControls = true;
    private float handleRadius = 16;
    private float minSide;
    /**
     * Wall-clock time of the last ACTION_DOWN. It is boxed but never null when read, because a
     * non-null action only comes from a down that set it.
     */
    private Long downTime;
    private StickerListener listener;


    public BitmapStickerView(Context context) {
        this.context = context;
        // Paints and icon bitmaps are built once here and reused by every draw.
        init();
    }

    /**
     * Called on each move of a MATRIX drag with the absolute finger point, unlike MOVE, which
     * passes a delta. The sticker derives its rotation and scale from that point, and onChanged
     * follows each step.
     */
    private void rotateScaleTo(float x, float y) {
        if (sticker != null) {
            sticker.rotateScaleTo(x, y);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * The hit radius is the full icon width, not half of it. With a 48px icon, a touch up to 48px
     * from the corner counts. Squared distances are compared, so no square root is needed.
     */
    private boolean isInsideHandle(float x, float y, float handleX, float handleY) {
        float dx = x - handleX;
        float dy = y - handleY;
        // Every handle is tested with the delete icon's width, since all icons share one size.
        return dx * dx + dy * dy <= deleteIcon.getWidth() * deleteIcon.getWidth();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
        strokePaint.setColor(context.getResources().getColor(R.color.bi));
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.gm));
        fillPaint.setAntiAlias(true);

        // getDimension returns pixels for the current density, so the icon size follows the
        // screen.
        float handleSize = context.getResources().getDimension(R.dimen.g5);
        Bitmap delete = BitmapFactory.decodeResource(context.getResources(), R.drawable.hu);
        // Each icon is decoded once and scaled to a handleSize square; only the scaled bitmaps are
        // kept in fields.
        deleteIcon = BitmapUtils.scaleBitmap(delete, handleSize, handleSize);
        Bitmap add = BitmapFactory.decodeResource(context.getResources(), R.drawable.ht);
        addIcon = BitmapUtils.scaleBitmap(add, handleSize, handleSize);
        Bitmap mirror = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw);
        mirrorIcon = BitmapUtils.scaleBitmap(mirror, handleSize, handleSize);
        Bitmap rotate = BitmapFactory.decodeResource(context.getResources(), R.drawable.hv);
        rotateIcon = BitmapUtils.scaleBitmap(rotate, handleSize, handleSize);
        deleteMatrix = new Matrix();
        addMatrix = new Matrix();
        mirrorMatrix = new Matrix();
        rotateMatrix = new Matrix();
        // The 1f forces float division, so an odd width keeps its half pixel: 49 gives 24.5, not
        // 24.
        iconHalfWidth = deleteIcon.getWidth() * 1f / 2;
        iconHalfHeight = deleteIcon.getHeight() * 1f / 2;
        // For example, a 48px icon gives a half width of 24 and a minSide of 72.
        minSide = iconHalfWidth * 3;
    }

    /**
     * Translates by the finger's movement since the last event, not to an absolute point, so the
     * offset where the sticker was grabbed is kept.
     */
    private void moveBy(float dx, float dy) {
        if (sticker != null) {
            sticker.translate(dx, dy);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Only reports the tap. This view keeps its sticker reference until setSticker is called
     * again, so the listener decides what deleting means.
     */
    private void notifyDelete() {
        if (sticker == null) return;
        if (listener != null) {
            listener.onDelete(sticker);
        }
    }

    /**
     * Re-reads the corners, rebuilds the outline segments and decides whether the delete, add and
     * mirror handles are shown.
     */
    private void updateCorners() {
        // All eight values are read below, so getCorners must return at least eight floats.
        corners = sticker.getCorners();

        /* Outline as four segments, each joining two consecutive corners */
        lines[0] = lines[14] = corners[0];
        // Slots 0,1 start the first segment and slots 14,15 end the last, so the outline closes
        // back at corner 0. Each later corner likewise ends one segment and starts the next.
        lines[1] = lines[15] = corners[1];

        lines[2] = lines[4] = corners[2];
        lines[3] = lines[5] = corners[3];

        lines[6] = lines[8] = corners[4];
        lines[7] = lines[9] = corners[5];

        lines[10] = lines[12] = corners[6];
        lines[11] = lines[13] = corners[7];

        // Both values are edge lengths, from corner 0 to 1 and from corner 1 to 2. If either is
        // 72px or less with a 48px icon, the delete, add and mirror handles are hidden. The rotate
        // handle stays, so the sticker can still be enlarged.
        double topSide = Math.sqrt(GeometryUtils.square(corners[0] - corners[2]) + GeometryUtils.square(corners[1] - corners[3]));
        double rightSide = Math.sqrt(GeometryUtils.square(corners[2] - corners[4]) + GeometryUtils.square(corners[3] - corners[5]));
        if (topSide > minSide && rightSide > minSide) {
            if (!showControls) {
                showControls = true;
            }
        } else {
            if (showControls) {
                showControls = false;
            }
        }
    }

    /**
     * Hands the current sticker to the listener and changes nothing in this view.
     */
    private void notifyAdd() {
        if (sticker == null) return;
        if (listener != null) {
            listener.onAdd(sticker);
        }
    }

    /**
     * On a tap of the mirror handle, the sticker is flipped in place and reported as a change.
     * Delete and add, by contrast, only notify.
     */
    private void mirrorSticker() {
        if (sticker != null) {
            sticker.flipHorizontal();
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    private void notifySelected() {
        if (listener != null) {
            if (sticker != null) {
                listener.onSelect(sticker);
            }
        }
    }

    public EditableBitmapOverlay getSticker() {
        return sticker;
    }

    /**
     * Brightness, contrast and opacity are passed to the sticker without calling onChanged, unlike
     * the geometry changes.
     */
    public void setBrightness(int brightness) {
        if (sticker != null) {
            sticker.setBrightness(brightness);
        }
    }

    /**
     * Corners are refreshed on every draw, so showControls reflects the last drawn size, and
     * handleTouch reads that value.
     */
    public void draw(Canvas canvas) {
        if (sticker == null) {
            return;
        }
        updateCorners();
        // The outline is drawn first, so the icons are painted on top of it.
        canvas.drawLines(lines, strokePaint);
        if (showControls) {
            deleteMatrix.reset();
            // Translate centres the icon on the corner. Rotating about that same corner then tilts
            // it with the sticker without moving its centre.
            deleteMatrix.postTranslate(corners[0] - iconHalfWidth, corners[1] - iconHalfHeight);
            deleteMatrix.postRotate(sticker.getRotation(), corners[0], corners[1]);
            canvas.drawBitmap(deleteIcon, deleteMatrix, null);

            addMatrix.reset();
            addMatrix.postTranslate(corners[2] - iconHalfWidth, corners[3] - iconHalfHeight);
            addMatrix.postRotate(sticker.getRotation(), corners[2], corners[3]);
            canvas.drawBitmap(addIcon, addMatrix, null);

            mirrorMatrix.reset();
            mirrorMatrix.postTranslate(corners[6] - iconHalfWidth, corners[7] - iconHalfHeight);
            mirrorMatrix.postRotate(sticker.getRotation(), corners[6], corners[7]);
            canvas.drawBitmap(mirrorIcon, mirrorMatrix, null);
        }
        // Drawn even when showControls is false, so the sticker can always be rotated and scaled.
        rotateMatrix.reset();
        rotateMatrix.postTranslate(corners[4] - iconHalfWidth, corners[5] - iconHalfHeight);
        rotateMatrix.postRotate(sticker.getRotation(), corners[4], corners[5]);
        canvas.drawBitmap(rotateIcon, rotateMatrix, null);
    }

    /**
     * onSelect fires only for a non-null sticker, so passing null clears the selection without
     * notifying.
     */
    public void setSticker(EditableBitmapOverlay sticker) {
        this.sticker = sticker;
        notifySelected();
    }

    public void setContrast(int contrast) {
        if (sticker != null) {
            sticker.setContrast(contrast);
        }
    }

    public void setOpacity(int alpha) {
        if (sticker != null) {
            sticker.setAlpha(alpha);
        }
    }


    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false when there is no sticker or the down misses every handle and the body. That
     * leaves the gesture to whoever else receives it.
     */
    public boolean handleTouch(MotionEvent event) {
        if (sticker == null) return false;
        float x = event.getX();
        float y = event.getY();
        CornerCoords coords = sticker.getEdges();
        // Corners are read again because the sticker may have changed since the last draw.
        // showControls, though, still reflects that draw.
        corners = sticker.getCorners();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set before the null check, so every down resets the tap timer.
                downTime = System.currentTimeMillis();
                if (corners == null || coords == null) {
                    return false;
                }
                // Checked before showControls and independent of it, matching draw, where this
                // handle is always visible.
                if (isInsideHandle(x, y, corners[4], corners[5])) {
                    action = StickerAction.MATRIX;
                    return true;
                }
                if (showControls) {
                    // The handles are tested in this order, so where hit circles overlap, delete
                    // wins over add and add over mirror. With a 48px icon, edges of 73 to 95px
                    // still show the controls but leave overlapping 48px circles.
                    if (isInsideHandle(x, y, corners[0], corners[1])) {
                        action = StickerAction.DELETE;
                        return true;
                    }
                    if (isInsideHandle(x, y, corners[2], corners[3])) {
                        action = StickerAction.ADD;
                        return true;
                    }
                    if (isInsideHandle(x, y, corners[6], corners[7])) {
                        action = StickerAction.MIRROR;
                        return true;
                    }
                }
                // The four corners, taken in order, form the hit polygon, so a rotated sticker is
                // tested against its real outline.
                List<PointF> points = new ArrayList<>();
                points.add(new PointF(corners[0], corners[1]));
                points.add(new PointF(corners[2], corners[3]));
                points.add(new PointF(corners[4], corners[5]));
                points.add(new PointF(corners[6], corners[7]));
                if (GeometryUtils.isPointInPolygon(points, new PointF(x, y))) {
                    action = StickerAction.MOVE;
                    // Stored so the first MOVE translates only by the distance travelled since the
                    // down.
                    lastTouchX = x;
                    lastTouchY = y;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // action is null when the down missed. DELETE, ADD and MIRROR do nothing while
                // moving and act only on release.
                if (action == null) return false;
                switch (action) {
                    case MOVE:
                        moveBy(x - lastTouchX, y - lastTouchY);
                        lastTouchX = x;
                        lastTouchY = y;
                        break;
                    case MATRIX:
                        rotateScaleTo(x, y);
                        break;
                }
                // Moves are claimed for DELETE, ADD and MIRROR as well, so the gesture stays with
                // this view until release.
                break;
            case MotionEvent.ACTION_UP:
                if (action == null) {
                    return false;
                }
                // A release within 250 ms of the down counts as a tap. A longer press on a delete,
                // add or mirror handle does nothing.
                boolean isClick = (System.currentTimeMillis() - downTime) < 250;
                // For example, a down at 1000 ms and an up at 1180 ms gives 180 and counts as a
                // tap; an up at 1300 ms gives 300 and does not.
                if (isClick) {
                    // MOVE and MATRIX have no case here, because their effect was already applied
                    // during the moves.
                    switch (action) {
                        case DELETE:
                            notifyDelete();
                            break;
                        case MIRROR:
                            mirrorSticker();
                            break;
                        case ADD:
                            notifyAdd();
                            break;
                    }
                }
                // Cleared so that moves or releases without a new down are ignored.
                action = null;
                break;
        }
        // Any other event action also falls through to here and is claimed.
        return true;
    }

    /**
     * onChanged follows every move, rotate/scale and mirror step; onDelete and onAdd follow taps
     * on those handles; onSelect follows setSticker with a non-null sticker.
     */
    public interface StickerListener {
        void onChanged();

        void onDelete(EditableBitmapOverlay sticker);

        void onAdd(EditableBitmapOverlay sticker);

        void onSelect(EditableBitmapOverlay sticker);
    }

}

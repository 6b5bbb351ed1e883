/*
 * A FrameLayout that keeps an ordered list of stickers, draws them over its child views and turns
 * touch gestures on the selected sticker into drags, two-finger scale and rotate, icon actions,
 * erasing and clicks. onInterceptTouchEvent claims a gesture when the down point hits an icon or a
 * sticker. onTouchEvent then picks a TouchMode on ACTION_DOWN and records the baseline matrix,
 * pivot, distance and angle. handleMove applies the mode on each move, and ACTION_UP or
 * ACTION_POINTER_UP report the outcome to StickerOperationListener. dispatchDraw paints stickers
 * in list order after the children, then the delete-zone feedback and the border and icons of
 * currentSticker. List order is z-order: the last sticker is drawn on top and hit-tested first.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StickerView extends FrameLayout {
    private static final String TAG = "StickerView";

    /**
     * Used by flipSticker: Horizontal pre-scales the sticker matrix by (-1, 1) and Vertical by (1,
     * -1), and each toggles the matching flag on the sticker.
     */
    public enum FlipDirection {
        Horizontal,
        Vertical
    }
    /**
     * The selected sticker, or null when none is selected. With null, drawStickers draws no
     * border, icons or delete icon, and the edit methods below do nothing. It is written by touch
     * handling, addSticker, bringToFront, removeSticker and clearStickerFocus.
     */
    public Sticker currentSticker;

    /**
     * the sticker icons
     */
    private List<StickerIcon> stickerIcons = new ArrayList<StickerIcon>();

    /**
     * the current sticker icon
     */
    private StickerIcon currentIcon;

    /**
     * the scale applied to the sticker when the two finger zoom ends
     */
    float pendingScale;

    /**
     * the rotation applied to the sticker when the two finger zoom ends
     */
    float pendingRotation;


    /**
     * DRAG is set on every down outside eraser mode and ICON when the down hits an icon.
     * ZOOM_WITH_TWO_FINGER is set by a second pointer landing on the selected sticker, and ERASER
     * on a down while eraserEnabled. CLICK lasts only inside ACTION_UP, where it keeps a tap from
     * also being reported as a drag.
     */
    private enum TouchMode {
        NONE, DRAG, ZOOM_WITH_TWO_FINGER, ICON, CLICK,ERASER
    }

    /**
     * onTouchReset is called at the start of each ACTION_DOWN and again at ACTION_UP.
     * onDeleteIconDrawn is called on every frame that paints the delete icon.
     */
    public interface StickerTouchListener {
        void onDeleteIconDrawn();

        void onTouchReset();
    }

    public interface StickerOperationListener {
        /**
         * Called when a sticker is added to the StickerView.
         *
         * @param currentSticker
         * @param stickerStatusInfo 添加sticker 勾选信息
         */
        void onStickerAdded(Sticker currentSticker, Sticker.StickerStatusInfo stickerStatusInfo);
        /**
         * Called at ACTION_UP in eraser mode, and only when a sticker is selected and erasing is
         * true.
         */
        void onStickerErased(Sticker currentSticker);
        /**
         * Called only from notifySettingClicked, with the selected sticker, which may be null.
         */
        void onStickerSettingClicked(Sticker sticker);
        /**
         * Called on ACTION_DOWN when the hit sticker differs from the selection. Either argument
         * may be null: oldSticker when nothing was selected, and newSticker when a down outside
         * eraser mode misses every sticker.
         */
        void onStickerSwapped(Sticker oldSticker, Sticker newSticker);
        /**
         * Called when a sticker is clicked.
         *
         * @param sticker the clicked sticker.
         */
        void onStickerClicked(Sticker sticker);

        /**
         * Called when a sticker is double clicked.
         *
         * @param sticker the double clicked sticker.
         */
        void onStickerDoubleClicked(Sticker sticker);

        /**
         * Called when the focus is cleared from a sticker.
         *
         * @param sticker the sticker that lost the focus.
         */
        void onStickerFocusCleared(Sticker sticker);


        /**
         * Called when a sticker is dragged.
         *
         * @param sticker the dragged sticker.
         */
        void onStickerDragged(Sticker sticker);

        /**
         * Called by flipSticker after the sticker matrix and flip flags have been updated.
         */
        void onStickerFlipped(Sticker sticker);

        /**
         * Called when a sticker is zoomed and rotated.
         *
         * @param sticker the zoomed and rotated sticker.
         */
        void onStickerZoomed(Sticker sticker);


        /**
         * Called when the sticker is removed.
         *
         * @param sticker
         */
        void onStickerRemoved(Sticker sticker);

    }


    /**
     * Scratch matrix reused by transformSticker to place a sticker; it is reset before each use.
     */
    private Matrix baseMatrix;


    /**
     * sticker border paint
     */
    private Paint borderPaint;


    /**
     * The last layout bounds passed to onLayout, in the parent's coordinates.
     */
    private RectF viewRect;

    /**
     * touch down position
     */
    private float downX;
    /**
     * downX and downY are the hit-test point for findStickerAt and findIconAt, so they must be set
     * before either is called.
     */
    private float downY;
    /**
     * Pivot for scaling and rotation. On a one-finger down it is the selected sticker's center, or
     * the origin when nothing is selected. On a second-pointer down it is the midpoint between the
     * two fingers.
     */
    private PointF center;
    /**
     * lastTouchX and lastTouchY hold the previous pointer position, used for the incremental drag
     * delta and as the quadTo control point of the eraser path.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Rebuilt from downMatrix on every move, so each move sets the total transform since the
     * gesture began instead of adding small steps that would drift.
     */
    private Matrix workMatrix;
    /**
     * Copy of the selected sticker's matrix taken at ACTION_DOWN, the base for every move of the
     * gesture.
     */
    private Matrix downMatrix;

    /**
     * 32dp, set in onMeasure. It is the full radius of the delete feedback circle; the delete zone
     * itself reaches 1.5 times this from deleteCenter.
     */
    private int touchRadius;
    /**
     * Half the side of the delete icon, 13dp, so the icon is drawn 26dp square around
     * deleteCenter.
     */
    private int iconHalfSize;

    /**
     * Finger distance from center at gesture start. Dividing the current distance by it gives the
     * absolute scale: a start of 100 px and a current distance of 150 px gives 1.5.
     */
    private float initialZoomDistance = 0f;
    /**
     * zoomDistance and lastRotation hold the values from the previous move; the ratio and
     * difference against them feed the sticker's incremental applyScale and applyRotation.
     */
    private float zoomDistance;
    private float initialRotation = 0f;
    private float lastRotation;

    private TouchMode mode = TouchMode.NONE;

    /**
     * Drawing order and hit-test order: index 0 is the bottom sticker and the last index the top
     * one.
     */
    private List<Sticker> stickers = new LinkedList<>();

    /**
     * When true, both touch entry points defer to FrameLayout, and drawStickers stops after the
     * stickers and feedback circle.
     */
    private boolean locked;
    /**
     * When true, every drag move is followed by keepInBounds.
     */
    private boolean constrained;
    private StickerOperationListener operationListener;
    private StickerTouchListener touchListener;

    /**
     * Uptime of the previous ACTION_UP. It is updated on every up, not only on taps, so a double
     * click is measured from the last finger lift.
     */
    private long lastClickTime = 0;
    private int doubleClickInterval = 200; // ms

    /**
     * While true, a down starts ERASER mode, findIconAt never reports an icon, and the border is
     * drawn dashed with no icons.
     */
    private boolean eraserEnabled = false;
    /**
     * Must be true for eraser moves to extend the erase and for onStickerErased to fire.
     */
    private boolean erasing = false;
    /**
     * Passed to the eraser path's setBlurEnabled on each new stroke.
     */
    private boolean eraserSoft = false;
    /**
     * Replaced on each eraser-mode ACTION_DOWN, so every stroke starts a new path.
     */
    private StickerGeometry eraserPath;

    private boolean drawIcons = true;

    /**
     * Center of the delete target: horizontally centered, 36dp from the top, set in onMeasure.
     */
    private PointF deleteCenter = new PointF();
    /**
     * Recomputed on each drag move from the finger's distance to deleteCenter.
     */
    private boolean inDeleteZone = false;
    private Bitmap deleteBitmap = null;
    /**
     * Frame counter from 0 to 6 that grows or shrinks the feedback circle one step per draw.
     */
    private int animationStep = 0;
    /**
     * Gates both the feedback circle and the delete icon in drawStickers.
     */
    private boolean showFeedback = false;
    /**
     * Set once a drag moves more than 20 px from the down point; the delete icon is drawn only
     * after that.
     */
    private boolean hasMoved = false;

    /**
     * clipBounds and clipEnabled, set together by setClipRect, clip sticker drawing and replace
     * the view bounds in keepInBounds.
     */
    private final Rect clipBounds = new Rect();
    private boolean clipEnabled = false;
    /**
     * While true, clearStickerFocus keeps the current selection.
     */
    private boolean focusLocked = false;

    /**
     * Dashed red border used in eraser mode in place of the white border and icons.
     */
    private Paint dashedPaint;
    /**
     * Fill for the delete-zone feedback circle.
     */
    private Paint feedbackPaint;

    /**
     * Delegates with a default style of 0.
     */
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Draws the view through a software-rendered layer rather than the hardware pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //sticker border
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        baseMatrix = new Matrix();

        downMatrix = new Matrix();
        workMatrix = new Matrix();
        viewRect = new RectF();

        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setColor(Color.RED);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px drawn followed by gaps of 5 px.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashedPaint.setStrokeWidth(6);

        feedbackPaint = new Paint();
        feedbackPaint.setAntiAlias(true);
        feedbackPaint.setColor(Color.parseColor("#7F408EFF"));
        feedbackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Angle in degrees of the vector from point 2 to point 1, in the range -180 to 180, with y
     * pointing down. For example (10, 0) against (0, 0) gives 0, and (0, 10) against (0, 0) gives
     * 90.
     */
    private float calculateAngle(float x1, float y1, float x2, float y2) {
        double deltaY = (y1 - y2);
        double deltaX = (x1 - x2);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Stores the icon's center for hit-testing in findIconAt. It then rebuilds the icon matrix by
     * rotating about the icon's own center and translating so that center lands on (cx, cy).
     */
    private void positionIcon(StickerIcon icon, float cx, float cy, float rotation) {
        icon.setX(cx);
        icon.setY(cy);
        final Matrix matrix = icon.getMatrix();
        matrix.reset();
        matrix.postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        matrix.postTranslate(cx - icon.getWidth() / 2, cy - icon.getHeight() / 2);
        icon.setMatrix(matrix);
    }

    /**
     * Null-safe hit test in view coordinates.
     */
    private boolean isStickerAt(Sticker sticker, float x, float y) {
        if (sticker == null) return false;
        return sticker.containsPoint(x, y);
    }

    private float distance(float x, float y, float x2, float y2) {
        double dx = x - x2;
        double dy = y - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Applies the current TouchMode to one ACTION_MOVE. It relies on the baselines set at
     * ACTION_DOWN or ACTION_POINTER_DOWN: downMatrix, downX and downY, center, the initial and
     * last distance, and rotation.
     */
    private void handleMove(MotionEvent event) {
        switch (mode) {
            case ERASER:
                if (currentSticker == null) break;
                if (!erasing) break;

                float touchX = event.getX();
                float touchY = event.getY();
                float dx = Math.abs(event.getX() - lastTouchX);
                float dy = Math.abs(event.getY() - lastTouchY);

                // Moves under 4 px on both axes are skipped without updating the last point, so
                // the path grows in steps of at least 4 px. quadTo uses the previous point as
                // control and the midpoint as end: last (0, 0) and now (10, 4) ends the curve at
                // (5, 2).
                if (dx >= 4 || dy >= 4) {
                    eraserPath.getPath().quadTo(lastTouchX, lastTouchY, (touchX + lastTouchX) / 2, (touchY + lastTouchY) / 2);
                    // The same eraserPath object is extended on each move, and erase is called
                    // only while the sticker's erase area does not already contain it.
                    if (!currentSticker.getEraseArea().contains(eraserPath))
                        currentSticker.erase(eraserPath);
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                }
                break;

            case NONE:
                mode = TouchMode.NONE;
                break;

            // Two updates run together. The matrix is downMatrix plus the total offset from the
            // down point, and translate receives only the step since the last move, for the
            // sticker's own position state.
            case DRAG:
                if (currentSticker != null) {
                    workMatrix.set(downMatrix);
                    int dist = (int) distance(downX, downY, event.getX(), event.getY());
                    // Distance truncated to an int. A down at (100, 100) and a move to (112, 116)
                    // gives exactly 20, which does not yet count as moved.
                    if (dist > 20) {
                        hasMoved = true;
                    }
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.translate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                    currentSticker.setMatrix(workMatrix);
                    if (constrained) {
                        keepInBounds();
                    }
                }
                // Updated even with no selection, so the delete-zone check still follows the
                // finger.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // check delete icon
                inDeleteZone = distance(deleteCenter.x, deleteCenter.y, lastTouchX, lastTouchY) < touchRadius * 1.5f;
                break;

            case ZOOM_WITH_TWO_FINGER:
                if (currentSticker != null) {
                    float newDistance = twoFingerDistance(event);
                    float newRotation = twoFingerAngle(event);
                    // For FlipDirectionHolder stickers the finger distance is clamped to at least
                    // 32dp, which limits how far a pinch can shrink them.
                    if (currentSticker instanceof FlipDirectionHolder) {
                        float min = StickerUtils.dpToPx(getContext(), 32);
                        if (newDistance < min) {
                            newDistance = min;
                        }
                    }
                    workMatrix.set(downMatrix);
                    // Absolute scale and rotation since the second finger landed, both about the
                    // finger midpoint in center.
                    workMatrix.postScale(newDistance / initialZoomDistance, newDistance / initialZoomDistance, center.x, center.y);
                    workMatrix.postRotate(newRotation - initialRotation, center.x, center.y);

                    // Incremental ratio and angle since the previous move, kept separate from the
                    // absolute matrix above.
                    currentSticker.applyRotation(newRotation - lastRotation, center.x, center.y);
                    currentSticker.applyScale(newDistance / zoomDistance, newDistance / zoomDistance, center.x, center.y);
                    currentSticker.setMatrix(workMatrix);


                    // Committed scale and rotation plus this gesture's totals, held until
                    // ACTION_POINTER_UP writes them back. A committed scale of 1.2 with distances
                    // going from 100 to 150 gives 1.8.
                    pendingScale = currentSticker.scale * (newDistance / initialZoomDistance);
                    pendingRotation = currentSticker.rotation + (newRotation - initialRotation);

                    zoomDistance = newDistance;
                    lastRotation = newRotation;

                }
                break;

            // The icon handles the move itself, given this view and the event.
            case ICON:
                if (currentSticker != null && currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                }
                break;
        }
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, or 0 when fewer than two pointers are down.
     */
    private float twoFingerAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) return 0f;
        double x = (event.getX(0) - event.getX(1));
        double y = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Returns the origin when fewer than two pointers are down.
     */
    private PointF midPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) return new PointF();
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(x, y);
    }

    /**
     * Straight-line distance between pointers 0 and 1, or 0 with fewer than two pointers.
     */
    private float twoFingerDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) return 0f;
        float x = (event.getX(0) - event.getX(1));
        float y = (event.getY(0) - event.getY(1));

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Replaces the sticker's whole matrix with a pure translation that centers it horizontally and
     * places it a 3.5th of the spare height from the top. Any earlier move, scale or rotation is
     * discarded. A 400x400 sticker in a 1080x1920 view lands at (340, about 434.3).
     */
    private void transformSticker(Sticker sticker) {
        if (sticker == null) {
            Log.e(TAG, "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null");
            return;
        }
        float offsetX;
        float offsetY;
        if (baseMatrix != null) {
            baseMatrix.reset();
        }
        offsetX = (getWidth() - sticker.getWidth()) / 2;
        offsetY = (getHeight() - sticker.getHeight()) / 3.5f;

        baseMatrix.postTranslate(offsetX, offsetY);

        Log.e(TAG, "transfr---sticker");

        sticker.setMatrix(baseMatrix);

        invalidate();
    }

    /**
     * Moves the selected sticker just enough to bring its center inside the view, or inside
     * clipBounds when clipping is on. Only the center is checked, so up to half the sticker can
     * still hang outside. The second test on each axis overrides the first only when the far edge
     * is crossed. A center x of -30 gives a shift of +30.
     */
    private void keepInBounds() {
        PointF center = currentSticker.getCenter();
        float moveX = 0, moveY = 0;
        if (!clipEnabled) {
            moveX = center.x < 0
                    ? -center.x
                    : 0;
            moveX = center.x > getWidth()
                    ? getWidth() - center.x
                    : moveX;
            moveY = center.y < 0
                    ? -center.y
                    : 0;
            moveY = center.y > getHeight()
                    ? getHeight() - center.y
                    : moveY;
        } else {
            moveX = center.x < clipBounds.left
                    ? clipBounds.left - center.x
                    : 0;
            moveX = center.x > clipBounds.right
                    ? clipBounds.right - center.x
                    : moveX;
            moveY = center.y < clipBounds.top
                    ? clipBounds.top - center.y
                    : 0;
            moveY = center.y > clipBounds.bottom
                    ? clipBounds.bottom - center.y
                    : moveY;
        }


        // Called only from the drag case, which has already checked that a sticker is selected.
        Matrix moveMatrix = currentSticker.getMatrix();
        moveMatrix.postTranslate(moveX, moveY);
        currentSticker.setMatrix(moveMatrix);
    }

    /**
     * Scans from the end of the list so the topmost sticker under downX and downY wins.
     */
    private Sticker findStickerAt() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isStickerAt(stickers.get(i), downX, downY)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * An icon counts as hit within twice its radius, compared as squared lengths to skip the
     * square root. A radius of 10 gives a hit area of 20 px, or 400 squared. When icons overlap,
     * the first in the list wins. Positions are those set by the last positionIcon call.
     */
    private StickerIcon findIconAt() {
        if (eraserEnabled) return null;

        StickerIcon icon = null;
        for (StickerIcon ic : stickerIcons) {
            float x = ic.getX() - downX;
            float y = ic.getY() - downY;
            float distanceSquared = x * x + y * y;
            double hitRadiusSquared = Math.pow(ic.getRadius() + ic.getRadius(), 2);
            if (distanceSquared <= hitRadiusSquared) {
                icon = ic;
                break;
            }
        }
        return icon;
    }

    /**
     * Falls back to the origin when nothing is selected.
     */
    private PointF currentStickerCenter() {
        if (currentSticker == null) {
            return new PointF();
        } else {
            return currentSticker.getCenter();
        }
    }

    public void notifySettingClicked() {
        if (operationListener != null) {
            operationListener.onStickerSettingClicked(getCurrentSticker());
        }
    }

    // update sticker perspective tilt
    public void tiltCurrentSticker(float delta, boolean horizontal) {
        Sticker sticker = getCurrentSticker();
        if (sticker != null) {
            sticker.addTilt(horizontal, delta);
            invalidate();
        }
    }


    // update sticker style - 0 shadow, 1 - no shadow
    public void setStickerStyle(final int style) {
        // Only text stickers react. Style 0 clears any shader before turning the shadow on, style
        // 1 turns it off, and any other value changes nothing but still redraws.
        final Sticker sticker = currentSticker;
        if (sticker != null && sticker instanceof TextSticker) {
            if (style == 0) {
                ((TextSticker) currentSticker).clearShader();
                ((TextSticker) currentSticker).enableShadow();
            } else if (style == 1) {
                ((TextSticker) currentSticker).disableShadow();
            }
            invalidate();
        }
    }

    // update sticker color
    public void applyStickerColor(int textMode, int color) {
        // Only text stickers react. The shader is cleared before the mode is checked, so even an
        // unknown mode drops the shader. Mode 1 also turns the shadow on so the new color is
        // visible.
        final Sticker sticker = currentSticker;
        if (sticker != null && sticker instanceof TextSticker) {
            Log.d("JaneDoe", "------id----" + textMode);
            Log.d("JaneDoe", "------color----" + color);

            ((TextSticker) sticker).clearShader();
            switch (textMode) {
                case 0: // text color
                    ((TextSticker) sticker).setTextColor(color);
                    break;

                case 1: // shadow color
                    ((TextSticker) sticker).setShadowColor(color);
                    ((TextSticker) sticker).enableShadow();
                    break;
            }
            invalidate();
        }
    }

    /**
     * The shadow is disabled before the texture is applied, and the view redraws whether or not a
     * text sticker is selected.
     */
    public void setStickerTexture(Bitmap bitmap) {
        Sticker sticker = currentSticker;
        if (sticker != null && sticker instanceof TextSticker) {
            ((TextSticker) sticker).disableShadow();
            ((TextSticker) sticker).setTexture(bitmap);
        }
        invalidate();
    }

    /**
     * Paints in a fixed order. The clip comes first, then every sticker from bottom to top, then
     * the feedback circle. Drawing stops there when nothing is selected or the view is locked.
     * Otherwise it adds the delete icon during a drag, then the border and icons.
     */
    public void drawStickers(Canvas canvas) {
        // The clip stays on the canvas for the rest of this pass, so borders and icons are clipped
        // too.
        if (clipEnabled)
            canvas.clipRect(clipBounds);

        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        // The circle grows while the finger is in the delete zone and shrinks after it leaves. The
        // radius is touchRadius / 6 in integer math times the step: 64 / 6 is 10, so step 3 gives
        // 30. At step 6 the radius stays at the full touchRadius. Only the shrinking branch calls
        // invalidate itself; growth advances on redraws caused by moves.
        if (showFeedback) {
            float radius = touchRadius;
            if (inDeleteZone) {
                if (animationStep < 6) {
                    radius = touchRadius / 6 * animationStep;
                    ++animationStep;
                }
                canvas.drawCircle(deleteCenter.x, deleteCenter.y, radius, feedbackPaint);
            } else {
                if (animationStep > 0) {
                    radius = touchRadius / 6 * animationStep;
                    --animationStep;
                } else {
                    radius = 0;
                }
                if (radius > 0) {
                    canvas.drawCircle(deleteCenter.x, deleteCenter.y, radius, feedbackPaint);
                    invalidate();
                }
            }
        }

        if (currentSticker == null || locked) return;

        if (showFeedback && mode == TouchMode.DRAG && hasMoved) {

            // The bitmap is decoded on the first frame it is needed and drawn from the next frame
            // on, so that first frame shows no icon.
            if (deleteBitmap == null) {
                deleteBitmap = BitmapFactory.decodeResource(getResources(), StickerResources.DrawableIds.ic_delete);
            } else {
                RectF dst = new RectF(
                        deleteCenter.x - iconHalfSize,
                        deleteCenter.y - iconHalfSize,
                        deleteCenter.x + iconHalfSize,
                        deleteCenter.y + iconHalfSize);

                canvas.drawBitmap(deleteBitmap,
                        new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight()),
                        dst, null);
                if (touchListener != null) {
                    touchListener.onDeleteIconDrawn();
                }
            }
        }

        if (!currentSticker.showBorder) return;

        // Eight values, as x and y pairs for four corners. Corner 1 is joined to corners 2 and 3,
        // and corner 4 is joined to corners 2 and 3.
        float[] bounds = getStickerPoints(currentSticker);
        float x1 = bounds[0];
        float y1 = bounds[1];
        float x2 = bounds[2];
        float y2 = bounds[3];
        float x3 = bounds[4];
        float y3 = bounds[5];
        float x4 = bounds[6];
        float y4 = bounds[7];

        if (!eraserEnabled) {
            canvas.drawLine(x1, y1, x2, y2, borderPaint);
            canvas.drawLine(x1, y1, x3, y3, borderPaint);
            canvas.drawLine(x2, y2, x4, y4, borderPaint);
            canvas.drawLine(x4, y4, x3, y3, borderPaint);

            // Direction of the edge from corner 3 to corner 4, used to turn each icon with the
            // sticker.
            float rotation = calculateAngle(bounds[6], bounds[7], bounds[4], bounds[5]);
            for (StickerIcon icon : stickerIcons) {
                StickerIcon.IconPosition position = icon.getPosition();
                // Each icon's position rule picks its center from the corner coordinates.
                float cx = position.calculateX(bounds);
                float cy = position.calculateY(bounds);
                positionIcon(icon, cx, cy, rotation);
                icon.drawIcon(canvas, borderPaint);
            }
        } else {
            canvas.drawLine(x1, y1, x2, y2, dashedPaint);
            canvas.drawLine(x1, y1, x3, y3, dashedPaint);
            canvas.drawLine(x2, y2, x4, y4, dashedPaint);
            canvas.drawLine(x4, y4, x3, y3, dashedPaint);
        }
    }

    /**
     * Copies the rect's values and turns clipping on for drawing and for keepInBounds.
     */
    public void setClipRect(Rect rect) {
        clipBounds.set(rect);
        clipEnabled = true;
    }

    /**
     * Text stickers only: sets the typeface, remeasures the text bounds with textHint and fits the
     * text again.
     */
    public void setTextStyle(Typeface tf, String textHint) {
        final Sticker sticker = currentSticker;
        if (sticker != null && sticker instanceof TextSticker) {
            ((TextSticker) sticker).setTypeface(tf);
            ((TextSticker) sticker).updateTextBounds(textHint);
            ((TextSticker) sticker).fitText();
            invalidate();
        }
    }

    /**
     * One-finger scale and rotate of the selected sticker about the center recorded at
     * ACTION_DOWN.
     */
    public void transformCurrentSticker(MotionEvent event) {
        scaleRotateSticker(currentSticker, event);

    }

    /**
     * The finger's distance and angle from center are compared with the values at ACTION_DOWN. A
     * down 100 px from center followed by a move to 200 px doubles the sticker relative to
     * downMatrix, and the change in angle rotates it. The matrix and the incremental applyRotation
     * and applyScale are all applied to currentSticker.
     */
    public void scaleRotateSticker(Sticker sticker, MotionEvent event) {
        if (sticker == null) return;
        float newDistance = distance(center.x, center.y, event.getX(), event.getY());
        float newRotation = calculateAngle(center.x, center.y, event.getX(), event.getY());

        if (sticker instanceof FlipDirectionHolder) {
            float min = StickerUtils.dpToPx(getContext(), 32);
            if (newDistance < min) {
                newDistance = min;
            }
        }
        workMatrix.set(downMatrix);
        workMatrix.postScale(newDistance / initialZoomDistance, newDistance / initialZoomDistance, center.x, center.y);
        workMatrix.postRotate(newRotation - initialRotation, center.x, center.y);
        currentSticker.setMatrix(workMatrix);

        currentSticker.applyRotation(newRotation - lastRotation, center.x, center.y);
        currentSticker.applyScale(newDistance / zoomDistance, newDistance / zoomDistance, center.x, center.y);
        zoomDistance = newDistance;
        lastRotation = newRotation;

    }

    /**
     * Toggles the matching flag and pre-multiplies a -1 scale on one axis, so the mirror acts in
     * the sticker's own space before its rotation. The last flip direction is then recorded and
     * the listener is told.
     */
    public void flipSticker(Sticker sticker, FlipDirection direction) {
        if (sticker != null) {
            Matrix matrix = sticker.getMatrix();

            switch (direction) {
                case Horizontal:
                    sticker.setFlippedHorizontal(!sticker.flippedHorizontal);
                    matrix.preScale(-1, 1, sticker.getMappedCenter().x, sticker.getMappedCenter().y);
                    break;
                case Vertical:
                    sticker.setFlippedVertical(!sticker.flippedVertical);
                    matrix.preScale(1, -1, sticker.getMappedCenter().x, sticker.getMappedCenter().y);
                    break;
            }

            sticker.setMatrix(matrix);
            sticker.setLastFlip(direction);
            if (operationListener != null) {
                operationListener.onStickerFlipped(sticker);
            }

            invalidate();
        }
    }

    public void flipCurrentSticker(FlipDirection direction) {
        flipSticker(currentSticker, direction);
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Copies the given icons into this view's own list, replacing the previous set.
     */
    public void setStickerIcons(List<StickerIcon> icons) {
        stickerIcons.clear();
        stickerIcons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * The listener is told before the selection is cleared, so during onStickerRemoved the removed
     * sticker can still be currentSticker. Returns false, with no callback, when the sticker is
     * not in the list.
     */
    public boolean removeSticker(Sticker sticker) {
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);
            if (operationListener != null) {
                operationListener.onStickerRemoved(sticker);
            }
            if (currentSticker == sticker) {
                currentSticker = null;
            }
            invalidate();
            return true;
        } else {
            Log.d(TAG, "remove: the sticker is not in this StickerView");
            return false;
        }
    }

    /**
     * Calls release on every sticker but leaves them in the list and selected. Both listeners are
     * dropped, so the null-checked callbacks stop firing.
     */
    public void releaseAll() {
        for (Sticker sticker : stickers) {
            sticker.release();
        }
        operationListener = null;
        touchListener = null;


    }

    /**
     * The sticker is appended on top and selected. operationListener must be set before this call,
     * since onStickerAdded is called on it with no status info.
     */
    public void addSticker(Sticker sticker) {
        if (sticker == null) {
            Log.e(TAG, "Sticker to be added is null!");
            return;
        }
        currentSticker = sticker;
        stickers.add(currentSticker);
        operationListener.onStickerAdded(currentSticker, null);
        invalidate();

    }

    /**
     * postInvalidate requests the redraw through the view's message queue.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
        postInvalidate();
    }

    /**
     * The list is emptied and only the selected sticker has release called on it. No listener is
     * told.
     */
    public void removeAllStickers() {
        stickers.clear();
        if (currentSticker != null) {
            currentSticker.release();
            currentSticker = null;
        }
        invalidate();

    }

    /**
     * Does nothing for null or for a sticker not in the list; otherwise it also selects the
     * sticker.
     */
    public void bringToFront(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);
            // The last sticker is drawn last, over every other sticker, and is hit-tested first.
            stickers.add(sticker);
            currentSticker = sticker;
            invalidate();
        }
    }

    public void setFocusLocked(boolean locked) {
        focusLocked = locked;
    }

    public boolean removeCurrentSticker() {
        return removeSticker(currentSticker);
    }

    /**
     * Returns eight zeros for a null sticker, so callers can index the array without a null check.
     */
    public float[] getStickerPoints(Sticker sticker) {
        if (sticker == null) {
            return new float[8];
        }
        return sticker.getBoundPoints();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public StickerOperationListener getOperationListener() {
        return operationListener;
    }

    /**
     * handle the sticker touch event.
     *
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //when the stickerView is locked
        if (locked) {
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        StickerIcon clickedIcon;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                clickedIcon = findIconAt();
                if (clickedIcon != null) {
                    return true;
                }
                if (findStickerAt() != null) {
                    return true;
                }
                return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * get the current sticker.
     *
     * @return
     */
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Records the bounds only when they actually changed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
    }

    /**
     * Recomputes the dp-based sizes on every measure pass. deleteCenter.x is set from the current
     * getWidth().
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        touchRadius = StickerUtils.dpToPx(getContext(), 32);
        deleteCenter.x = getWidth() / 2;
        deleteCenter.y = StickerUtils.dpToPx(getContext(), 36);
        iconHalfSize = StickerUtils.dpToPx(getContext(), 13);
    }

    /**
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                transformSticker(sticker);
                Log.e(TAG, "transformSticker");
            }
        }
    }

    /**
     * clear the focus from the current sticker.
     */
    public void clearStickerFocus() {
        if (focusLocked) return;
        final Sticker sticker = currentSticker;
        // The sticker stays in stickers; only the listener is told and the selection cleared.
        // operationListener must be set. Nothing happens while focusLocked is on.
        if (sticker != null) {
            operationListener.onStickerFocusCleared(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    /**
     * False when nothing is selected or the selection is not a text sticker.
     */
    public boolean isCurrentStickerShadowEnabled() {
        boolean result = false;
        final Sticker sticker = currentSticker;

        if (sticker != null && sticker instanceof TextSticker)
            result = ((TextSticker) sticker).isShadowEnabled();

        return result;
    }

    /**
     * Only text stickers have a shader to clear, but the view redraws in every case.
     */
    public void clearCurrentStickerShader() {
        final Sticker sticker = currentSticker;
        if (sticker != null && sticker instanceof TextSticker)
            ((TextSticker) sticker).clearShader();

        invalidate();
    }

    /**
     * Returns the live list, so changes made through it change drawing and hit-test order
     * directly.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Children are drawn first, so stickers and their border always appear above them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }

        // Masking removes the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match below.
        int action = MotionEvent.ACTION_MASK & event.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchReset();
                }

                hasMoved = false;
                downX = event.getX();
                downY = event.getY();

                lastTouchX = downX;
                lastTouchY = downY;

                // Eraser mode starts a new path at the down point, using the soft flag and the
                // fixed eraser stroke width.
                if (!eraserEnabled) {
                    mode = TouchMode.DRAG;
                } else {
                    mode = TouchMode.ERASER;
                    eraserPath = new StickerGeometry();
                    eraserPath.getPath().moveTo(lastTouchX, lastTouchY);
                    eraserPath.setBlurEnabled(eraserSoft);
                    eraserPath.setStrokeWidth(Sticker.ERASER_STROKE_WIDTH);
                }

                // Baselines for the one-finger icon scale and rotate. Center (200, 200) with a
                // down at (300, 200) gives a distance of 100 and an angle of 180.
                center = currentStickerCenter();
                initialZoomDistance = distance(center.x, center.y, downX, downY);
                initialRotation = calculateAngle(center.x, center.y, downX, downY);
                zoomDistance = initialZoomDistance;
                lastRotation = initialRotation;
                // Icons are checked before stickers, so a down on an icon keeps the current
                // selection.
                currentIcon = findIconAt();

                if (currentIcon != null) {
                    mode = TouchMode.ICON;
                    currentIcon.onActionDown(this, event);
                } else {
                    Sticker sticker = findStickerAt();

                    // In eraser mode a down that misses every sticker keeps the selection. Outside
                    // it, a miss clears the selection after reporting the swap to null.
                    if (eraserEnabled) {
                        if (sticker != null) {
                            if (operationListener != null && sticker != currentSticker) {
                                operationListener.onStickerSwapped(currentSticker, sticker);
                            }
                            currentSticker = sticker;
                        }
                    } else {
                        if (operationListener != null && sticker != currentSticker) {
                            operationListener.onStickerSwapped(currentSticker, sticker);
                        }
                        currentSticker = sticker;
                    }

                    // The selection moves to the end of the list, drawing it on top, even when it
                    // did not change.
                    if (currentSticker != null) {
                        stickers.remove(currentSticker);
                        stickers.add(currentSticker);
                    }
                }

                // With no selection the method returns false, so this view receives no further
                // events from this gesture.
                if (currentSticker != null) {
                    downMatrix.set(currentSticker.getMatrix());
                } else {
                    invalidate();
                    return false;
                }

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                if (mode == TouchMode.ICON && currentIcon != null && currentSticker != null) {
                    currentIcon.onActionUp(this, event);
                }

                // A tap moved less than 4 px on both axes. It first reports a click and, if the
                // previous up was under 200 ms earlier, also a double click: ups at 1000 and 1150
                // ms give 150, which counts.
                if (mode == TouchMode.DRAG
                        && Math.abs(event.getX() - downX) < 4
                        && Math.abs(event.getY() - downY) < 4
                        && currentSticker != null) {
                    mode = TouchMode.CLICK;

                    if (operationListener != null) {
                        operationListener.onStickerClicked(currentSticker);
                    }

                    if (now - lastClickTime < doubleClickInterval) {
                        if (operationListener != null) {
                            operationListener.onStickerDoubleClicked(currentSticker);
                        }
                    }
                }

                // Reached only when the up was not a tap, because a tap has already switched mode
                // to CLICK.
                if (mode == TouchMode.DRAG) {
                    if (currentSticker != null) {
                        if (operationListener != null) {
                            operationListener.onStickerDragged(currentSticker);

                        }
                    }
                }

                if (mode == TouchMode.ERASER) {
                    if (currentSticker != null && erasing) {
                        if (operationListener != null) {
                            operationListener.onStickerErased(currentSticker);
                        }
                    }
                }

                if (touchListener != null) {
                    touchListener.onTouchReset();
                }

                // Resets the gesture state. lastClickTime is stamped on every up, whatever the
                // mode was.
                hasMoved = false;
                mode = TouchMode.NONE;
                lastClickTime = now;
                invalidate();
                break;

            // Ends a pinch by writing the pending scale and rotation into the sticker. ratio
            // becomes the scaled width over the view width: a width of 400 at scale 1.5 in a 1200
            // px view gives 0.5.
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == TouchMode.ZOOM_WITH_TWO_FINGER && currentSticker != null) {
                    currentSticker.scale = pendingScale;
                    currentSticker.rotation = pendingRotation;
                    // update ratio relative to the view width
                    currentSticker.ratio = currentSticker.getWidth() * pendingScale / getWidth();

                    if (operationListener != null) {
                        operationListener.onStickerZoomed(currentSticker);
                    }
                    mode = TouchMode.NONE;
                    pendingScale = 0;
                    pendingRotation = 0;
                    return true;
                }
                // Any other pointer lift ends the current mode, so later moves of the remaining
                // finger are ignored.
                mode = TouchMode.NONE;
                return false;
            // Sets the two-finger baselines and the midpoint pivot. Zoom starts only when pointer
            // 1 lands on the selected sticker and the first finger's down point, still in downX
            // and downY, is not on an icon.
            case MotionEvent.ACTION_POINTER_DOWN:
                initialZoomDistance = twoFingerDistance(event);
                initialRotation = twoFingerAngle(event);
                zoomDistance = initialZoomDistance;
                lastRotation = initialRotation;

                center = midPoint(event);

                if (currentSticker != null && isStickerAt(currentSticker, event.getX(1), event.getY(1)) && findIconAt() == null) {
                    mode = TouchMode.ZOOM_WITH_TWO_FINGER;
                    return true;
                }
                return false;
        }
        // Other actions, such as cancel, are consumed without any change.
        return true;
    }
}

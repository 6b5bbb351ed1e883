/*
 * Interactive image editing view. An ImageTransformer holds the source image and its view matrix,
 * and a CutoutEditor draws the editable mask on top and reports changes through a listener that
 * triggers redraws. Every touch goes to the editor. Events with two or more pointers also drive
 * pinch zoom through scaleDetector and two-finger panning through handleMultiTouch. setBitmaps
 * supplies images to both helpers, onSizeChanged passes them the view size, and onDraw shows
 * either the editor's rendering or, when showResult is set, the editor's result bitmap under the
 * transformer's matrix.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalnevik.util.BitmapUtils;
import com.dalnevik.widget.crop.CutoutEditor;
import com.dalnevik.widget.crop.EditMode;
import com.dalnevik.widget.crop.EditorListener;
import com.dalnevik.widget.crop.ImageTransformer;

public class EditImageView extends View {

    private ImageTransformer transform;
    private CutoutEditor renderer;
    private TouchListener touchListener;
    private EditMode editMode = EditMode.MODEL_CORP;
    private boolean showResult = false;
    PaintFlagsDrawFilter drawFilter;
    /**
     * Field initializers run after the View constructor, so getContext() is valid here; the
     * callbacks only fire on touches, which come after init() has set transform and renderer.
     */
    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            // Passes the absolute finger span, not a ratio, together with the focus point; the
            // editor then re-applies the updated matrix scale.
            transform.zoom(scaleGestureDetector.getCurrentSpan(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            renderer.applyMatrixScale();
            invalidate();
            return false;

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Cleared at both ends of a gesture so no span value from an earlier pinch carries
            // into the next one.
            transform.setLastScale(0f);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            transform.setLastScale(0f);
        }
    });

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Centroid of all pointers at the previous multi-touch event; panning applies the change since
     * then.
     */
    PointF lastPoint = new PointF();

    private void handleMultiTouch(MotionEvent event) {

        // ACTION_MASK drops the pointer-index bits so ACTION_POINTER_DOWN matches for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting the reference on each new finger keeps the centroid jump caused by the
                // extra pointer from being applied as a pan.
                PointF point = centroid(event);
                lastPoint.x = point.x;
                lastPoint.y = point.y;
                break;
            case MotionEvent.ACTION_MOVE:
                final PointF center = centroid(event);
                // Example: fingers at (100,200) and (300,400) give centroid (200,300); after both
                // move by 10 px the centroid is (210,310) and the image translates by (10,10).
                transform.translate(center.x - lastPoint.x, center.y - lastPoint.y);
                lastPoint.x = center.x;
                lastPoint.y = center.y;
                invalidate();
                break;
        }
    }

    /**
     * Averages the coordinates of every pointer in the event; this is only reached with two or
     * more pointers, so the division is by a positive count.
     */
    private PointF centroid(MotionEvent event) {
        int points = event.getPointerCount();
        float sumx = 0;
        float sumy = 0;
        for (int i = 0; i < points; i++) {
            sumx += event.getX(i);
            sumy += event.getY(i);
        }
        return new PointF(sumx / points, sumy / points);
    }


    /**
     * Creates the transformer before the editor because the editor is built around it. Calling
     * this again replaces both, dropping whatever state they held.
     */
    public void init() {
        transform = new ImageTransformer(getContext());
        renderer = new CutoutEditor(getContext(), transform);
        renderer.setListener(new EditorListener() {
            @Override
            public void onChange() {
                invalidate();
            }
        });
        // Turns on anti-aliasing and bitmap filtering for every draw in onDraw, smoothing the
        // image when the matrix scales it.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void setBrushSize(int progress) {
        renderer.setBrushSize(progress);
        invalidate();
    }

    public void setBitmaps(Bitmap original, Bitmap mask) {
        transform.setImage(original);
        renderer.setImage(mask);
        invalidate();
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public void setEditMode(EditMode editMode) {
        // Forwards only real changes, so repeated calls with the same mode neither reach the
        // editor nor redraw.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            renderer.setEditMode(editMode);
            invalidate();
        }
    }

    public void setShowResult(boolean showResult) {
        if (this.showResult != showResult) {
            this.showResult = showResult;
            invalidate();
        }
    }

    public Bitmap getResult() {
        // Prefer the cut-out result cropped to its content; fall back to the original image
        Bitmap result = renderer.getResultBitmap();
        if (result != null) {
            Bitmap cropResult = BitmapUtils.cropToContent(result);
            // If cropping yields null, the uncropped result is not used; the original image is
            // returned instead.
            if (cropResult != null)
                return cropResult;
        }
        return transform.getImage();
    }

    public void setCursorVisible(boolean showCursor) {
        renderer.setShowCursor(showCursor);
        invalidate();
    }

    public boolean redo() {
        return renderer.redo();
    }

    public boolean undo() {
        return renderer.undo();
    }

    public boolean canRedo() {
        return renderer.canRedo();
    }

    public boolean canUndo() {
        return renderer.canUndo();
    }

    public Bitmap getOriginalBitmap() {
        return transform.getImage();
    }

    /**
     * The editor's size is truncated to int.
     */
    public int getEraserSize() {
        return (int) renderer.getEraserSize();
    }

    public EditMode getEditMode() {
        return editMode;
    }


    public int getCropSize() {
        return (int) renderer.getCropSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // With showResult the editor's interactive rendering is skipped and only its result bitmap
        // is drawn, placed by the same matrix as the image; nothing is drawn while that bitmap is
        // null.
        if (showResult) {
            if (renderer.getResultBitmap() != null) {
                canvas.drawBitmap(renderer.getResultBitmap(), transform.getMatrix(), null);
            }
        } else {
            renderer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        transform.setViewSize(w, h);
        renderer.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events go to zoom and pan and still reach the editor below.
        if (event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
            handleMultiTouch(event);
        }
        renderer.onTouchEvent(event);
        if (touchListener != null) {
            touchListener.onTouch();
        }
        // Compares the unmasked action, so ACTION_DOWN and ACTION_UP match only the first finger
        // down and the last finger up; extra fingers produce pointer actions that match neither.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }
                break;
        }
        // Returning true claims the whole gesture so later moves and the up event keep arriving
        // here.
        return true;
    }


    /**
     * Host callback: onTouch for every event, plus onTouchDown and onTouchUp at gesture start and
     * end.
     */
    public interface TouchListener {
        void onTouch();

        void onTouchDown();

        void onTouchUp();
    }
}

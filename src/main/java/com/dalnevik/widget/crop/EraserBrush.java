/*
 * Eraser counterpart of the crop brush. One-finger strokes are tracked as a view-space preview
 * path and an image-space path mapped through ImageTransformer. On finger up, the image path is
 * first extended to the final touch point. It is then drawn into the host's layers with a CLEAR
 * paint and recorded as an eraser action, and the redo history is cleared. A second pointer during
 * a move drops the stroke and makes the host redraw everything.
 */
package com.dalnevik.widget.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.dalnevik.util.Analytics;

public class EraserBrush {

    private Context context;
    private ImageTransformer mapper;
    private CutoutEditor host;

    private Paint eraserPaint, previewPaint;
    private Path eraserPath, previewPath;
    /**
     * Width in view pixels. The image-space paint gets this divided by the zoom scale.
     */
    private float eraserWidth = 40;

    private float touchX, touchY;
    private float viewWidth, viewHeight, lastTouchX, lastTouchY;
    private int lastGridX, lastGridY;


    public EraserBrush(Context context, ImageTransformer mapper, CutoutEditor host) {
        this.context = context;
        this.mapper = mapper;
        this.host = host;

        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The preview copies the CLEAR mode and rounded stroke settings, but keeps the unscaled
        // width.
        previewPaint = new Paint(eraserPaint);
        previewPaint.setStrokeWidth(eraserWidth);
    }

    public float getStrokeWidth() {
        return eraserWidth;
    }

    /**
     * The paints pick up the new width only on the next setEraserScale call.
     */
    public void setEraserWidth(float eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setEraserScale(float scale) {
        // Keep the border the same size regardless of zoom
        previewPaint.setStrokeWidth(eraserWidth);
        // With width 40 and scale 4 the image-space stroke is 10 px. A scale of zero gives width 0
        // instead of dividing.
        eraserPaint.setStrokeWidth((scale != 0) ? (eraserWidth / scale) : 0);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void draw(Canvas canvas) {
        if (previewPath != null) {
            canvas.drawPath(previewPath, previewPaint);
        }

        // The cursor follows the latest touch only while one finger is drawing.
        if (host.getPointerCount() < 2 && eraserPath != null) {
            canvas.drawCircle(touchX, touchY, eraserWidth / 2.0f, host.getCursorPaint());
        }
    }


    public boolean onTouch( MotionEvent e ) {
        // touch offset correction
        touchX = e.getX() - host.getTouchOffset();
        touchY = e.getY() - host.getTouchOffset();

        // grid coordinate
        int gridX = mapper.mapX(touchX);
        int gridY = mapper.mapY(touchY);

        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eraserPath = new Path();
                previewPath = new Path();

                previewPath.moveTo(touchX, touchY);
                eraserPath.moveTo(gridX, gridY);

                break;

            case MotionEvent.ACTION_MOVE:
                // Move events are interpolated to provide smoother drawing
                if (host.getPointerCount() > 1) { // Gesture, stop drawing
                    // A full redraw is requested only when a stroke was actually dropped.
                    if(eraserPath != null) {
                        eraserPath = null;
                        host.redrawAll();
                    }

                    if(previewPath != null) {
                        previewPath = null;
                    }

                    return true;
                }

                // With no stroke in progress, moves are ignored until the next down.
                if (eraserPath != null) {
                    eraserPath.quadTo(lastGridX, lastGridY, gridX, gridY);
                    previewPath.quadTo(lastTouchX, lastTouchY, touchX, touchY);
                } else {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if( eraserPath != null ) {
                    // The final segment to the lift point is appended before committing, so the
                    // end of the stroke is not lost.
                    eraserPath.quadTo(lastGridX, lastGridY, gridX, gridY);
                    previewPath.quadTo(lastTouchX, lastTouchY, touchX, touchY);

                    // Caches are updated here because this branch returns before the common
                    // caching below.
                    lastGridX = gridX;
                    lastGridY = gridY;
                    lastTouchX = touchX;
                    lastTouchY = touchY;

                    // eraserPaint is used for both layers, and no third paint is passed for
                    // erasing.
                    host.drawPathLayers(eraserPath, eraserPaint, eraserPaint, null);
                    // Copies keep the recorded action independent of later path reuse or width
                    // changes.
                    host.addPathAction(new Path(eraserPath), new Paint(eraserPaint), EditMode.MODE_ERASER);
                    eraserPath = null;
                    previewPath = null;
                    host.clearRedo();

                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropEraserMove);
                }

                // The listener is notified on every up, even when no stroke was in progress.
                host.notifyListener();
                return true;
            default:
                return true;
        }

        // Cache touch coords which are used in the next move event
        lastGridX = gridX;
        lastGridY = gridY;
        lastTouchX = touchX;
        lastTouchY = touchY;
        host.notifyListener();
        return true;

    }

}

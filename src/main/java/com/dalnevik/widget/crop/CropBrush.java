/*
 * Turns one-finger touches into crop strokes for CutoutEditor. Each stroke builds two paths in
 * parallel. One is a preview path in view coordinates, which draw renders live with a cursor
 * circle. The other is a stroke path in image coordinates, obtained through ImageTransformer. On
 * finger up the image path is drawn into the editor's layers, recorded as a crop-path action, and
 * the redo history is cleared. A second pointer during a move abandons the stroke.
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

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class CropBrush {

    private Context context;
    private ImageTransformer mapper;
    private CutoutEditor view;

    private Paint previewPaint, overlayPaint, pathPaint, clearPaint;
    private Path previewPath, strokePath;
    /**
     * Image-space point from the previous event, used as the control point of the next curve
     * segment.
     */
    private int lastGridX, lastGridY;
    private float viewWidth, viewHeight, lastX, lastY;

    /**
     * Width in view pixels. The preview keeps it, and the image-space paints get it divided by the
     * zoom scale.
     */
    private float strokeWidth = 40.0f;
    private int strokeColor;
    private int overlayColor;


    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public CropBrush(Context context, ImageTransformer mapper, CutoutEditor view) {
        this.context = context;
        this.mapper = mapper;
        this.view = view;

        strokeColor = context.getResources().getColor(R.color.cs);
        overlayColor = context.getResources().getColor(R.color.cr);

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(this.strokeWidth);
        pathPaint.setColor(strokeColor);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setAntiAlias(true);

        // Copies pathPaint's stroke style, joins, caps and antialiasing; only the colour differs.
        overlayPaint = new Paint(pathPaint);
        overlayPaint.setColor(overlayColor);

        previewPaint = new Paint(overlayPaint);

        clearPaint = new Paint(pathPaint);
        // Erases along the stroke wherever the editor draws with this paint.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * With strokeWidth 40 and scale 2, the image-space paints get 20, so the stroke still covers
     * 40 view pixels. A scale of zero gives width 0 instead of dividing. Changes from
     * setStrokeWidth reach these paints only on the next call here.
     */
    public void setStrokeScale(float scale) {
        if (scale == 0) {
            scale = 0.0f;
        } else {
            scale = strokeWidth / scale;
        }

        // The preview is drawn in view coordinates, so it keeps the unscaled width.
        previewPaint.setStrokeWidth(this.strokeWidth);
        pathPaint.setStrokeWidth(scale);
        overlayPaint.setStrokeWidth(scale);
        clearPaint.setStrokeWidth(scale);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void draw(Canvas canvas) {
        if (previewPath != null) {
            canvas.drawPath(previewPath, previewPaint);
        }

        // The cursor is shown only while a stroke is in progress and a single finger is down.
        if (view.getPointerCount() < 2 && previewPath != null) {
            canvas.drawCircle(lastX, lastY, this.strokeWidth / 2.0f, view.getCursorPaint());
        }
    }

    public boolean onTouch(MotionEvent e) {

        // Both axes are shifted by the editor's touch offset before mapping.
        float x = e.getX() - view.getTouchOffset();
        float y = e.getY() - view.getTouchOffset();
        // gridX and gridY are the touch point in image pixels, for the committed path.
        int gridX = mapper.mapX(x);
        int gridY = mapper.mapY(y);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                strokePath = new Path();
                previewPath = new Path();

                strokePath.moveTo(gridX, gridY);
                previewPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Move events are interpolated to provide smoother drawing
                if (view.getPointerCount() > 1) { // Gesture, stop drawing
                    // Dropping both paths discards the stroke without committing it.
                    strokePath = null;
                    previewPath = null;
                    view.notifyListener();
                    return true;
                } else if (strokePath != null && previewPath != null) {
                    // The point from the previous event serves as the control point, which smooths
                    // the curve between sampled touches.
                    strokePath.quadTo(lastGridX, lastGridY, gridX, gridY);
                    previewPath.quadTo(lastX, lastY, x, y);
                } else {
                    view.notifyListener();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (strokePath != null) {
                    // Commit the finished stroke to the editor
                    lastGridX = gridX;
                    lastGridY = gridY;
                    // The stroke is drawn into the editor's layers with the stroke, overlay and
                    // clear paints.
                    view.drawPathLayers(strokePath, pathPaint, overlayPaint, clearPaint);
                    // Copies are stored, so later reuse of strokePath or changes to pathPaint's
                    // width do not alter the recorded action.
                    view.addPathAction(new Path(strokePath), new Paint(pathPaint), EditMode.MODEL_CROP_PATH);

                    strokePath = null;
                    // A new stroke invalidates anything that could be redone.
                    view.clearRedo();

                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropMove);
                }
                previewPath = null;
                view.notifyListener();
                return true;
            }
            // Other actions, including extra fingers going down or up, are ignored and leave the
            // cached points unchanged.
            default:
                return true;
        }

        // Cache touch coords which are used in the next move event
        lastX = x;
        lastY = y;
        lastGridX = gridX;
        lastGridY = gridY;
        view.notifyListener();
        return true;
    }
}

/*
 * Draws a selection outline with delete and rotate handles around one TextOverlay and turns touch
 * gestures on it into edits. draw reads the overlay's eight corner coordinates on every call, and
 * handleTouch reads the same corners on ACTION_DOWN to pick a gesture, which ACTION_MOVE applies
 * and ACTION_UP finishes. The selected overlay, the current gesture and the last touch point are
 * state shared between these calls, so touch events are expected in down, move, up order. Edits
 * and selection changes are reported through TextStickerListener when one is set.
 */
package com.dalnevik.widget.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.dalnevik.util.BitmapUtils;
import com.dalnevik.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class TextStickerView {
    private Context context;
    private TextOverlay textItem;
    private Bitmap deleteIcon;
    private Bitmap rotateIcon;
    private Paint strokePaint;
    private Matrix deleteMatrix;
    private Matrix rotateMatrix;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Gesture chosen on ACTION_DOWN; it is null when no gesture is active, which makes move and up
     * events return false.
     */
    private StickerAction action;
    private float strokeRadius;
    /**
     * Time of the last ACTION_DOWN in milliseconds; it stays null until the first press, and while
     * null no release counts as a click.
     */
    private Long downTime;
    private TextStickerListener listener;

    public TextStickerView(Context context) {
        this.context = context;
        init();
    }

    /**
     * Passes the absolute touch point to the item, which rotates and scales itself; the listener
     * is told only when an item exists.
     */
    private void rotateScaleTo(float x, float y) {
        if (textItem != null) {
            textItem.rotateScaleTo(x, y);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Hit test against a circle whose radius is the full scaled icon width, not half of it; for a
     * 40-pixel icon a touch counts when dx²+dy² ≤ 1600, that is, within 40 pixels of the handle
     * centre.
     */
    private boolean isInsideHandle(float x, float y, float handleX, float handleY) {
        float dx = x - handleX;
        float dy = y - handleY;
        return dx * dx + dy * dy <= deleteIcon.getWidth() * deleteIcon.getWidth();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is stroked at twice this radius, so 3 gives a 6-pixel line, and draw uses
        // the same radius to lengthen each edge.
        strokeRadius= 3;
        strokePaint.setStrokeWidth(strokeRadius * 2);
        strokePaint.setColor(context.getResources().getColor(R.color.bi));
        strokePaint.setAntiAlias(true);

        // Both handle icons are scaled to this one dimension, so draw and isInsideHandle can use
        // the delete icon's size for both.
        float handleSize = context.getResources().getDimension(R.dimen.g5);
        Bitmap delete = BitmapFactory.decodeResource(context.getResources(), R.drawable.hu);
        deleteIcon = BitmapUtils.scaleBitmap(delete, handleSize, handleSize);
        Bitmap rotate = BitmapFactory.decodeResource(context.getResources(), R.drawable.hv);
        rotateIcon = BitmapUtils.scaleBitmap(rotate, handleSize, handleSize);
        deleteMatrix = new Matrix();
        rotateMatrix = new Matrix();
    }

    private void moveBy(float dx, float dy) {
        if (textItem != null) {
            textItem.translate(dx, dy);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    private void notifySelected() {
        if (listener != null) {
            if (textItem != null) {
                listener.onSelect(textItem);
            }
        }
    }

    private void notifyDelete() {
        if (listener == null) return;
        if (textItem != null) {
            listener.onDelete(textItem);
        }
    }

    public TextOverlay getTextItem() {
        return textItem;
    }

    /**
     * Brightness, contrast and opacity are passed to the item without calling onChanged, unlike
     * text, colour and typeface.
     */
    public void setBrightness(int brightness) {
        if (textItem != null) {
            textItem.setBrightness(brightness);
        }
    }

    public void draw(Canvas canvas) {
        if (textItem == null) {
            return;
        }
        float[] corners = textItem.getCorners();
        if (corners == null) {
            return;
        }
        // Four segments of four floats each: corner 0 to 1, 1 to 2, 2 to 3, and 3 back to 0.
        float[] lines = new float[16];

        /* Each edge is lengthened by the stroke radius so the outline corners join */
        lines[0] = corners[0] - strokeRadius;
        lines[1] = corners[1];

        lines[2] = corners[2] + strokeRadius;
        lines[3] = corners[3];

        lines[4] = corners[2];
        lines[5] = corners[3] - strokeRadius;


        lines[6] = corners[4];
        lines[7] = corners[5] + strokeRadius;

        lines[8] = corners[4] + strokeRadius;
        lines[9] = corners[5];

        lines[10] = corners[6] - strokeRadius;
        lines[11] = corners[7];

        lines[12] = corners[6];
        lines[13] = corners[7] + strokeRadius;

        lines[14] = corners[0];
        lines[15] = corners[1] - strokeRadius;


        canvas.drawLines(lines, strokePaint);
        // Each icon is centred on its corner, then rotated about that same corner by the overlay's
        // rotation, so only its orientation follows the overlay and its position stays on the
        // corner.
        float iconHalfWidth = deleteIcon.getWidth() * 1f / 2;
        float iconHalfHeight = deleteIcon.getHeight() * 1f / 2;
        deleteMatrix.reset();
        deleteMatrix.postTranslate(corners[0] - iconHalfWidth, corners[1] - iconHalfHeight);
        deleteMatrix.postRotate(textItem.getRotation(), corners[0], corners[1]);
        canvas.drawBitmap(deleteIcon, deleteMatrix, null);
        rotateMatrix.reset();
        // The rotate handle sits on the corner at indices 4 and 5, the same corner that
        // handleTouch maps to MATRIX.
        rotateMatrix.postTranslate(corners[4] - iconHalfWidth, corners[5] - iconHalfHeight);
        rotateMatrix.postRotate(textItem.getRotation(), corners[4], corners[5]);
        canvas.drawBitmap(rotateIcon, rotateMatrix, null);

    }

    public void setTypeface(Typeface typeface) {
        if (textItem != null && typeface != null) {
            textItem.setTypeface(typeface);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    /**
     * Selecting fires onSelect only for a non-null item and an attached listener.
     */
    public void setTextItem(TextOverlay textItem) {
        this.textItem = textItem;
        notifySelected();
    }

    public void setListener(TextStickerListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        if (textItem != null) {
            textItem.setText(text);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (textItem == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                float[] corners = textItem.getCorners();
                if (corners == null) {
                    return false;
                }
                // The delete handle is tested before the rotate handle and the body, so where hit
                // areas overlap, DELETE wins.
                if (isInsideHandle(x, y, corners[0], corners[1])) {
                    action = StickerAction.DELETE;
                    return true;
                }
                if (isInsideHandle(x, y, corners[4], corners[5])) {
                    action = StickerAction.MATRIX;
                    return true;
                }
                // The corners are taken in order as a quadrilateral, so a touch anywhere inside
                // the rotated box starts a drag.
                List<PointF> points = new ArrayList<>();
                points.add(new PointF(corners[0], corners[1]));
                points.add(new PointF(corners[2], corners[3]));
                points.add(new PointF(corners[4], corners[5]));
                points.add(new PointF(corners[6], corners[7]));
                if (GeometryUtils.isPointInPolygon(points, new PointF(x, y))) {
                    action = StickerAction.MOVE;
                    lastTouchX = x;
                    lastTouchY = y;
                    return true;
                }
                // A press outside the box and both handles clears the selection and reports it as
                // deselected with empty text; the method has already returned when there is no
                // item.
                if (textItem != null) {
                    textItem = null;
                    if (listener != null) {
                        listener.onChanged();
                        listener.onSelectionChanged(false, "");
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (action == null) return false;
                switch (action) {
                    case MOVE:
                        // Deltas are measured from the previous event, and the stored point is
                        // updated every time, so a drag from x 100 to 130 in two events moves the
                        // overlay 15 and then 15.
                        moveBy(x - lastTouchX, y - lastTouchY);
                        lastTouchX = x;
                        lastTouchY = y;
                        break;
                    case MATRIX:
                        // Rotate and scale receive the absolute touch point rather than a delta.
                        rotateScaleTo(x, y);
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (action == null) {
                    return false;
                }
                // A release under 250 ms after the press counts as a click; for example, down at
                // 1000 and up at 1200 is a click, but up at 1300 is not.
                boolean isClick = downTime != null && (System.currentTimeMillis() - downTime) < 250;
                switch (action) {
                    // Delete needs a click, so holding the delete handle longer than 250 ms
                    // deletes nothing.
                    case DELETE:
                        if (isClick && listener != null) {
                            notifyDelete();
                        }
                        break;
                    case MOVE:
                        // A quick tap on the body reports the item as selected, together with its
                        // current text.
                        if (isClick && listener != null) {
                            listener.onSelectionChanged(textItem != null, textItem.getText());
                        }
                        break;
                }
                // Cleared so that move events are ignored until the next press picks a gesture.
                action = null;
                break;
        }
        // Reached after move and up events, and for any other action type, as long as an item is
        // set.
        return true;
    }

    public void setContrast(int contrast) {
        if (textItem != null) {
            textItem.setContrast(contrast);
        }
    }

    public void setTextColor(int color) {
        if (textItem != null) {
            textItem.setTextColor(color);
            if (listener != null) {
                listener.onChanged();
            }
        }
    }


    public void setOpacity(int alpha) {
        if (textItem != null) {
            textItem.setAlpha(alpha);
        }
    }

    /**
     * Callbacks for edits (onChanged), selection through setTextItem (onSelect), delete-handle
     * taps (onDelete) and taps on or away from the item (onSelectionChanged).
     */
    public interface TextStickerListener {
        void onChanged();

        void onSelect(TextOverlay textItem);

        void onDelete(Overlay textItem);

        void onSelectionChanged(boolean isSelected, String text);
    }
}

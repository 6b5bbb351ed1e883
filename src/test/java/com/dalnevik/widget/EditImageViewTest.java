/*
 * Exercises EditImageView with a 200x100 blue photo and a mask whose opaque left half marks the
 * kept part. view() lays the view out at the image size so touch, image and result coordinates
 * line up. stroke() replays a drag as one down, ten evenly spaced moves and one up. The tests read
 * getResult, which crops to the kept area, or draw the view, then check single pixels for blue or
 * for full transparency.
 */
package com.dalnevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.dalnevik.widget.crop.EditMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditImageViewTest {

    private EditImageView view() {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // The mask keeps the left half.
        Bitmap mask = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Pixels outside the rectangle keep the zero alpha a new ARGB_8888 bitmap starts with, and
        // the 100 px result below shows they count as not kept.
        new Canvas(mask).drawRect(0, 0, 100, 100, paint);
        EditImageView view = new EditImageView(RuntimeEnvironment.getApplication(), null);
        // The view has the image's size, so view and image coordinates are the same.
        view.layout(0, 0, 200, 100);
        view.setBitmaps(source, mask);
        return view;
    }

    /** A stroke at image points: the brushes paint 100 px up and left of the finger. */
    private void stroke(EditImageView view, float x1, float y1, float x2, float y2) {
        x1 += 100;
        y1 += 100;
        x2 += 100;
        y2 += 100;
        // All events share the down time t. Moves are 10 ms apart, and the up comes 20 ms after
        // the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Example: for stroke(view, 50, 5, 50, 95) the finger runs from (150,105) to (150,195),
        // and the fifth move lands at y 150.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void theSegmentedMaskGivesTheKeptPartAsResult() {
        Bitmap result = view().getResult();
        // A delta of 1 lets the crop be off by one pixel at the mask's edge.
        assertEquals(100, result.getWidth(), 1);
        assertEquals(100, result.getHeight(), 1);
        assertEquals(Color.BLUE, result.getPixel(50, 50));
    }

    @Test
    public void eraserClearsPixelsAndUndoRestoresThem() {
        EditImageView view = view();
        view.setEditMode(EditMode.MODE_ERASER);
        // A vertical line down x 50, inside the kept half, from y 5 to 95.
        stroke(view, 50, 5, 50, 95);
        Bitmap erased = view.getResult();
        assertEquals(0, Color.alpha(erased.getPixel(50, 50)));
        // x 10 is outside the brush's reach from x 50, so it stays blue.
        assertEquals(Color.BLUE, erased.getPixel(10, 50));
        assertTrue(view.canUndo());

        view.undo();
        assertEquals(Color.BLUE, view.getResult().getPixel(50, 50));
        assertTrue(view.canRedo());
        view.redo();
        assertEquals(0, Color.alpha(view.getResult().getPixel(50, 50)));
    }

    @Test
    public void cutBrushAddsToTheKeptArea() {
        EditImageView view = view();
        view.setEditMode(EditMode.MODEL_CORP);
        // The same vertical stroke at x 150, outside the kept half.
        stroke(view, 150, 5, 150, 95);
        // Kept: the left half and a 40 px wide stroke around x 150.
        Bitmap result = view.getResult();
        // The kept area spans x 0 to 100 plus roughly 130 to 170 for the stroke, so the crop's
        // right edge, near 170, must fall between 160 and 200.
        assertTrue(result.getWidth() > 160 && result.getWidth() < 200);
        assertEquals(Color.BLUE, result.getPixel(150, 50));
        // x 120 lies in the gap between the half's edge at 100 and the stroke, so it is still
        // transparent.
        assertEquals(0, Color.alpha(result.getPixel(120, 50)));
        view.undo();
        // Undo drops the stroke, and the crop returns to the half's 100 px.
        assertEquals(100, view.getResult().getWidth(), 1);
    }

    @Test
    public void aPhotoLargerThanTheViewOnBothSidesFitsInsideIt() {
        // 600x400 in a 200x100 view: only a scale of 1/4 fits both sides, showing 150x100.
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        EditImageView view = new EditImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 200, 100);
        // With a null mask, the whole photo must show.
        view.setBitmaps(source, null);
        Bitmap shown = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Scaled to 150x100, the photo must cover the full height at x 100 and leave x 10 and x
        // 190 inside the 25 px side margins empty.
        assertEquals(Color.BLUE, shown.getPixel(100, 1));
        assertEquals(Color.BLUE, shown.getPixel(100, 98));
        assertEquals(0, Color.alpha(shown.getPixel(10, 50)));
        assertEquals(0, Color.alpha(shown.getPixel(190, 50)));
    }

    @Test
    public void askingWhetherUndoOrRedoIsPossibleKeepsTheEdit() {
        EditImageView view = view();
        view.setEditMode(EditMode.MODE_ERASER);
        stroke(view, 50, 5, 50, 95);
        // Nothing was undone, so redo is unavailable; the result after both queries must still
        // show the erased pixel.
        assertFalse(view.canRedo());
        assertTrue(view.canUndo());
        assertEquals(0, Color.alpha(view.getResult().getPixel(50, 50)));
    }
}

/*
 * Drives DrawingBoardView and ColorPickerView under Robolectric with synthetic touch events and
 * reads the results back as pixels. setUp lays a 100x100 board over a white 100x100 photo through
 * BrushController with a red pen, so until a zoom one screen pixel is one photo pixel. stroke and
 * save are shared by the drawing tests: strokes go in as MotionEvents, then saveToFile writes the
 * image and save polls the main looper until the listener reports the Uri. The pinch helpers send
 * two-pointer events and redraw the board after each one. The fit tests draw onto blue bitmaps so
 * that any pixel the photo leaves uncovered stays exactly blue.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoodleTest {
    private Context context;
    private DrawingBoardView board;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        board = new DrawingBoardView(context, null);
        board.layout(0, 0, 100, 100);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        new BrushController(context, board, photo).setBrush(DoodlePens.PenType.PEN_WATER, brush(Color.RED));
        // The first draw fits the photo and sets the scale that touches are divided by.
        board.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Size 10 is small next to the 40 px gap the tests leave between a stroke and the pixel they
     * expect to stay untouched.
     */
    private static BrushConfig brush(int color) {
        BrushConfig config = new BrushConfig();
        config.setSize(10);
        config.setColor(color);
        return config;
    }

    /**
     * Draws a horizontal line at y 50 from x 10 to 90 in 10 px steps. All events share one
     * timestamp, so only their order and positions matter, and with the setUp fit at scale 1 these
     * are also photo coordinates.
     */
    private void stroke() {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        for (int x = 20; x <= 90; x += 10) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    /**
     * saveToFile reports on the main looper, so the loop sleeps and idles it up to 200 times,
     * about 4 seconds, until the Uri arrives. The one-element array lets the anonymous listener
     * hand the Uri back. The Uri's path is decoded directly, so it must point at a local file.
     */
    private Bitmap save() throws Exception {
        final Uri[] result = new Uri[1];
        board.saveToFile(new DrawingBoardView.OnSaveListener() {
            @Override
            public void onSaved(Uri uri) {
                result[0] = uri;
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return BitmapFactory.decodeFile(result[0].getPath());
    }

    @Test
    public void redStrokeLandsInTheSavedImage() throws Exception {
        stroke();
        assertTrue(board.isDrawn());
        Bitmap saved = save();
        // (50, 50) lies on the stroke; (50, 10) is 40 px above it and must still show the white
        // photo.
        int stroked = saved.getPixel(50, 50);
        assertTrue(Color.red(stroked) > 200 && Color.green(stroked) < 80 && Color.blue(stroked) < 80);
        int untouched = saved.getPixel(50, 10);
        assertTrue(Color.green(untouched) > 200);
    }

    /**
     * Puts pointers 0 and 1 at y 30, distance apart and centred on x 30, so every event keeps the
     * pinch focus at (30, 30); at distance 20 they sit at x 20 and x 40. A draw follows each
     * event, as frames follow touches on a screen.
     */
    private void twoFingers(long t, int action, float distance) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int p = 0; p < 2; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = 30 + (p == 0 ? -distance : distance) / 2;
            coords[p].y = 30;
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        board.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The first finger goes down at (20, 30), which is where pointer 0 sits once the second joins
     * at distance 20. The spread then grows 30, 45, 67.5, 101.25, that is ratios 1.5 to 5.06
     * against the starting 20. The second finger lifts at the last spread, so no move is sent in
     * between.
     */
    private void pinchToTheLimit(long t) {
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
        // Pointer index 1, shifted into the action bits, marks the second pointer as the one going
        // down; the same form lifts it below.
        twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20);
        // Steps of 1.5 reach 3.375, then the next step stops at the limit of 4.
        for (float distance = 30; distance < 110; distance *= 1.5f) {
            twoFingers(t, MotionEvent.ACTION_MOVE, distance);
        }
        twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 101.25f);
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 80, 30, 0));
    }

    @Test
    public void pinchPastTheZoomLimitKeepsTheFocusUnderTheFingers() throws Exception {
        long t = SystemClock.uptimeMillis();
        pinchToTheLimit(t);
        // A stroke through the focus lands on the photo's point that was under it before the zoom.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 30, 0));
        for (int x = 14; x <= 50; x += 4) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 30, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 30, 0));
        Bitmap saved = save();
        assertTrue(Color.green(saved.getPixel(30, 30)) < 80);
        assertTrue(Color.green(saved.getPixel(30, 36)) > 200);
    }

    @Test
    public void wideBoardFitsAWidePhotoByItsHeight() {
        // 500x240 in 300x100 overflows less in pixels across but more in ratio down.
        board.layout(0, 0, 300, 100);
        Bitmap photo = Bitmap.createBitmap(500, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        board.setBitmap(photo);
        Bitmap screen = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        // Fitting by width at 0.6 would make the photo 300x144, taller than the board and with no
        // side margin. At 100/240 the margins are about 46 px each, so x 20 is margin and x 150 is
        // photo.
        board.draw(new Canvas(screen));
        // Scale 100 / 240 leaves the photo 208 wide, centred, with blue margins at the sides.
        assertEquals(Color.BLUE, screen.getPixel(20, 50));
        assertTrue(Color.blue(screen.getPixel(150, 50)) < 50);
    }

    /** Zooms into a red photo, then loads it again as a reopened Doodle does. */
    private void reloadAfterZoom(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        board.setBitmap(photo);
        board.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        pinchToTheLimit(SystemClock.uptimeMillis());
        board.setBitmap(photo);
    }

    /**
     * The blue ground shows exactly where the photo does not reach.
     */
    private Bitmap drawOverBlue() {
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        board.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void reloadedPhotoIsFittedAfreshAfterAZoom() {
        // 50x25 fits at scale 2, 100x50 with blue bands above and below.
        reloadAfterZoom(50, 25);
        assertEquals(Color.BLUE, drawOverBlue().getPixel(50, 90));
        // 200x400 fits at scale 0.25, 50x100 from the top to the bottom, also once touched.
        reloadAfterZoom(200, 400);
        drawOverBlue();
        long t = SystemClock.uptimeMillis();
        // At scale 0.25 with no vertical offset the photo spans x 25 to 75 and y 0 to 100, so (50,
        // 95) must show red after this tap just as before it.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(Color.RED, drawOverBlue().getPixel(50, 95));
    }

    @Test
    public void eraserRestoresThePhoto() throws Exception {
        stroke();
        // The eraser is given red, yet the test expects white at (50, 50): the photo beneath, not
        // the colour passed.
        board.setBrush(DoodlePens.PenType.PEN_ERASER, Color.RED, 10);
        stroke();
        int pixel = save().getPixel(50, 50);
        assertTrue(Color.green(pixel) > 200 && Color.blue(pixel) > 200);
    }

    @Test
    public void clearDrawingDropsTheStrokes() throws Exception {
        stroke();
        // After clearDrawing, isDrawn is false and the save shows white at (50, 50), where the
        // stroke was.
        board.clearDrawing();
        assertFalse(board.isDrawn());
        assertTrue(Color.green(save().getPixel(50, 50)) > 200);
    }

    @Test
    public void colorPickerTouchChangesTheColor() {
        ColorPickerView picker = new ColorPickerView(context, null);
        final int[] reported = new int[]{0};
        picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                reported[0] = color;
            }
        });
        // With true as the second argument, setColor reports the colour to the listener, as the
        // next assertion requires. reported starts at 0, so a missing call would fail.
        picker.setColor(Color.RED, true);
        assertEquals(Color.RED, reported[0]);
        picker.setAlphaSliderVisible(true);
        // The width is fixed at 300 while the height is left unspecified, so the picker chooses
        // its own height, 250 here. It is laid out and drawn once before any touch.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 300, picker.getMeasuredHeight());
        picker.draw(new Canvas(Bitmap.createBitmap(300, picker.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // At mdpi, inside a 6px inset: the square is 200px, the hue bar x 266-294 and y 6-206,
        // the alpha bar y 216-244. One third down the hue bar is hue 240, blue.
        assertEquals(250, picker.getMeasuredHeight());
        float hueX = 280, hueY = 6 + 200 / 3f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hueX, hueY, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, hueX, hueY, 0));
        // The listener must receive exactly what getColor returns. Blue above 200 with red below
        // 60 shows that the hue moved off the starting red.
        assertEquals(picker.getColor(), reported[0]);
        assertTrue(Color.blue(reported[0]) > 200 && Color.red(reported[0]) < 60);
        // The alpha bar is the bottom strip; its left end is transparent.
        float alphaY = 230;
        // x 7 is one pixel inside the 6 px inset, at the far left of the alpha bar.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 7, alphaY, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 7, alphaY, 0));
        assertTrue(Color.alpha(picker.getColor()) < 10);
    }
}

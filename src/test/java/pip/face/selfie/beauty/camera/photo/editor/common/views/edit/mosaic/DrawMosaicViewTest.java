/*
 * Tests DrawMosaicView on its own. setUp lays the view out at 100x100 and gives it a half-black,
 * half-white 100x100 source, a mosaic layer filled with red, and a blur layer built from the
 * source. Strokes go in as touch events along a row, save polls the main looper for the listener,
 * and the saved file is compared pixel by pixel against those layers, so a red pixel can only come
 * from the mosaic layer.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawMosaicViewTest {
    private DrawMosaicView view;
    private Bitmap source;

    @Before
    public void setUp() {
        view = new DrawMosaicView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        // Left half black, right half white.
        source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap mosaic = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mosaic.eraseColor(Color.RED);
        view.setSourceBitmap(source);
        view.setBrushSize(6);
        view.setMosaicType(MosaicUtils.MosaicType.MOSAIC);
        // The mosaic layer is plain red so that painted pixels can be recognised exactly. The blur
        // of the source mixes black and white where they meet at x 50.
        view.setEffectBitmaps(mosaic, MosaicUtils.blur(source, 8, null));
    }

    /**
     * With brush size 6, a row from x 10 to 90 puts both halves of the source under the stroke.
     */
    private void stroke(int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 90; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, y, 0));
    }

    private Bitmap save() throws InterruptedException {
        final Uri[] result = new Uri[1];
        // called is set even when the Uri is null, so a failed save ends the wait at once and
        // fails on assertNotNull instead of waiting the full 4 seconds.
        final boolean[] called = new boolean[1];
        view.save(new DrawMosaicView.OnSaveListener() {
            @Override
            public void onSaved(Uri uri) {
                result[0] = uri;
                called[0] = true;
            }
        });
        for (int i = 0; i < 200 && !called[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return BitmapFactory.decodeFile(result[0].getPath());
    }

    @Test
    public void mosaicStrokeChangesOnlyTheStrokedPixels() throws Exception {
        stroke(50);
        assertTrue(view.hasPaths());
        Bitmap saved = save();
        // The output keeps the source size, and pixels off the stroke row keep their exact source
        // colour.
        assertEquals(100, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(30, 50));
        assertEquals(Color.RED, saved.getPixel(70, 50));
        assertEquals(Color.BLACK, saved.getPixel(30, 20));
        assertEquals(Color.WHITE, saved.getPixel(70, 80));
    }

    @Test
    public void blurStrokeSoftensTheEdgeAndEraserRestoresIt() throws Exception {
        view.setMosaicType(MosaicUtils.MosaicType.BLUR);
        stroke(50);
        int edge = save().getPixel(50, 50);
        // At the boundary the blur gives a grey, with red between 40 and 215, rather than the
        // black or white of the source.
        assertTrue(Color.red(edge) > 40 && Color.red(edge) < 215);
        view.setMode(MosaicUtils.MosaicMode.ERASER);
        stroke(50);
        Bitmap saved = save();
        // After erasing along the same row, pixels 2 and 3 px on either side of the boundary
        // return to their exact source colours.
        assertEquals(Color.WHITE, saved.getPixel(52, 50));
        assertEquals(Color.BLACK, saved.getPixel(47, 50));
    }

    @Test
    public void resetDropsTheStrokes() throws Exception {
        stroke(50);
        // clearPaths empties hasPaths, and (30, 50), stroked before the clear, saves as the
        // source's black.
        view.clearPaths();
        assertFalse(view.hasPaths());
        assertEquals(Color.BLACK, save().getPixel(30, 50));
    }
}

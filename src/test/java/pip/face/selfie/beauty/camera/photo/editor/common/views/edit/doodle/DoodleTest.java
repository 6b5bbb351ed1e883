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

    private static BrushConfig brush(int color) {
        BrushConfig config = new BrushConfig();
        config.setSize(10);
        config.setColor(color);
        return config;
    }

    private void stroke() {
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        for (int x = 20; x <= 90; x += 10) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
    }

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
        // decodeFile trips over Robolectric's FileDescriptor interceptor on JDK 17.
        byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(result[0].getPath()).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void redStrokeLandsInTheSavedImage() throws Exception {
        stroke();
        assertTrue(board.isDrawn());
        Bitmap saved = save();
        int stroked = saved.getPixel(50, 50);
        assertTrue(Color.red(stroked) > 200 && Color.green(stroked) < 80 && Color.blue(stroked) < 80);
        int untouched = saved.getPixel(50, 10);
        assertTrue(Color.green(untouched) > 200);
    }

    @Test
    public void eraserRestoresThePhoto() throws Exception {
        stroke();
        board.setBrush(DoodlePens.PenType.PEN_ERASER, Color.RED, 10);
        stroke();
        int pixel = save().getPixel(50, 50);
        assertTrue(Color.green(pixel) > 200 && Color.blue(pixel) > 200);
    }

    @Test
    public void clearDrawingDropsTheStrokes() throws Exception {
        stroke();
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
        picker.setColor(Color.RED, true);
        assertEquals(Color.RED, reported[0]);
        picker.setAlphaSliderVisible(true);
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
        assertEquals(picker.getColor(), reported[0]);
        assertTrue(Color.blue(reported[0]) > 200 && Color.red(reported[0]) < 60);
        // The alpha bar is the bottom strip; its left end is transparent.
        float alphaY = 230;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 7, alphaY, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 7, alphaY, 0));
        assertTrue(Color.alpha(picker.getColor()) < 10);
    }
}

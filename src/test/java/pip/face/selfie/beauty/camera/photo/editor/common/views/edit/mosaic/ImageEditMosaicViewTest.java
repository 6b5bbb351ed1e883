/*
 * Runs the mosaic tool inside BasicEditActivity, opened through ImageEditCropViewTest's helpers
 * with a generated photo. The first test strokes across the middle row, clicks df and checks the
 * new image pixel by pixel against the block rule. The second test closes the editor while the
 * layers are still being built and expects the worker to finish with no recorded failure.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropViewTest;

@RunWith(RobolectricTestRunner.class)
public class ImageEditMosaicViewTest {

    /**
     * Red steps by 5 per column and green by 3 per row, wrapping at 256, so neighbouring pixels
     * differ and a block copy can be detected. For example, colorAt(148, 280) is rgb(228, 72,
     * 128).
     */
    private static int colorAt(int x, int y) {
        return Color.rgb((x * 5) % 256, (y * 3) % 256, 128);
    }

    @Test
    public void mosaicStrokeInTheEditorChangesOnlyTheStrokedBlocks() throws Exception {
        // 300x560: the mosaic blocks are 560/120 = 4 px (mdpi), the brush 560/32 = 17 px wide.
        Bitmap photo = Bitmap.createBitmap(300, 560, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 560; y++) {
            for (int x = 0; x < 300; x++) {
                photo.setPixel(x, y, colorAt(x, y));
            }
        }
        BasicEditActivity activity = ImageEditCropViewTest.openEditor("mosaic_gesture_guide", photo);
        Uri before = activity.getFilterRenderer().getImageUri();
        activity.findViewById(R.id.e9).performClick();
        ImageEditCropViewTest.idle();
        DrawMosaicView board = activity.findViewById(R.id.jz);
        // The photo is fitted whole and centred in the board, so photo point (px, py) is at (left
        // + px * scale, top + py * scale) on screen.
        float scale = Math.min(board.getWidth() / 300f, board.getHeight() / 560f);
        float left = (board.getWidth() - 300 * scale) / 2f, top = (board.getHeight() - 560 * scale) / 2f;
        long t = SystemClock.uptimeMillis();
        // The mosaic and blur layers are built on a worker thread; a stroke starts once they are there.
        for (int i = 0; i < 300 && !board.hasPaths(); i++) {
            Thread.sleep(20);
            ImageEditCropViewTest.idle();
            // Each round repeats the DOWN at photo (50, 281) until hasPaths shows that a stroke
            // started; 300 rounds of 20 ms allow about 6 seconds.
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 50 * scale, top + 281 * scale, 0));
        }
        // A single move to photo x 250 draws a straight line along row 281.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + 250 * scale, top + 281 * scale, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 250 * scale, top + 281 * scale, 0));
        activity.findViewById(R.id.df).performClick();
        Bitmap result = ImageEditCropViewTest.awaitNewImage(activity, before);
        assertEquals(300, result.getWidth());
        // On the stroke every pixel holds the colour of its block's top-left pixel.
        assertEquals(colorAt(148, 280), result.getPixel(150, 281));
        assertEquals(colorAt(148, 280), result.getPixel(151, 283));
        assertEquals(colorAt(100, 276), result.getPixel(103, 278));
        // Away from it the photo is unchanged.
        assertEquals(colorAt(150, 100), result.getPixel(150, 100));
        // (20, 281) lies on the stroke's row but left of its start at x 50, farther away than half
        // the brush width.
        assertEquals(colorAt(20, 281), result.getPixel(20, 281));
    }

    @Test
    public void closingTheEditorWhileTheLayersAreBuiltLeavesTheWorkerItsBitmaps() throws Exception {
        // Large enough that the layers are still being built when the editor closes.
        Bitmap photo = Bitmap.createBitmap(2000, 2600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ActivityController<BasicEditActivity> controller = ImageEditCropViewTest.editorController("mosaic_gesture_guide", photo);
        controller.get().findViewById(R.id.e9).performClick();
        ImageEditCropViewTest.idle();
        Throwable[] failure = new Throwable[1];
        // The test waits up to 20 seconds for the thread that leaveWhileWorking returns, and
        // requires that nothing was stored in failure.
        ImageEditCropViewTest.leaveWhileWorking(controller, ImageEditMosaicView.class, failure).join(20000);
        assertNull(failure[0]);
    }
}

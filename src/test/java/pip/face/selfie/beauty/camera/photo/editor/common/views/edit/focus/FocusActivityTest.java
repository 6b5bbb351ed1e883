/*
 * Launches FocusActivity through Robolectric with a file Uri under the extra "uri" and checks what
 * it does with it. A decodable 400x200 PNG goes through the full setup() lifecycle. After that,
 * the GL view's layout, the fit helper, and the renderer flags moved by a button click and by the
 * compare touch are checked. A file holding only text is run through create() alone and must
 * finish cancelled.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.main.activity.FocusActivity;

@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {

    @Test
    public void viewFitsThePhotoAndButtonsDriveTheRenderer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        FileOutputStream out = new FileOutputStream(file);
        // 400x200 gives the 2:1 ratio checked below; the pixel contents do not matter.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusActivity.class)
                .putExtra("uri", Uri.fromFile(file));
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, intent).setup().get();

        // The GL view takes the photo's 2:1 shape at the screen's width.
        View view = activity.findViewById(R.id.fn);
        // Width over height of the layout params must be 2 within 0.02, which leaves room for
        // rounding to whole pixels.
        assertEquals(2f, view.getLayoutParams().width / (float) view.getLayoutParams().height, 0.02f);
        // For 4000x3000 into 1080x1920, the width limits the scale to 1080/4000 = 0.27, giving
        // 1080x810. The height ratio, 0.64, would make the photo 2560 wide.
        assertEquals(new Point(1080, 810), activity.calculateFitSize(new Point(4000, 3000), new Point(1080, 1920)));

        // The renderer is read straight from the view's field, so the flags checked are those of
        // the view on screen.
        FocusRenderer renderer = ((FocusGLSurfaceView) view).renderer;
        assertTrue(renderer.isShowRangeLine());
        // The range line starts shown, and one click on bk must hide it.
        activity.findViewById(R.id.bk).performClick();
        assertFalse(renderer.isShowRangeLine());

        // Holding "compare" shows the photo without the blur.
        View compare = activity.findViewById(R.id.bg);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(renderer.isNormalFilter());
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(renderer.isNormalFilter());
        // The renderer is the view's own: another view that was never set up has nothing to capture.
        assertFalse(new FocusGLSurfaceView(activity, null).capture());
    }

    @Test
    public void undecodableImageLeavesAsCancelled() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("not an image".getBytes());
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusActivity.class)
                .putExtra("uri", Uri.fromFile(file));
        // Only create() runs: the activity is expected to finish inside it with RESULT_CANCELED,
        // so later lifecycle steps are not driven.
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

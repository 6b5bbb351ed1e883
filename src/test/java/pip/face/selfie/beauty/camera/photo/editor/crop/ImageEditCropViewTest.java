/*
 * Tests the image crop flow through Robolectric by driving the basic editor activity and checking
 * the pixels of the image it saves. A synthetic photo is written to the cache directory and passed
 * in the launch intent. Tool buttons are clicked, or touches are sent to the crop view. The main
 * looper is then advanced until the renderer reports a new image URI, and that file is decoded and
 * checked. Every step runs on the test thread and depends on `idle()` to run posted work. The
 * cropping itself runs on real background threads, so the waits combine real sleeps with looper
 * time.
 */
package pip.face.selfie.beauty.camera.photo.editor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.fentedex.cfilter.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ImageEditCropViewTest {

    /** A 400x200 photo: red left quarter, green middle half, blue right quarter. */
    private static Bitmap threeBands() {
        // ARGB_8888 keeps exact colours, so each band holds one colour before any crop.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                // Columns 0..99 are red and 300..399 are blue, leaving 100..299 green; a centred
                // 200-wide square therefore covers only green.
                photo.setPixel(x, y, Color.RED);
                photo.setPixel(399 - x, y, Color.BLUE);
            }
        }
        return photo;
    }

    /** Opens the basic editor on the photo (as a PNG file), with the tool's gesture guide already dismissed. */
    public static BasicEditActivity openEditor(String guidePref, Bitmap photo) throws Exception {
        return editorController(guidePref, photo).get();
    }

    public static ActivityController<BasicEditActivity> editorController(String guidePref, Bitmap photo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built, so its start-up checks find
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is written with commit() before the activity exists, so onCreate already reads the
        // stored value.
        PreferencesHelper.getEditorPreferences(app).edit().putInt(guidePref, 2).commit();
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so the editor loads exactly the
        // colours set above.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the activity is set up, so the file is complete when the
        // editor opens it.
        out.close();
        Intent intent = new Intent(app, BasicEditActivity.class)
                .putExtra("newPic", "1")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // setup() runs create, start, postCreate, resume and visible, and `idle()` then runs what
        // those steps posted.
        ActivityController<BasicEditActivity> controller = Robolectric.buildActivity(BasicEditActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The basic editor on threeBands() with the Crop tool open. */
    private static BasicEditActivity openCrop() throws Exception {
        BasicEditActivity activity = openEditor("edit_crop_gesture_guide1", threeBands());
        activity.findViewById(R.id.e1).performClick();
        idle();
        return activity;
    }

    public static void idle() {
        // This advances the paused main looper's clock by 100 ms and runs every task that becomes
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits (main looper running) until the editor's current image is no longer the given one. */
    public static Bitmap awaitNewImage(BasicEditActivity activity, Uri before) throws Exception {
        // Each pass sleeps 20 ms of real time so background threads can progress, then moves
        // looper time 100 ms. That allows up to about 6 s real time and 30 s looper time.
        for (int i = 0; i < 300 && before.equals(activity.getFilterRenderer().getImageUri()); i++) {
            Thread.sleep(20);
            idle();
        }
        Uri after = activity.getFilterRenderer().getImageUri();
        assertTrue(!before.equals(after));
        // The decode reads `getPath()`, so this works only while the renderer's URI is a file URI.
        Bitmap result = BitmapFactory.decodeFile(after.getPath());
        assertNotNull(result);
        return result;
    }

    /**
     * Leaves the editor (finish, then destroy) while a worker of the given class runs, and returns that
     * worker for the caller to join; an uncaught error of it lands in failure[0].
     */
    public static Thread leaveWhileWorking(ActivityController<BasicEditActivity> controller, Class<?> owner,
                                           Throwable[] failure) throws Exception {
        Thread worker = null;
        // The 10 ms sleep sits in the update clause, so it also runs once after a successful pass.
        // The search gives up after about 100 passes, roughly 1 s.
        for (int i = 0; i < 100 && worker == null; i++, Thread.sleep(10)) {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : e.getValue()) {
                    // A prefix match also catches nested and anonymous classes such as Owner$1.
                    // When several threads match, the last one seen wins.
                    if (frame.getClassName().startsWith(owner.getName())) worker = e.getKey();
                }
            }
        }
        assertNotNull(worker);
        // Only errors raised after this point reach failure[0]; anything thrown before the handler
        // is set is not recorded.
        worker.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        // finish() comes before the lifecycle teardown, so isFinishing() is already true in
        // onPause, onStop and onDestroy.
        controller.get().finish();
        controller.pause().stop().destroy();
        return worker;
    }

    public static boolean near(int color, int expected) {
        // Each channel may differ by at most 39. For example, (250, 10, 5) counts as near red,
        // while (200, 0, 0) does not.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40
                && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void squareRatioCropsTheMiddleSquare() throws Exception {
        BasicEditActivity activity = openCrop();
        Uri before = activity.getFilterRenderer().getImageUri();
        activity.findViewById(R.id.lq).performClick();
        idle();
        activity.findViewById(R.id.df).performClick();
        Bitmap result = awaitNewImage(activity, before);
        // The photo is 400x200, so a square with the full height is about 200x200 and starts at
        // photo x=100.
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(200, result.getWidth(), 2);
        // The square covers the green middle half only.
        assertTrue(near(result.getPixel(3, 3), Color.GREEN));
        // The corners are inset by a few pixels to avoid blended edge pixels.
        assertTrue(near(result.getPixel(result.getWidth() - 4, result.getHeight() - 4), Color.GREEN));
    }

    @Test
    public void turnedRatioGivesPortraitCrop() throws Exception {
        BasicEditActivity activity = openCrop();
        Uri before = activity.getFilterRenderer().getImageUri();
        // 3:2, tapped twice: turned to 2:3.
        activity.findViewById(R.id.ls).performClick();
        idle();
        activity.findViewById(R.id.ls).performClick();
        idle();
        activity.findViewById(R.id.df).performClick();
        Bitmap result = awaitNewImage(activity, before);
        // A 2:3 crop with the full 200 px height is about 133 wide, so the ratio should be about
        // 0.667.
        assertEquals(2f / 3f, result.getWidth() / (float) result.getHeight(), 0.02f);
        assertEquals(200, result.getHeight(), 2);
    }

    /** 1:1 crop after dragging the image right by dx pixels of the photo. */
    private static Bitmap cropSquareAfterDrag(int dx) throws Exception {
        BasicEditActivity activity = openCrop();
        Uri before = activity.getFilterRenderer().getImageUri();
        activity.findViewById(R.id.lq).performClick();
        idle();
        View cropView = activity.findViewById(R.id.qk);
        // The square frame is the view less 16 dp each side; the photo's height fills it.
        float scale = (Math.min(cropView.getWidth(), cropView.getHeight()) - 32) / 200f;
        float x = cropView.getWidth() / 2f, y = cropView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is split into ten steps, each another tenth of dx, so the view sees a gradual
        // drag rather than a jump.
        for (int i = 1; i <= 10; i++) {
            cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * scale * i / 10, y, 0));
        }
        cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx * scale, y, 0));
        idle();
        activity.findViewById(R.id.df).performClick();
        return awaitNewImage(activity, before);
    }

    @Test
    public void draggedImageMovesTheCrop() throws Exception {
        // Moving the image right by 50 moves the frame left by 50, so it covers photo x 50..249:
        // 50 px of red, then green.
        Bitmap result = cropSquareAfterDrag(50);
        // The frame now starts 50 px into the red quarter.
        assertTrue(near(result.getPixel(20, 100), Color.RED));
        assertTrue(near(result.getPixel(80, 100), Color.GREEN));
    }

    @Test
    public void imageDraggedPastTheFrameIsPulledBack() throws Exception {
        // Unclamped, the frame would start at photo x = 100-300 = -200. Clamped to the left edge,
        // it covers x 0..199, where 0..99 is red and 100..199 is green.
        Bitmap result = cropSquareAfterDrag(300);
        // The photo's left edge stops at the frame: its whole red quarter, then green.
        assertEquals(200, result.getWidth(), 2);
        assertTrue(near(result.getPixel(2, 100), Color.RED));
        assertTrue(near(result.getPixel(95, 100), Color.RED));
        assertTrue(near(result.getPixel(105, 100), Color.GREEN));
    }

    @Test
    public void failedCropSaveIsToldAndTheLoadingGoes() throws Exception {
        BasicEditActivity activity = openCrop();
        // A folder where the cropped file goes: writing it fails.
        assertTrue(new File(FileUtils.getTempEditDir(activity), "text_edit_temp_file.jpeg").mkdirs());
        activity.onWindowFocusChanged(true);
        activity.findViewById(R.id.df).performClick();
        // This is checked before any idle, so the dialog must appear synchronously within the
        // click.
        assertTrue(activity.getLoadingDialog().isShowing());
        // The loop polls for the first toast in the same way `awaitNewImage` polls for a new URI,
        // for up to about 6 s of real time.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(activity.getString(R.string.eq), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getLoadingDialog().isShowing());
    }
}

/*
 * Runs FocusActivity on a 360x640 dp xxhdpi screen with a striped 400x400 PNG and measures blur by
 * the steepest green step within patches of the image. After the click on bd, the preview drawn
 * from the view must be sharp near its centre and soft in a corner. The click on df then saves,
 * and the loop waits for the activity to finish with RESULT_OK and a result Uri. The saved image
 * must keep the view's width, the same sharp and soft areas, and the stripes' mean brightness.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import pip.face.selfie.beauty.camera.photo.editor.main.activity.FocusActivity;

// FocusActivity's circle blur on the GPU stand-in (Mesa's software renderer).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FocusBlurGpuTest {

    // Steepest step between horizontal neighbours in a 60x20 patch around (x, y): how sharp the
    // stripes' edges are.
    private static int contrast(Bitmap b, int x, int y) {
        // With pure black and white stripes a sharp edge gives a step of 255, while a blurred edge
        // gives a much smaller one. The patch runs i from x - 30 to x + 29 and j from y - 10 to y
        // + 9, so callers must keep x between 30 and width - 31 and y at least 10 from the top and
        // bottom.
        int max = 0;
        for (int i = x - 30; i < x + 30; i++) {
            for (int j = y - 10; j < y + 10; j++) {
                max = Math.max(max, Math.abs(Color.green(b.getPixel(i, j)) - Color.green(b.getPixel(i + 1, j))));
            }
        }
        return max;
    }

    @Test
    public void circleBlurSavesABlurredGroundWithASharpCentre() throws Exception {
        // Black and white stripes, 20 px wide.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // x / 20 % 2 switches colour every 20 columns, starting with black at x 0.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) photo.setPixel(x, y, (x / 20 % 2 == 0) ? Color.BLACK : Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stripes.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusActivity.class).putExtra("uri", Uri.fromFile(file));
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View view = activity.findViewById(R.id.fn);
        activity.findViewById(R.id.bd).performClick();
        // The preview: sharp in the middle, blurred in the corners.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // A threshold above 60 for sharp and below 30 for blurred leaves a wide gap, so small
        // rendering differences do not flip the result.
        assertTrue(contrast(screen, screen.getWidth() / 2, screen.getHeight() / 2 + 60) > 60);
        assertTrue(contrast(screen, 60, 60) < 30);

        activity.findViewById(R.id.df).performClick();
        // The loop gives the save up to 600 rounds of 20 ms, about 12 seconds, and advances the
        // main looper's clock by the same 20 ms each round so that posted results are delivered.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(view.getWidth(), saved.getWidth());
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertTrue(contrast(saved, w / 2, h / 2) > 60);
        assertTrue(contrast(saved, 60, 60) < 30);
        assertTrue(contrast(saved, w - 60, h - 60) < 30);
        // blurred, not darkened or lightened: a stripe pair (108 px here) still averages mid grey
        int sum = 0;
        // On xxhdpi the 360 dp view is 1080 px wide, a scale of 2.7 for the 400 px photo, so a 40
        // px black and white pair covers 108 px. Red over those pixels should average near 128,
        // within 12.
        for (int x = 0; x < 108; x++) sum += Color.red(saved.getPixel(x, 50));
        assertEquals(128, sum / 108, 12);
    }
}

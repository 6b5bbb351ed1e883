/*
 * End-to-end Robolectric test of ImageEditActivity: a picture from the disc helper is written to
 * DCIM/Camera on mounted external storage, PortraitManager is initialised, and the activity is
 * opened with its URI. The test then advances worker threads and the main looper together until
 * segmentation is done, saves the result, and decodes the PNG file returned in the result intent.
 * It checks the file's folder, its size against the kept bitmap, a transparent corner and a red
 * centre.
 */
package com.dalnevik.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.prinetra.api.PortraitManager;
import com.prinetra.impl.PortraitProcessorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Each step gives background threads 10 ms of real time, then advances the main looper 50 ms
     * so their posted results run.
     */
    private static void step() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void aRedDiscOnWhiteIsCutOutAndSavedAsAPngOfTheDisc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/disc.png");
        photo.getParentFile().mkdirs();
        Bitmap disc = PortraitProcessorTest.disc(300, 200, 150, 100, 60);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            disc.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PortraitManager must be initialised before the activity starts, because segmentation
        // begins once the activity has the image.
        PortraitManager.getInstance().init(app);

        // The photo is passed as a file URI in imgUri, together with requestCode 6.
        Intent intent = new Intent(app, ImageEditActivity.class).putExtra("imgUri", Uri.fromFile(photo)).putExtra("requestCode", 6);
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        ImageEditActivity activity = controller.get();
        controller.windowFocusChanged(true);
        // There are up to 300 steps: at least 3 s of wall time and 15 s of looper clock. The loop
        // stops once the original is loaded and undo is available.
        for (int i = 0; i < 300 && (activity.editImageView.getOriginalBitmap() == null || !activity.editImageView.canUndo()); i++) {
            step();
        }
        assertNotNull(activity.editImageView.getOriginalBitmap());
        // The segmented disc is kept: undo is offered, the result is the disc's square.
        assertTrue(activity.cropTitleView.findViewById(R.id.fq).isEnabled());
        Bitmap kept = activity.editImageView.getResult();
        // A kept result narrower than the original shows that the picture was cropped to the disc.
        assertTrue(kept.getWidth() < activity.editImageView.getOriginalBitmap().getWidth());

        activity.goSave(null);
        // Saving ends with the activity finishing, so the loop waits for isFinishing, again for up
        // to 300 steps.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            step();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getParcelableExtra("resultData");
        File png = new File(saved.getPath());
        // The PNG is written to a dalnevik/sticker folder, and its URI comes back in the
        // resultData extra.
        assertTrue(png.getParent().endsWith("/dalnevik/sticker"));
        Bitmap result = BitmapFactory.decodeFile(png.getPath());
        assertEquals(kept.getWidth(), result.getWidth());
        assertEquals(kept.getHeight(), result.getHeight());
        // The width and height may differ by up to 2 px, so the square check allows for rounding.
        assertTrue(Math.abs(result.getWidth() - result.getHeight()) <= 2);
        // A fully transparent corner shows that the background was removed, not just cropped.
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }
}

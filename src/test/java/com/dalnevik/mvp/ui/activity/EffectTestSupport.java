/*
 * Shared set-up for the effect tests: a mounted external storage with permissions and a device id,
 * coloured test pictures on disk or in memory, and a loop that drives the main looper while real
 * threads work. Call setUpDevice before any file is written to external storage.
 */
package com.dalnevik.mvp.ui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up of the effect-editor tests: storage, permissions, pictures, waiting. */
final class EffectTestSupport {
    static Application setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a device always has one; the ad loaders hash it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "effect-test");
        return app;
    }

    /** A PNG file of the given size, filled with one colour. */
    static File png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        // The file goes in the cache dir under the given name, and a second call with the same
        // name overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 has no effect, and every pixel decodes back
            // to the same colour.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Runs the main looper (100 ms of its clock a step; worker threads run meanwhile) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall time. Each pass sleeps at least 50 ms, so there are at most 400
        // passes and at most 40 s of looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after a step, so even a condition that is already true
            // costs one 100 ms advance.
            if (condition.getAsBoolean()) return;
            // The sleep gives background threads real time to post their results to the looper.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}

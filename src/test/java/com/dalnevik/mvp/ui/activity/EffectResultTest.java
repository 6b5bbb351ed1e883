/*
 * Robolectric tests of ImageResultActivity that share one set-up: a 40×40 magenta PNG is copied to
 * dalnevik/123.jpg on the shadowed external storage, its path goes in as the result_bitmap extra,
 * and the activity is created, resumed and given window focus. The tests call the activity's
 * public share, goEdit and showBig handlers directly and read the intents it started from its
 * shadow, in start order.
 */
package com.dalnevik.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/** The result screen: the button panel after the animation, share, edit and the big view. */
@RunWith(RobolectricTestRunner.class)
public class EffectResultTest {
    Application app;
    File saved;
    ImageResultActivity activity;

    @Before
    public void setUp() throws Exception {
        // setUpDevice must run first, because it mounts external storage and grants the storage
        // permissions the copy below relies on.
        app = EffectTestSupport.setUpDevice();
        File dir = new File(Environment.getExternalStorageDirectory(), "dalnevik");
        dir.mkdirs();
        saved = new File(dir, "123.jpg");
        Files.copy(EffectTestSupport.png("r.png", 40, 40, Color.MAGENTA).toPath(), saved.toPath());
        ActivityController<ImageResultActivity> c = Robolectric.buildActivity(ImageResultActivity.class,
                new Intent(app, ImageResultActivity.class).putExtra("result_bitmap", saved.getPath()).putExtra("bg_pixId", "6001"));
        activity = c.setup().get();
        // Focus is delivered only after setup, as on a device once the window is drawn, so
        // anything the activity starts from onWindowFocusChanged begins here.
        c.windowFocusChanged(true);
    }

    @Test
    public void buttonPanelAppearsWhenTheAnimationEnds() throws Exception {
        View panel = activity.findViewById(R.id.c1);
        // waitFor advances the main looper in 100 ms steps for up to 20 s of wall time, so the
        // animation can run to its end.
        EffectTestSupport.waitFor("panel", () -> panel.getVisibility() == View.VISIBLE);
        // the Lottie view ended and was swapped for the static icon
        assertEquals(View.GONE, activity.findViewById(R.id.hz).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hj).getVisibility());
    }

    @Test
    public void shareSendsTheSavedFileThroughTheFileProvider() throws Exception {
        // The handler is called with a null view, so it must not use its argument.
        activity.share(null);
        // getNextStartedActivity pops the earliest intent not yet read, so this is the first thing
        // share started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", send.getType());
        // The authority is the package name plus ".fileprovider", so the stream is a content URI
        // rather than a file path.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // FileProvider maps the file under its own root name, so only the folder and file name at
        // the end are checked.
        assertTrue(uri.getPath().endsWith("/dalnevik/123.jpg"));
    }

    @Test
    public void editPassesTheResultAndShowBigOpensTheImageScreen() {
        activity.goEdit(null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasicEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saved.getPath(), ((Uri) edit.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // After goEdit's intent has been popped, the next one read can only come from showBig.
        activity.showBig(null);
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(saved.getPath(), big.getStringExtra("path"));
    }
}

/*
 * Robolectric test of the launch path from StartActivity through WelcomeActivity to HomeActivity.
 * Each intent one screen starts is fed to the next, and the extras are checked along the way:
 * img_url arrives as BG_URL, and OBJ_ID is passed through. Each screen finishes itself once it has
 * started the next.
 */
package com.dalnevik.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.dalnevik.service.DalneVikService;

import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartPathTest {

    @Test
    public void launcherReachesHomeWithItsButtons() {
        // As on a phone: the device has an id, and binding DalneVikService hands the activities its binder.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The service is created by hand and its binder registered, so the bind calls made during
        // start-up get a real binder.
        DalneVikService service = Robolectric.buildService(DalneVikService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DalneVikService.class), service.onBind(new Intent()));
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("img_url", "http://x/a.png").putExtra("OBJ_ID", "7")).setup().get();
        // StartActivity hands on to WelcomeActivity during setup, renaming img_url to BG_URL.
        Intent toWelcome = shadowOf(start).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), toWelcome.getComponent().getClassName());
        assertEquals("http://x/a.png", toWelcome.getStringExtra("BG_URL"));
        assertTrue(start.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        // Nine seconds of looper clock is enough for WelcomeActivity's delayed move to Home to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Intent toHome = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals("7", toHome.getStringExtra("OBJ_ID"));
        assertTrue(welcome.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Tasks posted during setup are run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.home_camera, R.id.home_cutout, R.id.home_edit, R.id.home_sticker, R.id.home_setting, R.id.j2}) {
            // isShown is true only if the view and all its ancestors are visible and attached to a
            // window.
            assertTrue(home.findViewById(id).isShown());
        }
    }
}

/*
 * Opens HomeActivity against the material server and checks which theme titles become visible,
 * first from a live reply and then from the cache when the base URL points at a closed port. setUp
 * starts the server and sets an ANDROID_ID. It also registers the created service's binder with
 * Robolectric, so the activity's bindService for that component receives it. tearDown restores
 * api.base.url, because the offline test overwrites this process-wide property and would otherwise
 * leak into later tests.
 */
package com.dalnevik.mvp.material;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnevik.mvp.ui.activity.HomeActivity;
import com.dalnevik.service.DalneVikService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeThemesTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DalneVikService service = Robolectric.buildService(DalneVikService.class).create().get();
        // Robolectric does not start services on its own. This mapping makes a bindService call
        // for this component deliver the binder returned by onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DalneVikService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        System.setProperty("api.base.url", StoreServer.url);
    }

    /**
     * Walks the view tree depth first. A view matches only if it is a TextView whose text equals
     * the target exactly and isShown is true, so titles inside hidden views or hidden parents are
     * not counted.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheServersThemesButNotAnExpiredLockedOne() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        // The themes arrive asynchronously, so the first title is polled for before the others are
        // asserted directly.
        StoreServer.waitFor("themes on Home", () -> shows(root, "Summer beach"));
        assertTrue(shows(root, "Party night"));
        assertTrue(shows(root, "Winter snow"));
        // The fourth title must not be shown anywhere in the window.
        assertFalse(shows(root, "Old festival"));
    }

    @Test
    public void homeShowsTheCachedThemesWhenTheServerIsDown() throws Exception {
        final HomeActivity online = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This online visit is what fills the cache that the offline visit below has to read.
        StoreServer.waitFor("themes on Home", () -> shows(online.getWindow().getDecorView(), "Summer beach"));

        // Nothing listens on loopback port 1, so requests fail to connect and only cached themes
        // can appear.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        final HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StoreServer.waitFor("cached themes on Home", () -> shows(offline.getWindow().getDecorView(), "Party night"));
    }
}

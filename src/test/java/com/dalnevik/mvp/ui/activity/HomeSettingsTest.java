/*
 * Robolectric tests of HomeActivity, each starting from a device with an id, a bound
 * DalneVikService binder and a rating status reset to "not rated, due now". They cover three
 * things: that the settings drawer's choices are stored and shown again by a new activity, that
 * Back leads to a rating prompt after a minute on Home, and that resuming after two minutes with
 * notifications off opens the system settings. Time is advanced only through the main looper's
 * clock.
 */
package com.dalnevik.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.Switch;

import android.app.AlertDialog;

import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.event.RateStatusPrefs;
import com.dalnevik.mvp.event.WatermarkPrefs;
import com.dalnevik.service.DalneVikService;
import com.dalnevik.widget.RatingDialog;
import com.dalnevik.widget.StarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
// The app's own classes are instrumented so that their wall clock follows the test's clock,
// which starts at today's date.
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.dalnevik")
public class HomeSettingsTest {
    private Context app;

    @Before
    public void device() {
        // Sets the Robolectric clock from the host's wall time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        DalneVikService service = Robolectric.buildService(DalneVikService.class).create().get();
        // Binding to DalneVikService now returns the binder of the service created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, DalneVikService.class), service.onBind(new Intent()));
        // PrefStore keeps one preferences object across tests.
        RateStatusPrefs rating = new RateStatusPrefs(app);
        // The prompt state is cleared so that each test starts eligible for a rating prompt.
        rating.setRated(false);
        rating.setNextTime(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void drawerSavesWatermarkAndQualityAndShowsThemAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.setting(null);
        // The 500 ms lets the drawer finish opening before its views are clicked.
        idle(500);
        ((Switch) home.findViewById(R.id.m_)).performClick();
        home.findViewById(R.id.ir).performClick();
        ((RadioButton) home.findViewById(R.id.l6)).performClick();
        home.findViewById(R.id.q9).performClick();
        // Both values are read back from storage, so the clicks above must already have been
        // saved.
        assertFalse(new WatermarkPrefs(app).isWatermarkEnabled());
        assertEquals(2, new PhotoQualityStore(app).getPhotoQuality());
        // No earlier click started anything, so the first started intent is the ACTION_VIEW whose
        // data is the f3 string.
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(home.getString(R.string.f3), privacy.getDataString());

        // A new activity builds its drawer from the stored values, so it must show the switch off
        // and the radio button checked.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.m_)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.l6)).isChecked());
        // The first change after the drawer showed the saved state is saved too.
        ((Switch) again.findViewById(R.id.m_)).performClick();
        assertTrue(new WatermarkPrefs(app).isWatermarkEnabled());
    }

    /** A minute on Home, then back: the rating prompt. */
    private static Dialog backAfterAMinute(HomeActivity home) {
        // The looper clock moves 61 s, just past the one-minute mark, before Back is pressed.
        idle(61000);
        home.onBackPressed();
        // The prompt is shown through the looper, so it is idled briefly before the latest dialog
        // is read.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog);
        return dialog;
    }

    @Test
    public void backAfterAMinuteAsksForARatingOnceThenLeaves() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Right after start, Back finishes the activity without a prompt.
        home.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(home.isFinishing());

        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = backAfterAMinute(later);
        // The StarView is two parents above the np view in the dialog.
        StarView stars = (StarView) dialog.getWindow().getDecorView().findViewById(R.id.np).getParent().getParent();
        // The touch goes down at 90% of the width, inside the last star, at y = 10.
        float x = stars.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The finger slides past the last star before it lifts: five stars, no more.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stars.getWidth() * 1.1f, 10, 0));
        assertEquals(5, stars.getRating());
        // A five-star rating marks the app as rated and starts an intent whose data contains the
        // package name.
        assertTrue(new RateStatusPrefs(app).isRated());
        assertTrue(shadowOf(later).getNextStartedActivity().getDataString().contains(app.getPackageName()));
        // Once rated, Back just finishes.
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }

    @Test
    public void dismissedRatingPromptIsNotShownOnTheNextBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cancelling the dialog also counts, so the next Back finishes instead of prompting again.
        backAfterAMinute(home).cancel();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void resumeTwoMinutesLaterAsksToTurnOnNotifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications reported as disabled, the resume check has something to ask about.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // 121 s of looper clock puts the resume just past two minutes.
        idle(121000);
        controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The intent names this app's package, so the settings screen opens for this app.
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}

/*
 * Runs CountdownView on the main looper with a target date already past. Through its
 * remainingSeconds field and text views, it checks that the first tick shows zero and that no
 * later tick changes it.
 */
package com.dalnevik.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The unlock countdown ends at zero. */
@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {

    @Test
    public void aPassedTargetShowsZeroAndTheTimerStops() throws Exception {
        CountdownView countdown = new CountdownView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        countdown.setTargetDate("20190808");
        countdown.startCountdown();
        // The value before any tick; the loop waits up to 300 rounds of 10 ms for a tick to change
        // it.
        long start = countdown.remainingSeconds;
        for (int i = 0; i < 300 && countdown.remainingSeconds == start; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00", countdown.hoursText.getText().toString());
        assertEquals("00", countdown.secondsText.getText().toString());
        long shown = countdown.remainingSeconds;
        // 1.5 s and another idle give a running timer time to tick again, so an unchanged value
        // means the timer stopped.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, countdown.remainingSeconds);
    }
}

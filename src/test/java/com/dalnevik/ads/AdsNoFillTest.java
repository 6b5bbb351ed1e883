/*
 * Robolectric tests of the ad loaders when nothing fills. Each test builds a loader on a set-up
 * Activity, records its callbacks as text in events, idles the main looper so that posted
 * callbacks run, and then compares the recorded sequence. Together they pin that a failure arrives
 * once, through the main looper, and never alongside a loaded callback.
 */
package com.dalnevik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.ads.callback.AdItem;
import com.ads.callback.StartupCallback;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/** No ad ever fills here: every loader walks all its units and then reports the failure. */
@RunWith(RobolectricTestRunner.class)
public class AdsNoFillTest {
    private Activity activity;
    /**
     * Each callback appends its own tag, so the string shows both which callbacks fired and in
     * what order.
     */
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the loaders a fixed ANDROID_ID, set before any of them is built.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void nativeQueueTriesEveryUnitThenFinishes() {
        new NativeAdQueue(activity).load(Arrays.asList("unit-1", "unit-2"), R.layout.af, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onAdLoaded(UnifiedNativeAdView ad, UnifiedNativeAd mads) {
                events.append("loaded;");
            }

            @Override
            public void onFinished() {
                events.append("finished;");
            }
        });
        // Nothing has been recorded yet: the outcome is posted, not reported inside load.
        assertEquals("", events.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, only finished is recorded; the loaded callback never fires.
        assertEquals("finished;", events.toString());
    }

    @Test
    public void rewardedAdThatNeverLoadsEndsInOnAdFailedToLoad() {
        RewardedAdManager manager = new RewardedAdManager(activity, Arrays.asList("r-1", "r-2", "r-3"));
        manager.setListener(new RewardedAdManager.RewardedAdListener() {
            @Override public void onAdFailedToLoad() { events.append("failedToLoad;"); }
            @Override public void onRewarded(RewardItem reward) { events.append("rewarded;"); }
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdOpened() { events.append("opened;"); }
            @Override public void onAdClosed() { events.append("closed;"); }
        });
        manager.loadCurrent();
        shadowOf(Looper.getMainLooper()).idle();
        // One failure for the whole list of three units, not one per unit.
        assertEquals("failedToLoad;", events.toString());
        // After the failure the manager is neither loading nor loaded.
        assertFalse(manager.isLoading());
        assertFalse(manager.isLoaded());
    }

    @Test
    public void startupInterstitialFailsThenShowSkipsToLeftApplication() {
        AdManager manager = new AdManager(activity);
        manager.setListener(new StartupCallback() {
            @Override public void onAdLoaded() { events.append("loaded;"); }
            @Override public void onAdFailed() { events.append("failed;"); }
            @Override public void onAdNotShown() { events.append("left;"); }
        });
        manager.loadAds(Arrays.asList(new AdItem("i-1"), new AdItem("i-2")));
        shadowOf(Looper.getMainLooper()).idle();
        // Loading fails once, with failed and no loaded.
        assertEquals("failed;", events.toString());
        manager.show();
        // show after a failed load answers at once, without idling, with onAdNotShown.
        assertEquals("failed;left;", events.toString());
    }
}

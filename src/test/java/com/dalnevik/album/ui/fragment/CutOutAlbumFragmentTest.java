/*
 * Runs CutOutAlbumFragment in a Robolectric host activity over FakeMediaStore, to check that the
 * album pager keeps a live page at the selected index when more albums show up while the screen is
 * paused. Albums are added through the fake store, and the fragment is attached with commitNow.
 * waitForTabs must be called after every step that loads albums (attach, then resume) before tabs
 * is read or the pager item is set, because the tabs arrive asynchronously.
 */
package com.dalnevik.album.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.dalnevik.album.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** The cut-out tab's album pager: each title keeps its own album's page when the albums change. */
@RunWith(RobolectricTestRunner.class)
public class CutOutAlbumFragmentTest {

    /**
     * Polls up to 300 times, sleeping 10 ms of real time and then advancing the main looper by 20
     * ms, so a load on another thread has about 3 s to post its result. The final assert fails
     * with the actual tab count if the expected count never arrives.
     */
    private static void waitForTabs(CutOutAlbumFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 300 && fragment.tabs.size() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(count, fragment.tabs.size());
    }

    @Test
    public void anAlbumAddedWhileAwayGetsItsOwnPageAfterResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so permission checks in the code under test pass without a request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Registers FakeMediaStore under the "media" authority, so the fragment's MediaStore
        // queries read the files added below.
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        File root = Environment.getExternalStorageDirectory();
        long now = System.currentTimeMillis();
        store.add(new File(root, "DCIM/Camera/c0.jpg"), now);
        store.add(new File(root, "Pictures/Trips/t0.jpg"), now - 60000);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CutOutAlbumFragment fragment = (CutOutAlbumFragment) CutOutAlbumFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Two albums give three tabs here. Selecting index 2 sets up the page whose fragment must
        // survive the reload.
        waitForTabs(fragment, 3);
        fragment.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // Party, with more photos than Trips, now sorts before it, at Trips' old index.
        store.add(new File(root, "Pictures/Party/p0.jpg"), now - 120000);
        store.add(new File(root, "Pictures/Party/p1.jpg"), now - 180000);
        // The pause and resume cycle leads to a fresh album load. waitForTabs(4) confirms that the
        // load has run before the page is checked.
        host.pause().resume();
        waitForTabs(fragment, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The page at the selected index must still have an added fragment after the albums were
        // reordered.
        assertTrue(fragment.tabs.get(2).getFragment().isAdded());
    }
}

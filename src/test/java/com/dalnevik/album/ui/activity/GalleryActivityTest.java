/*
 * Robolectric tests of GalleryActivity against FakeMediaStore. setUp grants storage and camera
 * permissions, registers the store under the authority media, and adds three camera photos on one
 * day and two trip photos on the two days before. Loading runs off the main thread, so waitFor
 * alternates short sleeps with idling the main looper until the fragments and lists are filled.
 * Lists are measured and laid out by hand before their view holders are read. The tests check
 * counts, item view types, the picked photo's result and back navigation.
 */
package com.dalnevik.album.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalnevik.album.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private FakeMediaStore store;
    private File root;
    private final long day = 24L * 3600 * 1000;
    /**
     * Noon UTC three days ago: the integer division gives today's UTC midnight, then half a day is
     * added and three days subtracted. Example: now = 10.3 days gives 10 + 0.5 - 3 = 7.5 days.
     */
    private final long noon = (System.currentTimeMillis() / day) * day + day / 2 - 3 * day;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A phone has an ANDROID_ID; the ad loaders started 200 ms after the pages show read it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        root = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 3; i++) {
            // Camera photos a minute apart: c0 at noon and c2 at noon + 2 min, the newest.
            store.add(new File(root, "DCIM/Camera/c" + i + ".jpg"), noon + i * 60000);
        }
        // The Trips photos are one and two days earlier, so they fall on two different days.
        store.add(new File(root, "Pictures/Trips/t0.jpg"), noon - day);
        store.add(new File(root, "Pictures/Trips/t1.jpg"), noon - 2 * day);
    }

    private RecyclerView list(GalleryActivity activity, boolean albums) {
        return albums ? activity.otherFragment.getView().findViewById(R.id.m2)
                : activity.photosFragment.getView().findViewById(R.id.m4);
    }

    private static int exactly(int size) {
        return android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY);
    }

    private static void step() throws InterruptedException {
        // The real sleep lets worker threads make progress; idleFor then runs main-looper work due
        // within 20 ms of fake time.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void waitFor(GalleryActivity activity) throws InterruptedException {
        // Each stage allows up to 300 steps, about 3 s of real sleep, so a stuck load ends the
        // wait and the asserts that follow report it.
        for (int i = 0; i < 300 && (activity.photosFragment.getView() == null || activity.otherFragment.getView() == null); i++) {
            step();
        }
        for (int i = 0; i < 300 && list(activity, true).getAdapter().getItemCount() == 0; i++) {
            step();
        }
        // Five is the same count the first test asserts for the photo list.
        for (int i = 0; i < 300 && list(activity, false).getAdapter().getItemCount() < 5; i++) {
            step();
        }
    }

    @Test
    public void showsAlbumsAndCameraPhotosAndReturnsThePickedPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("DalneVik", true);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        waitFor(activity);

        // All photos, Camera and Trips, with their counts.
        RecyclerView albums = list(activity, true);
        assertEquals(3, albums.getAdapter().getItemCount());
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // by hand before findViewHolderForAdapterPosition is called.
        albums.measure(exactly(1080), exactly(1920));
        albums.layout(0, 0, 1080, 1920);
        String first = ((TextView) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ps)).getText().toString();
        // The first album counts all five photos.
        assertEquals("5", first);

        // The camera album on one day: date header, capture tile, three photos.
        RecyclerView photos = list(activity, false);
        assertEquals(5, photos.getAdapter().getItemCount());
        // View type 3 is the date header and type 1 is the capture tile.
        assertEquals(3, photos.getAdapter().getItemViewType(0));
        assertEquals(1, photos.getAdapter().getItemViewType(1));

        activity.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        photos.measure(exactly(1080), exactly(1920));
        photos.layout(0, 0, 1080, 1920);
        // Position 2 is the first photo after the header and the tile. It is c2, so photos are
        // listed newest first.
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result Uri carries the picked file's path.
        assertEquals(new File(root, "DCIM/Camera/c2.jpg").getPath(), shadowOf(activity).getResultIntent().getData().getPath());
    }

    @Test
    public void anAlbumOfTheGridOpensItsPhotosAndBackReturnsToTheGrid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("DalneVik", true);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        waitFor(activity);
        activity.tabOther.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView albums = list(activity, true);
        albums.measure(exactly(1080), exactly(1920));
        albums.layout(0, 0, 1080, 1920);
        // Trips: the newest bucket after the camera's.
        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The album's photos appear in the other fragment, in a list with the same id as the
        // photos page's list.
        RecyclerView items = activity.otherFragment.getView().findViewById(R.id.m4);
        // The photos load off the main thread, so this polls the same way waitFor does.
        for (int i = 0; i < 300 && items.getAdapter().getItemCount() == 0; i++) {
            step();
        }
        // Two days: date, photo, blank slot, date, photo.
        assertEquals(5, items.getAdapter().getItemCount());
        // Type 4 is the blank slot that follows the first day's single photo.
        assertEquals(4, items.getAdapter().getItemViewType(2));
        // Opening an album puts the activity in selection mode.
        assertTrue(activity.inSelectionMode);
        // Back shows the album grid again and leaves the activity open.
        activity.onBackPressed();
        assertEquals(android.view.View.VISIBLE, albums.getVisibility());
        assertTrue(!activity.isFinishing());
    }
}

/*
 * Tests the themes store screens against the material server. It covers the list screen's items
 * and the click into details, the list's fallback to the NetDao cache when the server cannot be
 * reached, the details screen's Apply that downloads the layers and opens the editor, and the
 * unlock popup for a locked theme. setUp starts the server, reports external storage as mounted
 * and sets an ANDROID_ID. tearDown resets api.base.url, because the cache test points it at a
 * closed port.
 */
package com.dalnevik.mvp.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreDetailsActivity;
import com.dalnevik.util.theme.LayerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/** The store list, the details screen with Apply, the cache fallback and the unlock popup. */
@RunWith(RobolectricTestRunner.class)
public class ThemesStoreTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device has one; the rewarded-ad manager hashes it
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() {
        System.setProperty("api.base.url", StoreServer.url);
    }

    private ThemesStoreActivity store() {
        return Robolectric.buildActivity(ThemesStoreActivity.class, new Intent().putExtra("MAIN", true)).setup().get();
    }

    /**
     * A RecyclerView has no children until it is measured and laid out. This forces a 1080x1920
     * pass so that child 0 exists and shows the first adapter item.
     */
    private static View firstItem(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void storeListsServerThemesAndOpensDetails() throws Exception {
        ThemesStoreActivity activity = store();
        RecyclerView list = activity.findViewById(R.id.m7);
        // The five themes come from the server's reply. Waiting on the count also covers the
        // asynchronous fetch.
        StoreServer.waitFor("themes", () -> list.getAdapter().getItemCount() == 5);
        // A successful fetch must also write the subjectThemesStore cache row, which is the row
        // serverDownShowsCachedThemes seeds by hand.
        assertNotNull(new NetDao(activity).findByName("subjectThemesStore"));
        View first = firstItem(list);
        assertEquals("Summer beach", ((android.widget.TextView) first.findViewById(R.id.qi)).getText().toString());
        assertEquals(activity.getString(R.string.g3), ((android.widget.TextView) first.findViewById(R.id.qg)).getText().toString());
        first.performClick();
        // The click must start the details screen with the theme's id as OBJ_ID, and 1001 is the
        // first theme's id.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemesStoreDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("OBJ_ID"));
    }

    @Test
    public void serverDownShowsCachedThemes() throws Exception {
        // Seeds the cache with one theme. With the server unreachable, the single item shown can
        // only come from this row.
        new NetDao(RuntimeEnvironment.getApplication()).save("subjectThemesStore",
                "[{\"px_id\":\"7\",\"title\":\"Cached one\",\"bg_color\":1}]");
        // Loopback port 1 has no listener, so the fetch fails and the screen falls back to the
        // cache.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        ThemesStoreActivity activity = store();
        RecyclerView list = activity.findViewById(R.id.m7);
        // The item count is checked only once refreshing has stopped, which marks the failed
        // request as finished.
        StoreServer.waitFor("refresh stopped", () -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
                activity.findViewById(R.id.nm)).isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cached one", ((android.widget.TextView) firstItem(list).findViewById(R.id.qi)).getText().toString());
    }

    @Test
    public void applyDownloadsLayersAndOpensEditor() throws Exception {
        // The details screen is opened directly with theme 1001's id, its cover URL on the server
        // and its name.
        Intent intent = new Intent().putExtra("OBJ_ID", "1001").putExtra("BG_URL", StoreServer.url + "files/cover_summer.png")
                .putExtra("NAME", "Summer beach");
        ThemesStoreDetailsActivity activity = Robolectric.buildActivity(ThemesStoreDetailsActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.m5);
        // Waits for all three materials to load, so that Apply acts on the full set.
        StoreServer.waitFor("materials", () -> grid.getAdapter().getItemCount() == 3);
        activity.apply(activity.findViewById(R.id.bc));
        // Apply finishes asynchronously, and the start of the editor activity is the signal that
        // it is done.
        StoreServer.waitFor("editor", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEffectActivity.class.getName(), next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<ThemeBean> layers = (List<ThemeBean>) next.getSerializableExtra("URL_LIST");
        assertEquals(3, layers.size());
        // Layer 0 must be the background carrying bgPix 5001. Layer 1 must be a sticker whose
        // downloaded local file has content.
        assertEquals(LayerType.BACKGROUND, layers.get(0).getType());
        assertEquals("5001", layers.get(0).getBgPix());
        assertEquals(LayerType.STICKER, layers.get(1).getType());
        assertTrue(new File(layers.get(1).getLocalPath()).length() > 0);
    }

    @Test
    public void lockedThemeUnlocksWhenNoAdFills() throws Exception {
        ThemesStoreActivity activity = store();
        ThemesBean locked = new ThemesBean();
        locked.setPx_id("1003");
        locked.setTitle("Winter snow");
        locked.setBg_color(4);
        // The theme is built by hand with a config string, so the dialog can be shown without a
        // server list.
        locked.setConfig("{\"obtainedDate\":\"20991231\"}");
        ThemesPresenter presenter = new ThemesPresenter(activity);
        presenter.showThemeDialog(locked);
        assertTrue(presenter.loadingDialog.isShowing());
        presenter.loadingDialog.getContentView().findViewById(R.id.ba).performClick();
        UnlockDao unlocks = new UnlockDao(activity);
        // idleFor advances the looper's clock, so delayed posts run without real waiting. The loop
        // stops as soon as the unlock row exists, or after 100 steps of 100 ms.
        for (int i = 0; i < 100 && !unlocks.exists("1003", "themes"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(unlocks.exists("1003", "themes"));
        assertEquals(activity.getString(R.string.ee),
                ((android.widget.TextView) presenter.loadingDialog.getContentView().findViewById(R.id.pu)).getText().toString());
        presenter.hideDialog();
    }
}

/*
 * Tests NetDao's name-keyed cache, DownloadDao's lookup by id and URL, and UnlockDao's per-type
 * unlock records against the Robolectric application database. setUp clears DatabaseManager's
 * static instance by reflection before each test. Every DAO built afterwards therefore goes
 * through the current test's context.
 */
package com.dalnevik.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnevik.bean.LocalBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The manager keeps the first context for the process; each test gets a fresh one.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void netCacheKeepsOneRowPerNameWithTheNewestData() {
        // findByName returns null for a name that was never saved, and the first assert relies on
        // that.
        NetDao dao = new NetDao(context);
        assertNull(dao.findByName("themes"));
        // Two saves under one name must leave a single row holding the later data and a fresh
        // time. This is checked through findByName and through a raw count of the net table.
        dao.save("themes", "[1]");
        dao.save("themes", "[1,2]");
        assertEquals("[1,2]", dao.findByName("themes").getData());
        // The stored time is checked as wall-clock milliseconds from within the last minute.
        assertTrue(System.currentTimeMillis() - dao.findByName("themes").getTime() < 60000);
        // Counts rows directly instead of through NetDao, so a duplicate row that findByName
        // happens to skip would still fail the test.
        android.database.Cursor rows = DatabaseManager.getInstance(context).query("SELECT * FROM net", null);
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void downloadsAndUnlocksAreFoundByTheirKeys() {
        DownloadDao downloads = new DownloadDao(context);
        // The row is keyed by both id and URL. As the lookup with id 13 and the same URL shows,
        // exists only matches when both agree.
        downloads.insert(new LocalBean("12", "http://host/bg/12.png", "/sdcard/dalnevik/background/12.png", 2));
        assertTrue(downloads.exists("12", "http://host/bg/12.png"));
        assertFalse(downloads.exists("13", "http://host/bg/12.png"));
        assertEquals("/sdcard/dalnevik/background/12.png", downloads.getFilePath("12", "http://host/bg/12.png"));

        UnlockDao unlocks = new UnlockDao(context);
        // themesValue and bgValue are the type keys stored with each unlock. An unlock saved under
        // one type is not found under the other.
        assertFalse(unlocks.exists("px7", unlocks.themesValue));
        unlocks.save("px7", unlocks.themesValue);
        assertTrue(unlocks.exists("px7", unlocks.themesValue));
        assertFalse(unlocks.exists("px7", unlocks.bgValue));
    }
}

/*
 * Drives DalneVikService under Robolectric against a fake media store. A content provider
 * registered under the media authority holds an in-memory images table. Each test writes a real
 * JPEG to external storage along with a matching row, fires a content change on that row's URI,
 * and polls the notification manager for notification id 147. Background or foreground is faked
 * through the activity manager's process list, and NewPicStore's show time sets how long ago the
 * last offer was made. Every test creates the service before the change is fired.
 */
package com.dalnevik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalnevik.mvp.event.NewPicStore;
import com.dalnevik.mvp.ui.activity.BasicEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/** A new photo in the media store, while the app is in the background, is offered for editing by a notification. */
@RunWith(RobolectricTestRunner.class)
public class DalneVikServiceTest {

    /** The images table of a media store, with the columns the service reads. */
    public static class Images extends ContentProvider {
        /**
         * Created in onCreate and written directly by addPhoto. insert() returns null, so rows can
         * only get in through this field.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, empty for each new provider and so for each
            // test.
            db = SQLiteDatabase.create(null);
            // A projection may only name these columns; a query for any other column makes SQLite
            // throw.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER,"
                    + " bucket_display_name TEXT, width INTEGER, height INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A numeric last segment, as on the URIs addPhoto returns, is read as a row id and
            // replaces the caller's selection and arguments. For example, an id segment of 3
            // becomes _id=3. The table URI ends in media, so it passes the caller's selection
            // through.
            String last = uri.getLastPathSegment();
            return db.query("images", projection, last != null && last.matches("\\d+") ? "_id=" + last : selection,
                    last != null && last.matches("\\d+") ? null : args, null, null, sortOrder);
        }

        /**
         * Every row is reported as a JPEG, matching what addPhoto writes.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes through the resolver do nothing, so tests add rows only through db.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private Images images;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage must read as mounted before addPhoto writes under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The authority media is the one in MediaStore's image URIs, so the service's queries land
        // here.
        images = Robolectric.setupContentProvider(Images.class, "media");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Writes an 80x60 green JPEG under external storage and inserts a row describing it, so both
     * the file and the row exist before the change fires. It returns the row's URI, for example id
     * 1 appended to EXTERNAL_CONTENT_URI.
     */
    private Uri addPhoto(String relativePath) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // The camera folder may not exist yet; without it the output stream cannot be opened.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        // Stored in seconds: the milliseconds clock divided by 1000.
        values.put("date_added", System.currentTimeMillis() / 1000);
        // The bucket is the parent folder's name, Camera for DCIM/Camera/new.jpg.
        values.put("bucket_display_name", file.getParentFile().getName());
        // The width and height match the bitmap written above.
        values.put("width", 80);
        values.put("height", 60);
        long id = images.db.insert("images", null, values);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * Notifies observers of the photo's URI, then polls for notification 147 up to 300 times at 10
     * ms apart, about 3 s. Each round idles the main looper so that work posted there runs. It
     * returns null if nothing was posted, so every negative check takes the full wait.
     */
    private Notification changeAndWait(Uri uri) throws InterruptedException {
        app.getContentResolver().notifyChange(uri, null);
        for (int i = 0; i < 300 && shadowOf(notifications).getNotification(147) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications).getNotification(147);
    }

    /**
     * Replaces the process list with a single entry for this package: IMPORTANCE_CACHED for
     * background, IMPORTANCE_FOREGROUND otherwise.
     */
    private void appInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aNewPhotoInTheBackgroundPostsANotificationThatOpensTheEditor() throws Exception {
        appInBackground(true);
        // The last offer was three hours ago: 3 * 60 * 60 * 1000 = 10,800,000 ms before now.
        new NewPicStore(app).setShowTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        // Only created, not started; the test shows that create alone is enough for the change to
        // produce the notification.
        Robolectric.buildService(DalneVikService.class).create();

        Uri photo = addPhoto("DCIM/Camera/new.jpg");
        Notification notification = changeAndWait(photo);

        assertNotNull(notification);
        // The title is string eo formatted with 1.
        assertEquals(app.getString(R.string.eo, 1), shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BasicEditActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(photo, tap.getParcelableExtra(Intent.EXTRA_STREAM));
        // newPic is a string extra holding "1", so getIntExtra would not find it.
        assertEquals("1", tap.getStringExtra("newPic"));
    }

    @Test
    public void noNotificationWhileTheAppIsInFrontOrTooSoonAfterTheLastOne() throws Exception {
        new NewPicStore(app).setShowTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        Robolectric.buildService(DalneVikService.class).create();

        // In the foreground, even a last offer three hours old yields no notification.
        appInBackground(false);
        assertNull(changeAndWait(addPhoto("DCIM/Camera/a.jpg")));

        appInBackground(true);
        // Back in the background, one minute (60,000 ms) since the last offer is still too soon.
        new NewPicStore(app).setShowTime(System.currentTimeMillis() - 60 * 1000);
        assertNull(changeAndWait(addPhoto("DCIM/Camera/b.jpg")));
    }

    @Test
    public void aStartedServiceShowsItsForegroundNotificationAndStopsWatchingAtDestroy() {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which must promote
        // the service to the foreground.
        ServiceController<DalneVikService> service = Robolectric.buildService(DalneVikService.class).create().startCommand(0, 1);
        assertNotEquals(0, shadowOf(service.get()).getLastForegroundNotificationId());
        // The foreground notification's channel id is string n.
        assertEquals(app.getString(R.string.n), shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        service.destroy();
        // After destroy, no observer remains on the external images URI, so later media changes
        // reach nothing.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }
}

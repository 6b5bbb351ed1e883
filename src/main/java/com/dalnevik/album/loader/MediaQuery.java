/*
 * Queries the external images table of the media store, newest taken first. It copies the result
 * into in-memory cursors shaped as item rows or album rows and closes the media store cursor
 * before returning. run does the query on a new thread and posts the cursor back through one
 * main-thread Handler, closing it instead if the activity is finishing or the fragment is no
 * longer added. Both queries return null when the content resolver throws or gives no cursor, and
 * the loaders pass that null on.
 */
package com.dalnevik.album.loader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.dalnevik.album.entity.Album;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media store queries behind the album loaders. They run on a background thread; the result,
 * an in-memory cursor, is handed over on the main thread.
 */
final class MediaQuery {
    /** Columns of an item cursor: media id, file path and the time taken in milliseconds. */
    static final String[] ITEM_COLUMNS = {"_id", "_data", "datetaken"};
    /** Columns of an album cursor: one row per bucket, its newest image as the cover. */
    static final String[] ALBUM_COLUMNS = {"bucket_id", "bucket_display_name", "_data", Album.COLUMN_COUNT};

    /**
     * The order matters: the reads below use fixed positions, 0 _id, 1 _data, 2 bucket id, 3
     * bucket name, 4 date taken, 5 date added.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Ties on the taken time are broken by the time added, newest first.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media.DATE_ADDED + " DESC";
    /**
     * Shared by every delivery, so each cursor reaches its callback on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Delivery {
        void deliver(Cursor cursor);
    }

    private MediaQuery() {
    }

    /**
     * The images of a bucket ("-1" or null for every image), newest first; null when the media
     * store cannot be read.
     */
    static Cursor queryItems(Context context, String bucketId) {
        // Both null and "-1" drop the selection, so every image is returned.
        boolean all = bucketId == null || Album.ALL_ID.equals(bucketId);
        // The bucket id is passed as a bound argument, not written into the selection text.
        Cursor cursor = query(context, all ? null : MediaStore.Images.Media.BUCKET_ID + "=?", all ? null : new String[]{bucketId});
        if (cursor == null) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(ITEM_COLUMNS);
        try {
            while (cursor.moveToNext()) {
                // Copies each row into memory so the media store cursor can be closed at once; the
                // taken time is turned into milliseconds.
                result.addRow(new Object[]{cursor.getLong(0), cursor.getString(1), takenMillis(cursor)});
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return result;
    }

    /**
     * The "All" row (bucket id "-1") followed by one row per bucket, in the order of their newest
     * images; null when the media store cannot be read.
     */
    static Cursor queryAlbums(Context context) {
        Cursor cursor = query(context, null, null);
        if (cursor == null) {
            return null;
        }
        // Keeps buckets in first-seen order. Rows come newest first, so each bucket's first row is
        // its newest image, which becomes its cover, and the bucket order follows those newest
        // images.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        long total = 0;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                String bucketId = cursor.getString(2);
                // The very first row is the newest image overall, which becomes the All row's
                // cover.
                if (allCover == null) {
                    allCover = path;
                }
                total++;
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    buckets.put(bucketId, new Object[]{bucketId, cursor.getString(3), path, 1L});
                } else {
                    // Counts stay as boxed Long values in the row array; a bucket seen three times
                    // ends with 3.
                    row[3] = (Long) row[3] + 1;
                }
            }
        } finally {
            cursor.close();
        }
        MatrixCursor result = new MatrixCursor(ALBUM_COLUMNS);
        // An empty media store gives an empty cursor rather than null, so callers can tell it
        // apart from a failed read.
        if (total > 0) {
            // The All row has no display name; Album.getDisplayName supplies one from resources.
            result.addRow(new Object[]{Album.ALL_ID, null, allCover, total});
        }
        for (Object[] row : buckets.values()) {
            result.addRow(row);
        }
        return result;
    }

    private static Cursor query(Context context, String selection, String[] args) {
        try {
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, ORDER);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** date_taken is in milliseconds and may be missing; date_added is in seconds. */
    private static long takenMillis(Cursor cursor) {
        // A missing, zero or negative taken time falls back to date added in seconds; for example,
        // 1000 s becomes 1000000 ms.
        long taken = cursor.isNull(4) ? 0 : cursor.getLong(4);
        return taken > 0 ? taken : cursor.getLong(5) * 1000L;
    }

    /**
     * Runs the query on a new thread and delivers its cursor on the main thread while the screen
     * that asked for it is still there.
     */
    static void run(final Activity activity, final Fragment fragment, final Query query, final Delivery delivery) {
        // The query gets the application context; the activity itself is only checked on the main
        // thread.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor cursor = query.run(context);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cursor that nobody will receive is closed here; a null cursor is still
                        // delivered while the screen is present.
                        if (activity.isFinishing() || (fragment != null && !fragment.isAdded())) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                        delivery.deliver(cursor);
                    }
                });
            }
        }).start();
    }

    /** Runs queryItems for one bucket as run does. */
    static void runItems(Activity activity, Fragment fragment, final String bucketId, Delivery delivery) {
        run(activity, fragment, new Query() {
            @Override
            public Cursor run(Context context) {
                return queryItems(context, bucketId);
            }
        }, delivery);
    }

    interface Query {
        Cursor run(Context context);
    }
}

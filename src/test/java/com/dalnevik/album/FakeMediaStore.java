/*
 * Serves an in-memory images table through the ContentProvider interface. add writes a real JPEG
 * and inserts its row. query runs the caller's projection, selection and sort order against that
 * table. Writes through the provider are ignored.
 */
package com.dalnevik.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prinetra.impl.PortraitProcessorTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A media store for tests (authority "media"): the images table answers queries with their
 * projection, selection and sort order; a Uri ending in an id selects that row.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so each provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    /** Writes a JPEG of a red disc on white at file and adds it, taken at takenMillis. */
    public File add(File file, long takenMillis) throws IOException {
        file.getParentFile().mkdirs();
        // The disc's arguments are fixed, so every added file holds the same picture.
        Bitmap bitmap = PortraitProcessorTest.disc(60, 40, 30, 20, 12);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        // The bucket id is the hash of the lowercased folder path, so files in one folder share a
        // bucket.
        values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("datetaken", takenMillis);
        // datetaken is in milliseconds and date_added in seconds: taken 90000 gives date_added 90.
        values.put("date_added", takenMillis / 1000);
        values.put("mime_type", "image/jpeg");
        db.insert("images", null, values);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String last = uri.getLastPathSegment();
        // For example .../images/media/7 queries _id=7; the caller's own selection and arguments
        // are dropped.
        if (last != null && last.matches("\\d+")) {
            selection = "_id=" + last;
            selectionArgs = null;
        }
        // Projection and sort order go straight to SQLite, so an unknown column name fails there.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports JPEG, which matches the only kind of file add writes.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update change nothing and report that nothing was done.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

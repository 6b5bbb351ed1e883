/*
 * Holds one bucket row read from an album cursor and passes it between screens as a Parcelable.
 * fromCursor finds columns by name, so the cursor's column order does not matter. writeToParcel
 * and CREATOR must keep the same field order (bucket id, cover path, name, count), or fields come
 * back swapped.
 */
package com.dalnevik.album.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * One image bucket of the media store: its id, name, cover image path and image count. The bucket
 * id "-1" is the row standing for all images.
 */
public class Album implements Parcelable {
    /**
     * Equals the id that MediaQuery gives the all-images row; queryItems treats it as "no bucket
     * filter".
     */
    public static final String ALL_ID = "-1";
    /**
     * The column name shared by the album cursor and fromCursor.
     */
    public static final String COLUMN_COUNT = "count";

    private final String bucketId;
    private final String coverPath;
    private final String displayName;
    private final long count;

    public Album(String bucketId, String coverPath, String displayName, long count) {
        this.bucketId = bucketId;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads the current row of a cursor made by AlbumLoader.
     */
    public static Album fromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so the cursor must carry all four album
        // columns.
        return new Album(cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getString(cursor.getColumnIndex("_data")),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)));
    }

    public String getBucketId() {
        return bucketId;
    }

    /**
     * The cover image is the newest image of the bucket, or the newest of all images for the All
     * row.
     */
    public String getPath() {
        return coverPath;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return ALL_ID.equals(bucketId);
    }

    public String getDisplayName(Context context) {
        if (isAll()) {
            // The All row takes its localized name from resources, whatever name it was built
            // with.
            return context.getString(R.string.album_all);
        }
        // A null or empty bucket name is shown as an empty string rather than null.
        return TextUtils.isEmpty(displayName) ? "" : displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(coverPath);
        dest.writeString(displayName);
        dest.writeLong(count);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads follow the same order that
            // writeToParcel writes them.
            return new Album(source.readString(), source.readString(), source.readString(), source.readLong());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}

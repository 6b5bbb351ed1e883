/*
 * Keeps the activity, the optional fragment and the callback given by init or a load overload,
 * then asks MediaQuery for one bucket's images. Each load raises a generation counter and captures
 * its value. A cursor is delivered only if no later load or reset has happened, so a slow earlier
 * query never overwrites a newer one. init must come first, since loadAlbum does nothing while any
 * of them is null.
 */
package com.dalnevik.album.loader;

import android.app.Activity;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.dalnevik.album.entity.Album;

/**
 * Loads the images of one album, newest first, for ItemCursors. The bucket id "-1" loads every
 * image.
 */
public class AlbumItemLoader {
    private Activity activity;
    private Fragment fragment;
    private ItemCallback callback;
    /**
     * Raised by each load and each reset; only the cursor of the latest one is passed on.
     */
    private int generation = 0;

    public void init(Activity activity, Fragment fragment, ItemCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    public void initWithActivity(Activity activity, ItemCallback callback) {
        init(activity, null, callback);
    }

    /**
     * Only stores the context and callback; nothing is queried until loadAlbum is called.
     */
    public void load(Activity activity, ItemCallback callback) {
        init(activity, null, callback);
    }

    public void load(Activity activity, Fragment fragment, ItemCallback callback) {
        init(activity, fragment, callback);
    }

    public void load(Album album) {
        loadAlbum(album, false);
    }

    public void loadAlbum(Album album) {
        loadAlbum(album, false);
    }

    public void reload(Album album, boolean enableCapture) {
        loadAlbum(album, enableCapture);
    }

    /**
     * The capture flag is not used: the lists add their own capture tiles.
     */
    public void loadAlbum(final Album album, boolean enableCapture) {
        if (activity == null || callback == null || album == null) {
            return;
        }
        // Captured so the delivery can tell whether it is still the latest request.
        final int current = ++generation;
        // The callback held at this moment gets the cursor, even if init replaces the callback
        // before delivery.
        final ItemCallback target = callback;
        MediaQuery.runItems(activity, fragment, album.getBucketId(), new MediaQuery.Delivery() {
            @Override
            public void deliver(Cursor cursor) {
                if (current == generation) {
                    target.onCursorLoaded(cursor);
                }
            }
        });
    }

    /**
     * Drops any load still running and tells the callback.
     */
    public void reset() {
        // Raising the counter makes every pending delivery see an old number and drop its cursor.
        generation++;
        if (callback != null) {
            callback.onLoadReset();
        }
        // After a reset, loadAlbum returns early until init is called again.
        activity = null;
        fragment = null;
        callback = null;
    }

    public interface ItemCallback {
        void onLoadReset();

        void onCursorLoaded(Cursor cursor);
    }
}

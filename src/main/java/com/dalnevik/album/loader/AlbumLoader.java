/*
 * Runs the album query through MediaQuery with the stored activity, optional fragment and
 * callback, and hands the cursor to onAlbumLoad on the main thread. start and refresh are the same
 * call. init must come first, because refresh does nothing without an activity and a callback. A
 * generation counter lets only the newest query's cursor through, so quick repeated refreshes
 * deliver just the last result.
 */
package com.dalnevik.album.loader;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

/**
 * Loads the list of image albums of the media store: the "All" row (bucket id "-1") and one row
 * per bucket, read with Album.fromCursor. A null cursor means the media store could not be read.
 */
public class AlbumLoader {
    private Activity activity;
    private Fragment fragment;
    private AlbumCallback callback;
    /**
     * Raised by each refresh; a delivery whose captured number differs is dropped.
     */
    private int generation = 0;

    public void init(Activity activity, AlbumCallback callback) {
        init(activity, null, callback);
    }

    public void init(Activity activity, Fragment fragment, AlbumCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    public void start() {
        refresh();
    }

    /**
     * Queries again; only the newest query is delivered.
     */
    public void refresh() {
        if (activity == null || callback == null) {
            return;
        }
        final int current = ++generation;
        final AlbumCallback target = callback;
        MediaQuery.run(activity, fragment, new MediaQuery.Query() {
            @Override
            public Cursor run(Context context) {
                return MediaQuery.queryAlbums(context);
            }
        }, new MediaQuery.Delivery() {
            @Override
            public void deliver(Cursor cursor) {
                if (current == generation) {
                    target.onAlbumLoad(cursor);
                }
            }
        });
    }

    public interface AlbumCallback {
        void onAlbumLoad(Cursor cursor);

        void onLoaderReset();
    }
}

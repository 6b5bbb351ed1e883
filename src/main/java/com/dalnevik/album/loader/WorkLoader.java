/*
 * Works like AlbumItemLoader but without a fragment. loadAlbum needs init first, queries the
 * bucket through MediaQuery, and drops any cursor from a superseded load or one that finishes
 * after reset. It calls onLoadStart synchronously before each query, so a screen can show progress
 * before the cursor arrives.
 */
package com.dalnevik.album.loader;

import android.app.Activity;
import android.database.Cursor;

import com.dalnevik.album.entity.Album;

/**
 * Loads the images of the app's own work album, newest first, with the same columns as
 * AlbumItemLoader.
 */
public class WorkLoader {
    private Activity activity;
    private WorkCallback callback;
    private int generation = 0;

    public void init(Activity activity, WorkCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadAlbum(Album album) {
        loadAlbum(album, false);
    }

    public void loadAlbum(final Album album, boolean enableCapture) {
        if (activity == null || callback == null || album == null) {
            return;
        }
        // The captured number lets only this latest load deliver.
        final int current = ++generation;
        final WorkCallback target = callback;
        target.onLoadStart();
        MediaQuery.runItems(activity, null, album.getBucketId(), new MediaQuery.Delivery() {
            @Override
            public void deliver(Cursor cursor) {
                if (current == generation) {
                    target.onWorkLoaded(cursor);
                }
            }
        });
    }

    /**
     * Marks pending loads as stale, tells the callback, then clears the state so loadAlbum does
     * nothing until init is called again.
     */
    public void reset() {
        generation++;
        if (callback != null) {
            callback.onLoadReset();
        }
        activity = null;
        callback = null;
    }

    public interface WorkCallback {
        void onLoadStart();

        void onLoadReset();

        void onWorkLoaded(Cursor cursor);
    }
}

package com.dalnevik.album.loader;

import android.app.Activity;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.dalnevik.album.entity.Album;

/**
 * Loads the images of one album, newest first, for ItemCursors. The bucket id "-1" loads every
 * image.
 */
public class AlbumLoader2 {
    private Activity activity;
    private Fragment fragment;
    private AlbumPresenterView view;
    private int generation = 0;

    public void init(Activity activity, Fragment fragment, AlbumPresenterView view) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
    }

    public void initWithActivity(Activity activity, AlbumPresenterView view) {
        init(activity, null, view);
    }

    public void load(Activity activity, AlbumPresenterView view) {
        init(activity, null, view);
    }

    public void load(Activity activity, Fragment fragment, AlbumPresenterView view) {
        init(activity, fragment, view);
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
        if (activity == null || view == null || album == null) {
            return;
        }
        final int current = ++generation;
        final AlbumPresenterView target = view;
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
     * Drops any load still running and tells the view.
     */
    public void reset() {
        generation++;
        if (view != null) {
            view.onLoadReset();
        }
        activity = null;
        fragment = null;
        view = null;
    }

    public interface AlbumPresenterView {
        void onLoadReset();

        void onCursorLoaded(Cursor cursor);
    }
}

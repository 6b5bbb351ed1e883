/*
 * Shows the device albums as titled tabs in a ViewPager with a TabLayout and asks for storage
 * permission when it starts. When permission is granted, or on each resume if it is already held,
 * AlbumLoader refreshes. onAlbumLoad then rebuilds the tab list: the camera folder album comes
 * first, then one tab that combines the sticker and DalneVik folders, then every other album
 * sorted by item count. The tab list is what the adapter is built on; it is changed in place and
 * then notifyDataSetChanged is called. isSlidable defers to whichever tab is selected.
 */
package com.dalnevik.album.ui.fragment;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnevik.album.loader.AlbumLoader;
import com.dalnevik.album.ui.adapter.TitledFragmentAdapter;
import com.dalnevik.album.entity.Album;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.base.tab.TabItem;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class CutOutAlbumFragment extends SlidFragment implements AlbumLoader.AlbumCallback {
    ViewPager viewPager;
    TabLayout tabLayout;
    TitledFragmentAdapter tabAdapter;
    AlbumLoader albumLoader = new AlbumLoader();
    PermissionHelper permissionHelper;
    /**
     * Rebuilt on every album load. Each entry's fragment must be a SlidFragment, because
     * isSlidable casts it.
     */
    protected List<TabItem> tabs = new ArrayList<>();

    /**
     * Index of the selected page; pageListener keeps it up to date and isSlidable reads it.
     */
    private int currentTab = 0;

    // Sorts the albums by item count, largest first.
    private void sortAlbums(List<Album> albums) {
        // Each pass carries the largest count it has seen forward and swaps smaller ones back. For
        // counts [3, 7, 5], pass 0 gives [7, 3, 5] and pass 1 gives [7, 5, 3].
        for (int i = 0; i < albums.size(); i++) {
            Album maxAlbum = albums.get(i);
            for (int j = i + 1; j < albums.size(); j++) {
                if (maxAlbum.getCount() < albums.get(j).getCount()) {
                    Album tmp = albums.get(j);
                    albums.set(j, maxAlbum);
                    maxAlbum = tmp;
                }
            }
            albums.set(i, maxAlbum);
        }
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
        }

    };

    @Override
    public boolean isSlidable() {
        // Before the first load there are no tabs to ask, so sliding is allowed; a selected tab
        // with no fragment also allows it.
        if (tabs.size() == 0) {
            return true;
        } else {
            SlidFragment frag = (SlidFragment) tabs.get(currentTab).getFragment();
            if (frag != null) {
                return frag.isSlidable();
            }
        }
        return true;
    }

    public static SlidFragment newInstance() {
        return new CutOutAlbumFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bd;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLoaderReset() {

    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        // Unlike GalleryActivity, each album fills at most one slot here, and the all-items bucket
        // is left out of every tab.
        List<Album> list = new ArrayList<>();
        Album cameraAlbum = null;
        Album dalneVikAlbum = null;
        Album stickerAlbum = null;
        String root = Environment.getExternalStorageDirectory().getPath();
        String cameraDir = root + "/DCIM/Camera", dalneVikDir = root + "/dalnevik", stickerDir = root + "/dalnevik/sticker";
        // A null cursor leaves the current tabs unchanged.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = Album.fromCursor(cursor);
                String bucketId = album.getBucketId();
                String path = album.getPath();
                // The index of the last separator pins the album to that exact folder.
                int split = path.lastIndexOf("/");
                // The index rules match GalleryActivity: a last "/" at the folder path's length
                // means a file directly in the camera, DalneVik or sticker folder.
                if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(cameraDir) && split == cameraDir.length()) {
                    cameraAlbum = album;
                } else if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(dalneVikDir) && split == dalneVikDir.length()) {
                    dalneVikAlbum = album;
                } else if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(stickerDir) && split == stickerDir.length()) {
                    stickerAlbum = album;
                } else if (!TextUtils.equals(bucketId, Album.ALL_ID)) {
                    list.add(album);
                }
            }

            // The first two tabs always exist after a load, even when their albums were not found
            // and are null.
            tabs.clear();
            tabs.add(new TabItem(getString(R.string.f1), PhotoUiCommonFragment.newInstance(getString(R.string.f1), cameraAlbum)));
            tabs.add(new TabItem(getString(R.string.b6), PhotoUiCutFragment.newInstance(stickerAlbum, dalneVikAlbum)));

            sortAlbums(list);

            // Each title comes from the album's display name, which needs the activity.
            for (Album album : list) {
                tabs.add(new TabItem(album.getDisplayName(getActivity()), PhotoUiCommonFragment.newInstance(album.getDisplayName(getActivity()), album)));
            }

            // tabAdapter exists only after initView has run.
            if (tabAdapter != null) {
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when storage permission is already held; otherwise loading waits for the
        // grant from the request made in initListener. permissionHelper comes from initView, which
        // must have run before this.
        if (albumLoader != null && permissionHelper.hasPermissions(PermissionHelper.STORAGE_PERMISSIONS)) {
            albumLoader.init(getActivity(), this, this);
            albumLoader.refresh();
        }
    }

    @Override
    protected void initListener() {
        // The result comes back through onRequestPermissionsResult to the callback set up in
        // initView.
        permissionHelper.requestPermissionsFromFragment(PermissionHelper.STORAGE_PERMISSIONS);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findView(R.id.pf);
        viewPager = (ViewPager) findView(R.id.ad);
        tabAdapter = new TitledFragmentAdapter(getChildFragmentManager(), tabs);
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Request code 5 ties permission results to this helper. A denial shows a snackbar on the
        // pager.
        permissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
                UiMessages.showSnackbarWithAction(viewPager, getString(R.string.ey), getString(R.string.fp));
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                if (albumLoader != null) {
                    albumLoader.init(getActivity(),CutOutAlbumFragment.this,CutOutAlbumFragment.this);
                    albumLoader.refresh();
                }
            }
        }, 5);
    }
}

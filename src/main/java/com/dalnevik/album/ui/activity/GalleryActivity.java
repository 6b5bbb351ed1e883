/*
 * Lets the user pick one image from the device albums, shown as two or three ViewPager pages that
 * stay in step with a radio tab group. onCreate builds the pages, reads the intent, and starts
 * AlbumLoader only when storage permission is already held. onAlbumLoad then finds the camera,
 * DalneVik and sticker folder albums and hands them to the page fragments. A tapped image is sent
 * to the editor or back to the caller. The capture tile first asks for camera permission, and
 * CameraHelper then delivers the photo, which is routed the same way. When selection mode is on
 * and the Other tab is checked, back returns that page to its album grid instead of closing.
 */
package com.dalnevik.album.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnevik.album.loader.AlbumLoader;
import com.dalnevik.album.ui.adapter.FragmentListAdapter;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.ui.fragment.DalneVikFragment;
import com.dalnevik.album.ui.fragment.OtherFragment;
import com.dalnevik.album.ui.fragment.PhotosFragment;
import com.dalnevik.mvp.ui.activity.ImageEditActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Picks an image from the device albums. With a "newPic" extra the image opens in the editor;
 * otherwise it goes back to the caller as the intent data with result code RESULT_OK. Either
 * way the activity then finishes.
 */
public class GalleryActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, AlbumLoader.AlbumCallback {
    RadioGroup tabGroup;

    RadioButton tabAll;
    RadioButton tabDalneVik;
    RadioButton tabOther;

    ViewPager pager;

    /**
     * Created only in startAlbumLoad, which onCreate calls only when storage permission is held;
     * reloadAlbums dereferences it.
     */
    AlbumLoader albumLoader;
    PhotosFragment photosFragment;
    OtherFragment otherFragment;
    DalneVikFragment dalneVikFragment;
    FragmentListAdapter pagerAdapter;
    PermissionHelper permissionHelper;

    /**
     * onAlbumLoad sets these when an album's path lies directly in the matching folder. They are
     * not cleared when a new load starts, so a later load with no match keeps the album found
     * earlier.
     */
    private Album cameraAlbum;
    private Album stickerAlbum;
    private Album dalneVikAlbum;
    /**
     * Holds every album row from the last non-null cursor, including the all-items bucket, and is
     * the list that OtherFragment receives.
     */
    private List<Album> albums = new ArrayList<>();

    /**
     * Set from the "DalneVik" extra. Only in this mode can the third DalneVik page appear, and
     * showCaptureTile, which follows it, gives the photos page its capture tile.
     */
    boolean dalneVikMode = false;
    boolean showCaptureTile = false;
    List<Fragment> fragments = new ArrayList<>();

    CameraHelper imageChooser;

    /**
     * Set through setSelectionMode; handleBackPress reads it and clears it.
     */
    boolean inSelectionMode = false;


    /**
     * Must run before initPages, which uses every one of these views.
     */
    private void findViews() {
        tabGroup = findViewById(R.id.l1);
        tabAll = findViewById(R.id.l8);
        tabOther = findViewById(R.id.l7);
        tabDalneVik = findViewById(R.id.l4);
        pager = findViewById(R.id.ad);
    }

    /**
     * Only reads extras here. The "newPic" extra is read again when an image is chosen, in
     * onItemClick and in the camera callback, to decide where the image goes.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent.getStringExtra("newPic") != null) {
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.NewPicClick);
        }
        if (intent.getBooleanExtra("DalneVik",false)) {
            dalneVikMode = true;
            showCaptureTile = true;
        } else {
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.OpenGallery);
        }
    }

    /**
     * Passing this as the callback makes the loader deliver its cursor to onAlbumLoad. start is
     * called once from onCreate; later loads go through refresh in reloadAlbums.
     */
    private void startAlbumLoad() {
        albumLoader = new AlbumLoader();
        albumLoader.init(this, this);
        albumLoader.start();
    }

    private void initPages() {
        photosFragment = new PhotosFragment();
        otherFragment = new OtherFragment();
        dalneVikFragment = new DalneVikFragment();
        // Only two pages exist at start. dalneVikFragment is appended later as page 2 by
        // onAlbumLoad, so this order must match the indices used in onPageSelected and
        // onCheckedChanged.
        fragments.add(photosFragment);
        fragments.add(otherFragment);

        // The first tab is checked before the listener is attached, so this does not trigger
        // onCheckedChanged.
        tabAll.setChecked(true);
        tabGroup.setOnCheckedChangeListener(this);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // There are at most three pages, so a limit of 3 keeps every page in memory instead of
        // rebuilding it on a swipe.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the matching button fires onCheckedChanged, which sets the pager to the
                // page it already shows, so swipes and tab taps stay in step.
                RadioButton button = null;
                switch (position) {
                    case 0:
                        button = tabAll;
                        break;
                    case 1:
                        button = tabOther;
                        break;
                    case 2:
                        button = tabDalneVik;
                        break;

                }
                if (button != null) {
                    button.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Camera permission is requested only from onItemClick. A grant opens the camera; a denial
        // does nothing and leaves the gallery open.
        permissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                imageChooser.openCamera();
            }
        }, requestCode);
        imageChooser = new CameraHelper(GalleryActivity.this);
        imageChooser.setCallback(new CameraHelper.Callback() {
            // Runs when CameraHelper delivers the captured image and routes it exactly as
            // onItemClick routes a picked file.
            @Override
            public void onImageSelected(Uri uri) {
                Intent intent = getIntent();
                if (intent.getStringExtra("newPic") != null) {
                    ImageEditActivity.start(GalleryActivity.this, uri, 0);
                }else {
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                }
                GalleryActivity.this.finish();
            }
        });

    }

    /**
     * Called by AlbumLoader with one row per album, both on the first load and on every refresh.
     */
    @Override
    public void onAlbumLoad(Cursor cursor) {
        // Built fresh on each callback, so a refresh replaces the album list rather than adding to
        // it.
        List<Album> list = new ArrayList<>();
        // The folders the camera and this app save under, on the device's external storage.
        String root = Environment.getExternalStorageDirectory().getPath();
        String cameraDir = root + "/DCIM/Camera", dalneVikDir = root + "/dalnevik", stickerDir = root + "/dalnevik/sticker";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = Album.fromCursor(cursor);
                list.add(album);
                String bucketId = album.getBucketId();
                String path = album.getPath();
                // The index of the last separator pins the album to that exact folder.
                int split = path.lastIndexOf("/");
                // A file directly in the camera folder, such as ".../Camera/a.jpg", has its last
                // "/" at the folder path's length. Files in subfolders do not match.
                if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(cameraDir) && split == cameraDir.length()) {
                    cameraAlbum = album;
                }
                // Sticker paths also contain this prefix, but their last "/" sits further on, so
                // they never match here.
                if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(dalneVikDir) && split == dalneVikDir.length()) {
                    dalneVikAlbum = album;
                }
                if (!TextUtils.equals(bucketId, Album.ALL_ID) && path.contains(stickerDir) && split == stickerDir.length()) {
                    stickerAlbum = album;
                }
            }

            // The albums list is replaced only after the whole cursor is read, so it keeps its old
            // contents while the loop runs.
            albums.clear();
            albums.addAll(list);
            // UI update.
            if (dalneVikMode && dalneVikAlbum != null) {
                // The size check keeps the page from being added twice when both the DalneVik and
                // sticker albums are found.
                if (fragments.size() == 2) {
                    fragments.add(dalneVikFragment);
                    pagerAdapter.notifyDataSetChanged();
                    tabDalneVik.setVisibility(View.VISIBLE);
                }
                if (dalneVikFragment != null) {
                    dalneVikFragment.setCutoutAlbum(dalneVikAlbum);
                }
            }
            if (dalneVikMode && stickerAlbum != null) {
                if (fragments.size() == 2) {
                    fragments.add(dalneVikFragment);
                    pagerAdapter.notifyDataSetChanged();
                    tabDalneVik.setVisibility(View.VISIBLE);
                }
                if (dalneVikFragment != null) {
                    dalneVikFragment.setStickerAlbum(stickerAlbum);
                }
            }

            if (photosFragment != null) {
                // cameraAlbum is still null here if no load has found a camera folder album, and
                // PhotosFragment receives it that way.
                photosFragment.setAlbum(cameraAlbum, showCaptureTile);
            }
            if (otherFragment != null) {
                otherFragment.setAlbums(albums);
            }
        } else {
            DebugLog.d("相册-onAlbumLoad-cursorNull");
            // Without a cursor there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void onLoaderReset() {

    }

    /**
     * Called by the page fragments with the tapped item. An image path must decode first; if it
     * does not, a toast appears and the gallery stays open.
     */
    public void onItemClick(Item item) {
        if (item.isImage()) {
            if (!StorageUtils.isDecodableImage(item.path)) {
                UiMessages.showToast(this, getString(R.string.df));
                return;
            }
            Intent intent = getIntent();
            Uri uri = new Uri.Builder().scheme("file").path(item.path).build();
            if (intent.getStringExtra("newPic") != null) {
                ImageEditActivity.start(this, uri, 0);
            }else {
                intent.setData(uri);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        // The capture tile only asks for camera permission here. The photo itself arrives later
        // through the CameraHelper callback set up in initPages.
        if (item.isCaptureItem()) {
            permissionHelper.requestPermissions(PermissionHelper.CAMERA_PERMISSIONS);
        }
    }

    /**
     * Bound to a view click, so the on-screen back control follows the same rules as the system
     * back key.
     */
    public void back(View view) {
        handleBackPress();
    }

    /**
     * Called from outside this class. handleBackPress honours the flag only while the Other tab is
     * checked.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.inSelectionMode = selectionMode;
    }

    /**
     * Posts the refresh 200 ms later on a Handler bound to the calling thread's looper; onRestart
     * calls this from the main thread. The results arrive through onAlbumLoad.
     */
    public void reloadAlbums() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                albumLoader.refresh();
            }
        }, 200);
    }

    /**
     * Forwarded so CameraHelper can finish a capture it started, after which its callback routes
     * the image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * With selection mode on and the Other tab checked, back returns OtherFragment to its album
     * grid and clears the flag. In every other case the default back behaviour runs and closes the
     * activity.
     */
    public void handleBackPress() {
        if (inSelectionMode && tabOther.isChecked()) {
            if (otherFragment != null) {
                otherFragment.showAlbumGrid();
            }
            inSelectionMode = false;
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Each tab moves the pager only if its page exists. The DalneVik tab has no page until
        // onAlbumLoad adds one.
        switch (checkedId) {
            case R.id.l8:
                if (fragments.size() > 0) {
                    pager.setCurrentItem(0);
                }
                break;
            case R.id.l7:
                if (fragments.size() > 1) {
                    pager.setCurrentItem(1);
                }
                break;
            case R.id.l4:
                if (fragments.size() > 2) {
                    pager.setCurrentItem(2);
                }
                break;
        }
    }

    /**
     * The order matters: findViews comes before initPages, and initPages comes before the
     * permission check, because that check uses the permissionHelper that initPages creates.
     * Without storage permission the activity closes at once and does not ask for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        findViews();
        initPages();
        // This sets dalneVikMode before loading starts, and onAlbumLoad reads it.
        handleIntent();
        if (permissionHelper.hasPermissions(PermissionHelper.STORAGE_PERMISSIONS)) {
            startAlbumLoad();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        android.support.g.e.O000000o.O00000Oo_2.O00000Oo();
    }

    /**
     * Coming back to this activity after it was stopped reloads the albums, so files saved in the
     * meantime appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        reloadAlbums();
    }

    /**
     * Forwarded so the camera permission request made in onItemClick reaches the callback set up
     * in initPages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Field initializers run at construction, before onCreate, so initPages already sees 6 even
     * though this line comes after it.
     */
    private int requestCode = 6;
}

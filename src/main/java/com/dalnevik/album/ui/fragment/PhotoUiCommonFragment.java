/*
 * Lists the images of one album in a four-column grid inside a SlidFragment and turns a chosen
 * image into a sticker for the host ImageEffectActivity. The album and source type come from the
 * newInstance arguments. Each onResume restarts AlbumItemLoader, and onCursorLoaded rebuilds the
 * items list. For the source type equal to R.string.f1, the list gets date headers and a capture
 * tile that opens the camera once the camera permission is granted. A tapped image or a camera
 * photo goes to ImageEditActivity with requestCode 6, and the URI it returns is loaded by
 * ImageLoader and passed to showSticker. isSlidable reports whether the list was at its top at the
 * last scroll-state change.
 */
package com.dalnevik.album.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.cursor.ItemCursors;
import com.dalnevik.album.entity.Album;
import com.dalnevik.album.entity.Item;
import com.dalnevik.album.loader.AlbumItemLoader;
import com.dalnevik.album.ui.adapter.ItemAdapter;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.mvp.ui.activity.ImageEditActivity;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class PhotoUiCommonFragment extends SlidFragment implements  AlbumItemLoader.ItemCallback{

    ItemAdapter itemAdapter;
    RecyclerView recyclerView;
    ImageLoader imageDecoder;
    CameraHelper imagePicker;
    private String sourceType;

    List<Item> items = new ArrayList<>();
    private Album album;
    private int requestCode = 6;

    /**
     * Reached through permissionHelper after onRequestPermissionsResult forwards the result.
     * Denial shows a snackbar with an action, and a grant opens the camera if initListener has
     * created imagePicker.
     */
    PermissionHelper.PermissionCallback cameraPermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(recyclerView, getActivity().getString(R.string.ew), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (imagePicker != null)
                imagePicker.openCameraFromFragment();
        }


    };
    PermissionHelper permissionHelper;
    /**
     * Starts false, so isSlidable reports false until the first scroll-state change, even when the
     * list already sits at its top.
     */
    private boolean isAtTop=false;
    RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(-1) is false only when the list cannot move further up, that is,
            // when it is at its top.
            boolean canScrollUp=recyclerView.canScrollVertically(-1);
            DebugLog.d(canScrollUp+"");
            // This always leaves isAtTop equal to !canScrollUp. It is updated only when the scroll state
            // changes.
            if (canScrollUp==isAtTop)
                isAtTop=!canScrollUp;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    public PhotoUiCommonFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment for the given source type and album.
     *
     * @param sourceType type of the image source
     * @param source     album whose images are listed
     * @return A new instance of fragment PhotoUiCommonFragment.
     */
    public static PhotoUiCommonFragment newInstance(String sourceType, Album source) {
        PhotoUiCommonFragment fragment = new PhotoUiCommonFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate; without these arguments sourceType
        // stays null and the equals calls in initView and onCursorLoaded fail.
        args.putString("param1", sourceType);
        args.putParcelable("param2", source);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Reset both in onDestroyView and before every reload in onResume, so a load is not left
     * running against a destroyed view.
     */
    AlbumItemLoader itemLoader = new AlbumItemLoader();
    @Override
    public void onLoadReset() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from ImageEditActivity under request code 6 is handled here, by reading
        // the "resultData" URI. Anything else, including a cancelled edit with code 6, is
        // forwarded to imagePicker.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra("resultData");
            applyImageUri(uri);
        } else
            imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
        // Results are forwarded to the helper so that it can call cameraPermissionCallback.
        permissionHelper.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        items.clear();
        // Only f1 sources get date headers, built with ads disabled. The capture tile then goes at
        // index 1, right after the first entry, so [A, B, C] becomes [A, capture, B, C]. With an
        // empty cursor it becomes the only item, at index 0.
        if (sourceType.equals(getString(R.string.f1))) {
            items.addAll(ItemCursors.toItemsWithDateHeaders(cursor, false));
        } else
            items.addAll(ItemCursors.toItems(cursor));
        if (sourceType.equals(getString(R.string.f1)))
            if (items.size() > 0) {
                items.add(1, Item.createCapture());
            } else
                items.add(0, Item.createCapture());
        DebugLog.d(sourceType + items.size());
       itemAdapter.notifyDataSetChanged();

    }


    /**
     * Shows the host's loading state while the image loads, with 500 passed to loadFromUri. Both
     * callbacks check getActivity again because the fragment may detach before loading ends; a
     * null bitmap gives the ba snackbar instead of a sticker.
     */
    public void applyImageUri(Uri uri) {
        if (getActivity() == null) return;
        ((ImageEffectActivity) getActivity()).showLoading();
        imageDecoder.loadFromUri(uri, 500, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String cacheFile) {

                if (getActivity() == null)
                    return;
                ((ImageEffectActivity) getActivity()).dismissLoading();
                if (bitmap != null)
                    ((ImageEffectActivity) getActivity()).showSticker(bitmap);
                else
                    UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
            }

            @Override
            public void onError(String message) {
                if (getActivity() != null) {
                    ((ImageEffectActivity) getActivity()).dismissLoading();
                    UiMessages.showSnackbar(recyclerView, message);

                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // sourceType and album are read once here, before initView and onResume use them.
        if (getArguments() != null) {
            sourceType = getArguments().getString("param1");
            album = getArguments().getParcelable("param2");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemLoader.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The album is loaded again on every resume. With no album nothing loads, and the list
        // keeps only what initView put in it.
        if (album != null) {
            DebugLog.d(album.getDisplayName(getActivity()));
            itemLoader.reset();
            itemLoader.init(getActivity(), this, this);
            itemLoader.loadAlbum(album, true);

        }
    }

    @Override
    protected void initListener() {

        // CameraHelper gets this fragment, and its results come back through onActivityResult's
        // else branch. A camera photo is routed to ImageEditActivity under the same requestCode as
        // a tapped image, so both end in applyImageUri.
        imagePicker = new CameraHelper(getActivity(), this);
        imageDecoder = new ImageLoader(getActivity());
        permissionHelper = new PermissionHelper(this, cameraPermissionCallback, 2);
        imagePicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                if (getActivity() == null) return;
                ImageEditActivity.start(PhotoUiCommonFragment.this, uri, requestCode);
            }


        });

    }

    @Override
    protected void initData() {
        // recyclerView is assigned in initView, so this relies on initView having run first.
        recyclerView.addOnScrollListener(scrollListener);

    }

    @Override
    public boolean isSlidable() {
        // Reports to SlidFragment whether sliding is allowed, based only on the last scroll-state
        // change.
        return isAtTop;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.m4);

        // The capture tile is seeded so it shows before the cursor arrives; onCursorLoaded clears
        // the list and inserts it again.
        if (sourceType.equals(getString(R.string.f1))) {
            items.clear();
            items.add(Item.createCapture());
        }
        itemAdapter = new ItemAdapter(getActivity(), items);
        GridLayoutManager itemLm = new GridLayoutManager(getActivity(), 4);
        itemLm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Unlike OtherFragment, the capture tile takes a single cell and sits in the grid
                // like a photo; date, blank and titled rows span the whole row.
                if (items.get(position).isCaptureItem())
                    return 1;
                if (items.get(position).isDate())
                    return 4;
                if (items.get(position).isBlank()) {
                    return 4;
                }
                if (items.get(position).isTitled()) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(itemLm);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        itemAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int what, Object result) {
//handle click
                Item item = items.get(position);
                // An image whose path cannot be decoded shows the df toast and returns before the
                // analytics event. A detached fragment skips the editor but still logs the event.
                if (item.isImage()) {
                    if (getActivity() != null) {
                        if (!StorageUtils.isDecodableImage(item.path)) {
                            UiMessages.showToast(getActivity(),getString(R.string.df));
                            return;
                        }

                        ImageEditActivity.start(PhotoUiCommonFragment.this, item.uri, requestCode);
                    }

                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerGalleryClick);
                }

                // The camera is not opened here; the permission request leads to
                // cameraPermissionCallback, which opens it.
                if (item.isCaptureItem()) {
                    // The camera opens from cameraPermissionCallback after the permission result.
                    permissionHelper.requestPermissionsFromFragment(PermissionHelper.CAMERA_PERMISSIONS);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerCameraClick);
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.bu;
    }
}

/*
 * Lists one category's sticker materials in a four-column grid and turns a tap into a sticker
 * bitmap on ImageEffectActivity. onCreate reads the category id and the showLocal flag, which adds
 * the camera and gallery tiles. refreshStickers asks the presenter for materials, and
 * showMaterials fills the list that the adapter renders. A tap with action 1 downloads the file,
 * records it in DownloadDao and applies it through messageHandler; other taps look up the stored
 * path. Camera and gallery picks go through CameraHelper and ImageEditActivity and come back under
 * request code 102.
 */
package com.dalnevik.mvp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.bean.LocalBean;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.network.DownloadListener;
import com.dalnevik.network.FileDownloader;
import com.dalnevik.mvp.event.DownloadReporter;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.material.ElementListPresenter;
import com.dalnevik.mvp.ui.activity.ImageEditActivity;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.mvp.ui.adapter.EffectStickerAdapter;
import com.dalnevik.mvp.view.MaterialSearchView;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.theme.LayerType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Grid of sticker materials for one category, plus camera and gallery tiles. Stickers are
 * downloaded on demand, and the loaded image is passed to ImageEffectActivity as a sticker.
 */
public class EffectStickerFragment extends SlidFragment implements MaterialSearchView  {

    ImageLoader imageLoader;
    PermissionHelper storagePermission;
    PermissionHelper cameraPermission;
    CameraHelper cameraHelper;
    RecyclerView recyclerView;
    DownloadDao downloadDao;
    SwipeRefreshLayout refreshLayout;
    EffectStickerAdapter stickerAdapter;
    List<MaterialBean> materials = new ArrayList<>();
    /**
     * Maps material id to a download percent. onStart writes 5, onProgress writes the reported
     * percent, and completion or error writes null. The adapter is given this same map object.
     */
    Map<String, Integer> downloadProgress = new HashMap<>();
    /**
     * Set once a result or an empty id has been handled, so initView shows the spinner only while
     * loading is still pending.
     */
    boolean materialsLoaded = false;
    PhotoQualityStore photoQualityStore;
    private boolean showLocal;
    private String materialId;

    //当创建一个fragment的时候，可以通过这个方法把参数传递进去
    public static EffectStickerFragment newInstance(boolean showLocal,String id){
        // onCreate reads these arguments back. An empty id makes refreshStickers load nothing.
        EffectStickerFragment fragment=new EffectStickerFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("showLocal",showLocal);
        bundle.putString("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built without a Looper, so it runs on the thread that constructed the fragment. Message 1
     * applies a downloaded path and message 3 shows an error. Message 2 from onStart and the empty
     * progress message only fall through to refreshing the adapter's progress map. The isAdded
     * check keeps getString and view work from running once the fragment is detached.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) return true;
            switch (msg.what) {
                case 1:
                    applyStickerFile((String) msg.obj);
                    break;
                case 3:
                    UiMessages.showSnackbar(recyclerView, getString(R.string.d0));
                    break;
            }
            if (stickerAdapter != null) {
                stickerAdapter.setProgressMap(downloadProgress);
            }
            return true;
        }
    });
    /**
     * Updates atTop only when the scroll state changes. canScrollVertically(-1) is false exactly
     * when the grid is at its top, and atTop changes only when it disagrees with that. For
     * example, atTop true with canScroll true sets atTop to false.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            boolean canScroll = recyclerView.canScrollVertically(-1);
            if (canScroll == atTop) {
                atTop = !canScroll;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };
    GridLayoutManager layoutManager;
    ElementListPresenter presenter = new ElementListPresenter(this);

    @Override
    protected int getLayoutId() {
        return R.layout.bh;
    }

    @Override
    protected void initListener() {
        // Uses stickerAdapter, so initView must have run before this method. The camera and
        // gallery callback sends the picked image to ImageEditActivity with request code 102, and
        // onActivityResult handles that result.
        cameraHelper = new CameraHelper(getActivity(), this);
        imageLoader = new ImageLoader(getContext());
        photoQualityStore = new PhotoQualityStore(getActivity());
        cameraHelper.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                if (getActivity() != null) ImageEditActivity.start(EffectStickerFragment.this, uri, 102);
            }
        });

        storagePermission = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
                UiMessages.showSnackbarWithAction(recyclerView, getString(R.string.ey), getString(R.string.fp));
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                cameraHelper.openGalleryFromFragment();
            }
        }, 100);

        cameraPermission=new PermissionHelper(this,cameraPermissionCallback, 2);
        stickerAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int action, Object value) {
                if (getActivity() == null) return;
                MaterialBean materialBean = materials.get(position);
                // Positions 0 and 1 with a null id are the placeholder tiles that showMaterials
                // adds when showLocal is set. A real material at those positions falls through to
                // the else branch.
                if (position == 0&&materialBean.getId()==null) {
                    cameraPermission.requestPermissionsFromFragment(PermissionHelper.CAMERA_PERMISSIONS);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerCameraClick);
                } else if (position == 1&&materialBean.getId()==null) {
                    storagePermission.requestPermissionsFromFragment(PermissionHelper.STORAGE_PERMISSIONS);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerGalleryClick);
                } else {
                    // Action 1 starts a download; any other action reads the file path recorded by
                    // an earlier download.
                    if (action == 1) {
                        downloadSticker(position, materialBean);
                    } else {
                        selectMaterial(materialBean);
                    }
                    ((ImageEffectActivity) getActivity()).incrementPressCount();
                    Bundle param = new Bundle();
                    param.putString(Analytics.FlowKey.imageItem.name(), materialBean.getId());
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectStickerSrcClick);
                }
            }
        });
        // Starts loading as soon as the listeners exist; with an empty id it only marks loading as
        // done.
        refreshStickers();
    }

    @Override
    protected void initData() {
        // Needs the recyclerView created in initView.
        recyclerView.addOnScrollListener(scrollListener);
    }

    PermissionHelper.PermissionCallback cameraPermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(recyclerView, getActivity().getString(R.string.ew), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (cameraHelper != null) cameraHelper.openCameraFromFragment();
        }
    };

    /**
     * Saves into the external sticker folder. Each callback only updates state and posts a
     * message, leaving view work to messageHandler.
     */
    private void downloadSticker(final int position, final MaterialBean materialBean) {
        FileDownloader downloader = new FileDownloader();
        downloader.download(
                materialBean.getUrl(),
                StorageUtils.getExternalFolder(LayerType.STICKER),
                new DownloadListener() {
                    @Override
                    public void onStart() {
                        // The value 5 gives the tile visible progress before the first report
                        // arrives. Message 2 has no case of its own and only refreshes the
                        // progress map.
                        downloadProgress.put(materialBean.getId(), 5);
                        messageHandler.obtainMessage(2, position).sendToTarget();
                    }

                    @Override
                    public void onProgress(int percent) {
                        downloadProgress.put(materialBean.getId(), percent);
                        messageHandler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void onComplete(String path) {
                        // Recording the id, url and path lets selectMaterial find this file later
                        // through getFilePath.
                        downloadDao.insert(new LocalBean(materialBean.getId(), materialBean.getUrl(), path, 1));
                        // Stores null instead of removing the key, so the adapter still sees the
                        // key, with no percent.
                        downloadProgress.put(materialBean.getId(), null);
                        messageHandler.obtainMessage(1, path).sendToTarget();
                        DownloadReporter.recordDownload(materialBean.getId(), DownloadReporter.DownloadResult.DOWNLOAD_OK);
                    }

                    @Override
                    public void onError() {
                        downloadProgress.put(materialBean.getId(), null);
                        messageHandler.obtainMessage(3).sendToTarget();
                        DownloadReporter.recordDownload(materialBean.getId(), DownloadReporter.DownloadResult.DOWNLOAD_ERROR);
                    }
                }
        );
    }

    /**
     * Takes the image returned by ImageEditActivity, decodes it at the size from PhotoQualityStore
     * and shows it as a sticker. Each callback checks getActivity again because the fragment may
     * be detached by then.
     */
    private void handleCropResult(Uri uri) {
        if (getActivity() == null) return;
        ((BaseActivity) getActivity()).showLoading();
        imageLoader.loadFromUri(uri, photoQualityStore.getPhotoSize(), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String filename) {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).dismissLoading();
                if (bitmap != null) {
                    ((ImageEffectActivity) getActivity()).showSticker(bitmap);
                } else {
                    UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                ((ImageEffectActivity) getActivity()).dismissLoading();
                UiMessages.showSnackbar(recyclerView, error);
            }
        });
    }

    private void selectMaterial(MaterialBean materialBean) {
        // Looks up the path that downloadSticker's onComplete stored under this id and url.
        String path = downloadDao.getFilePath(materialBean.getId(), materialBean.getUrl());
        applyStickerFile(path);
    }

    private void notifyStickerAdapter() {
        if (stickerAdapter != null) stickerAdapter.notifyDataSetChanged();
    }

    public void refreshStickers() {
        // TextUtils.isEmpty is also true for null, so a fragment created without arguments takes
        // this branch as well.
        if(TextUtils.isEmpty(materialId)){
            materialsLoaded=true;
            if(refreshLayout!=null){
                refreshLayout.setRefreshing(false);
            }
        }else{
            presenter.loadMaterials(materialId);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the code ImageEditActivity was started with. Every other result, including a
        // cancelled 102, goes to CameraHelper for camera and gallery handling.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            handleCropResult(data.getParcelableExtra("resultData"));
        } else {
            cameraHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers receive every permission result; each was built with its own request code,
        // 100 for storage and 2 for camera.
        storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments. This check covers instances built another way, which
        // keep showLocal false and materialId null.
        if(getArguments()!=null){
            showLocal=getArguments().getBoolean("showLocal");
            materialId=getArguments().getString("id");
        }
    }

    @Override
    public void showMaterials(List<MaterialBean> list) {
        materialsLoaded = true;
        materials.clear();
        // On the first tab, the camera and gallery tiles (null ids) come first, as in the
        // background grid.
        if (showLocal) {
            materials.add(new MaterialBean());
            materials.add(new MaterialBean());
        }
        // The list is added unchanged, so real materials shift down by two grid positions when the
        // tiles are present; the click handler relies on this.
        materials.addAll(list);
        notifyStickerAdapter();
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    public void applyStickerFile(String filePath) {
        if (getActivity() == null) return;
        final File file = new File(filePath);
        // A missing file ends here silently, with no loading indicator and no message.
        if (!file.exists()) return;
        ((ImageEffectActivity) getActivity()).showLoading();
        // Passes 500 as the decode size, unlike handleCropResult, which uses the PhotoQualityStore
        // size for photos.
        imageLoader.loadFromFile(file, 500, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String filename) {
                if (getActivity() == null) return;
                ((ImageEffectActivity) getActivity()).dismissLoading();
                if (bitmap != null) {
                    ((ImageEffectActivity) getActivity()).showSticker(bitmap);
                } else {
                    UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
                }
            }

            @Override
            public void onError(String error) {
                if (getActivity() == null) return;
                ((ImageEffectActivity) getActivity()).dismissLoading();
                UiMessages.showSnackbar(recyclerView, error);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickerAdapter != null) stickerAdapter.reportSelected();
    }

    @Override
    protected void initView() {
        // Creates the DAO and adapter that initListener and downloads depend on, so this method
        // must run before initListener.
        downloadDao = new DownloadDao(getActivity().getApplication());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.nl);
        stickerAdapter = new EffectStickerAdapter(materials, getActivity(), downloadProgress, downloadDao);
        recyclerView = (RecyclerView) findView(R.id.m5);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(stickerAdapter);
        // Pull-to-refresh is off; the layout serves only as a loading spinner, which showMaterials
        // or refreshStickers stops.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.an)});
        // If the materials arrived before the view existed, the spinner is never started.
        if (!materialsLoaded){
            refreshLayout.setRefreshing(true);
        }
    }
    /**
     * Starts true so the host can slide before any scroll has happened.
     */
    private boolean atTop=true;
    @Override
    public boolean isSlidable() {
        return atTop;
    }
}

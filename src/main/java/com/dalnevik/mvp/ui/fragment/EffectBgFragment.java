/*
 * Shows a four-column grid of background materials for the image editor and applies the chosen one
 * to the host ImageEffectActivity. When showLocal is set, the first two cells are camera and album
 * entries backed by CameraHelper and PermissionHelper. Other items are applied from local storage,
 * downloaded first, or gated behind a rewarded-ad unlock popup. MaterialPresenter delivers the
 * list to showMaterials. Download callbacks post to a Handler that refreshes progress or applies
 * the file, and progressMap and selectedIndex are shared between the downloads, the adapter and
 * the click handling.
 */
package com.dalnevik.mvp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.reward.RewardItem;
import com.dalnevik.ads.RewardedAdManager;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.base.view.ResultCallback;
import com.dalnevik.bean.LocalBean;
import com.dalnevik.bean.LockBean;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.network.DownloadListener;
import com.dalnevik.network.FileDownloader;
import com.dalnevik.mvp.event.DownloadReporter;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.event.TagPresenter;
import com.dalnevik.mvp.material.MaterialPresenter;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.mvp.ui.adapter.EffectBgAdapter;
import com.dalnevik.mvp.view.MaterialView;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.theme.LayerType;
import com.dalnevik.widget.UnlockAdPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectBgFragment extends SlidFragment implements MaterialView {

    /**
     * Records finished downloads (id, url, path), so selectMaterial and the adapter can find a
     * material's local file.
     */
    DownloadDao localRepo;
    CameraHelper mediaPicker;
    PermissionHelper storagePermission, cameraPermission;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    private boolean showLocal;
    private String categoryId;
    List<MaterialBean> materials = new ArrayList<>();
    EffectBgAdapter adapter;
    /**
     * Maps material id to download percent; a null value means no download is in progress, and the
     * adapter reads this same map instance.
     */
    Map<String, Integer> progressMap = new HashMap<>();
    /**
     * The grid position whose download should be applied on completion; -1 means none, for example
     * after a camera or album photo is shown.
     */
    int selectedIndex = -1;
    ImageLoader bitmapDecoder;
    PhotoQualityStore photoQualityStore;
    RewardedAdManager rewardController;
    UnlockDao lockManager;
    /**
     * Set once a material list (or an empty category) has been handled, so a recreated view does
     * not show the spinner again.
     */
    boolean loaded = false;

    /**
     * The argument keys "showLocal" and "id" must match the ones read back in onCreate.
     */
    public static EffectBgFragment newInstance(boolean showLocal, String id) {
        EffectBgFragment fragment = new EffectBgFragment();
        Bundle args = new Bundle();
        args.putBoolean("showLocal", showLocal);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    MaterialPresenter presenter;
    UnlockAdPopup optionsDialog;

    public EffectBgFragment() {
        // The presenter is built with this fragment as its MaterialView, so its results come back
        // through showMaterials.
        presenter = new MaterialPresenter(this);
    }

    /**
     * Assumes the file is already on disk; loadLocalImage returns quietly if the stored path is
     * missing.
     */
    private void selectMaterial(MaterialBean material) {
        String path = localRepo.getFilePath(material.getId(), material.getUrl());
        loadLocalImage(path);
    }

    TagPresenter adConfig = new TagPresenter();

    /**
     * Download callbacks post here, so the adapter and activity are touched on this Handler's
     * looper (that of the constructing thread). what 1 applies a finished file, 2 refreshes one
     * item's progress, and 3 refreshes it and shows an error snackbar.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // All messages are dropped while isAdded() is false.
            if (!isAdded()) {
                return true;
            }

            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    loadLocalImage(path);
                    break;
                case 2:
                    if (adapter != null) {
                        adapter.setProgressMap(progressMap, (int) msg.obj);
                    }
                    break;
                case 3:
                    if (adapter != null) {
                        adapter.setProgressMap(progressMap, (int) msg.obj);
                    }
                    UiMessages.showSnackbar(recyclerView, getString(R.string.d0));
                    break;
            }
            return true;
        }
    });


    /**
     * An empty category skips the presenter entirely and just stops the spinner, leaving the grid
     * as it is.
     */
    private void loadMaterials() {
        if (TextUtils.isEmpty(categoryId)) {
            loaded = true;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        presenter.loadMaterials(categoryId);
    }

    /**
     * The index is captured at call time and used both to refresh that grid cell and to compare
     * against selectedIndex when the download finishes.
     */
    private void downloadBackground(final int index, final MaterialBean material) {
        new FileDownloader().download(material.getUrl(), StorageUtils.getExternalFolder(LayerType.BACKGROUND), new DownloadListener() {
            @Override
            public void onStart() {
                // The entry is seeded at 5 so a progress indicator appears before the first real
                // progress report.
                progressMap.put(material.getId(), 5);
                handler.obtainMessage(2, index).sendToTarget();
            }

            @Override
            public void onProgress(int progress) {
                progressMap.put(material.getId(), progress);
                handler.obtainMessage(2, index).sendToTarget();
            }

            @Override
            public void onComplete(String path) {
                // The path is recorded before the progress entry is cleared, so the adapter's next
                // refresh finds the item as downloaded.
                localRepo.insert(new LocalBean(material.getId(), material.getUrl(), path, 1));
                progressMap.put(material.getId(), null);
                // If the user has picked another item (or a photo) in the meantime, the file is
                // only stored and not applied.
                if (selectedIndex == index) {
                    handler.obtainMessage(1, path).sendToTarget();
                }

                handler.obtainMessage(2, index).sendToTarget();
                DownloadReporter.recordDownload(material.getId(), DownloadReporter.DownloadResult.DOWNLOAD_OK);
            }

            @Override
            public void onError() {
                progressMap.put(material.getId(), null);
                handler.obtainMessage(3, index).sendToTarget();
                DownloadReporter.recordDownload(material.getId(), DownloadReporter.DownloadResult.DOWNLOAD_ERROR);
            }
        });
    }

    private void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new RewardedAdManager is created on each call, and its listener only relays ad events to
     * whichever unlock popup is current.
     */
    public void showRewardAd() {
        rewardController = new RewardedAdManager(getActivity(), adConfig.getB1rNames());
        rewardController.setListener(new RewardedAdManager.RewardedAdListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad() {
                if (optionsDialog != null) {
                    optionsDialog.onSecondaryAdFinished();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                DebugLog.d("videoCompleted");
                if (optionsDialog != null) {
                    optionsDialog.onVideoCompleted();
                }
            }

            @Override
            public void onAdLoaded() {
                if (optionsDialog != null) {
                    optionsDialog.onPrimaryAdFinished();
                }
            }

            @Override
            public void onAdClosed() {
                if (optionsDialog != null) {
                    optionsDialog.onVideoAdClosed();
                }
            }
        });
        rewardController.loadCurrent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The popup reports actions by code: 0 starts loading an ad unless one is already loading or
     * loaded, 1 downloads the material it passes, 2 shows the loaded ad, and 3 records the unlock
     * under "bg" and refreshes the grid.
     */
    public void showLockDialog(final int index, final MaterialBean material) {
        optionsDialog = new UnlockAdPopup(getActivity());
        optionsDialog.setCallback(new ResultCallback() {
            @Override
            public void onResult(int what, int status, Object arg0) {
                MaterialBean material = null;
                switch (what) {
                    case 0:
                        if (rewardController != null && (rewardController.isLoading() || rewardController.isLoaded())) {

                        } else {
                            showRewardAd();
                        }
                        break;
                    case 1:
                        downloadBackground(index, (MaterialBean) arg0);
                        break;
                    case 2:
                        rewardController.show();
                        break;
                    case 3:
                        material = (MaterialBean) arg0;
                        lockManager.save(material.getId(), "bg");
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        optionsDialog.bindMaterial(material);
        // An ad that is already loaded will not call onAdLoaded again, so the new popup is told
        // right away.
        if (rewardController != null && rewardController.isLoaded()) {
            optionsDialog.onPrimaryAdFinished();
        }

        optionsDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showLocal = getArguments().getBoolean("showLocal");
            categoryId = getArguments().getString("id");
        }
    }

    @Override
    public void showMaterials(List<MaterialBean> materials) {
        loaded = true;
        this.materials.clear();
        if (showLocal) {
            materials.add(0, new MaterialBean());
            materials.add(0, new MaterialBean());
        }
        for (MaterialBean material : materials) {
            // An intro that parses to a LockBean drops the material once the current time reaches
            // the end (23:59:59) of its obtained date, which is joined to the time and parsed as
            // "yyyyMMddHH:mm:ss".
            LockBean bean = JSON.parseObject(material.getIntro(), LockBean.class);
            if (bean != null) {
                long current = System.currentTimeMillis();
                long obtainedTime = DeviceUtils.parseDate(bean.getObtainedDate() + "23:59:59", "yyyyMMddHH:mm:ss");
                if (current >= obtainedTime) {
                    continue;
                }
            }
            this.materials.add(material);
        }
        hideLoading();
    }

    /**
     * Returns silently if the file is not on disk. Loading is shown first and dismissed in both
     * callbacks; a result arriving after the fragment is detached is dropped.
     */
    public void loadLocalImage(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ((ImageEffectActivity) getActivity()).showLoading();
        // Bundled materials decode with a fixed 500 size argument, while picked photos use the
        // size from PhotoQualityStore.
        bitmapDecoder.loadFromFile(file, 500, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String path) {
                //load local image
                if (getActivity() == null) {
                    return;
                }
                ((ImageEffectActivity) getActivity()).dismissLoading();
                if (bitmap != null) {
                    ((ImageEffectActivity) getActivity()).showBackground(bitmap);
                } else {
                    UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
                }
            }

            @Override
            public void onError(String msg) {
                if (getActivity() != null) {
                    ((ImageEffectActivity) getActivity()).dismissLoading();
                    UiMessages.showSnackbar(recyclerView, msg);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The unlock popup is closed before the fragment goes through onDestroyView, so it does not outlive
     * the fragment's view.
     */
    @Override
    public void onDestroyView() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        super.onDestroyView();
    }

    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * The root view is made focusable and takes focus so it receives key events, letting Back
     * close an open unlock popup instead of leaving the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        View v = getView();
        //监听返回键
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                            return true;
                        }
                    }
                }
                // Any other key, or Back with no popup showing, falls through to normal handling.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The adapter reports its selection as the fragment is destroyed.
        super.onDestroy();
        if (adapter != null) {
            adapter.reportSelected();
        }
    }

    /**
     * Relies on initView having already created the adapter, and calls loadMaterials last so the
     * click and picker callbacks exist before any list arrives.
     */
    @Override
    protected void initListener() {
        photoQualityStore = new PhotoQualityStore(getContext());
        mediaPicker = new CameraHelper(getActivity(), this);
        bitmapDecoder = new ImageLoader(activity);

        adapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(final int index, final int status, Object value) {
                final MaterialBean material = materials.get(index);

                // The null-id check keeps real materials at positions 0 and 1 from being treated
                // as camera or album when showLocal is off.
                if (index == 0 && material.getId() == null) { // take photo
                    ((ImageEffectActivity) getActivity()).showBackgroundId("camera");
                    cameraPermission.requestPermissionsFromFragment(PermissionHelper.CAMERA_PERMISSIONS);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectBgCameraClick);
                } else if (index == 1 && material.getId() == null) { // choose from album
                    ((ImageEffectActivity) getActivity()).showBackgroundId("album");
                    storagePermission.requestPermissionsFromFragment(PermissionHelper.STORAGE_PERMISSIONS);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectBgGalleryClick);
                } else {
                    // select layer
                    ((ImageEffectActivity) getActivity()).showBackgroundId(material.getId());
                    // selectedIndex is set before the lock check, so a download started from the
                    // unlock popup still applies the file when it completes.
                    selectedIndex = index;
                    if (material.getIs_lock() == 1 && !lockManager.exists(material.getId(), "bg")) {
                        showLockDialog(index, material);
                    } else {
                        // A status of 1 from the adapter starts a download; any other value
                        // applies the already-stored file.
                        if (status == 1) {
                            downloadBackground(index, material);
                        } else {
                            selectMaterial(material);
                        }
                    }

                    Bundle params = new Bundle();
                    params.putString(Analytics.FlowKey.imageItem.name(), material.getId());
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectBgClick, params);
                    if (getActivity() != null) {
                        ((ImageEffectActivity) getActivity()).incrementPressCount();
                    }
                }
            }
        });

        mediaPicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri source) {
                if (source == null) {
                    return;
                }
                if (getActivity() != null) {
                    ((ImageEffectActivity) getActivity()).showLoading();
                }

                bitmapDecoder.loadFromUri(source, photoQualityStore.getPhotoSize(), new ImageLoader.Callback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            if (getActivity() != null) {
                                ((ImageEffectActivity) getActivity()).showBackground(bitmap);
                                // Clearing the selection stops a pending download from replacing
                                // this photo and removes the highlight from the grid.
                                selectedIndex = -1;
                                adapter.notifyDataSetChanged();
                            }
                        } else if (getActivity() != null) {
                            ((ImageEffectActivity) getActivity()).dismissLoading();
                            UiMessages.showSnackbar(recyclerView, getString(R.string.ba));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (getActivity() != null) {
                            ((ImageEffectActivity) getActivity()).dismissLoading();
                            UiMessages.showSnackbar(recyclerView, msg);
                        }
                    }
                });
            }
        });

        loadMaterials();
    }

    @Override
    protected void initData() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void initView() {
        // Both DAOs use the Application context, and the adapter below gets the same repo and lock
        // manager so lock and download state agree.
        localRepo = new DownloadDao(getActivity().getApplication());
        lockManager = new UnlockDao(getActivity().getApplication());
        refreshLayout = (SwipeRefreshLayout) findView(R.id.ni);
        recyclerView = (RecyclerView) findView(R.id.m3);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the materials list and progressMap instances, so later changes show
        // after a notify; selectedIndex is an int and is passed only as its current value.
        adapter = new EffectBgAdapter(materials, getActivity(), progressMap, selectedIndex, localRepo, lockManager);
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is turned off; the layout serves only as a loading spinner.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.an)});

        if (!loaded) {
            refreshLayout.setRefreshing(true);
        }

        storagePermission = new PermissionHelper(this, storageCallback, 1);
        cameraPermission = new PermissionHelper(this, cameraCallback, 2);
    }

    PermissionHelper.PermissionCallback storageCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            if (getActivity() != null) {
                UiMessages.showSnackbarWithAction(recyclerView, getActivity().getString(R.string.ey), getString(R.string.fp));
            }
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (mediaPicker != null) {
                mediaPicker.openGalleryFromFragment();
            }
        }
    };

    PermissionHelper.PermissionCallback cameraCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            if (getActivity() != null) {
                UiMessages.showSnackbarWithAction(recyclerView, getActivity().getString(R.string.ew), getString(R.string.fp));
            }
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (mediaPicker != null) {
                mediaPicker.openCameraFromFragment();
            }
        }
    };

    private boolean atTop = true;
    /**
     * Tracks whether the list is scrolled to its top, updated when the scroll state changes. For
     * example, with atTop true and the list able to scroll up, canScroll equals atTop and atTop
     * becomes false.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            boolean canScroll = recyclerView.canScrollVertically(-1);
            if (canScroll == atTop) {
                atTop = !canScroll;
            }
        }
    };

    /**
     * The slide container may take over the drag only while the grid is at its top, so dragging
     * inside a scrolled list still scrolls it.
     */
    @Override
    public boolean isSlidable() {
        return atTop;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bf;
    }
}

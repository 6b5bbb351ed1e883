/*
 * Shows a seven-column grid of fonts and, when one is tapped, downloads it or reuses the stored
 * file, then hands the resulting Typeface to the hosting ImageEffectActivity. loadFonts asks
 * MaterialGridPresenter for a category's items, which come back through showMaterials into the
 * materials list that the adapter reads. Download callbacks write percentages into
 * downloadProgress and post messages to handler. On the handler's thread, handler pushes that map
 * to the adapter and loads the typeface once a download completes. initListener relies on the
 * adapter that initView creates.
 */
package com.dalnevik.mvp.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.BaseFragment;
import com.dalnevik.bean.LocalBean;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.network.DownloadListener;
import com.dalnevik.network.FileDownloader;
import com.dalnevik.mvp.event.DownloadReporter;
import com.dalnevik.mvp.material.MaterialGridPresenter;
import com.dalnevik.mvp.ui.adapter.MaterialAdapter;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.mvp.view.MaterialDownloadView;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.theme.LayerType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class TextFontFragment extends BaseFragment implements MaterialDownloadView {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    MaterialAdapter adapter;
    DownloadDao localMaterialStore;
    /**
     * The adapter holds this same list, so showMaterials clears and refills it rather than
     * replacing it.
     */
    List<MaterialBean> materials = new ArrayList<>();
    /**
     * Keyed by material id and shared with the adapter. A download starts at 5, takes each
     * reported percentage, and is set to null when it completes or fails.
     */
    Map<String, Integer> downloadProgress = new HashMap<>();
    /**
     * Set once any result arrives, so a view recreated later does not start the spinner again.
     */
    boolean dataLoaded = false;
    /**
     * Uses the looper of the thread that creates the fragment. A message with what 1 carries a
     * file path to load, and 3 shows a failure snackbar. Any other what, including the 0 from a
     * plain obtainMessage, only refreshes progress.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Messages can still arrive after the fragment is detached, when getString and
            // getActivity would fail, so they are dropped.
            if (!isAdded()) {
                return true;
            }

            switch (message.what) {
                case 1:
                    loadTypeface((String) message.obj);
                    break;
                case 3:
                    UiMessages.showSnackbar(recyclerView, getString(R.string.d0));
                    break;
            }
            // Runs for every message, so each progress step and each final state reaches the
            // adapter.
            if (adapter != null) {
                adapter.updateProgress(downloadProgress);
            }
            return true;
        }
    });
    MaterialGridPresenter presenter = new MaterialGridPresenter(this);

    /**
     * The callbacks never touch views. They only update downloadProgress and post to handler,
     * which does the UI work.
     */
    private void downloadFont(int position, final MaterialBean bean) {
        new FileDownloader().download(bean.getUrl(), StorageUtils.getExternalFolder(LayerType.FONT),
                new DownloadListener() {
                    @Override
                    public void onStart() {
                        // 5 makes a bar show at once, before the first real progress report.
                        downloadProgress.put(bean.getId(), 5);
                        handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void onProgress(int progress) {
                        downloadProgress.put(bean.getId(), progress);
                        handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void onComplete(String path) {
                        // Records the file so that later taps, which take the applyFont path, can
                        // find it through getFilePath. Progress is cleared before message 1 loads
                        // the typeface.
                        localMaterialStore.insert(new LocalBean(bean.getId(), bean.getUrl(), path, 1));
                        downloadProgress.put(bean.getId(), null);
                        handler.obtainMessage(1, path).sendToTarget();
                        DownloadReporter.recordDownload(bean.getId(), DownloadReporter.DownloadResult.DOWNLOAD_OK);
                    }

                    @Override
                    public void onError() {
                        // Puts null for this id, as on completion, and what 3 makes the handler
                        // show the failure snackbar.
                        downloadProgress.put(bean.getId(), null);
                        handler.obtainMessage(3).sendToTarget();
                        DownloadReporter.recordDownload(bean.getId(), DownloadReporter.DownloadResult.DOWNLOAD_ERROR);
                    }
                });
    }

    private void applyFont(MaterialBean bean) {
        // Looks the path up by the same id and url pair that onComplete stored.
        String path = localMaterialStore.getFilePath(bean.getId(), bean.getUrl());
        loadTypeface(path);
    }

    /**
     * If no file exists at the path, nothing happens. Otherwise the host must be an
     * ImageEffectActivity, or the cast throws.
     */
    private void loadTypeface(String path) {
        File file = new File(path);
        if (file.exists()) {
            ((ImageEffectActivity) getActivity()).applyTypeface(Typeface.createFromFile(file));
        }
    }

    @Override
    public void showMaterials(List<MaterialBean> materials) {
        dataLoaded = true;
        if (materials.size() < 1 && recyclerView != null) {
            UiMessages.showSnackbar(recyclerView, getString(R.string.eb));
        }
        this.materials.clear();
        this.materials.addAll(materials);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * categoryId must not be null. An empty id keeps the current list and only stops the spinner.
     */
    public void loadFonts(String categoryId) {
        if (categoryId.equals("")) {
            dataLoaded = true;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        presenter.loadMaterials(categoryId);
    }

    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int type, Object value) {
                if (getActivity() == null) {
                    return;
                }
                Analytics analytics;
                Analytics.AnalyticsEvent analyticsEvent;
                // Item 0 adds a new text item. Other items are shifted back by one into
                // materials.
                if (position == 0) {
                    ((ImageEffectActivity) getActivity()).addTextItem();
                    analytics = Analytics.getInstance();
                    analyticsEvent = Analytics.AnalyticsEvent.EffectTextAddClick;
                } else {
                    // Example: tapping grid position 3 uses materials.get(2). Type 1 starts a
                    // download, and any other type applies the stored font.
                    MaterialBean bean = materials.get(position - 1);
                    if (type == 1) {
                        downloadFont(position, bean);
                    } else {
                        applyFont(bean);
                    }
                    ((ImageEffectActivity) getActivity()).incrementPressCount();
                    analytics = Analytics.getInstance();
                    analyticsEvent = Analytics.AnalyticsEvent.EffectTextStyleClick;
                }
                analytics.logEvent(analyticsEvent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // initView fills in the view and store fields that showMaterials, the handler and the
        // click listener read.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.nj);
        localMaterialStore = new DownloadDao(getActivity().getApplication());
        adapter = new MaterialAdapter(materials, getActivity(), downloadProgress, localMaterialStore);
        recyclerView = (RecyclerView) findView(R.id.m6);
        // Seven columns per row. Position 0 is the add-text item, so fonts start at position 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is disabled. The spinner only shows progress until showMaterials or
        // loadFonts turns it off.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(new int[]{getResources().getColor(R.color.an)});
        // The spinner is shown only while no result has arrived yet.
        if (!dataLoaded) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bw;
    }
}

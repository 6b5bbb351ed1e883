/*
 * Loads theme lists and a theme's materials for a ThemesView, and gates unlocking a theme behind a
 * rewarded ad shown from an UnlockAdPopup. loadThemes shows any cached copy first and then
 * refreshes from the network. loadMaterialPage fetches one theme's material page, caches it and
 * passes it to convertMaterials, which downloads the items and hands ThemeBean lists to the view.
 * The ad manager's listener forwards ad events to the popup. The popup's result codes call back
 * into this presenter to reload the ad, load the page, show the ad or record the unlock.
 * currentTheme is the state shared between showThemeDialog and that popup callback.
 */
package com.dalnevik.mvp.material;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.reward.RewardItem;
import com.dalnevik.ads.RewardedAdManager;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.base.view.ResultCallback;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.MaterialGetBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.bean.ThemesGetBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.mvp.event.TagPresenter;
import com.dalnevik.mvp.view.ThemesView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.JsonRequests;
import com.dalnevik.util.MaterialDownloader;
import com.dalnevik.widget.UnlockAdPopup;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import retrofit2.Call;

public class ThemesPresenter extends BasePresenter<ThemesView> {

    TagPresenter tagPresenter;
    RewardedAdManager rewardAd;
    NetDao cache;
    UnlockDao materialStatus;
    /**
     * Created lazily on the first showThemeDialog and then reused. The ad listener null-checks it
     * because ad events can arrive before any popup exists.
     */
    UnlockAdPopup loadingDialog;
    // theme currently bound to the popup
    ThemesBean currentTheme;

    public ThemesPresenter(ThemesView view) {
        super(view);
        materialStatus = new UnlockDao(view.getActivity());
        tagPresenter = new TagPresenter();
        initRewardAd();
    }

    /**
     * Each call builds a fresh manager with a new listener, replaces the previous one and starts a
     * load. It runs from the constructor and again from popup code 0.
     */
    public void initRewardAd() {
        rewardAd = new RewardedAdManager(view.getActivity(), tagPresenter.getTrNames());
        rewardAd.setListener(new RewardedAdManager.RewardedAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                DebugLog.d("videoCompleted");
                if (loadingDialog != null) {
                    loadingDialog.onVideoCompleted();
                }
            }

            @Override
            public void onAdLoaded() {
                if (loadingDialog != null) {
                    loadingDialog.onPrimaryAdFinished();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdFailedToLoad() {
                if (loadingDialog != null) {
                    loadingDialog.onSecondaryAdFinished();
                }
            }

            @Override
            public void onAdClosed() {
                if (loadingDialog != null) {
                    loadingDialog.onVideoAdClosed();
                }
            }
        });
        rewardAd.loadCurrent();
    }


    public void showThemeDialog(final ThemesBean themeBean) {
        currentTheme = themeBean;
        // The popup and its callback are built only once. The callback reads currentTheme rather
        // than themeBean, so it acts on the theme from the latest call, not the first.
        if (loadingDialog == null) {
            loadingDialog = new UnlockAdPopup(view.getActivity());
            loadingDialog.setCallback(new ResultCallback() {
                @Override
                public void onResult(int code, int count, Object data) {
                    // Codes from the popup: 0 asks for an ad, 1 loads the theme's materials, 2
                    // shows the ad, and 3 marks the theme unlocked.
                    switch (code) {
                        case 0:
                            // request a new ad unless one is already loading or loaded
                            if (!rewardAd.isLoading() && !rewardAd.isLoaded()) {
                                initRewardAd();
                            }
                            break;
                        case 1:
                            loadMaterialPage(currentTheme.getPx_id());
                            break;
                        case 2:
                            rewardAd.show();
                            break;
                        case 3:
                            // remember the theme as unlocked
                            materialStatus.save(currentTheme.getPx_id(), "themes");
                            // The unlock is stored under the "themes" kind keyed by the theme's
                            // px_id.
                            view.showEmpty();
                            break;
                    }
                }
            });
        }
        loadingDialog.bindTheme(themeBean);
        // If the ad finished loading while no popup was bound, onAdLoaded will not fire again, so
        // the popup is told here before it is shown.
        if (rewardAd.isLoaded()) {
            loadingDialog.onPrimaryAdFinished();
        }
        loadingDialog.show();
    }

    /**
     * Requests the first page of object type "3" for this id with a page size of 200, so at most
     * 200 materials come back in one call.
     */
    public void loadMaterialPage(String id) {
        view.showLoadingMessage(view.getActivity().getString(R.string.d1));

        cache = new NetDao(MyApplication.getInstance());
        MaterialGetBean getBean = new MaterialGetBean();
        ApiRequest.fillCommonParams(getBean);
        getBean.setAction("get_page_data");

        getBean.setObj_id(id);
        getBean.setObj_type("3");
        getBean.setPg("1");
        getBean.setType("0");
        getBean.setPs("200");

        Call<String> request = ApiRequest.buildRequest(getBean);
        JsonRequests.fetchData(request, new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String response) {

                List<MaterialBean> list = JSON.parseArray(response, MaterialBean.class);
                // Only non-empty results replace the cache under "subject" plus the id, so an
                // earlier good copy survives an empty reply.
                if (list != null && list.size() != 0) {
                    cache.save("subject" + id, response);
                }

                convertMaterials(list);


            }

            @Override
            public void onError(int code, String msg) {
                // On failure the loading message is dismissed and an empty theme list is shown.
                view.dismissLoading();
                view.showThemeList(new ArrayList<ThemeBean>());

            }
        });
    }

    /**
     * The view's showThemes can run twice: once right away from cache, and again when the network
     * answers.
     */
    public void loadThemes(final String name, boolean isHide) {
        cache = new NetDao(MyApplication.getInstance());

        ThemesGetBean themesGetBean = new ThemesGetBean();
        ApiRequest.fillCommonParams(themesGetBean);
        themesGetBean.setAction("get_topic_list");
        themesGetBean.setName(name);

        NetBean bean = cache.findByName("subject" + name);
        if (bean != null) {
            view.showThemes(JSON.parseArray(bean.getData(), ThemesBean.class));
        }

        Call<String> request = ApiRequest.buildRequest(themesGetBean);

        JsonRequests.fetchData(request, new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String response) {

                List<ThemesBean> list = JSON.parseArray(response, ThemesBean.class);
                // Empty or unparsable replies are not cached, but they are still passed to
                // showThemes as they are.
                if (list != null && list.size() != 0) {
                    cache.save("subject" + name, response);
                }
                view.showThemes(list);
            }

            @Override
            public void onError(int code, String msg) {
                // On a network error the cached list is shown if one exists, otherwise an empty
                // list.
                if (cache.findByName("subject" + name) != null) {
                    view.showThemes(JSON.parseArray(cache.findByName("subject" + name).getData(), ThemesBean.class));
                } else {
                    view.showThemes(new ArrayList<ThemesBean>());
                }

            }
        });
    }

    /**
     * A new downloader is made for each call. Its callback is set before startDownload, so results
     * reach showThemeList: the downloaded list on success, or an empty list on failure.
     */
    public void convertMaterials(List<MaterialBean> items) {

                MaterialDownloader downloader = new MaterialDownloader(view.getContext());
                downloader.addMaterials(items);

                downloader.setCallback(new MaterialDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(List<ThemeBean> data) {
                        view.showThemeList(data);
                    }

                    @Override
                    public void onFailure() {
                        view.showThemeList(new ArrayList<ThemeBean>());
                    }
                });

                downloader.startDownload();

    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Unlike hideDialog, this reports whether the popup was actually open and dismissed, so a
     * caller can tell if anything was closed.
     */
    public boolean hideDialogIfShowing() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }


}

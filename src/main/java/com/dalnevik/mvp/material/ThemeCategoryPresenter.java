/*
 * Fills a ClassificationView with theme categories and applies themes or a cropped image handed
 * over by the starting activity. loadCategories uses NetDao, keyed by the class's simple name,
 * with a 24-hour freshness window and a cache-or-empty fallback on errors. handleIntent reads the
 * activity's intent. A crop path is decoded and shown directly. Otherwise each ThemeBean in
 * "URL_LIST" goes through applyTheme, which decodes the theme's local file asynchronously at the
 * size read from PhotoQualityStore. The store and image loader are created once, in the
 * constructor, from the view's context.
 */
package com.dalnevik.mvp.material;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.bean.CategoryGetBean;
import com.dalnevik.bean.ClassificationBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.view.ClassificationView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.JsonRequests;
import com.dalnevik.util.theme.LayerType;

import java.util.ArrayList;
import java.util.List;

public class ThemeCategoryPresenter extends BasePresenter<ClassificationView> {
    private NetDao netCache;
    private PhotoQualityStore photoQualityStore;
    private ImageLoader bitmapLoader;

    public ThemeCategoryPresenter(ClassificationView view) {
        super(view);
        this.photoQualityStore = new PhotoQualityStore(view.getContext());
        this.bitmapLoader = new ImageLoader(view.getContext());
    }

    /**
     * Shows loading, then decodes the theme's local file at the stored photo size. A BACKGROUND
     * theme has its background id passed on before the bitmap arrives.
     */
    private void applyTheme(final ThemeBean theme) {
        view.showLoading();
        if (theme.getType() == LayerType.BACKGROUND) {
            view.showBackgroundId(theme.getBgPix());
        }
        bitmapLoader.loadFromPath(theme.getLocalPath(),
                photoQualityStore.getPhotoSize(),
                new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String path) {
                // The decode completes later, when the activity may be gone or finishing, so the
                // view is left alone in that case.
                if (view.getActivity() == null ||
                        view.getActivity().isFinishing()) {
                    return;
                }
                // A null bitmap only dismisses loading; a background id sent earlier stays with
                // the view.
                if (bitmap == null) {
                    view.dismissLoading();
                    return;
                }
                // Themes of any other type get no view call here.
                if (theme.getType() == LayerType.BACKGROUND) {
                    view.showBackground(bitmap);
                } else if (theme.getType() == LayerType.STICKER) {
                    view.showSticker(bitmap);
                }


            }

            @Override
            public void onError(String err) {
                // The loading state is dismissed whenever an activity is still present.
                if (view.getActivity() != null) {
                    view.dismissLoading();
                }
            }
        });
    }

    public void loadCategories() {
        netCache = new NetDao(MyApplication.getInstance());
        // The key is the runtime class's simple name, "ThemeCategoryPresenter" here, so a subclass
        // would use its own cache entry.
        NetBean netBean = netCache.findByName(getClass().getSimpleName());


        if (netBean != null && netBean.getTime() > System.currentTimeMillis()
                - 24 * 3600 * 1000 ) {
            List<ClassificationBean> datas =
                    JSON.parseArray(netBean.getData(), ClassificationBean.class);
            view.showClassifications(datas);
            return;
        }


        CategoryGetBean requestBean = new CategoryGetBean();
        ApiRequest.fillCommonParams(requestBean);
        requestBean.setAction("get_category_list");
        JsonRequests.fetchData(ApiRequest.buildRequest(requestBean),
                new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {

                List<ClassificationBean> datas = JSON.parseArray(message, ClassificationBean.class);
                if (datas != null && datas.size() != 0) {
                    // ThemeCategoryPresenter.this is needed because a plain getClass() inside the
                    // listener returns the anonymous class, which would save under a different key
                    // than the lookup above.
                    netCache.save(ThemeCategoryPresenter.this.getClass().getSimpleName(), message);
                }
                view.showClassifications(datas);
            }

            @Override
            public void onError(int error, String message) {


                if (netCache.findByName(ThemeCategoryPresenter.this.getClass().getSimpleName()) != null) {
                    view.showClassifications(JSON.parseArray(
                            netCache.findByName(ThemeCategoryPresenter.this.getClass().getSimpleName()).getData(), ClassificationBean.class
                    ));

                } else {
                    view.showClassifications(new ArrayList<ClassificationBean>());
                }


            }
        });

    }

    /**
     * Call this only while view.getActivity() returns an activity, since its intent is read
     * without a null check.
     */
    public void handleIntent() {
        Intent intent = view.getActivity().getIntent();
        String cropPath = intent.getStringExtra(
                "crop_bitmap"
        );
        // A crop path takes priority. Once it is present the theme list is ignored, even if
        // decoding fails and nothing is shown.
        if (!TextUtils.isEmpty(cropPath)){
            final Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
            if (bitmap != null) {
                view.showImage(bitmap);
            }
            return;
        }
        List<ThemeBean> urlList
                = (List<ThemeBean>)intent.getSerializableExtra("URL_LIST");
        if (urlList != null && urlList.size() > 0) {
            for (ThemeBean theme: urlList) {
                // Each theme calls showLoading and starts its own decode.
                applyTheme(theme);
            }
        }
    }
}

/*
 * Loads the materials of a subject into a MaterialThemeView and downloads chosen themes for it.
 * loadSubject caches replies in NetDao under "subject" plus the subject. It reuses entries younger
 * than 24 hours unless enforceUpdate is set, and on a request error shows any cached entry or an
 * empty list. downloadThemes hands a list of materials to a MaterialDownloader and forwards its
 * themes, or an empty list on failure, to the view.
 */
package com.dalnevik.mvp.material;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.MaterialGetBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.mvp.view.MaterialThemeView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.JsonRequests;
import com.dalnevik.util.MaterialDownloader;

import java.util.ArrayList;
import java.util.List;

public class SubjectPresenter
        extends BasePresenter<MaterialThemeView> {
    NetDao netCache;
    Crypto crypto = new Crypto();


    public SubjectPresenter(MaterialThemeView view) {
        super(view);
    }

    public void loadSubject(final String subject, boolean enforceUpdate) {

        netCache = new NetDao(MyApplication.getInstance());


        // The prefix keeps subject entries apart from the plain object-id keys of the other
        // material presenters; subject "7" is stored as "subject7".
        NetBean netBean = netCache.findByName("subject" + subject);
        if (netBean != null && netBean.getTime() > System.currentTimeMillis() -
                24 * 3600 * 1000 && !enforceUpdate) {
            List<MaterialBean> results =
                    JSON.parseArray(netBean.getData(), MaterialBean.class);
            view.showMaterials(results);

            return;
        }
        MaterialGetBean requestBean = new MaterialGetBean();
        ApiRequest.fillCommonParams(requestBean);
        requestBean.setAction("get_page_data");
        requestBean.setObj_id(subject);
        // Sent with object type "3" rather than the "1" that the per-object material presenters
        // use.
        requestBean.setObj_type("3");
        requestBean.setPg("1");
        requestBean.setType("0");
        requestBean.setPs("200");
        JsonRequests.fetchData(ApiRequest.buildRequest(requestBean), new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {
                List<MaterialBean> results = JSON.parseArray(message, MaterialBean.class);
                // A null or empty list leaves the existing "subject" entry untouched.
                if (results != null && results.size() != 0) {
                    netCache.save("subject" + subject, message);
                }
                view.showMaterials(results);
            }

            @Override
            public void onError(int error, String message) {


                if (netCache.findByName("subject" + subject) != null) {
                    view.showMaterials(JSON.parseArray(
                            netCache.findByName("subject" + subject).getData(), MaterialBean.class
                    ));
                } else {
                    view.showMaterials(new ArrayList<MaterialBean>());
                }


            }
        });
    }


    public void downloadThemes(final List<MaterialBean> materials) {
        // A new downloader is created per call with the view's context, so separate calls do not
        // share queued materials.
        MaterialDownloader downloader = new MaterialDownloader(view.getContext());


        downloader.addMaterials(materials);


        // The callback is attached before startDownload so it is in place when the download
        // begins.
        downloader.setCallback(new MaterialDownloader.DownloadCallback() {
            @Override
            public void onSuccess(List<ThemeBean> themes) {
                view.showThemeList(themes);

            }

            @Override
            public void onFailure() {
                // A failure still reaches the view as an empty theme list, so the view is told the
                // outcome either way.
                view.showThemeList(new ArrayList<ThemeBean>());
            }
        });
        downloader.startDownload();
    }

}

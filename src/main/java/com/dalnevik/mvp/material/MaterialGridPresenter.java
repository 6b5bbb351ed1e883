/*
 * Fetches the materials of one object id for a MaterialDownloadView with a cache-then-network
 * strategy. A NetDao entry stored under the id is reused while it is under 24 hours old. Otherwise
 * the first page of up to 200 items is requested. Non-empty replies overwrite the entry, and
 * request errors fall back to the stored entry at any age or to an empty list.
 */
package com.dalnevik.mvp.material;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.MaterialGetBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.mvp.view.MaterialDownloadView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.JsonRequests;

import java.util.ArrayList;
import java.util.List;

public class MaterialGridPresenter extends BasePresenter<MaterialDownloadView> {
    NetDao netCache;
    Crypto crypto = new Crypto();

    public MaterialGridPresenter(MaterialDownloadView view) {
        super(view);
    }

    public void loadMaterials(final String objId) {

        // The cache is recreated per call and held in the field for the callbacks to reuse.
        netCache = new NetDao(MyApplication.getInstance());


        NetBean netBean = netCache.findByName(objId);
        // Fresh means saved within the last 86,400,000 ms. An entry from 2 hours ago is shown as
        // is, and one from 30 hours ago is refetched.
        if (netBean != null && netBean.getTime() > System.currentTimeMillis() -
                24 * 3600 * 1000) {
            List<MaterialBean> results =
                    JSON.parseArray(netBean.getData(), MaterialBean.class);
            view.showMaterials(results);
            return;
        }
        MaterialGetBean requestBean = new MaterialGetBean();
        ApiRequest.fillCommonParams(requestBean);
        requestBean.setAction("get_page_data");
        requestBean.setObj_id(objId);
        requestBean.setObj_type("1");
        requestBean.setPg("1");
        requestBean.setType("0");
        requestBean.setPs("200");
        JsonRequests.fetchData(ApiRequest.buildRequest(requestBean), new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {
                List<MaterialBean> results = JSON.parseArray(message, MaterialBean.class);
                // Only a non-empty parsed list is saved, so an empty reply never wipes a
                // previously cached list.
                if (results != null && results.size() != 0) {
                    netCache.save(objId, message);
                }
                view.showMaterials(results);
            }

            @Override
            public void onError(int error, String message) {
                // An error shows the stored list regardless of age; without one the view gets an
                // empty list rather than nothing.
                if (netCache.findByName(objId) != null) {
                    view.showMaterials(JSON.parseArray(
                            netCache.findByName(objId).getData(), MaterialBean.class
                    ));
                } else {
                    view.showMaterials(new ArrayList<MaterialBean>());
                }


            }
        });
    }

}

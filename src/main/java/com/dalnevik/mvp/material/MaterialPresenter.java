/*
 * Supplies a MaterialView with the materials of an object id. A NetDao entry keyed by the id
 * serves as a 24-hour cache in front of a "get_page_data" request for the first 200 items.
 * Successful non-empty replies refresh the entry. Failed requests show any stored entry, even a
 * stale one, or an empty list.
 */
package com.dalnevik.mvp.material;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.MaterialGetBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.mvp.view.MaterialView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.JsonRequests;

import java.util.ArrayList;
import java.util.List;

public class MaterialPresenter extends BasePresenter<MaterialView> {
    NetDao netCache;

    public MaterialPresenter(MaterialView view) {
        super(view);
    }

    public void loadMaterials(final String objId) {

        // Created per load and stored in the field so the request callbacks reach the same cache.
        netCache = new NetDao(MyApplication.getInstance());


        NetBean netBean = netCache.findByName(objId);
        // The window is 86,400,000 ms. An entry saved at 09:00 is reused until 09:00 the next day.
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
                // Skipping the save for a null or empty list keeps the last non-empty reply
                // available for the error fallback.
                if (results != null && results.size() != 0) {
                    netCache.save(objId, message);
                }
                view.showMaterials(results);
            }

            @Override
            public void onError(int error, String message) {

                // Any stored entry counts here, since the freshness check applies only before the
                // request.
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

/*
 * Loads the material list for one object id into a MaterialSearchView, using a NetDao cache keyed
 * by that id. A cached entry younger than 24 hours is shown without a network call. Otherwise a
 * "get_page_data" request for page 1, with up to 200 items, is sent. A non-empty reply replaces
 * the cache entry. On an error the view gets whatever is cached, of any age, or an empty list.
 */
package com.dalnevik.mvp.material;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.presenter.BasePresenter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.MaterialGetBean;
import com.dalnevik.bean.NetBean;
import com.dalnevik.database.NetDao;
import com.dalnevik.mvp.view.MaterialSearchView;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.JsonRequests;

import java.util.ArrayList;
import java.util.List;

public class ElementListPresenter extends BasePresenter<MaterialSearchView> {
    NetDao netCache;
    Crypto crypto = new Crypto();

    public ElementListPresenter(MaterialSearchView view) {
        super(view);
    }


    public void loadMaterials(final String objId) {

        // A new NetDao is built on each load and kept in the field, so the asynchronous callbacks
        // below use the same cache object.
        netCache = new NetDao(MyApplication.getInstance());


        NetBean netBean = netCache.findByName(objId);
        // 24 * 3600 * 1000 is 86,400,000 ms, which still fits in an int. An entry saved 23 hours
        // ago is shown directly, and one saved 25 hours ago triggers a request.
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
                // A null or empty list is not cached, so an earlier good list survives, but the
                // view still receives this result.
                if (results != null && results.size() != 0) {
                    netCache.save(objId, message);
                }
                view.showMaterials(results);
            }

            @Override
            public void onError(int error, String message) {


                // The fallback ignores the 24-hour limit: any stored entry, however old, is
                // preferred over an empty list.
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

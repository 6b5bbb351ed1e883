/*
 * Reports download outcomes to the server as fire-and-forget JSON requests. recordDownload sends a
 * statistics event for every outcome. For a successful download it first calls sendLike, so a good
 * download produces two requests and a failed one produces one. Each request bean receives the
 * shared parameters from ApiRequest before its own fields are set.
 */
package com.dalnevik.mvp.event;

import com.dalnevik.base.model.BaseModel;
import com.dalnevik.bean.DownloadBean;
import com.dalnevik.bean.EventStatisticsBean;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.JsonRequests;

public class DownloadReporter extends BaseModel {

    public static void sendLike(String id) {
        DownloadBean bean = new DownloadBean();
        ApiRequest.fillCommonParams(bean);
        bean.setIs_like("1");
        bean.setObj_id(id);
        bean.setType("download");
        bean.setUser_no("");
        bean.setObj_type("2");
        bean.setAction("just_like");
        // Only the success message is logged, and errors are dropped, so a failed like is never
        // retried or reported.
        JsonRequests.fetchData(ApiRequest.buildRequest(bean), new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {
                DebugLog.d(message);
            }

            @Override
            public void onError(int error, String message) {
            }
        });
    }

    public enum DownloadResult {
        DOWNLOAD_ERROR,
        DOWNLOAD_OK

    }

    public static void recordDownload(String id, DownloadResult result) {
        // sendLike is started before the statistics bean is built, so on success the like request
        // is issued first.
        if (result == DownloadResult.DOWNLOAD_OK) {
            sendLike(id);
        }


        EventStatisticsBean bean = new EventStatisticsBean();
        ApiRequest.fillCommonParams(bean);
        bean.setAction("event_statistics");
        bean.setObj_id(id);

        // The constant's name becomes the type, so the server receives "DOWNLOAD_OK" or
        // "DOWNLOAD_ERROR". Renaming a constant changes what is sent.
        bean.setType(result.name());

        JsonRequests. fetchData(ApiRequest.buildRequest(bean), new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {


            }

            @Override
            public void onError(int error, String message) {
            }
        });
    }

}

/*
 * Sends an upload record to the server. uploadRecord wraps its five arguments in an UpdateBean,
 * adds the shared parameters and the "upload" action, and fires the request without acting on
 * either reply.
 */
package com.dalnevik.mvp.event;

import com.dalnevik.base.model.BaseModel;
import com.dalnevik.bean.UpdateBean;
import com.dalnevik.util.ApiRequest;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.JsonRequests;

public class UploadReporter extends BaseModel {


    public static void uploadRecord(String objId, String type, String userNo, String objType, String thumb) {
        // Logs objId before sending, which is the only trace of the call because the reply is not
        // examined.
        DebugLog.d("recordEvent   " + objId);
        UpdateBean bean = new UpdateBean(objId, type, userNo, objType, thumb);
        ApiRequest.fillCommonParams(bean);
        bean.setAction("upload");
        JsonRequests.fetchData(ApiRequest.buildRequest(bean), new JsonRequests.JsonResultListener() {
            @Override
            public void onSuccess(String message) {


            }

            @Override
            public void onError(int error, String message) {
            }
        });
    }
}

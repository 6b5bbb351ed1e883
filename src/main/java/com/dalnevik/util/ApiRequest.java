/*
 * Builds signed API calls and fills the request fields they share. buildRequest turns a request
 * object into JSON with fastjson and puts it under "data". It puts an MD5 signature of a fixed
 * prefix plus that JSON under "sig", logs the map through DebugLog, and returns an unexecuted
 * Retrofit call from ApiService.callApi. fillCommonParams sets the shared fields on a
 * BaseRequestBean; buildRequest serializes whatever it gets, so those fields must be set before
 * that call to be included and signed.
 */
package com.dalnevik.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalnevik.app.MyApplication;
import com.dalnevik.bean.BaseRequestBean;
import com.dalnevik.network.ApiService;
import com.dalnevik.network.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {
    public static retrofit2.Call<String> buildRequest(Object data) {
        Map<String, String> params = new HashMap<>();
        // With null data the map stays empty, so the call goes out with neither a data nor a sig
        // parameter.
        if (null != data) {
            String dataStr = JSON.toJSONString(data);
            params.put("data", dataStr);
            // The signature covers exactly the string stored under data, since both come from the
            // same toJSONString result.
            params.put("sig", Crypto.md5("SIG_SALT_HERE" + dataStr));
        }

        DebugLog.d(params.toString());
        return RetrofitClient
                .createRetrofit()
                .create(ApiService.class)
                .callApi(params);
    }

    public static void fillCommonParams(BaseRequestBean bean) {
        String lang = AppForegroundChecker.getLanguage();
        // A null or empty language falls back to "en".
        bean.setLanguage(TextUtils.isEmpty(lang) ? "en" : lang);
        bean.setModel_code(DeviceInfo.getDeviceModel());
        bean.setCid("147");
        bean.setPkg_name(MyApplication.getInstance().getPackageName());
        bean.setTest("0");
        bean.setOs_ver(DeviceInfo.getOsVersion());
        bean.setSub_ch(android.support.g.e.O000000o.O00000Oo_2.O0000O0o());
        String ch = android.support.g.e.O000000o.O00000Oo_2.O00000oo();
        // A null or empty channel falls back to "gp_new".
        bean.setCh(TextUtils.isEmpty(ch) ? "gp_new" : ch);
        bean.setAid(DeviceInfo.getDeviceId());
        bean.setTimezone(DeviceInfo.getTimeZoneName());
        // The numeric version code is turned into a string by concatenating it with "".
        bean.setVer("" + AppForegroundChecker.getVersionCode(MyApplication.getInstance()));
    }
}

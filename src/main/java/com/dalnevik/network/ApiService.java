package com.dalnevik.network;

import O00000oO.O00000Oo.O000O0o0;
import O00000oO.O00000Oo.O000OO0o;
import O00000oO.O00000Oo.O00O0Oo;
import O00000oO.O00000Oo.O00oOooO;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Each method returns a Retrofit Call, and nothing is sent until it is executed or enqueued.
 */
public interface ApiService {
    /**
     * 带进度的下载
     */
    @O00000oO.O00000Oo.O0000OOo
    Call<ResponseBody> downloadFile(@O00O0Oo String url);

    /**
     * 请求 api.php
     */
    @O000O0o0(O000000o = "api.php")
    @O00oOooO
    Call<String> callApi(@O000OO0o Map<String, String> params);

}

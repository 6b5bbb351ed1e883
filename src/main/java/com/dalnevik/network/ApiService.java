/*
 * Retrofit endpoints: a streamed GET of any absolute URL for downloads, and a form-encoded POST of
 * key/value fields to api.php whose body comes back as text.
 */
package com.dalnevik.network;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public interface ApiService {
    /**
     * 带进度的下载
     */
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 请求 api.php
     */
    @POST("api.php")
    @FormUrlEncoded
    Call<String> callApi(@FieldMap Map<String, String> params);

}

/*
 * Builds Retrofit instances on a fresh OkHttp client for each call. The base URL comes from the
 * api.base.url system property or a fixed default, and a scalars converter passes String bodies
 * through as plain text. Each builder overwrites the shared static retrofit field, and both are
 * synchronized, so two threads never build at once.
 */
package com.dalnevik.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    public static Retrofit retrofit;

    public static synchronized Retrofit createRetrofit() {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://cdn.example/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit;
    }

    /**********************  下载  ***********************/
    /*********************  下载进度  **********************/
    public static synchronized Retrofit createRetrofitWithProgress(ProgressInterceptor interceptor) {
        // Unlike createRetrofit, this client carries the caller's progress interceptor, sets a
        // read timeout instead of a connect timeout, and retries after a connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .readTimeout(60000L, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://cdn.example/"))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit;
    }


}

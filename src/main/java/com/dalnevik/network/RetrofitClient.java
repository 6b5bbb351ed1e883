package com.dalnevik.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class RetrofitClient {

    /**
     * Holds whichever instance was built last, since each create method overwrites it.
     */
    public static Retrofit retrofit;

    /**
     * synchronized stops concurrent calls from interleaving writes to the shared field, but every
     * call still builds a new client.
     */
    public static synchronized Retrofit createRetrofit() {

        OkHttpClient client = new OkHttpClient.Builder()
                .O000000o(10000L, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://cdn.example/")
                .client(client)
                .O000000o(O00000oO.O000000o.O000000o.O00000o0_2.O000000o())
                .build();

        return retrofit;
    }

    /**********************  下载  ***********************/
    /*********************  下载进度  **********************/
    public static synchronized Retrofit createRetrofitWithProgress(ProgressInterceptor interceptor) {
        // The interceptor, and the listener inside it, is fixed into this client, so an instance
        // serves one download's progress.
        OkHttpClient client = new OkHttpClient.Builder()
                .O000000o(interceptor)
                .O000000o(true)
                .O00000Oo(60000L, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://cdn.example/")
                .client(client)
                .O000000o(O00000oO.O000000o.O000000o.O00000o0_2.O000000o())
                .build();

        return retrofit;
    }


}

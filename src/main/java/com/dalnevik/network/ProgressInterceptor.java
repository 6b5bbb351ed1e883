/*
 * OkHttp interceptor that lets the request proceed, then swaps the response body for a
 * ProgressResponseBody, so reading the body reports a download percentage to the listener.
 */
package com.dalnevik.network;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    private DownloadListener listener;
    private Executor executor;

    public ProgressInterceptor(Executor callbackExecutor, DownloadListener downLoadListener) {
        listener = downLoadListener;
        executor = callbackExecutor;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Wrapping happens after proceed, so only body bytes read by the caller are counted.
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(
                new ProgressResponseBody(originalResponse.body(), executor, listener))
                .build();
    }
}

/*
 * fetchData enqueues the Retrofit call and turns every outcome into exactly one listener call,
 * posted to a shared main-looper Handler. The error codes show where an error came from: the HTTP
 * status for a bad response, -1 for a network failure, -2 for a body that is empty or cannot be
 * read, and otherwise the reply's own code.
 */
package com.dalnevik.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends an api.php call and unwraps its reply {"code":0,"msg":"..","data":..}. onSuccess gets the
 * "data" part as JSON text ("[]" when it is missing); any HTTP, I/O, parse or non-zero code ends
 * in onError. Both are delivered on the main thread.
 */
public class JsonRequests {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface JsonResultListener {
        void onSuccess(String dataJson);

        void onError(int error, String message);
    }

    public static void fetchData(Call<String> call, final JsonResultListener listener) {
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A failed status or an empty body skips parsing; the status code and message
                // become the error.
                if (!response.isSuccessful() || response.body() == null) {
                    deliverError(listener, response.code(), response.message());
                    return;
                }
                try {
                    JSONObject reply = JSON.parseObject(response.body());
                    // A null parse result is reported as -2, the same as a parse exception.
                    if (reply == null) {
                        deliverError(listener, -2, "empty reply");
                        return;
                    }
                    // getIntValue gives 0 when "code" is absent, so a reply without a code counts
                    // as success.
                    int code = reply.getIntValue("code");
                    if (code != 0) {
                        deliverError(listener, code, reply.getString("msg"));
                        return;
                    }
                    Object data = reply.get("data");
                    // A missing data part becomes "[]", so onSuccess always gets JSON text and
                    // never null; any other value is serialised again, so {"a":1} stays {"a":1}.
                    final String dataJson = data == null ? "[]" : JSON.toJSONString(data);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(dataJson);
                        }
                    });
                } catch (RuntimeException e) {
                    // Catching here stops a malformed body, such as HTML, from escaping the
                    // callback; it becomes error -2 with the exception's message.
                    deliverError(listener, -2, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                deliverError(listener, -1, t.getMessage());
            }
        });
    }

    private static void deliverError(final JsonResultListener listener, final int error, final String message) {
        // Every error is logged with its code and message before it is delivered.
        DebugLog.logWithTag("JsonRequests", error + " " + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error, message);
            }
        });
    }
}

// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics, not served by any registry):
// events are written to the log instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static class Builder {
        /**
         * Context and key are ignored and only a log line is written, where Flurry starts its
         * session with the key.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "session started");
        }
    }
}

/*
 * Static wrappers over FlurryAgent: initAnalytics builds the agent with the given key, and the
 * logging methods pass event names and optional string parameters straight through.
 */
package com.dalnevik.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends analytics events to Flurry.
 */
public class AnalyticsHelper {

    public static void initAnalytics(Context context, String apiKey) {
        new FlurryAgent.Builder().build(context, apiKey);
    }

    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }
}

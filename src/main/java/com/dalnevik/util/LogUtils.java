/*
 * Thin pass-through that forwards analytics events, with or without string parameters, to
 * O00000o_2.O000000o.
 */
package com.dalnevik.util;

import android.support.g.e.O000000o.O00000o_2;

import java.util.Map;

public class LogUtils {

    public static void reportEvent(String event) {
        O00000o_2.O000000o(event);
    }

    public static void reportEvent(String event, Map<String, String> params) {
        O00000o_2.O000000o(event, params);
    }

}

/*
 * Writes a caught throwable and its stack trace to the error log under one tag.
 */
package com.dalnevik.util;

import android.util.Log;

/**
 * Records caught exceptions in the log.
 */
public class ErrorReporter {

    public static void report(Throwable e) {
        Log.e("ErrorReporter", "caught", e);
    }
}

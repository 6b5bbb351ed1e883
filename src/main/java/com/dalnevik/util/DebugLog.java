/*
 * Writes log messages only when MyApplication.isDebuggable() is true, always at error level, under
 * either a fixed tag or one the caller gives.
 */
package com.dalnevik.util;

import android.util.Log;

import com.dalnevik.app.MyApplication;

public class DebugLog {

	public static void d(String msg) {
		if (MyApplication.isDebuggable()) {
			Log.e("cutcutcutcutcut", msg);
		}
	}

	public static void logWithTag(String tag, String msg) {
		if (MyApplication.isDebuggable()) {
			Log.e(tag, msg);
		}
	}
}

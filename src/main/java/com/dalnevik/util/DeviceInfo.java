/*
 * Static reads of locale, build and settings values that describe the device; none of them caches
 * its result.
 */
package com.dalnevik.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalnevik.app.MyApplication;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device sent with server requests and analytics.
 */
public class DeviceInfo {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        // Needs MyApplication's instance to exist; a null ANDROID_ID becomes an empty string, so
        // callers never get null.
        String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    public static String getAbiList() {
        // Joins the ABIs in the system's preference order with commas, for example
        // arm64-v8a,armeabi-v7a.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }
}

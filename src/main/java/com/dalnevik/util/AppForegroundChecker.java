/*
 * Static lookups: isForeground searches the running processes for the one named like the package
 * and checks whether its importance is foreground. getLanguage and getVersionCode read the default
 * locale and the package info.
 */
package com.dalnevik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Locale;

/**
 * Whether the app's process is in the foreground, the request language and the version code.
 */
public class AppForegroundChecker {

    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The process list can be null, which counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is matched; other processes of
            // the app are ignored.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero is returned when the package info cannot be read.
            return 0;
        }
    }
}

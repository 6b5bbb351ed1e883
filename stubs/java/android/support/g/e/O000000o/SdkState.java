// Part of the stand-in for the app's unknown attribution/config SDK
// (android.support.g.e.O000000o, served by no registry): the application context the SDK was
// handed, and the install time it reports.
package android.support.g.e.O000000o;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

final class SdkState {
    private static final String PREFS = "sdk_stand_in";
    private static final String KEY_FIRST_START = "first_start";
    private static Context appContext;
    private static long firstCall;

    private SdkState() {
    }

    static synchronized void attach(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The package's first install time; where the package manager has none, the first start seen
     * by the SDK, kept in its own preferences.
     */
    static synchronized long installTime() {
        if (appContext == null) {
            if (firstCall == 0) {
                firstCall = System.currentTimeMillis();
            }
            return firstCall;
        }
        try {
            long installed = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).firstInstallTime;
            if (installed > 0) {
                return installed;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the first start below
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long first = prefs.getLong(KEY_FIRST_START, 0);
        if (first == 0) {
            first = firstCall != 0 ? firstCall : System.currentTimeMillis();
            prefs.edit().putLong(KEY_FIRST_START, first).apply();
        }
        return first;
    }
}

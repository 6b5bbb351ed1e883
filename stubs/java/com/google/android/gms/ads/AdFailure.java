// Stand-in for Google Mobile Ads (not served by any registry): the shared "no fill" path.
// Every ad request of the stand-in fails, reported later on the main looper, as a real
// request that finds no ad does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AdFailure {
    static final String TAG = "MobileAds";

    private AdFailure() {
    }

    public static void post(String what, Runnable report) {
        Log.i(TAG, what + ": no fill (ads stand-in)");
        new Handler(Looper.getMainLooper()).post(report);
    }
}

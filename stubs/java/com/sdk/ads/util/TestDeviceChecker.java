// Stand-in for com.sdk.ads.util.TestDeviceChecker (an ads helper SDK served by no registry):
// no device is registered as an ad test device.
package com.sdk.ads.util;

import android.content.Context;

public final class TestDeviceChecker {
    private TestDeviceChecker() {
    }

    public static boolean isTestDevice(Context context) {
        return false;
    }
}

// Stand-in for com.sdk.portrait.util.PortraitLogger (the portrait segmenter's logger, served by
// no registry): formats the message and writes it to the log.
package com.sdk.portrait.util;

import android.util.Log;

public final class PortraitLogger {
    private PortraitLogger() {
    }

    public static void log(String format, Object... args) {
        Log.d("Portrait", args.length == 0 ? format : String.format(format, args));
    }
}

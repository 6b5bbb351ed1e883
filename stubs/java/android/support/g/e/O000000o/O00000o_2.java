// Stand-in for the event sink of the app's unknown SDK (android.support.g.e.O000000o,
// served by no registry; names kept as written): events are written to the log.
package android.support.g.e.O000000o;

import android.util.Log;

import java.util.Map;

public final class O00000o_2 {
    private O00000o_2() {
    }

    public static void O000000o(String event) {
        Log.i("Sdk", "event " + event);
    }

    public static void O000000o(String event, Map<String, String> params) {
        Log.i("Sdk", "event " + event + " " + params);
    }
}

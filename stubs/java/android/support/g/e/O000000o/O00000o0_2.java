// Stand-in for the remote-config fetch of the app's unknown SDK
// (android.support.g.e.O000000o, served by no registry; names kept as written). There is no
// config server: each fetch reports start, then failure, on the main looper, so callers keep
// their saved or default config.
package android.support.g.e.O000000o;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class O00000o0_2 {
    private O00000o0_2() {
    }

    public static void O000000o(Context context, final O000000o_2 callback) {
        SdkState.attach(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Sdk", "remote config fetch failed: no config server (SDK stand-in)");
                if (callback != null) {
                    callback.O000000o();
                    callback.O000000o(false);
                }
            }
        });
    }

    /** Fetch callback: started, then finished with success or failure. */
    public interface O000000o_2 {
        void O000000o();

        void O000000o(boolean success);
    }
}

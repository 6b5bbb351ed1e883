// Stand-in for the app's unknown attribution SDK (android.support.g.e.O000000o,
// served by no registry; names kept as written). Its lifecycle hooks do nothing; it knows no
// channel, sub-channel or country (empty strings) and reports the first start as install time.
package android.support.g.e.O000000o;

import android.app.Activity;

public final class O00000Oo_2 {
    private O00000Oo_2() {
    }

    /** Launch hook of the launcher activity. */
    public static void O000000o(Activity activity) {
        SdkState.attach(activity);
    }

    /** Per-resume hook. */
    public static void O00000Oo() {
    }

    /** Service-create hook. */
    public static void O00000o0() {
    }

    /** Install channel. */
    public static String O00000oo() {
        return "";
    }

    /** Install sub-channel. */
    public static String O0000O0o() {
        return "";
    }

    /** Country. */
    public static String O0000o00() {
        return "";
    }

    /** Install time, ms. */
    public static long O0000OOo() {
        return SdkState.installTime();
    }
}

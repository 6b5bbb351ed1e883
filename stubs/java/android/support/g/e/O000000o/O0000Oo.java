// Stand-in for the config store of the app's unknown SDK (android.support.g.e.O000000o,
// served by no registry; names kept as written). No config was ever fetched, so it holds none.
package android.support.g.e.O000000o;

public final class O0000Oo {
    private static final O0000Oo INSTANCE = new O0000Oo();

    private O0000Oo() {
    }

    public static O0000Oo O000000o() {
        return INSTANCE;
    }

    /** The fetched config JSON; empty as nothing is fetched. */
    public String O00000o0() {
        return "";
    }
}

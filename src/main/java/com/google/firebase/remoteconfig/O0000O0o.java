/*
 * Adapts an O0OO0O to Callable: the static factory wraps the given object, and call returns
 * whatever that object's O000000o method returns.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.internal.O00000oO.O0OO0O;

import java.util.concurrent.Callable;

final class O0000O0o implements Callable {
    private final O0OO0O O000000o;

    private O0000O0o(O0OO0O source) {
        this.O000000o = source;
    }

    static Callable O000000o(O0OO0O source) {
        return new O0000O0o(source);
    }

    @Override
    public final Object call() {
        return this.O000000o.O000000o();
    }
}

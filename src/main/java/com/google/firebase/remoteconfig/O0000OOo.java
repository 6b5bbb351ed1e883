/*
 * Stateless singleton implementing O0000Oo0. Its O000000o takes a components container and obtains
 * values from it for Context, FirebaseInstanceId and three other classes. It selects the "frc"
 * entry from the abt one and passes all of them to a new O00000Oo_2.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.firebase.components.O0000Oo0;
import com.google.firebase.iid.FirebaseInstanceId;

final class O0000OOo implements O0000Oo0 {
    static final O0000Oo0 O000000o = new O0000OOo();

    private O0000OOo() {
    }

    @Override
    public final Object O000000o(com.google.firebase.components.O0000O0o container) {
        return new O00000Oo_2(container.O000000o(Context.class), container.O000000o(com.google.firebase.O00000Oo_2.class), container.O000000o(FirebaseInstanceId.class), container.O000000o(com.google.firebase.abt.component.O000000o_2.class).O000000o("frc"), container.O000000o(com.google.firebase.analytics.connector.O000000o_2.class));
    }
}

/*
 * Shows or hides the soft keyboard through InputMethodManager. Hiding uses the window token of the
 * activity's decor view, so it does not depend on which view has focus.
 */
package com.dalnevik.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Usually takes effect only when edt has focus.
     */
    public static void showKeyboard(Context context, EditText edt) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(edt, 0);
    }
}

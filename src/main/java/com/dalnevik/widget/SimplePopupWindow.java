/*
 * PopupWindow subclass that adds no behaviour of its own.
 */
package com.dalnevik.widget;

import android.widget.PopupWindow;

public class SimplePopupWindow extends PopupWindow {
}

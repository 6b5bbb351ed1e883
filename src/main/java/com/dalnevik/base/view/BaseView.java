/*
 * Contract for a view: host activity, context, and control of the loading indicator.
 */
package com.dalnevik.base.view;

import android.app.Activity;
import android.content.Context;

public interface BaseView {
    Activity getActivity();

    Context getContext();

    void dismissLoading();

    void showLoading();
}

/*
 * Callback carrying two integer codes and an untyped payload.
 */
package com.dalnevik.base.view;

public interface ResultCallback {
    void onResult(int code, int value, Object data);
}

/*
 * Reports an action code and payload for an adapter item position.
 */
package com.dalnevik.base.adapter;

public interface ResultListener {
    void onResult(int position, int action, Object data);
}

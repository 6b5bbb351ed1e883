/*
 * Callback that redrawAll invokes after replaying the edits.
 */
package com.dalnevik.widget.crop;

/**
 * 事件监听回调接口
 */
public interface EditorListener {
    void onChange();
}

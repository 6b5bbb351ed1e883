/*
 * Callbacks for the three touch phases, each given the StickerView and the MotionEvent.
 */
package com.fentedex.photoedit.sticker;

import android.view.MotionEvent;

public interface StickerTouchListener {
    void onActionDown(StickerView stickerView, MotionEvent event);
    void onActionMove(StickerView stickerView,MotionEvent event);
    void onActionUp(StickerView stickerView,MotionEvent event);
}

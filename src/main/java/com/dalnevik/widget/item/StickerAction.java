package com.dalnevik.widget.item;

/**
 * BitmapStickerView and TextStickerView only ever set DELETE, ADD, MATRIX, MIRROR and MOVE.
 */
public enum StickerAction {
    DELETE,
    ADD,
    MATRIX,
    MIRROR,
    MOVE,
    SCALE_TOP,
    SCALE_RIGHT,
    SCALE_BOTTOM,
    SCALE_LEFT
}

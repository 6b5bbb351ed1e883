/*
 * Holds a shared trigonometric constant for the sticker package.
 */
package com.fentedex.photoedit.sticker;

class StickerConstants {
    final static double TAN_30 = Math.tan(0.5235987755982988);
}

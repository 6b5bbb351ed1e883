package com.fentedex.photoedit.sticker;

/**
 * Marks a sticker whose pinch is kept from shrinking it below a 32dp finger distance.
 */
public interface FlipDirectionHolder {
}

/*
 * Enumerates five layer kinds, ending with a catch-all OTHER.
 */
package com.dalnevik.util.theme;

public enum LayerType {
    BACKGROUND,
    STICKER,
    FONT,
    CROP,
    OTHER
}

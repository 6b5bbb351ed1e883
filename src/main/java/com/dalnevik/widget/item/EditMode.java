/*
 * Kinds of overlay change an OverlayEdit records.
 */
package com.dalnevik.widget.item;

public enum EditMode {
    ADD, DELETE, REPLACE
}

/*
 * Plain mutable holder for per-axis scale, offset, translation and display size values.
 */
package com.dalnevik.widget.crop;

public class CropBounds {
    public float scaleY;
    public float offsetY;
    public float scaleX;
    public float offsetX;

    public float displayWidth;
    public float displayHeight;
    public float translateY;
    public float translateX;
}

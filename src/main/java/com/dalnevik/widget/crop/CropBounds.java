package com.dalnevik.widget.crop;

/**
 * Plain mutable holder with public fields and no checks.
 */
public class CropBounds {
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;

    public float left;
    public float top;
    public float right;
    public float bottom;
}

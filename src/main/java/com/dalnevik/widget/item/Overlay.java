/*
 * Common contract for drawable items: a transform matrix, mapped corners and color settings.
 */
package com.dalnevik.widget.item;

import android.graphics.Canvas;
import android.graphics.Matrix;

public interface Overlay {

    Matrix getMatrix();

    void draw(Canvas canvas);

    float[] getCorners();

    int getContrast();

    int getBrightness();

    int getAlpha();

}

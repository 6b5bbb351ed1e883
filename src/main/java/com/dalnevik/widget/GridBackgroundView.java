/*
 * Fills the view with a checkerboard of 40 px squares in two colors, with row and column counts
 * computed from the size in onSizeChanged. Before the first size change the counts are zero and
 * nothing is drawn.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class GridBackgroundView extends View {


    Paint darkPaint;
    Paint lightPaint;
    int columnCount;
    int rowCount;

    public GridBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        lightPaint = new Paint();
        lightPaint.setStyle(Paint.Style.FILL);
        lightPaint.setAntiAlias(true);
        lightPaint.setColor(getResources().getColor(R.color.gm));

        darkPaint = new Paint();
        darkPaint.setColor(getResources().getColor(R.color.bj));
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0, j;
        // Draws one row beyond the count so a partial row at the bottom is covered, while columns
        // stop at the last whole cell; e.g. a width of 1030 gives 25 columns over 1000 px.
        for (i = 0; i < rowCount + 1; i++) {
            for (j = 0; j < columnCount; j++) {
                float sx = j * cellSize;
                float sy = i * cellSize;
                // Cells whose row and column share parity use the light paint, so cell (0,0) is
                // light and neighbours alternate.
                if ((i % 2 == 0 && j % 2 == 0) || (i % 2 != 0 && j % 2 != 0)) {
                    canvas.drawRect(sx, sy, sx + cellSize, sy + cellSize, lightPaint);
                } else {
                    canvas.drawRect(sx, sy, sx + cellSize, sy + cellSize, darkPaint);
                }
            }
        }


    }

    float viewWidth;
    float viewHeight;

    float cellSize = 40;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        columnCount = (int) (viewWidth / cellSize);
        rowCount = (int) (viewHeight / cellSize);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}

/*
 * Progress bar that draws one fixed string resource in white 18 dp anti-aliased text, centred over
 * the bar after the normal drawing. The text does not depend on the progress value.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ADProgress extends ProgressBar{

    Paint paint;
    String text;

    public ADProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();



    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(DeviceUtils.dpToPx(getContext(), 18));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        loadText();
    }

    private void loadText() {
        text = getContext().getString(R.string.e9);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        final Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Center text
        final int x = getWidth() / 2 - textBounds.centerX();
        // Text bounds are relative to the baseline, so subtracting their centre puts the glyphs'
        // middle on the view's middle. For example, with a width of 300, a height of 60 and bounds
        // centred at (40, -9), the text is drawn at x 110 with its baseline at y 39.
        final int y = getHeight() / 2 - textBounds.centerY();

        canvas.drawText(text, x, y, paint);
    }

    @Override
    synchronized public void setProgress(int progress) {
        super.setProgress(progress);
        // Each progress update creates a new Paint and reloads the string before the next draw.
        initPaint();
    }
}

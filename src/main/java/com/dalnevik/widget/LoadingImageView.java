/*
 * Image view that also draws three pulsing dots centered in the view. A looping animator drives
 * progress from 0 to 1, which sets each dot's alpha and triggers a redraw each frame.
 * onSizeChanged positions the dots, and attach and detach restart and stop the animation.
 */
package com.dalnevik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnevik.util.DebugLog;

public class LoadingImageView extends AppCompatImageView {
    Paint paint;
    RectF leftDot;
    RectF centerDot;
    RectF rightDot;
    ValueAnimator animator;
    float progress = 0;

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    int viewWidth;
    int viewHeight;

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#4a4a4a"));
        animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Starts in the constructor and repeats until the view is detached; attaching again
        // restarts it.
        animator.start();
        // viewWidth and viewHeight are still zero here, so these rects sit around the origin until
        // onSizeChanged replaces them.
        leftDot = new RectF(viewWidth / 2 - 20 - 60, viewHeight / 2 - 20, viewWidth / 2 + 20 - 60,  viewHeight / 2 + 20);
        centerDot = new RectF(viewWidth / 2 - 20, viewHeight / 2 - 20, viewWidth / 2 + 20, viewHeight / 2 + 20);
        rightDot = new RectF(viewWidth / 2 - 20 + 60, viewHeight / 2 - 20, viewWidth / 2 + 20 + 60, viewHeight / 2 + 20);
    }

    private void drawDots(Canvas canvas) {
        DebugLog.d("drawLoading");
        // The left dot fades out as the right fades in; at progress 0.25 the alphas are 191 for
        // left, 191 for center and 63 for right.
        paint.setAlpha((int) (255 * (Math.abs(1 - progress))));
        canvas.drawOval(leftDot, paint);

        paint.setAlpha((int) (255 * Math.abs(progress + 0.5)));
        canvas.drawOval(centerDot, paint);

        paint.setAlpha((int) (255 * progress));
        canvas.drawOval(rightDot, paint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are drawn before the image, so the drawable paints over them where they
        // overlap.
        drawDots(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted stays true while the loop runs, so this only restarts after the cancel on
        // detach.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Each dot is a 40 px square, with the side dots offset 60 px from center; integer
        // division halves the size. A 300 by 200 view puts the center dot at 130–170 by 80–120,
        // the left at 70–110 and the right at 190–230.
        leftDot = new RectF(w / 2 - 20 - 60, h / 2 - 20, w / 2 + 20 - 60, h / 2 + 20);
        centerDot = new RectF(w / 2 - 20, h / 2 - 20, w / 2 + 20, h / 2 + 20);
        rightDot = new RectF(w / 2 - 20 + 60, h / 2 - 20, w / 2 + 20 + 60, h / 2 + 20);
    }
}

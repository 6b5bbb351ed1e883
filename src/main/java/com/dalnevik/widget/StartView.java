/*
 * Plays a two-phase splash animation. Once the view has a size, a gradient rounded rectangle that
 * fills the whole view shrinks onto the square where the launcher icon is drawn. A second
 * animation then fades the rectangle out, fades the icon in, and finally fades the title text in
 * below the icon. onSizeChanged computes all the geometry and starts the animators. Their update
 * callbacks write the shared layout and alpha fields and call invalidate, and draw only reads
 * those fields. When the fade reaches its end, the registered AnimationEndListener is notified.
 */
package com.dalnevik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class StartView extends View {


    private PaintFlagsDrawFilter drawFilter;
    Paint fillPaint;//填充画笔
    Paint bitmapPaint;//bitmap画笔
    Paint textPaint;//text画笔

    int width;//控件宽度
    int height;//控件高度

    int textSize;//文字大小
    int textColor;//文字颜色
    int cornerRadius;//圆角
    float centerY;//控件中心高度
    int[] gradientColors = {0xF22B7F, 0xA607EA};
    Shader gradient;//渐变色对象
    RectF roundRect;//圆角矩形区域
    Bitmap logo;//图标
    Rect logoSrcRect;
    Rect logoDstRect;
    String title;
    float textX;//文字X轴坐标点
    float textY;//文字Y轴坐标点
    /**
     * Icon edge length in dp. The shrink phase ends on a square of this size.
     */
    int iconSize = 72;
    int textSizeDp = 18;
    int bitmapAlpha;//变量由0到255
    int roundRectAlpha = 255;//变量由255到0
    /**
     * Title alpha. It stays 0 through the shrink phase and through the first 60% of the fade.
     */
    int textAlpha;

    float insetX;//收缩后的水平边距
    float insetY;//收缩后的垂直边距
    /**
     * Durations are in milliseconds. They are read only in onSizeChanged, so the setters take
     * effect only if called before that runs.
     */
    int shrinkDuration = 3000;
    int fadeDuration = 5000;

    public StartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Shrink step for progress values from 0 to 1. Each edge moves inward linearly, and the
     * gradient is rebuilt to span the current rectangle. At value 1 the rectangle is (insetX,
     * insetY, width - insetX, centerY), the same box updateAlpha keeps fixed, so the fade phase
     * starts without a jump.
     */
    private void updateLayout(float value) {
        gradient = new LinearGradient(0 + insetX * value, 0 + insetY * value / 2, width - insetX * value, 0 + insetY * value / 2, Color.parseColor("#A607EA"), Color.parseColor("#F22B7F"), Shader.TileMode.CLAMP);
        // The bottom edge moves by centerY, so it ends at mid-height where the icon's bottom sits.
        // For a 1080 x 1920 view with a 216 px icon, insetX is 432 and insetY is 744, giving (432,
        // 744, 648, 960) at value 1, which is the icon square.
        roundRect.set(0 + insetX * value, 0 + insetY * value, width - insetX * value, height - centerY * value);

        // Keeps the icon hidden for the whole shrink phase.
        bitmapAlpha = 0;
        invalidate();
    }

    private void initPaints(Context context) {
        fillPaint = new Paint();
        logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        title = getResources().getString(R.string.b6);
        logoSrcRect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        textSize = DeviceUtils.dpToPx(getContext(), textSizeDp);
        fillPaint.setTextSize(textSize);
        textColor = getResources().getColor(R.color.an);
        cornerRadius = DeviceUtils.dpToPx(getContext(), 24.0f);

        bitmapAlpha = 0;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAlpha(bitmapAlpha);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setAlpha(bitmapAlpha);

        fillPaint.setAntiAlias(true);
        // gradient is still unset here. draw applies the current shader on every frame.
        fillPaint.setShader(gradient);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(roundRectAlpha);


    }

    /**
     * Fade step. The rectangle stays on the icon square while the alphas follow the progress
     * value. Over the first 60% the rectangle goes from 255 to 0 and the icon from 0 to 255
     * (factor 5/3), and both then clamp. The title fades in over the last 40% (factor 5/2).
     */
    private void updateAlpha(float value) {

        gradient = new LinearGradient(0 + insetX, 0 + insetY / 2, width - insetX, 0 + insetY / 2, Color.parseColor("#A607EA"), Color.parseColor("#F22B7F"), Shader.TileMode.CLAMP);
        roundRect.set(0 + insetX, 0 + insetY, width - insetX, centerY);

        // At value 0.3, (1 - 0.5) * 255 gives 127 for the rectangle, and 0.3 * 255 * 5/3 also
        // gives 127 for the icon.
        int roundRectAlphaCalculator = (int) ((1.0f - value * 5.0f / 3.0f) * 255.0f);
        roundRectAlpha = value >= 0.6 ? 0 : roundRectAlphaCalculator;

        int bitmapAlphaCalculator = (int) (value * 255.0f * 5.0f / 3.0f);
        bitmapAlpha = value >= 0.6 ? 255 : bitmapAlphaCalculator;


        // At 0.8 this is 0.2 * 255 * 2.5 = 127, and at 1.0 it reaches 255.
        textAlpha = value <= 0.6 ? 0 : (int) ((value - 0.6) * 255.0 * 5.0 / 2.0);


        invalidate();
    }

    public void setShrinkDuration(int shrinkDuration) {
        this.shrinkDuration = shrinkDuration;
    }

    AnimationEndListener endListener;

    public void setEndListener(AnimationEndListener endListener) {
        this.endListener = endListener;
    }

    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    /**
     * Alphas and the shader are reapplied on every frame because the animation callbacks replace
     * gradient and change the alpha fields without touching the paints. The rectangle is drawn
     * first, so it sits under the icon and the title.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.setDrawFilter(this.drawFilter);

        bitmapPaint.setAlpha(bitmapAlpha);
        fillPaint.setAlpha(roundRectAlpha);
        fillPaint.setShader(gradient);
        textPaint.setAlpha(textAlpha);
        //drawRoundRect圆角区域
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawBitmap(logo, logoSrcRect, logoDstRect, bitmapPaint);
        canvas.drawText(title, textX, textY, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Initial full-size state, shown before the first animation frame.
        gradient = new LinearGradient(0, height / 2, width, height / 2, Color.parseColor("#A607EA"), Color.parseColor("#F22B7F"), Shader.TileMode.CLAMP);
        roundRect = new RectF(0, 0, width, height);
        // The icon square is horizontally centred, and its bottom edge is at mid-height.
        logoDstRect = new Rect(width / 2 - DeviceUtils.dpToPx(getContext(), iconSize / 2), height / 2 - DeviceUtils.dpToPx(getContext(), iconSize), width / 2 + DeviceUtils.dpToPx(getContext(), iconSize / 2), height / 2);
        // fillPaint has the same text size as textPaint, so this centres the title horizontally.
        textX = width / 2 - fillPaint.measureText(title) / 2f;
        // The title baseline sits 16 dp below the icon plus one text height.
        textY = height / 2 + DeviceUtils.dpToPx(getContext(), 16.0f) + DeviceUtils.dpToPx(getContext(), textSizeDp);
        insetX = (width - DeviceUtils.dpToPx(getContext(), iconSize)) / 2;
        // Twice the icon size is subtracted because the shrunk rectangle's bottom is centerY, not
        // height - insetY. The rectangle then runs from height/2 minus one icon height down to
        // height/2.
        insetY = (height - DeviceUtils.dpToPx(getContext(), iconSize) * 2) / 2;
        centerY = height / 2;
        // New animators are created on every size change. The shrink animator runs first and
        // starts the fade from its final frame.
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0f, 1f);
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(fadeDuration);
        shrinkAnimator.setDuration(shrinkDuration);
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateLayout(value);
                // The animator delivers 1 on its final frame, which starts the fade phase.
                if (value >= 1f) {
                    fadeAnimator.start();
                }
            }
        });

        shrinkAnimator.start();
        // Registered after the shrink starts, which is safe because the fade is started only from
        // the shrink's final frame.
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                updateAlpha(value);
                if (value >= 1f) {
                    if (endListener != null)
                        endListener.onAnimationEnd();
                }
            }
        });

    }


    /**
     * Receives a single call when the fade animation reaches its end value.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}

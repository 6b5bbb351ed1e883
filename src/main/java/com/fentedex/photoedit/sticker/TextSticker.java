/*
 * Sticker that draws a multi-line string over a background drawable, sizing itself from the text
 * and shrinking the font to fit a fixed maximum height. The setters only change the paints or the
 * stored text. updateTextBounds then measures the widest line and the line count into textBounds,
 * and fitText picks a font size, may shorten the text with an ellipsis, and builds the
 * StaticLayout that draw renders. measurePaint serves for widths and textPaint for layout and
 * drawing, and fitText sets both to the chosen size. draw needs that layout, so fitText must have
 * built it first.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class TextSticker extends Sticker {
    private float lineSpacingMultiplier = 1f;
    private float lineSpacingExtra = 0.0f;
    private StaticLayout layout;
    private TextPaint textPaint;
    private String text;
    private Rect bounds, textBounds;
    private Drawable background;
    private Context context;
    private BitmapShader shader;
    private Layout.Alignment alignment;

    /**
     * Used only for line widths; it starts at 20sp and is later set by fitText, so measured widths
     * follow the fitted size.
     */
    private TextPaint measurePaint = new TextPaint();
    /**
     * Pixel size that fitText starts shrinking from; fitText never writes it, so repeated calls
     * start from the same size.
     */
    private float textSize;
    private float minTextSize;
    private int lineHeight;
    private int maxHeight;
    private boolean shadowEnabled = false;
    private int shadowColor = Color.WHITE;

    public TextSticker(Context context) {
        this(context, null);
    }

    /**
     * lineHeight (32dp) sets the content height per line and maxHeight (80dp) is the fit limit.
     * bounds is taken while text is still null, so it is the background's intrinsic width by one
     * line height, and no method of this class changes it later.
     */
    public TextSticker(Context context, Drawable drawable) {
        this.context = context;
        background = drawable;
        lineHeight = dpToPx(this.context, 32);
        maxHeight = dpToPx(this.context, 80);
        if (background == null) {
            background = ContextCompat.getDrawable(context, StickerResources.DrawableIds.sticker_transparent_background);
        }

        measurePaint.setTextAlign(Paint.Align.CENTER);
        measurePaint.setTextSize(spToPx(20));
        measurePaint.setAntiAlias(true);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect(0, 0, getWidth(), getContentHeight());
        textBounds = new Rect(0, 0, getWidth(), getContentHeight());
        minTextSize = spToPx(6);
        textSize = spToPx(32);
        alignment = Layout.Alignment.ALIGN_CENTER;

        textPaint.setTextSize(textSize);
    }

    /**
     * Lays the text out with padding at the given width and returns its height; as a side effect
     * textPaint keeps this size until fitText resets it at the end.
     */
    private int measureTextHeight(CharSequence charSequence, int width, float textSize) {
        textPaint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(charSequence, textPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineSpacingExtra, true);
        return layout.getHeight();
    }

    private float spToPx(float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }

    /**
     * Splits on newlines and returns the widest non-empty line, truncated to int; in
     * "ab\n\nlonger" the empty middle line is skipped.
     */
    private int measureTextWidth(String source) {
        int width = 0;
        String[] lines = source.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!TextUtils.isEmpty(lines[i])) {
                int lineWidth = (int) measurePaint.measureText(lines[i]);
                if (lineWidth > width) {
                    width = lineWidth;
                }
            }
        }
        return width;
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 32dp at density 2.0 gives 64.5, which
     * becomes 64.
     */
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The shadow uses shadowColor as it is at this moment, so a later setShadowColor shows only
     * after enableShadow is called again.
     */
    public void enableShadow() {
        textPaint.setShadowLayer(1.8f, 1.8f, 1.8f, shadowColor);
        shadowEnabled = true;
    }

    public void setTextSizeSp(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int unit, float size) {
        textPaint.setTextSize(spToPx(size));
        textSize = textPaint.getTextSize();
    }

    /**
     * The bitmap is tiled in both directions under the glyphs; null removes any shader.
     */
    public void setTexture(Bitmap bitmap) {
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textPaint.setShader(shader);
        } else {
            textPaint.setShader(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn into bounds under the draw matrix, then the state is restored
        // and the matrix applied again for the text.
        canvas.save();
        canvas.concat(getDrawMatrix());
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }

        canvas.restore();

        canvas.save();
        canvas.concat(getDrawMatrix());

        // When textBounds is as wide as getWidth, the layout is centred vertically in the content
        // height with integer halves: content 128 and layout 100 give a shift of 64 - 50 = 14.
        // Otherwise it is offset to textBounds and centred within its height.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0, getContentHeight() / 2 - layout.getHeight() / 2);
        } else {
            canvas.translate(textBounds.left, textBounds.top + textBounds.height() / 2 - layout.getHeight() / 2);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    public void setTypeface(Typeface typeface) {
        measurePaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);
    }

    /**
     * Only stores the string; call updateTextBounds and then fitText so the bounds and the layout
     * reflect it.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void disableShadow() {
        textPaint.clearShadowLayer();
        shadowEnabled = false;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Width is the widest line or the background's intrinsic width, whichever is larger; height is
     * the line count times lineHeight, so two lines at 64px give 128. String.split drops trailing
     * empty strings, so a final newline adds no line.
     */
    public void updateTextBounds(String source) {
        int width = measureTextWidth(source);
        int height;

        if (background.getIntrinsicWidth() > width) width = background.getIntrinsicWidth();
        height = source.split("\n").length * lineHeight;
        textBounds.set(0, 0, width, height);
    }

    public String getText() {
        return text;
    }

    public void clearShader() {
        textPaint.setShader(null);
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    /**
     * Uses the same rule as updateTextBounds on the current text; with null or empty text the
     * result is the background's intrinsic width.
     */
    @Override
    public int getWidth() {
        int width = 0;
        if (!TextUtils.isEmpty(text)) {
            width = measureTextWidth(text);
        }

        if (background.getIntrinsicWidth() > width) width = background.getIntrinsicWidth();
        return width;
    }

    /**
     * At least one line tall, even for null or empty text.
     */
    @Override
    public int getContentHeight() {
        int height = lineHeight;

        if (!TextUtils.isEmpty(text)) {
            height = text.split("\n").length * lineHeight;
        }
        return height;
    }

    @Override
    public void release() {
        super.release();
        if (background != null) {
            background = null;
        }
    }

    /**
     * Check if the text shadow is enabled.
     *
     * @return true if the text shadow is enabled
     */
    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    /**
     * Returns without building a layout when the text is empty or when the width, the maximum
     * height or the starting size is not positive.
     */
    public void fitText() {
        int viewWidth = textBounds.width();
        int viewHeight = maxHeight;

        CharSequence charSequence = getText();
        if (charSequence == null || charSequence.length() <= 0 || viewHeight <= 0 || viewWidth <= 0 || textSize <= 0) return;

        float targetTextSize = textSize;
        //calculate best fit size
        int lastTextHeight = measureTextHeight(charSequence, viewWidth, targetTextSize);
        // Shrinks by 2px per pass, clamped at minTextSize, until the laid-out height fits
        // maxHeight; from 96px it tries 94, then 92, and so on.
        while (lastTextHeight > viewHeight && targetTextSize > minTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            lastTextHeight = measureTextHeight(charSequence, viewWidth, targetTextSize);
        }
        float size = minTextSize;
        //when min text size not fit
        if (targetTextSize == size && lastTextHeight > viewHeight) {
            TextPaint textPaint = new TextPaint(this.textPaint);
            textPaint.setTextSize(targetTextSize);
            StaticLayout layout = new StaticLayout(charSequence, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                    lineSpacingExtra, false);
            //adjust text
            if (layout.getLineCount() > 0) {
                int lastLine = layout.getLineForVertical(viewHeight) - 1;
                if (lastLine >= 0) {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipsisWidth = textPaint.measureText("…");
                    while (viewWidth < lineWidth + ellipsisWidth) {
                        lineWidth = textPaint.measureText(charSequence.subSequence(start, --end + 1).toString());
                    }
                    setText(charSequence.subSequence(0, end) + "…");
                }
            }
        }

        // Both paints take the fitted size, and the final layout uses the possibly shortened text,
        // the set alignment and the width of textBounds.
        this.textPaint.setTextSize(targetTextSize);
        measurePaint.setTextSize(targetTextSize);
        layout = new StaticLayout(text, this.textPaint, textBounds.width(), alignment, lineSpacingMultiplier, lineSpacingExtra,
                true);
    }
}

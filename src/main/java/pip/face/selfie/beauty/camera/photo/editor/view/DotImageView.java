/*
 * An ImageView that, when showDot is true, paints a small filled, anti-aliased red circle over its
 * image. The dot's centre is recomputed on every measure pass from the measured size. onDraw
 * paints the dot after the image, so it sits on top.
 */
package pip.face.selfie.beauty.camera.photo.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnevik.util.DeviceUtils;

public class DotImageView extends ImageView {
    private Paint dotPaint;
    private boolean showDot = false;

    private Point dotCenter = new Point();
    private int dotRadius = 12;

    public DotImageView(Context context) {
        super(context);
        this.init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);

        // This replaces the field's initial 12 with 6dp converted to pixels. onDraw passes half of
        // it as the radius, and integer division drops any odd pixel.
        dotRadius = DeviceUtils.dpToPx(context, 6.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the circle lands above it.
        super.onDraw(canvas);

        if (showDot) {
            canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius / 2, dotPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The centre sits at five sixths of the width and five sixteenths of the height. For
        // example, 300x160 gives (250, 50), truncated to int.
        dotCenter.set((int) (this.getMeasuredWidth() / 6f * 5), (int) (this.getMeasuredHeight() / 16f * 5));
    }
}

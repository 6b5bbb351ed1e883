/*
 * Draws a color swatch as three layers: an outer rectangle filling the padded area, a
 * CheckerboardDrawable inside it, and the chosen color painted over that. onSizeChanged builds
 * both rectangles and the drawable, so onDraw depends on a size change having happened first.
 * setInnerColor stores a new fill and requests a redraw.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

    /**
     * Static, so it is shared by all instances and overwritten by each one's constructor.
     */
    private static float density = 1.0f;
    private RectF outerRect;
    private RectF innerRect;
    private Paint outerPaint;
    private Paint innerPaint;
    private CheckerboardDrawable swatch;
    /**
     * Only the inner color has a setter.
     */
    private int outerColor = 0xFF6E6E6E;
    private int innerColor = 0xFF000000;

    public ColorPanelView(Context ctx, AttributeSet attrSet) {
        this(ctx, attrSet, 0);
    }

    public ColorPanelView(Context ctx, AttributeSet attrSet, int defStyle) {
        super(ctx, attrSet, defStyle);

        initPaints();
    }

    private void initPaints() {
        outerPaint = new Paint();
        innerPaint = new Paint();

        density = getContext().getResources().getDisplayMetrics().density;
    }

    private void layoutSwatch() {
        // The inner rectangle is inset one pixel on each side, so the outer color shows as a
        // one-pixel border, e.g. an outer span from 0 to 40 gives an inner span from 1 to 39.
        float halfStroke = 1;

        innerRect = new RectF(outerRect.left + halfStroke, outerRect.top + halfStroke, outerRect.right - halfStroke,
                outerRect.bottom - halfStroke);

        // The cell size is 5 dp converted to pixels, e.g. 15 at density 3.
        swatch = new CheckerboardDrawable((int) (5 * density));
        swatch.setBounds(Math.round(innerRect.left), Math.round(innerRect.top), Math.round(innerRect.right),
                Math.round(innerRect.bottom));
    }

    public void setInnerColor(final int newColor) {
        this.innerColor = newColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing order matters: border, then the drawable, then the fill on top of it.
        outerPaint.setColor(outerColor);
        canvas.drawRect(outerRect, outerPaint);

        if (swatch != null) {
            swatch.draw(canvas);
        }

        innerPaint.setColor(innerColor);
        canvas.drawRect(innerRect, innerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, whatever the measure mode.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // A new RectF starts at zero, so the += lines leave left and top equal to the padding,
        // e.g. width 100 with padding 8 gives left 8 and right 92.
        outerRect = new RectF();

        // account for padding
        outerRect.left += getPaddingLeft();
        outerRect.right = width - getPaddingRight();
        outerRect.top += getPaddingTop();
        outerRect.bottom = height - getPaddingBottom();

        layoutSwatch();
    }

}

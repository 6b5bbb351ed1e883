/*
 * Draws an HSV picker as panels laid out from the view size: a saturation/value square, a hue
 * column on its right and, when shown, a full-width alpha row at the bottom. The colour lives as
 * separate hue, saturation, value and alpha fields; drawing maps them to marker positions and
 * touches map positions back to them. ACTION_DOWN picks one panel, and the rest of that gesture
 * edits only it, reporting the full ARGB colour each time.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV color picker: a saturation/value square, a hue bar on its right and, when enabled, an alpha
 * bar below both. Dragging in any of them changes the color and tells the listener.
 */
public class ColorPickerView extends View {
    private static final int PANEL_NONE = 0, PANEL_SAT_VAL = 1, PANEL_HUE = 2, PANEL_ALPHA = 3;

    private final float density;
    private final float barSize;
    private final float spacing;
    private final float trackerRadius;

    /**
     * Starts as opaque black; hue 360 is the same red as 0 but puts the hue marker at the top of
     * the bar, while 0 puts it at the bottom.
     */
    private float hue = 360f;
    private float sat = 0f;
    private float val = 0f;
    private int alpha = 0xff;
    private boolean showAlpha = false;
    private int touchedPanel = PANEL_NONE;

    private final RectF satValRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();

    private final Paint satPaint = new Paint();
    private final Paint valPaint = new Paint();
    private final Paint huePaint = new Paint();
    private final Paint alphaPaint = new Paint();
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private CheckerboardDrawable checkerboard;
    /**
     * Hue of the current saturation shader; -1 never equals a hue, so it forces a rebuild.
     */
    private float shaderHue = -1f;

    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels once; at density 3 the bars are 84 px, the
        // gap 30 px and the marker radius 18 px.
        barSize = 28 * density;
        spacing = 10 * density;
        trackerRadius = 6 * density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF6E6E6E);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color, boolean notify) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // Only fires the listener when notify is set, so loading a colour with notify false sends
        // no callback.
        if (notify && listener != null) {
            listener.onColorChanged(getColor());
        }
        invalidate();
    }

    public void setAlphaSliderVisible(boolean visible) {
        // The same value again does nothing; a change asks for a new measure, since the alpha row
        // changes the height.
        if (showAlpha != visible) {
            showAlpha = visible;
            requestLayout();
            invalidate();
        }
    }

    public void setSliderEnabled(boolean enabled) {
        setAlphaSliderVisible(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (280 * density);
        }
        // The square is as tall as it is wide, capped at 200dp; the alpha bar adds its own row.
        float square = Math.min(width - getPaddingLeft() - getPaddingRight() - 2 * trackerRadius - barSize - spacing, 200 * density);
        // Example at density 3, width 1080 px, no padding: the square is min(1080 - 36 - 84 - 30,
        // 600) = 600, so the height is 600 + 36 = 636 px, or 750 with the alpha row.
        int height = (int) (Math.max(square, barSize) + getPaddingTop() + getPaddingBottom() + 2 * trackerRadius + (showAlpha ? spacing + barSize : 0));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPanels();
    }

    private void layoutPanels() {
        // The inset keeps the trackers, which stick out of the panels, inside the view.
        float left = getPaddingLeft() + trackerRadius, top = getPaddingTop() + trackerRadius;
        float right = getWidth() - getPaddingRight() - trackerRadius, bottom = getHeight() - getPaddingBottom() - trackerRadius;
        if (showAlpha) {
            // The alpha row spans the full width, and the square and hue bar share the space left
            // above it.
            alphaRect.set(left, bottom - barSize, right, bottom);
            bottom -= barSize + spacing;
        } else {
            alphaRect.setEmpty();
        }
        hueRect.set(right - barSize, top, right, bottom);
        satValRect.set(left, top, right - barSize - spacing, bottom);

        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hueColors(), null, Shader.TileMode.CLAMP));
        // Transparent at the top to opaque black at the bottom; over the white-to-hue layer it
        // darkens the square as value falls.
        valPaint.setShader(new LinearGradient(0, satValRect.top, 0, satValRect.bottom, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
        // The saturation shader spans the old x range of the square, so it has to be rebuilt after
        // any relayout.
        shaderHue = -1f;
        if (showAlpha && alphaRect.width() > 0 && alphaRect.height() > 0) {
            checkerboard = new CheckerboardDrawable((int) (5 * density));
            checkerboard.setBounds(Math.round(alphaRect.left), Math.round(alphaRect.top), Math.round(alphaRect.right), Math.round(alphaRect.bottom));
        } else {
            checkerboard = null;
        }
    }

    private static int[] hueColors() {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Hues 360, 300, and so on down to 0, top to bottom, matching the marker formula in
            // onDraw and the inverted mapping in moveTracker.
            colors[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        return colors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (satValRect.width() <= 0 || satValRect.height() <= 0) return;
        // setAlphaSliderVisible only requests layout, and if the size stays the same onSizeChanged
        // never runs; a shown alpha row with an empty rectangle, or the reverse, means the panels
        // are stale.
        if (showAlpha == alphaRect.isEmpty()) layoutPanels();

        // Saturation runs left to right from white to the pure hue; value darkens downwards.
        if (shaderHue != hue) {
            int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
            satPaint.setShader(new LinearGradient(satValRect.left, 0, satValRect.right, 0, 0xffffffff, pure, Shader.TileMode.CLAMP));
            shaderHue = hue;
        }
        canvas.drawRect(satValRect, satPaint);
        canvas.drawRect(satValRect, valPaint);
        canvas.drawRect(satValRect, borderPaint);
        float x = satValRect.left + sat * satValRect.width();
        // Example: sat 0.25 and val 0.75 in a 600 px square put the marker 150 px right of its
        // left edge and 150 px below its top.
        float y = satValRect.top + (1f - val) * satValRect.height();
        trackerPaint.setColor(val > 0.5f ? 0xff000000 : 0xffffffff);
        canvas.drawCircle(x, y, trackerRadius, trackerPaint);

        canvas.drawRect(hueRect, huePaint);
        canvas.drawRect(hueRect, borderPaint);
        // Hue 90 sits at (360 - 90) / 360 = 0.75 of the bar's height.
        float hy = hueRect.top + (360f - hue) / 360f * hueRect.height();
        trackerPaint.setColor(0xff000000);
        canvas.drawRect(hueRect.left - 2 * density, hy - 2 * density, hueRect.right + 2 * density, hy + 2 * density, trackerPaint);

        if (showAlpha && checkerboard != null) {
            checkerboard.draw(canvas);
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            // Rebuilt on every draw because its end colours follow the current hue, saturation and
            // value.
            alphaPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00ffffff, opaque | 0xff000000, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, alphaPaint);
            canvas.drawRect(alphaRect, borderPaint);
            float ax = alphaRect.left + alpha / 255f * alphaRect.width();
            // Uses the black set for the hue marker above, so the hue marker has to keep being
            // drawn first.
            canvas.drawRect(ax - 2 * density, alphaRect.top - 2 * density, ax + 2 * density, alphaRect.bottom + 2 * density, trackerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (satValRect.contains(x, y)) {
                    touchedPanel = PANEL_SAT_VAL;
                } else if (hueRect.contains(x, y)) {
                    touchedPanel = PANEL_HUE;
                } else if (showAlpha && alphaRect.contains(x, y)) {
                    touchedPanel = PANEL_ALPHA;
                } else {
                    touchedPanel = PANEL_NONE;
                    // Refusing ACTION_DOWN outside every panel means no further events of this
                    // gesture arrive here.
                    return false;
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveTracker(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTracker(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTracker(x, y);
                // Both end actions still apply their coordinates before the gesture is closed.
                touchedPanel = PANEL_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void moveTracker(float x, float y) {
        switch (touchedPanel) {
            case PANEL_SAT_VAL:
                // Clamping lets a drag leave the panel while the value stops at the panel's edge.
                sat = clamp((x - satValRect.left) / satValRect.width());
                val = 1f - clamp((y - satValRect.top) / satValRect.height());
                break;
            case PANEL_HUE:
                // A touch a quarter of the way down the bar gives hue 360 - 0.25 * 360 = 270.
                hue = 360f - clamp((y - hueRect.top) / hueRect.height()) * 360f;
                break;
            case PANEL_ALPHA:
                // A touch at the middle of the bar gives round(127.5) = 128.
                alpha = Math.round(clamp((x - alphaRect.left) / alphaRect.width()) * 255f);
                break;
            default:
                return;
        }
        if (listener != null) {
            // Called on every move step, so a drag sends a stream of callbacks.
            listener.onColorChanged(getColor());
        }
        invalidate();
    }
}

/*
 * Draws a horizontal slider with a filled thumb, a ring-shaped nail marking the default value,
 * grey track segments on either side of the nail, and a highlighted bar between the nail and the
 * thumb. Values are held as integer steps from 0 to maxValue; setRange turns the caller's range
 * and step factor into these steps, and listeners get values converted back as (minOffset + step)
 * * unitScale. Track geometry is computed in onDraw whenever trackLength is 0, so it follows the
 * laid-out width. Touches go through a GestureDetector to ScrollGestureListener, which moves
 * thumbX and derives the step, with a dead zone around the nail that snaps to the default.
 * Snapping and tap moves are animated through a Scroller that onDraw advances one frame at a time.
 */
package pip.face.selfie.beauty.camera.photo.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.Map;
import java.util.TreeMap;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * The inner ScrollGestureListener reads and writes these fields directly, so the view and the
 * listener share all slider state.
 */
public class TwoLineSeekBar extends View {
    /**
     * Set in dp here and converted to pixels in the constructor; it also fixes the measured height
     * for AT_MOST specs and the margin the track keeps from each padded edge.
     */
    private float thumbRadius;
    private float nailRadius;
    private float nailStrokeWidth;
    private float lineHeight;
    /**
     * Half the gap kept free around the nail; positions within this distance of midPosition map to
     * defaultValue while dragging.
     */
    private float lineInset;
    /**
     * maxValue, currentValue and defaultValue are integer steps from 0 to maxValue, not the
     * caller's units.
     */
    private int maxValue;
    private int currentValue;
    private int defaultValue;
    private Paint leftLinePaint;
    private Paint rightLinePaint;
    private Paint highlightLinePaint;
    private Paint nailPaint;
    private Paint thumbPaint;
    private boolean touchEnabled;
    private Rect thumbBounds;
    /**
     * When true, every touch reaches the gesture detector; when false, only gestures that start
     * inside thumbBounds do, as recorded in touchOnThumb.
     */
    private boolean touchAnywhere;
    private boolean touchOnThumb;
    private boolean tapToSeek;
    /**
     * Nail position measured from leftBound, trackLength * defaultValue / maxValue, set in onDraw.
     */
    private float midPosition;
    /**
     * Paint colours stored by setEnabled(false) and read back by setEnabled(true), keyed by fixed
     * strings.
     */
    private Map<String, Integer> savedColors;
    private float trackLength;
    private float leftBound;
    private float rightBound;
    /**
     * Thumb centre measured from leftBound, so 0 is the left end of the track and rightBound -
     * leftBound is the right end.
     */
    private float thumbX;
    /**
     * minOffset and unitScale turn a step into the caller's value as (minOffset + step) *
     * unitScale.
     */
    private int minOffset;
    private float unitScale;
    /**
     * Used only as a one-axis tween: its Y coordinate carries thumbX while the thumb animates.
     */
    private Scroller scroller;
    private ScrollGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private OnValueChangeListener valueChangeListener;
    private OnTouchDownListener touchDownListener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.thumbRadius = 8.0f;
        this.nailRadius = 5.0f;
        this.nailStrokeWidth = 0.0f;
        this.lineHeight = 0.0f;
        this.lineInset = 0.0f;
        this.maxValue = 100;
        this.currentValue = 50;
        this.defaultValue = 50;
        this.touchEnabled = true;
        this.thumbBounds = new Rect();
        this.touchAnywhere = true;
        this.touchOnThumb = false;
        this.tapToSeek = true;
        this.thumbRadius = dpToPx(this.thumbRadius);
        this.nailRadius = dpToPx(this.nailRadius);
        this.nailStrokeWidth = context.getResources().getDimension(R.dimen.gb);
        this.lineHeight = context.getResources().getDimension(R.dimen.ga);
        // Both radii are already in pixels here, matching getDimension; with thumbRadius 16,
        // nailRadius 10 and stroke 2 this gives (16 - 10 - 2 + 16) / 2 = 10 px.
        this.lineInset = (this.thumbRadius - this.nailRadius - this.nailStrokeWidth
                + this.thumbRadius) / 2.0f;
        // initPaints reads nailStrokeWidth, so it must run after the dimension lookups.
        initPaints();
    }

    /**
     * Notifies only on a real change, so a drag that stays on one step reports nothing new.
     */
    private void setCurrentValue(int value) {
        if (this.currentValue == value) {
            return;
        }
        this.currentValue = value;
        if (this.valueChangeListener != null) {
            this.valueChangeListener.onValueChanged((this.minOffset + value) * this.unitScale,
                    this.unitScale);
        }
    }

    private void initPaints() {
        this.scroller = new Scroller(getContext());
        this.gestureListener = new ScrollGestureListener();
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        this.nailPaint = new Paint();
        this.nailPaint.setAntiAlias(true);
        this.nailPaint.setColor(Color.parseColor("#ff806bce"));
        this.nailPaint.setStrokeWidth(this.nailStrokeWidth);
        this.nailPaint.setStyle(Paint.Style.STROKE);
        this.thumbPaint = new Paint();
        this.thumbPaint.setAntiAlias(true);
        this.thumbPaint.setColor(Color.parseColor("#ff806bce"));
        this.thumbPaint.setStyle(Paint.Style.FILL);
        this.leftLinePaint = new Paint();
        this.leftLinePaint.setAntiAlias(true);
        this.leftLinePaint.setColor(Color.parseColor("#D8D8D8"));
        // setAlpha follows setColor because setColor replaces the alpha as well.
        this.leftLinePaint.setAlpha(200);
        this.rightLinePaint = new Paint();
        this.rightLinePaint.setAntiAlias(true);
        this.rightLinePaint.setColor(Color.parseColor("#D8D8D8"));
        this.rightLinePaint.setAlpha(200);
        this.highlightLinePaint = new Paint();
        this.highlightLinePaint.setAntiAlias(true);
        this.highlightLinePaint.setColor(Color.parseColor("#ff806bce"));
        this.highlightLinePaint.setAlpha(200);
        this.tapToSeek = true;
    }

    /**
     * Maps currentValue back to thumbX; with a nail inside the track, values above the default are
     * shifted right by 2 * lineInset to skip the gap. For maxValue 100, defaultValue 50,
     * trackLength 300 and lineInset 10: step 25 gives 25 * 280 / 100 = 70, step 75 gives 20 + 210
     * = 230, and step 50 gives midPosition.
     */
    private void updateThumbPosition() {
        // With the default at either end there is no gap to skip, so apart from the exact end and
        // default cases the mapping is linear.
        if (this.defaultValue == 0 || this.defaultValue == this.maxValue) {
            if (this.currentValue <= 0) {
                this.thumbX = 0.0f;
            } else if (this.currentValue == this.maxValue) {
                this.thumbX = this.rightBound - this.leftBound;
            } else if (this.currentValue == this.defaultValue) {
                this.thumbX = this.midPosition;
            } else {
                this.thumbX = (this.currentValue * this.trackLength) / this.maxValue;
            }
        } else if (this.currentValue <= 0) {
            this.thumbX = 0.0f;
        } else if (this.currentValue == this.maxValue) {
            this.thumbX = this.rightBound - this.leftBound;
        } else {
            float effectiveLength = this.trackLength - (this.lineInset * 2.0f);
            if (this.currentValue < this.defaultValue) {
                this.thumbX = (this.currentValue * effectiveLength) / this.maxValue;
            } else if (this.currentValue > this.defaultValue) {
                this.thumbX = this.lineInset * 2.0f
                        + ((this.currentValue * effectiveLength) / this.maxValue);
            } else {
                this.thumbX = this.midPosition;
            }
        }
    }

    public float dpToPx(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    /**
     * Zeroing trackLength makes the next onDraw rebuild the geometry, and currentValue becomes
     * Integer.MAX_VALUE so the next seekTo always sees a change and notifies. Aborting the
     * scroller stops any pending tween from moving the thumb afterwards.
     */
    public void reset() {
        this.trackLength = 0.0f;
        this.leftBound = 0.0f;
        this.rightBound = 0.0f;
        this.midPosition = 0.0f;
        this.thumbX = 0.0f;
        this.maxValue = 0;
        this.currentValue = Integer.MAX_VALUE;
        this.defaultValue = 0;
        this.minOffset = 0;
        this.unitScale = 0.0f;
        this.scroller.abortAnimation();
    }

    /**
     * Converts the caller's range into steps: min -100, max 100, default 0 and factor 1 give
     * defaultValue 100, maxValue 200 and minOffset -100, so step 100 is reported as 0. midPosition
     * is only recomputed by onDraw while trackLength is 0.
     */
    public void setRange(int minRange, int maxRange, int defaultRange, float factor) {
        this.defaultValue = Math.round((defaultRange - minRange) / factor);
        this.maxValue = Math.round((maxRange - minRange) / factor);
        this.minOffset = Math.round(minRange / factor);
        this.unitScale = factor;
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Inverse of the reporting formula: with minOffset -100 and unitScale 1, seekTo(0) gives step
     * 100. The step is not clamped here. postInvalidate lets this be called off the UI thread.
     */
    public void seekTo(float value) {
        int newValue = Math.round(value / this.unitScale) - this.minOffset;
        if (newValue == this.currentValue) {
            return;
        }
        this.currentValue = newValue;
        if (this.valueChangeListener != null) {
            this.valueChangeListener.onValueChanged((this.minOffset + newValue) * this.unitScale, this.unitScale);
        }
        updateThumbPosition();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Negative steps, which seekTo can store, are drawn at step 0.
        int drawnValue = Math.max(0, this.currentValue);
        // Geometry is built lazily here: width 400 with no padding and thumbRadius 20 gives
        // trackLength 360, leftBound 20 and rightBound 380.
        if (this.trackLength == 0.0f) {
            int viewWidth = getWidth();
            this.trackLength = (((float) (viewWidth - getPaddingLeft())) - ((float) getPaddingRight()))
                    - (2.0f * this.thumbRadius);
            this.leftBound = getPaddingLeft() + this.thumbRadius;
            this.rightBound = (((float) viewWidth) - ((float) getPaddingRight())) - this.thumbRadius;
            this.midPosition = (trackLength * defaultValue) / maxValue;
            if (this.defaultValue == 0 || this.defaultValue == this.maxValue) {
                this.thumbX = (drawnValue * this.trackLength) / this.maxValue;
            } else {
                float effectiveLength = this.trackLength - (lineInset * 2);
                if (drawnValue < defaultValue) {
                    this.thumbX = (drawnValue * effectiveLength) / this.maxValue;
                } else if (drawnValue > defaultValue) {
                    this.thumbX = ((((float) drawnValue) * effectiveLength)
                            / ((float) this.maxValue)) + (lineInset * 2);
                } else {
                    this.thumbX = this.midPosition;
                }
            }
        }
        float centerY = getMeasuredHeight() / 2;
        float y1 = centerY - (this.lineHeight / 2.0f);
        float y2 = y1 + this.lineHeight;
        // The left grey segment stops at the nail's left edge, nudged by half the stroke width,
        // and is skipped when the nail sits at the left end.
        float leftLineEnd = ((this.leftBound + this.midPosition)
                + (this.nailStrokeWidth / 2.0f)) - this.nailRadius;
        if (leftLineEnd > this.leftBound) {
            canvas.drawRect(this.leftBound, y1, leftLineEnd, y2, this.leftLinePaint);
        }
        // The right segment starts one nail diameter further on, leaving the nail's interior
        // clear.
        float rightLineStart = leftLineEnd + (2.0f * this.nailRadius);
        if (this.rightBound > rightLineStart) {
            canvas.drawRect(rightLineStart, y1, this.rightBound, y2, this.rightLinePaint);
        }
        float nailCenterX = this.midPosition + this.leftBound;
        canvas.drawCircle(nailCenterX, getMeasuredHeight() / 2, this.nailRadius,
                this.nailPaint);
        float thumbCenterX = this.thumbX + this.leftBound;
        float thumbCenterY = getMeasuredHeight() / 2;
        // Highlight spans between the nail and the thumb
        float highlightLeft = thumbCenterX + this.thumbRadius;
        float highlightRight = nailCenterX - this.nailRadius;
        // When the thumb is right of the nail, the span instead runs from the nail's right edge to
        // the thumb's left edge.
        if (thumbCenterX > nailCenterX) {
            highlightLeft = this.nailRadius + nailCenterX;
            highlightRight = thumbCenterX - this.thumbRadius;
        }
        canvas.drawRect(highlightLeft, y1, highlightRight, y2, this.highlightLinePaint);
        canvas.drawCircle(thumbCenterX, thumbCenterY, this.thumbRadius, this.thumbPaint);
        // Refreshed every frame because onTouchEvent hit-tests against these bounds.
        this.thumbBounds.top = (int) (thumbCenterY - this.thumbRadius);
        this.thumbBounds.left = (int) (thumbCenterX - this.thumbRadius);
        this.thumbBounds.right = (int) (this.thumbRadius + thumbCenterX);
        this.thumbBounds.bottom = (int) (this.thumbRadius + thumbCenterY);
        // While a tween runs, thumbX takes the scroller's current Y and another frame is
        // requested. This frame has already been drawn at the old position, so the new one shows
        // next frame.
        if (this.scroller.computeScrollOffset()) {
            this.thumbX = this.scroller.getCurrY();
            invalidate();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight;
        // For wrap_content-style heights, the view is exactly one thumb diameter plus vertical
        // padding, for example 32 px plus padding when thumbRadius is 16 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            desiredHeight = Math.round(this.thumbRadius * 2.0f) + (getPaddingTop() + getPaddingBottom());
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test runs only on ACTION_DOWN, so the result holds for the whole gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !this.touchAnywhere) {
            this.touchOnThumb = this.thumbBounds
                    .contains((int) event.getX(), (int) event.getY());
        }
        // touchAnywhere is set true in the constructor and not changed in this class, so the thumb
        // hit test only matters if that field changes.
        if (this.touchAnywhere || this.touchOnThumb) {
            // A disabled slider consumes events without acting. When the detector reports an event
            // handled, for example a tap accepted by onSingleTapUp, the settle and commit below
            // are skipped.
            if (!this.touchEnabled || this.gestureDetector.onTouchEvent(event)) {
                return true;
            }
            // ACTION_UP and ACTION_CANCEL both end the drag and report the final value.
            if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                this.touchOnThumb = false;
                // Snaps the freely dragged thumb to the exact position of its rounded step before
                // the final value is reported.
                this.gestureListener.settleScroll(event);
                if (this.valueChangeListener != null) {
                    this.valueChangeListener.onValueCommitted((this.currentValue
                                    + this.minOffset) * this.unitScale, this.unitScale);
                }
                return true;
            }
            return false;
        }
        // Touches that miss the thumb are still consumed, so they do not reach views beneath.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The early return keeps a repeated disable from overwriting the saved colours with grey.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        this.touchEnabled = enabled;
        if (this.savedColors == null) {
            this.savedColors = new TreeMap<>();
        }
        // Restoring relies on an earlier disable having filled savedColors; getColor returns ARGB,
        // so the saved alpha of 200 comes back too.
        if (enabled) {
            this.nailPaint.setColor(this.savedColors.get("mNailPaint"));
            this.thumbPaint.setColor(this.savedColors.get("mThumbPaint"));
            this.leftLinePaint.setColor(this.savedColors.get("mLinePaint1"));
            this.rightLinePaint.setColor(this.savedColors.get("mLinePaint2"));
            this.highlightLinePaint.setColor(this.savedColors.get("mHighLightLinePaint"));
            return;
        }
        this.savedColors.put("mNailPaint", this.nailPaint.getColor());
        this.savedColors.put("mThumbPaint", this.thumbPaint.getColor());
        this.savedColors.put("mLinePaint1", this.leftLinePaint.getColor());
        this.savedColors.put("mLinePaint2", this.rightLinePaint.getColor());
        this.savedColors.put("mHighLightLinePaint", this.highlightLinePaint.getColor());
        this.nailPaint.setColor(Color.parseColor("#505050"));
        this.thumbPaint.setColor(Color.parseColor("#505050"));
        this.leftLinePaint.setColor(Color.parseColor("#505050"));
        this.rightLinePaint.setColor(Color.parseColor("#505050"));
        this.highlightLinePaint.setColor(Color.parseColor("#505050"));
    }

    public interface OnTouchDownListener {
        void onSeekStart();
    }

    /**
     * onValueChanged fires during drags, taps and seekTo, and onValueCommitted fires on release or
     * after a tap; both receive the caller-unit value and the step factor.
     */
    public interface OnValueChangeListener {
        void onValueChanged(float value, float unitScale);

        void onValueCommitted(float value, float unitScale);
    }

    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        public ScrollGestureListener() {
        }

        /**
         * Works out the target position for currentValue, puts thumbX back at the dragged position
         * and starts a zero-length tween, so the next onDraw jumps the thumb to the target.
         */
        public boolean settleScroll(MotionEvent ev) {
            float fromX = TwoLineSeekBar.this.thumbX;
            TwoLineSeekBar.this.updateThumbPosition();
            float targetX = TwoLineSeekBar.this.thumbX;
            TwoLineSeekBar.this.thumbX = fromX;
            TwoLineSeekBar.this.scroller.startScroll(0, Math.round(fromX), 0, Math.round(targetX - fromX), 0);
            TwoLineSeekBar.this.thumbX = fromX;
            TwoLineSeekBar.this.invalidate();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            if (TwoLineSeekBar.this.touchDownListener != null) {
                TwoLineSeekBar.this.touchDownListener.onSeekStart();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e0, MotionEvent e1, float distanceX, float
                distanceY) {
            float value;

            // distanceX is the previous x minus the current x, so subtracting it moves the thumb
            // with the finger.
            TwoLineSeekBar.this.thumbX = TwoLineSeekBar.this.thumbX - distanceX;
            // thumbX is measured from leftBound, so the track runs from 0 to rightBound - leftBound.
            if (TwoLineSeekBar.this.thumbX < 0.0f) {
                TwoLineSeekBar.this.thumbX = 0.0f;
            }
            if (TwoLineSeekBar.this.thumbX > TwoLineSeekBar.this.rightBound - TwoLineSeekBar.this
                    .leftBound) {
                TwoLineSeekBar.this.thumbX = TwoLineSeekBar.this.rightBound - TwoLineSeekBar.this
                        .leftBound;
            }
            // Positions inside the inset around the midpoint snap to the default value
            if (TwoLineSeekBar.this.thumbX < TwoLineSeekBar.this.midPosition - TwoLineSeekBar.this.lineInset) {
                // Left of the dead zone the offset is scaled by (maxValue - 2) / effective length;
                // right of it the same scale is applied from the zone's right edge, plus
                // defaultValue + 1. With maxValue 100, default 50, trackLength 300, lineInset 10
                // and midPosition 150: thumbX 100 gives 35, 145 gives 50, and 200 gives 50 + 40 *
                // 98 / 280 + 1 = 65.
                value = ((TwoLineSeekBar.this.thumbX * (TwoLineSeekBar.this.maxValue -
                        2)) / (TwoLineSeekBar.this.trackLength - (TwoLineSeekBar.this.lineInset * 2.0f)));
            } else if (TwoLineSeekBar.this.thumbX <= TwoLineSeekBar.this.midPosition + TwoLineSeekBar.this.lineInset) {
                value = TwoLineSeekBar.this.defaultValue;
            } else {
                value = TwoLineSeekBar.this.defaultValue + ((TwoLineSeekBar.this.thumbX - TwoLineSeekBar.this.midPosition - TwoLineSeekBar.this.lineInset) * (TwoLineSeekBar.this.maxValue - 2)) / (TwoLineSeekBar.this.trackLength - (TwoLineSeekBar.this.lineInset * 2.0f)) + 1.0f;
            }
            // With the default at either end, the dead-zone mapping above is replaced by a plain
            // linear one.
            if (TwoLineSeekBar.this.defaultValue == 0 || TwoLineSeekBar.this.defaultValue == TwoLineSeekBar.this.maxValue) {
                value = (TwoLineSeekBar.this.thumbX * TwoLineSeekBar.this.maxValue) / TwoLineSeekBar.this.trackLength;
            }
            if (value < 0.0f) {
                value = 0.0f;
            }
            if (value > TwoLineSeekBar.this.maxValue) {
                value = TwoLineSeekBar.this.maxValue;
            }
            // thumbX keeps the unrounded finger position; only the value is rounded, and the thumb
            // is snapped to it on release.
            TwoLineSeekBar.this.setCurrentValue(Math.round(value));
            TwoLineSeekBar.this.invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!TwoLineSeekBar.this.tapToSeek) {
                return false;
            }
            int newValue = TwoLineSeekBar.this.currentValue - 1;
            if (e.getX() > TwoLineSeekBar.this.thumbX) {
                newValue = TwoLineSeekBar.this.currentValue + 1;
            }
            if (newValue < 0) {
                newValue = 0;
            }
            if (newValue > TwoLineSeekBar.this.maxValue) {
                newValue = TwoLineSeekBar.this.maxValue;
            }
            TwoLineSeekBar.this.setCurrentValue(newValue);
            float fromX = TwoLineSeekBar.this.thumbX;
            TwoLineSeekBar.this.updateThumbPosition();
            float targetX = TwoLineSeekBar.this.thumbX;
            TwoLineSeekBar.this.thumbX = fromX;
            // Tweens from the current position to the new step's position over 400 ms, with onDraw
            // moving thumbX on each frame.
            TwoLineSeekBar.this.scroller.startScroll(0, Math.round(fromX), 0, Math.round(targetX - fromX), 400);
            TwoLineSeekBar.this.thumbX = fromX;
            TwoLineSeekBar.this.postInvalidate();
            if (TwoLineSeekBar.this.valueChangeListener != null) {
                TwoLineSeekBar.this.valueChangeListener.onValueCommitted((TwoLineSeekBar.this.currentValue + TwoLineSeekBar.this.minOffset) * TwoLineSeekBar.this.unitScale, TwoLineSeekBar.this.unitScale);
            }
            return true;
        }
    }


}

// Stand-in for uCrop's view.OverlayView (Yalantis uCrop, forked under com.fentedex.ucrop; no registry serves
// it): the crop frame over the image, with a dimmed layer outside it (a circle if asked), the frame and its
// grid. With freestyle crop the frame's corners can be dragged; a locked ratio keeps the frame's shape.
package com.fentedex.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the dimmed layer, grid and frame from one rect and, with freestyle on, lets a corner drag
 * reshape it; uCrop's own view also draws thick corner marks in freestyle mode, which this stub
 * never draws.
 */
public class OverlayView extends View {
    private final RectF mCropViewRect = new RectF();
    private final Path mCirclePath = new Path();
    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCropImageView mCropImageView;
    private float mTargetAspectRatio = 0f;
    private boolean mCircleDimmedLayer = false;
    private boolean mShowCropFrame = true, mShowCropGrid = true;
    private int mCropGridRowCount = 2, mCropGridColumnCount = 2;
    private boolean mFreestyleCropEnabled = false;
    private boolean mAspectRatioLocked = false;
    private boolean mTouchEnabled = true;
    private int mCurrentTouchCorner = -1;
    private final float mPadding, mTouchThreshold, mMinFrameSize;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        // attrs reach only View here, while uCrop reads colors, stroke widths, grid counts and the
        // circle flag from them; this stub keeps the fixed values below until the setters change
        // them.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPadding = 16 * density;
        mTouchThreshold = 30 * density;
        mMinFrameSize = 48 * density;
        mDimmedPaint.setColor(0x8C000000);
        mCropFramePaint.setStyle(Paint.Style.STROKE);
        mCropFramePaint.setColor(Color.WHITE);
        mCropFramePaint.setStrokeWidth(2 * density);
        mCropGridPaint.setStyle(Paint.Style.STROKE);
        mCropGridPaint.setColor(0x80FFFFFF);
        mCropGridPaint.setStrokeWidth(density);
    }

    /** Links the frame to the image under it: the image is kept covering the frame. */
    public void setCropImageView(GestureCropImageView cropImageView) {
        mCropImageView = cropImageView;
        cropImageView.setOverlayView(this);
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        mFreestyleCropEnabled = freestyleCropEnabled;
    }

    public boolean isFreestyleCropEnabled() {
        return mFreestyleCropEnabled;
    }

    /** Locked: dragging a corner keeps the frame's ratio; unlocked: any shape. */
    public void setAspectRatioLocked(boolean locked) {
        mAspectRatioLocked = locked;
    }

    /** Whether the frame takes touches (off while a crop is written). */
    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedPaint.setColor(dimmedColor);
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
        invalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        mCropFramePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        mCropFramePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
        invalidate();
    }

    public void setCropGridRowCount(int count) {
        mCropGridRowCount = count;
        invalidate();
    }

    public void setCropGridColumnCount(int count) {
        mCropGridColumnCount = count;
        invalidate();
    }

    public void setCropGridColor(int color) {
        mCropGridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        mCropGridPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Largest frame of this ratio (x/y) that fits the view less its padding, centred. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        setupCropBounds();
    }

    private void setupCropBounds() {
        float w = getWidth() - 2 * mPadding, h = getHeight() - 2 * mPadding;
        if (w <= 0 || h <= 0 || mTargetAspectRatio <= 0) return;
        float fw = w, fh = w / mTargetAspectRatio;
        if (fh > h) {
            fh = h;
            fw = h * mTargetAspectRatio;
        }
        float left = getWidth() / 2f - fw / 2f, top = getHeight() / 2f - fh / 2f;
        mCropViewRect.set(left, top, left + fw, top + fh);
        updateCropRect();
    }

    private void updateCropRect() {
        mCirclePath.reset();
        mCirclePath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2f, Path.Direction.CW);
        if (mCropImageView != null) mCropImageView.setCropRect(mCropViewRect);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mCropViewRect.isEmpty()) setupCropBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropViewRect.isEmpty()) return;
        canvas.save();
        if (mCircleDimmedLayer) {
            canvas.clipPath(mCirclePath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(mDimmedPaint.getColor());
        canvas.restore();
        if (mCircleDimmedLayer) {
            canvas.drawPath(mCirclePath, mCropFramePaint);
        }
        if (mShowCropGrid) {
            for (int i = 1; i <= mCropGridRowCount; i++) {
                float y = mCropViewRect.top + mCropViewRect.height() * i / (mCropGridRowCount + 1);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mCropGridPaint);
            }
            for (int i = 1; i <= mCropGridColumnCount; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / (mCropGridColumnCount + 1);
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mCropGridPaint);
            }
        }
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mCropFramePaint);
        }
    }

    /** Corner drags resize the frame; every other touch goes on to the image below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mFreestyleCropEnabled || mCropViewRect.isEmpty()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch inside the frame but off every corner gives -1 here, so the view lets it
                // go; in uCrop's freestyle mode such a touch grabs the whole frame and moves it.
                mCurrentTouchCorner = touchedCorner(x, y);
                return mCurrentTouchCorner != -1;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && mCurrentTouchCorner != -1) {
                    moveCorner(Math.min(Math.max(x, mPadding), getWidth() - mPadding),
                            Math.min(Math.max(y, mPadding), getHeight() - mPadding));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentTouchCorner != -1) {
                    mCurrentTouchCorner = -1;
                    if (mCropImageView != null) mCropImageView.setImageToWrapCropBounds();
                }
                break;
        }
        return mCurrentTouchCorner != -1;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int touchedCorner(float x, float y) {
        float[] corners = new float[]{mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, mCropViewRect.top,
                mCropViewRect.right, mCropViewRect.bottom, mCropViewRect.left, mCropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - corners[i * 2], y - corners[i * 2 + 1]) < mTouchThreshold) return i;
        }
        return -1;
    }

    private void moveCorner(float x, float y) {
        RectF r = new RectF(mCropViewRect);
        boolean left = mCurrentTouchCorner == 0 || mCurrentTouchCorner == 3;
        boolean top = mCurrentTouchCorner == 0 || mCurrentTouchCorner == 1;
        if (left) r.left = Math.min(x, r.right - mMinFrameSize); else r.right = Math.max(x, r.left + mMinFrameSize);
        if (top) r.top = Math.min(y, r.bottom - mMinFrameSize); else r.bottom = Math.max(y, r.top + mMinFrameSize);
        if (mAspectRatioLocked && mCropViewRect.height() > 0) {
            float ratio = mCropViewRect.width() / mCropViewRect.height();
            float height = r.width() / ratio;
            if (top) r.top = r.bottom - height; else r.bottom = r.top + height;
            if (r.top < mPadding || r.bottom > getHeight() - mPadding) return;
        }
        mCropViewRect.set(r);
        updateCropRect();
    }
}

// Stand-in for uCrop's view.GestureCropImageView / CropImageView (Yalantis uCrop, forked under
// com.fentedex.ucrop; no registry serves it): the image under the crop frame. One finger moves it, two fingers
// scale and turn it; on release it is brought back to cover the crop frame. cropAndSaveImage writes the part
// of the image inside the frame.
package com.fentedex.ucrop.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fentedex.ucrop.callback.BitmapCropCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GestureCropImageView extends TransformImageView {
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    private final RectF mCropRect = new RectF();
    private float mTargetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private float mMaxScaleMultiplier = 10f;
    private float mMaxScale = Float.MAX_VALUE;
    private long mImageToWrapCropBoundsAnimDuration = 500;
    private int mMaxResultImageSizeX = 0, mMaxResultImageSizeY = 0;
    private boolean mImagePlaced = false;
    private boolean mScaleEnabled = true, mRotateEnabled = true;
    private OverlayView mOverlayView;
    private ValueAnimator mWrapAnimator;

    private final ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY, mLastAngle;
    private int mLastPointerCount;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mScaleEnabled) {
                    float factor = detector.getScaleFactor();
                    float scale = getCurrentScale();
                    if (scale * factor > mMaxScale) factor = mMaxScale / scale;
                    postScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    void setOverlayView(OverlayView overlayView) {
        mOverlayView = overlayView;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        mImageToWrapCropBoundsAnimDuration = duration;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mRotateEnabled = rotateEnabled;
    }

    /** x/y of the crop frame; 0 = the ratio of the image itself. The overlay frame follows. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        float ratio = targetAspectRatio;
        if (ratio == SOURCE_IMAGE_ASPECT_RATIO && mBitmap != null) {
            ratio = mBitmap.getWidth() / (float) mBitmap.getHeight();
        }
        if (mOverlayView != null && ratio > 0) {
            mOverlayView.setTargetAspectRatio(ratio);
        }
    }

    @Override
    protected void onImageLaidOut() {
        mImagePlaced = false;
        setTargetAspectRatio(mTargetAspectRatio);
        placeImage();
    }

    /** The frame the overlay shows, in this view's coordinates. */
    void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        if (!mImagePlaced) {
            placeImage();
        } else {
            cancelAllAnimations();
            mCurrentImageMatrix.set(wrappedMatrix());
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    /** First placement: the image just covers the frame, centred on it. */
    private void placeImage() {
        if (mBitmap == null || mCropRect.isEmpty() || !mBitmapLaidOut) return;
        float scale = Math.max(mCropRect.width() / mBitmap.getWidth(), mCropRect.height() / mBitmap.getHeight());
        mCurrentImageMatrix.setScale(scale, scale);
        mCurrentImageMatrix.postTranslate(mCropRect.centerX() - mBitmap.getWidth() * scale / 2f,
                mCropRect.centerY() - mBitmap.getHeight() * scale / 2f);
        setImageMatrix(mCurrentImageMatrix);
        mMaxScale = scale * mMaxScaleMultiplier;
        mImagePlaced = true;
        if (mTransformImageListener != null) mTransformImageListener.onScale(getCurrentScale());
    }

    /** The current matrix, scaled up and moved as little as needed for the image to cover the frame. */
    private Matrix wrappedMatrix() {
        Matrix m = new Matrix(mCurrentImageMatrix);
        if (mBitmap == null || mCropRect.isEmpty()) return m;
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        RectF box = cropBoxInImage(m);
        float scale = Math.max(1f, Math.max(box.width() / w, box.height() / h));
        if (scale > 1f) {
            m.postScale(scale, scale, mCropRect.centerX(), mCropRect.centerY());
            box = cropBoxInImage(m);
        }
        float dx = box.left < 0 ? -box.left : (box.right > w ? w - box.right : 0);
        float dy = box.top < 0 ? -box.top : (box.bottom > h ? h - box.bottom : 0);
        float[] shift = new float[]{-dx, -dy};
        m.mapVectors(shift);
        m.postTranslate(shift[0], shift[1]);
        return m;
    }

    /** Bounding box of the crop frame's corners, in bitmap pixels. */
    private RectF cropBoxInImage(Matrix m) {
        Matrix inverse = new Matrix();
        m.invert(inverse);
        float[] pts = new float[]{mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
                mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
        inverse.mapPoints(pts);
        RectF box = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) box.union(pts[i], pts[i + 1]);
        return box;
    }

    /** Brings the image back over the whole crop frame, animated over the set duration. */
    public void setImageToWrapCropBounds() {
        if (mBitmap == null || mCropRect.isEmpty()) return;
        cancelAllAnimations();
        final float[] from = new float[9], to = new float[9], now = new float[9];
        mCurrentImageMatrix.getValues(from);
        wrappedMatrix().getValues(to);
        if (mImageToWrapCropBoundsAnimDuration <= 0) {
            mCurrentImageMatrix.setValues(to);
            setImageMatrix(mCurrentImageMatrix);
            return;
        }
        mWrapAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWrapAnimator.setDuration(mImageToWrapCropBoundsAnimDuration);
        mWrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) now[i] = from[i] + (to[i] - from[i]) * fraction;
                mCurrentImageMatrix.setValues(now);
                setImageMatrix(mCurrentImageMatrix);
            }
        });
        mWrapAnimator.start();
    }

    /** Stops a running wrap animation and jumps to where it was going. */
    public void cancelAllAnimations() {
        if (mWrapAnimator != null && mWrapAnimator.isRunning()) {
            // end() jumps the image to the animation's target matrix; uCrop's cancelAllAnimations
            // only removes its pending runnables, leaving the image where it is.
            mWrapAnimator.end();
        }
        mWrapAnimator = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) cancelAllAnimations();
        if (event.getPointerCount() > 1) mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0f;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastPointerCount) {
            postTranslate(x - mLastX, y - mLastY);
            if (count > 1 && mRotateEnabled) {
                float delta = angle - mLastAngle;
                if (Math.abs(delta) < 45f) postRotate(delta, x, y);
            }
        }
        mLastX = x;
        mLastY = y;
        mLastAngle = angle;
        mLastPointerCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? -1 : count;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        return true;
    }

    /**
     * Writes the part of the image inside the crop frame to outputPath (format and quality as given, sides
     * capped by the max result size). The callback runs on the activity's main thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat compressFormat, int compressQuality,
                                 final BitmapCropCallback callback, Activity activity,
                                 final Uri originUri, String outputPath) {
        // All work here runs on the calling thread, whereas uCrop crops and saves in a background
        // BitmapCropTask; called from the main thread, runOnUiThread below runs the callback at
        // once, before this method returns.
        try {
            if (mBitmap == null || mCropRect.isEmpty()) {
                throw new IllegalStateException("Nothing to crop");
            }
            Matrix matrix = new Matrix(mCurrentImageMatrix);
            float scale = getCurrentScale();
            float outScale = 1f / scale;
            int width = Math.round(mCropRect.width() / scale);
            int height = Math.round(mCropRect.height() / scale);
            if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0
                    && (width > mMaxResultImageSizeX || height > mMaxResultImageSizeY)) {
                float resize = Math.min(mMaxResultImageSizeX / (float) width, mMaxResultImageSizeY / (float) height);
                outScale *= resize;
                width = Math.round(width * resize);
                height = Math.round(height * resize);
            }
            Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.scale(outScale, outScale);
            canvas.translate(-mCropRect.left, -mCropRect.top);
            canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            File file = new File(outputPath);
            OutputStream out = new FileOutputStream(file);
            try {
                result.compress(compressFormat, compressQuality, out);
            } finally {
                out.close();
            }
            final Uri resultUri = Uri.fromFile(file);
            final int w = result.getWidth(), h = result.getHeight();
            result.recycle();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onBitmapCropped(resultUri, w, h, originUri);
                }
            });
        } catch (final Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCropFailure(e);
                }
            });
        }
    }
}

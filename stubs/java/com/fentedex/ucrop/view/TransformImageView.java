// Stand-in for uCrop's view.TransformImageView (Yalantis uCrop, forked under com.fentedex.ucrop; no registry
// serves it): an ImageView that loads a bitmap from a URI (sampled down, turned upright by EXIF) and shows it
// through a matrix that can be scaled, moved and rotated.
package com.fentedex.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentedex.ucrop.util.BitmapSizeUtils;

import java.io.InputStream;

public class TransformImageView extends ImageView {
    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected Bitmap mBitmap;
    protected TransformImageListener mTransformImageListener;
    protected boolean mBitmapLaidOut = false;
    private int mMaxBitmapSize = 0;
    private final float[] mMatrixValues = new float[9];

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /** 0 or less means: the size BitmapSizeUtils gives for this device. */
    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        if (mMaxBitmapSize <= 0) {
            mMaxBitmapSize = BitmapSizeUtils.getMaxBitmapSize(getContext());
        }
        return mMaxBitmapSize;
    }

    /** Decodes the image at once; a decode failure goes to onLoadFailure. This fork writes crops to a path given later. */
    public void setImageUri(Uri imageUri, Uri outputUri) throws Exception {
        Bitmap bitmap;
        // Decoding runs here on the caller's thread, and listeners are told before this method
        // returns; uCrop's setImageUri hands the decode to a background task and reports
        // afterwards.
        try {
            bitmap = decode(imageUri);
        } catch (Exception e) {
            if (mTransformImageListener != null) mTransformImageListener.onLoadFailure(e);
            return;
        }
        mBitmap = bitmap;
        mBitmapLaidOut = false;
        setImageBitmap(bitmap);
        if (mTransformImageListener != null) mTransformImageListener.onLoadComplete();
        if (getWidth() > 0) {
            mBitmapLaidOut = true;
            onImageLaidOut();
        } else {
            requestLayout();
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Cannot decode " + uri);
        }
        options.inSampleSize = BitmapSizeUtils.calculateInSampleSize(options, getMaxBitmapSize(), getMaxBitmapSize());
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        in = getContext().getContentResolver().openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode " + uri);
        }
        int degrees = 0;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotations count, so mirrored EXIF orientations give 0 here, though
            // uCrop also flips the bitmap for those.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignored) {
        } finally {
            if (in != null) in.close();
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBitmap != null && (changed || !mBitmapLaidOut) && right > left) {
            mBitmapLaidOut = true;
            onImageLaidOut();
        }
    }

    /** Called once the bitmap and the view size are both known. */
    protected void onImageLaidOut() {
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        return (float) -(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) mTransformImageListener.onScale(getCurrentScale());
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) mTransformImageListener.onRotate(getCurrentAngle());
        }
    }
}

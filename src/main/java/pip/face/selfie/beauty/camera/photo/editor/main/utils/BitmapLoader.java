/*
 * Decodes an image behind a content Uri into a Bitmap capped at a device-dependent size, turned
 * upright from its EXIF orientation. Both loaders take the same path: a bounds-only decode, an
 * inSampleSize from BitmapSizeUtils, a full decode that doubles the sample size after each
 * OutOfMemoryError, then getExifRotation and rotateBitmap. loadBitmapWithOptions differs in using
 * the caller's Options and writing the rotated dimensions back into them. An exception is printed,
 * and the method returns null or whatever bitmap it had by then.
 */
package pip.face.selfie.beauty.camera.photo.editor.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import com.fentedex.ucrop.util.BitmapSizeUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class BitmapLoader {

    /**
     * Returns null when the Uri cannot be opened or the first decode throws.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap selectedBitmap = null;
        ParcelFileDescriptor parcelFileDescriptor;
        FileDescriptor fileDescriptor;
        BitmapFactory.Options options = null;
        boolean success = false;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // the sample-size calculation needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int maxSize = BitmapSizeUtils.getMaxBitmapSize(context);
            options.inSampleSize = BitmapSizeUtils.calculateInSampleSize(options, maxSize, maxSize);
            // Must be reset before the real decode, which would otherwise give no bitmap.
            options.inJustDecodeBounds = false;
            // halve the resolution until the decode fits in memory
            while (!success) {
                try {
                    // Each retry doubles the sample size and quarters the pixel count: a 4000x3000
                    // image at inSampleSize 2 decodes to about 2000x1500, and after one
                    // OutOfMemoryError at 4 to about 1000x750.
                    selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    success = true;
                } catch (OutOfMemoryError e) {
                    options.inSampleSize *= 2;
                }
            }
            int rotation = BitmapLoader.getExifRotation(fileDescriptor);
            // Zero means no rotation is needed, so the decoded bitmap is kept as is.
            selectedBitmap = rotation != 0 ? BitmapLoader.rotateBitmap(selectedBitmap, rotation) : selectedBitmap;
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedBitmap;
    }

    /**
     * Maps the orientation tag to degrees for 90, 180 and 270. Normal, flipped and missing tags
     * fall to the default, and a failed read returns 0, so callers skip rotation.
     */
    public static int getExifRotation(FileDescriptor fileDescriptor) {
        try {
            ExifInterface exif = new ExifInterface(new FileInputStream(fileDescriptor));
            // We only recognize a subset of orientation tag values.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                default:
                    return ExifInterface.ORIENTATION_UNDEFINED;
            }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * A null source comes back unchanged, and so does the original if createBitmap throws. The
     * result takes the rotated bounds, so 400x300 turned 90 degrees becomes 300x400, with
     * filtering on for smoother edges.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Bitmap retVal = source;
        if (source != null) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                        source.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Changes the caller's Options: inSampleSize, inJustDecodeBounds and, after a quarter turn,
     * outWidth and outHeight.
     */
    public static Bitmap loadBitmapWithOptions(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        boolean success = false;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            // Any inSampleSize the caller set is replaced by the computed value.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int maxSize = BitmapSizeUtils.getMaxBitmapSize(context);
            options.inSampleSize = BitmapSizeUtils.calculateInSampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
            // halve the resolution until the decode fits in memory
            while (!success) {
                try {
                    result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    success = true;
                } catch (OutOfMemoryError e) {
                    options.inSampleSize *= 2;
                }
            }
            int rotation = BitmapLoader.getExifRotation(fileDescriptor);
            if (rotation != 0) {
                result = BitmapLoader.rotateBitmap(result, rotation);
                // report the rotated dimensions back to the caller
                if (rotation == 90 || rotation == 270) {
                    // After the full decode these hold the sampled size, so a 1000x750 result
                    // rotated 90 degrees is reported as 750x1000, matching the returned bitmap.
                    int w = options.outWidth;
                    options.outWidth = options.outHeight;
                    options.outHeight = w;
                }
            }
            // The descriptor is closed only after rotation, since getExifRotation reads from it
            // too.
            parcelFileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

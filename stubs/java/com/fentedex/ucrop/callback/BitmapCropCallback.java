// Stand-in for uCrop's callback.BitmapCropCallback (Yalantis uCrop, forked under com.fentedex.ucrop; no
// registry serves it). This fork reports the result size and the URI of the image that was cropped.
package com.fentedex.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight, Uri originUri);

    void onCropFailure(Throwable t);
}

// Stand-in for uCrop's UCropActivity (Yalantis uCrop, forked under com.fentedex.ucrop; no registry serves it).
// The app shows the crop inside its own fragment, so only the default output format is used from here.
package com.fentedex.ucrop;

import android.graphics.Bitmap;

/**
 * Unlike uCrop's UCropActivity, this is not an Activity.
 */
public class UCropActivity {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
}

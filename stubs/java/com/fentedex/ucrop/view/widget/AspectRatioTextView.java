// Stand-in for uCrop's view.widget.AspectRatioTextView (Yalantis uCrop, forked under com.fentedex.ucrop; no
// registry serves it): shows a ratio "x:y" (or its title) and can turn it (3:4 <-> 4:3).
package com.fentedex.ucrop.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fentedex.ucrop.model.AspectRatio;

/**
 * Shows only text, while uCrop's view also draws a dot under the selected ratio in an active
 * color.
 */
public class AspectRatioTextView extends TextView {
    private String mAspectRatioTitle;
    private float mAspectRatioX;
    private float mAspectRatioY;

    public AspectRatioTextView(Context context) {
        this(context, null);
    }

    public AspectRatioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        mAspectRatioTitle = aspectRatio.getAspectRatioTitle();
        mAspectRatioX = aspectRatio.getAspectRatioX();
        mAspectRatioY = aspectRatio.getAspectRatioY();
        setTitle();
    }

    /** Ratio x/y, 0 for the free (image) ratio; with toggleRatio the ratio is turned first. */
    public float getAspectRatio(boolean toggleRatio) {
        if (toggleRatio && mAspectRatioX != 0 && mAspectRatioY != 0) {
            float x = mAspectRatioX;
            mAspectRatioX = mAspectRatioY;
            mAspectRatioY = x;
            setTitle();
        }
        return (mAspectRatioX == 0 || mAspectRatioY == 0) ? 0f : mAspectRatioX / mAspectRatioY;
    }

    private void setTitle() {
        if (mAspectRatioTitle != null && mAspectRatioTitle.length() > 0) {
            setText(mAspectRatioTitle);
        } else {
            setText(String.format(java.util.Locale.US, "%d:%d", (int) mAspectRatioX, (int) mAspectRatioY));
        }
    }
}

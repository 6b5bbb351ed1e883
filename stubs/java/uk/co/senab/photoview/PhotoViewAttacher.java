// Stand-in for uk.co.senab.photoview.PhotoViewAttacher of the PhotoView library (the version the
// app calls is served by no registry; Maven Central's 1.2.4 has no onOutsidePhotoTap): the
// listener types PhotoView reports to. The zoom/pan work is in PhotoView.
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;

public final class PhotoViewAttacher {
    private PhotoViewAttacher() {
    }

    /** Told the displayed rectangle of the drawable each time the display matrix changes. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /** Told of a single tap: on the photo with the tap's fractions of its width and height, or outside it. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}

/*
 * Renders a Drawable as a sticker under the inherited draw matrix, then strokes each inherited
 * geometry path on top with the shared paint. A geometry gets a blur mask only when it enables
 * blur and has a positive radius. The sticker's size comes from the drawable's intrinsic
 * dimensions, which are fixed as the draw bounds at construction. After release the drawable is
 * null, so draw and the size getters must not be called afterwards.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private Drawable drawable;
    private Rect bounds;
    private String label = "";

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are fixed here from the intrinsic size; Android reports -1 for a drawable with no
        // intrinsic size, which leaves this rect empty.
        this.bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Only the drawable is drawn under the draw matrix; restoring to this count first means
        // the geometry paths are not mapped by it, while the outer save pairs with the final
        // restore.
        int saveCount = canvas.save();
        canvas.concat(this.getDrawMatrix());
        this.drawable.setBounds(this.bounds);
        this.drawable.setAlpha(alpha);
        this.drawable.draw(canvas);
        canvas.restoreToCount(saveCount);

        for (StickerGeometry geometry : this.geometries) {
            BlurMaskFilter filter;
            if (geometry.isBlurEnabled() && geometry.getBlurRadius() > 0.0F) {
                filter = new BlurMaskFilter(geometry.getBlurRadius(), BlurMaskFilter.Blur.NORMAL);
            } else {
                // Clearing the filter stops one geometry's blur from carrying over to the next
                // through the shared paint.
                filter = null;
            }

            this.paint.setMaskFilter(filter);
            this.paint.setStrokeWidth(geometry.getStrokeWidth());
            canvas.drawPath(geometry.getTransformedPath(), this.paint);
        }

        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        if (this.drawable != null) {
            if (this.drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) this.drawable).getBitmap();
                if (bitmap != null) {
                    // Recycling makes the bitmap unusable for any other holder that shares it.
                    bitmap.recycle();
                }
            }

            this.drawable = null;
        }

    }
}

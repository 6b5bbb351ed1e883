/*
 * Draws a grid of alternating white and light gray square cells that fills the drawable's bounds.
 * Each bounds change recomputes the row and column counts and rebuilds a bitmap of the whole
 * pattern, and draw then stretches that bitmap into the bounds. The shade flips from cell to cell
 * along a row and from row to row, so neighbouring cells in either direction differ.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CheckerboardDrawable extends Drawable {
    private Bitmap patternBitmap;
    private Paint bitmapPaint;
    private Paint lightPaint;
    private Paint darkPaint;
    /**
     * The constructor always overwrites this default with its argument.
     */
    private int cellSize = 10;
    private int rowCount;
    private int columnCount;

    public CheckerboardDrawable(int cellSize) {
        bitmapPaint = new Paint();
        lightPaint = new Paint();
        darkPaint = new Paint();
        this.cellSize = cellSize;
        lightPaint.setColor(0xFFFFFFFF);
        darkPaint.setColor(0xFFCBCBCB);
    }

    /**
     * Empty bounds return early and leave any earlier bitmap in place. Each row starts with the
     * opposite shade of the row above it.
     */
    private void buildPattern() {
        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }
        patternBitmap = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(patternBitmap);
        Paint paint;
        boolean white = true;
        Rect rect = new Rect();
        // The loops run to rowCount and columnCount inclusive, one cell past the quotient, which
        // covers a leftover strip: width 105 with cellSize 10 gives columnCount 10, so 11 cells
        // span 0 to 110 and the last is cut off at the bitmap edge.
        for (int i = 0; i <= rowCount; i++) {
            boolean foreground = white;
            for (int j = 0; j <= columnCount; j++) {
                rect.top = i * cellSize;
                rect.left = j * cellSize;
                rect.bottom = rect.top + cellSize;
                rect.right = rect.left + cellSize;
                paint = foreground ? lightPaint : darkPaint;
                c.drawRect(rect, paint);
                foreground = !foreground;
            }
            white = !white;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle draws the whole bitmap scaled into the bounds.
        canvas.drawBitmap(patternBitmap, null, getBounds(), bitmapPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int height = bounds.height();
        // The counts are integer quotients, so 105 / 10 gives 10; the inclusive loops in
        // buildPattern add the extra cell.
        columnCount = (int) Math.ceil(bounds.width() / cellSize);
        rowCount = (int) Math.ceil(height / cellSize);
        buildPattern();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filters are refused by throwing UnsupportedOperationException, so
        // callers must not set either.
        throw new UnsupportedOperationException("Alpha is not supported by this drawwable.");
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException("ColorFilter is not supported by this drawwable.");
    }
}

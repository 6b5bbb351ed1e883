/*
 * One undo record: either a path with its paint, or a pair of bitmaps. It is tagged with the mode
 * that redrawAll switches on.
 */
package com.dalnevik.widget.crop;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EditAction {

    private Paint paint;
    private Paint clearPaint;
    private Path path;
    private Bitmap colorBitmap;
    private Bitmap maskBitmap;
    private EditMode mode;


    /**
     * Bitmap records leave path and paint null.
     */
    public EditAction(Bitmap colorBitmap, Bitmap maskBitmap, EditMode mode) {
        this.colorBitmap = colorBitmap;
        this.maskBitmap = maskBitmap;
        this.mode = mode;
    }

    /**
     * Path records leave both bitmaps null.
     */
    public EditAction(Path path, Paint paint, EditMode editMode) {
        this.paint = paint;
        this.path = path;
        this.mode = editMode;
    }


    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public Bitmap getColorBitmap() {
        return colorBitmap;
    }

    public EditMode getMode() {
        return mode;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    //清除矢量路径绘制时留下的痕迹
    public Paint getClearPaint() {
        // Built lazily on first call, then cached. A copy of the stroke paint keeps its width and
        // style, so CLEAR erases the same area the stroke covers. Bitmap records get a plain Paint
        // with CLEAR.
        if (clearPaint == null) {
            if (paint == null) {
                clearPaint = new Paint();
            } else {
                clearPaint = new Paint(paint);
            }

            clearPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.CLEAR));
        }

        return clearPaint;
    }

}

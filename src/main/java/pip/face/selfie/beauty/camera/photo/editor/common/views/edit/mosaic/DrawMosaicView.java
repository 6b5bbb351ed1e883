/*
 * Edits a working copy of a source bitmap by touch. Each stroke uses a bitmap-shader paint to copy
 * the matching pixels of a same-size layer straight into that copy: the mosaic layer, the blur
 * layer, or the source itself when erasing. setSourceBitmap builds the copy through resetResult,
 * and setEffectBitmaps supplies the layers. A stroke starts only once its layer exists and matches
 * the copy's size. onDraw and onTouchEvent share one fit-center matrix and its inverse, so screen
 * touches land on bitmap pixels. save snapshots the result, writes it on a new thread and answers
 * on the main thread.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.cfilter.utils.FileUtils;
import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the source image fitted in the view. Finger strokes paint the chosen effect layer (mosaic or blur)
 * into a working copy of the source; eraser strokes paint the source back. The effect layers have the
 * source's size, so a stroke reveals them pixel for pixel.
 */
public class DrawMosaicView extends View {
    private Bitmap sourceBitmap;
    private Bitmap mosaicBitmap;
    private Bitmap blurBitmap;
    private Bitmap resultBitmap;
    /**
     * Draws into resultBitmap. It is null while there is no usable source, and then onTouchEvent
     * declines every touch.
     */
    private Canvas resultCanvas;
    private MosaicUtils.MosaicType mosaicType = MosaicUtils.MosaicType.MOSAIC;
    private MosaicUtils.MosaicMode mode = MosaicUtils.MosaicMode.MOSAIC;
    private int brushSize = 10;
    /**
     * Holds one entry per stroke begun. The pixels are already in resultBitmap, so the list only
     * answers hasPaths and is emptied by the reset methods.
     */
    private final List<MosaicPath> paths = new ArrayList<>();
    private MosaicPath currentPath;
    /**
     * Chosen at ACTION_DOWN, so a change of mode, type or brush size during a stroke takes effect
     * from the next stroke.
     */
    private Paint strokePaint;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Scratch array reused for mapping each touch through inverseMatrix, so nothing is allocated
     * per event.
     */
    private final float[] point = new float[2];
    /**
     * Bitmap coordinates of the previous event; each ACTION_MOVE segment starts here.
     */
    private float lastX, lastY;

    public interface OnSaveListener {
        void onSaved(Uri uri);
    }

    public DrawMosaicView(Context context) {
        super(context);
    }

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** New image: the working copy starts from it and earlier strokes are dropped. */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        paths.clear();
        resetResult();
    }

    public void setMosaicType(MosaicUtils.MosaicType type) {
        mosaicType = type;
    }

    public void setMode(MosaicUtils.MosaicMode mode) {
        this.mode = mode;
    }

    /** Brush width in dp of the source image's pixels. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setEffectBitmaps(Bitmap mosaic, Bitmap blur) {
        mosaicBitmap = mosaic;
        blurBitmap = blur;
    }

    public boolean hasPaths() {
        return !paths.isEmpty();
    }

    /** Drops every stroke: the image goes back to the source. */
    public void clearPaths() {
        paths.clear();
        resetResult();
    }

    /** Forgets the strokes but keeps their pixels (after they were saved). */
    public void clearHistory() {
        paths.clear();
    }

    public void refresh() {
        invalidate();
    }

    /** Lets go of the bitmaps; the owner recycles the source and the layers. */
    public void release() {
        if (resultBitmap != null) {
            resultBitmap.recycle();
        }
        resultBitmap = null;
        resultCanvas = null;
        sourceBitmap = null;
        mosaicBitmap = null;
        blurBitmap = null;
        paths.clear();
    }

    private void resetResult() {
        // The old copy is recycled before a new one is made, so only one working copy is held at a
        // time. A null or recycled source leaves the view blank and untouchable.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        resultCanvas = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // Copied as mutable, since a Canvas can only draw into a mutable bitmap.
            resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            resultCanvas = new Canvas(resultBitmap);
        }
        invalidate();
    }

    /**
     * Writes the image with its strokes (source size, PNG) to the temp edit folder off the main thread, then
     * calls back on the main thread with its URI, or null when it could not be written.
     */
    public void save(final OnSaveListener listener) {
        // The snapshot is taken on the calling thread, so strokes drawn while the file is being
        // written do not reach it. The worker recycles it afterwards, since BitmapSaver leaves it
        // as it is. A missing result gives a null Uri.
        final Bitmap bitmap = resultBitmap == null ? null : resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
        final String path = FileUtils.getTempEditDir(getContext()) + File.separator + "mosaic_temp_file.png";
        // Created before the thread starts, so the callback is posted to the main looper whichever
        // thread runs the save.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                if (bitmap != null) {
                    uri = BitmapSaver.saveBitmap(bitmap, path);
                    bitmap.recycle();
                }
                final Uri result = uri;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaved(result);
                    }
                });
            }
        }).start();
    }

    private void updateMatrix() {
        displayMatrix.reset();
        // Stays identity until the view is laid out and has a result, which avoids a division by
        // zero.
        if (resultBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-center example: a 2000x1000 image in a 1080x1920 view gets scale min(0.54, 1.92) =
        // 0.54. It is drawn at 1080x540 and shifted down by (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) resultBitmap.getWidth(), getHeight() / (float) resultBitmap.getHeight());
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate((getWidth() - resultBitmap.getWidth() * scale) / 2f,
                (getHeight() - resultBitmap.getHeight() * scale) / 2f);
        // The inverse turns touch points back into bitmap pixels. In that example, touch (540,
        // 960) maps to ((540 - 0) / 0.54, (960 - 690) / 0.54) = (1000, 500).
        displayMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }
        // Recomputed on every frame, so a new view size or a new result is picked up without a
        // separate hook.
        updateMatrix();
        canvas.drawBitmap(resultBitmap, displayMatrix, bitmapPaint);
    }

    /** The paint for the next stroke, or null when its layer is not ready yet. */
    private Paint createStrokePaint() {
        // The eraser paints the untouched source back; otherwise the chosen effect layer is used.
        Bitmap layer = mode == MosaicUtils.MosaicMode.ERASER ? sourceBitmap
                : (mosaicType == MosaicUtils.MosaicType.BLUR ? blurBitmap : mosaicBitmap);
        // The shader is sampled in bitmap coordinates, so a layer of another size would put the
        // wrong pixels under the brush. Such a stroke is refused instead.
        if (layer == null || layer.isRecycled() || resultBitmap == null
                || layer.getWidth() != resultBitmap.getWidth() || layer.getHeight() != resultBitmap.getHeight()) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Multiplied by screen density: brushSize 10 at density 3 gives a stroke 30 pixels wide in
        // the bitmap.
        paint.setStrokeWidth(brushSize * getResources().getDisplayMetrics().density);
        // CLAMP repeats the edge pixels where the round caps overhang the bitmap.
        paint.setShader(new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no working copy the gesture is declined, so nothing is recorded.
        if (resultCanvas == null) {
            return false;
        }
        // Also refreshed here, since a touch can arrive before the first draw after a new source.
        updateMatrix();
        point[0] = event.getX();
        point[1] = event.getY();
        // The inverse mapping puts everything drawn below in source-bitmap pixels. Only the first
        // pointer's position is used.
        inverseMatrix.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokePaint = createStrokePaint();
                if (strokePaint == null) {
                    // Returning false on DOWN means this gesture's later events are not delivered
                    // to the view.
                    return false;
                }
                currentPath = new MosaicPath();
                currentPath.path = new Path();
                currentPath.path.moveTo(x, y);
                currentPath.size = (int) strokePaint.getStrokeWidth();
                paths.add(currentPath);
                // With round caps a single point draws a dot of the brush width, so a tap without
                // movement still paints.
                resultCanvas.drawPoint(x, y, strokePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Guards against moves that arrive while no stroke is in progress.
                if (currentPath == null) {
                    break;
                }
                currentPath.path.lineTo(x, y);
                // Each move draws only the segment from the previous position straight into the
                // bitmap. The Path is kept in the record and never redrawn.
                resultCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }
        // Updated for every action, so the first move after DOWN starts at the down point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}

/*
 * Lets the user paint strokes over a photo and pinch to zoom and pan it. The photo stays untouched
 * in baseBitmap. Strokes are drawn through canvas into a same-sized transparent overlayBitmap, in
 * bitmap coordinates, and both bitmaps are shown through one scale-then-translate matrix. Touch
 * handling only updates shared fields (state, scale, translation, pan step) and asks for a redraw;
 * onDraw then chooses how to place the image from state. setBitmap and setBrush must both run
 * before the first stroke, because strokes need the overlay canvas and the paint. Saving flattens
 * base and overlay at full bitmap size on a background thread.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fentedex.cfilter.utils.FileUtils;
import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;

import java.io.File;
import java.util.concurrent.Executors;

public class DrawingBoardView extends BaseDrawingBoardView {
    private int dimenPx;
    private Context context;
    private float lastX;
    private float lastY;
    /**
     * Displayed size of the bitmap in view pixels, bitmap size times scale; pan and zoom clamps
     * compare it with the view size so no gap opens at an edge.
     */
    private float contentHeight;
    private float contentWidth;
    /**
     * Current display scale of the bitmap; pinch zoom keeps it between baseScale and four times
     * baseScale.
     */
    private float scale;
    public static final int STATE_IMAGE_SET = 1;
    public static final int STATE_ACTION_ZOOM_IN = 2;
    public static final int STATE_ACTION_ZOOM_OUT = 3;
    public static final int STATE_ACTION_PAN = 4;
    public static final int STATE_ACTION_DRAW = 5;
    public static final int STATE_ACTION_FINISHED = 6;
    /**
     * Holds one of the STATE_ constants. It stays STATE_IMAGE_SET, so each redraw refits the
     * image, until a touch changes it.
     */
    private int state;
    private Paint paint;
    private Path currentPath;
    private GestureDetector gestureDetector;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private Canvas canvas;

    /**
     * Set when a second finger lands and cleared only on ACTION_UP, so the finger left after a
     * pinch cannot start drawing.
     */
    private boolean multiTouch;

    private float focusX;
    private float focusY;
    /**
     * Ratio of the new scale to the previous one in the latest zoom step; applyZoom uses it to
     * keep the focus point in place.
     */
    private float scaleFactor;
    /**
     * Finger spacing at the last zoom step; the current spacing is compared with it to tell zoom
     * in from zoom out.
     */
    private double lastDistance;
    /**
     * View position of the bitmap's top-left corner; with scale it maps a view point to bitmap
     * coordinates as (view - translate) / scale.
     */
    private float translateY;
    private float translateX;
    /**
     * Fit-to-view scale set by fitBitmapToView, and the lower zoom limit.
     */
    private float baseScale;
    private Matrix matrix;
    /**
     * Pan step of the current two-finger move, zero on an axis where it would open a gap at the
     * view edge.
     */
    private float deltaX;
    private float deltaY;
    /**
     * Finger midpoint at the previous two-finger move.
     */
    private float lastMidX = -1;
    private float lastMidY = -1;
    private float touchX;
    private float touchY;
    private int viewHeight;
    private int viewWidth;
    private int bitmapWidth;
    private int bitmapHeight;
    private Rect bounds;
    private DoodlePens.PenType brushType;
    private int paintColor;
    private int paintWidth;

    /**
     * Set when a stroke starts and cleared by clearDrawing; reported by isDrawn.
     */
    private boolean drawn = false;
    private float downX;
    private float downY;

    private int activePointer = -1;

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseBitmap = null;
        overlayBitmap = null;
        canvas = null;
        gestureDetector = null;
        matrix = new Matrix();
        this.context = context;
        this.dimenPx = dpToPx(0);
        this.bounds = new Rect();
    }

    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Caches the view size used by all fitting and clamping math; until the first layout it stays
     * zero.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // 计算出当前的宽高
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    public void clearOverlay() {
        overlayBitmap = null;
    }

    /**
     * Adds the pending pan step to the stored translation, keeps the sum, and draws with the
     * current scale. In the zoom states onDraw runs this first, so applyZoom starts from the
     * panned translation.
     */
    private void applyPan(Canvas canvas) {
        matrix.reset();
        float dX = translateX;
        float dY = translateY;
        float newDX = deltaX + dX;
        float newDY = deltaY + dY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(newDX, newDY);
        translateX = newDX;
        translateY = newDY;
        drawContent(canvas);
        canvas.save();
    }

    /**
     * Draws with the stored scale and translation left as they are.
     */
    private void applyTransform(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        drawContent(canvas);
        canvas.save();
    }

    /**
     * Places the rescaled image. On an axis where the image was narrower than the view it is
     * centered. Otherwise the offset s*t + f*(1 - s) keeps the image pixel under the pinch focus f
     * in place, and is then clamped so no gap shows. Example: view 1000 wide, new width 1200, s 2,
     * t -100, f 300 gives -200 - 300 = -500; 1000 + 500 > 1200, so it becomes -200.
     */
    private void applyZoom(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        float currentSizeX = this.scale * baseBitmap.getWidth();
        float currentSizeY = this.scale * baseBitmap.getHeight();
        float deltaX = 0f;
        float deltaY = 0f;
        // This test uses the displayed size from before this step, which is stored at the end of
        // the previous call.
        if (contentWidth < viewWidth) {
            deltaX = (viewWidth - currentSizeX) / 2;
        } else {
            deltaX = scaleFactor * translateX + focusX * (1 - scaleFactor);
            if (deltaX > 0) {
                deltaX = 0;
            } else if (viewWidth - deltaX > currentSizeX) {
                deltaX = viewWidth - currentSizeX;
            }
        }
        if (contentHeight < viewHeight) {
            deltaY = (viewHeight - currentSizeY) / 2;
        } else {
            deltaY = scaleFactor * translateY + focusY * (1 - scaleFactor);
            if (deltaY > 0) {
                deltaY = 0;
            } else if (viewHeight - deltaY > currentSizeY) {
                deltaY = viewHeight - currentSizeY;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
        translateX = deltaX;
        translateY = deltaY;
        contentWidth = currentSizeX;
        contentHeight = currentSizeY;
        drawContent(canvas);
    }

    /**
     * Computes the fit-to-view scale and centering offsets, stores them as the base position, and
     * draws.
     */
    private void fitBitmapToView(Canvas canvas) {
        if (this.baseBitmap != null) {
            matrix.reset();
            float scale = 1;
            float translateX = 0;
            float translateY = 0;
            // An image no larger than the view is enlarged by the smaller of the two stretch
            // ratios until one axis fills the view. Example: 500x250 in 1000x1000 gives ratios 2
            // and 4, so scale 2, size 1000x500, translateY 250.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                float scaleX = viewWidth / (1.0f * bitmapWidth);
                float scaleY = viewHeight / (1.0f * bitmapHeight);
                if (scaleX > scaleY) {
                    scale = scaleY;
                } else {
                    scale = scaleX;
                }
                matrix.postScale(scale, scale);
                translateY = (viewHeight - bitmapHeight * scale) / 2;
                translateX = (viewWidth - bitmapWidth * scale) / 2;
                matrix.postTranslate(translateX, translateY);
                baseScale = scale;
                this.scale = baseScale;
                this.translateX = translateX;
                this.translateY = translateY;
                contentWidth = bitmapWidth * baseScale;
                contentHeight = bitmapHeight * baseScale;
            } else {
                // The axis that overflows by the larger ratio decides. Bitmap 2000x1000 in a
                // 1000x1500 view: 2 > 0.67, so scale 0.5, height 500, translateY (1500 - 500) / 2 = 500.
                if (bitmapWidth / (float) viewWidth > bitmapHeight / (float) viewHeight) {
                    scale = viewWidth / (bitmapWidth * 1f);
                    matrix.postScale(scale, scale);
                    translateY = (viewHeight - scale * bitmapHeight) / 2;
                    matrix.postTranslate(0, translateY);
                    this.translateX = translateX;
                    this.translateY = translateY;
                } else {
                    scale = viewHeight / (bitmapHeight * 1f);
                    matrix.postScale(scale, scale);
                    translateX = (viewWidth - scale * bitmapWidth) / 2;
                    matrix.postTranslate(translateX, 0);
                    this.translateX = translateX;
                    this.translateY = translateY;
                }
                baseScale = scale;
                this.scale = baseScale;
                contentWidth = bitmapWidth * baseScale;
                contentHeight = bitmapHeight * baseScale;
            }
            drawContent(canvas);
            canvas.save();

        }
    }

    /**
     * Pinch focus, the midpoint of the first two pointers; applyZoom scales about it.
     */
    private void recordFocus(MotionEvent event) {
        float sumX = event.getX(0) + event.getX(1);
        float sumY = event.getY(0) + event.getY(1);
        focusX = sumX / 2;
        focusY = sumY / 2;
    }

    /**
     * Stores the two-finger midpoint as the base for the next move's pan step.
     */
    private void recordMidpoint(MotionEvent midPointEvent) {
        float xPoint0 = midPointEvent.getX(0);
        float yPoint0 = midPointEvent.getY(0);
        float xPoint1 = midPointEvent.getX(1);
        float yPoint1 = midPointEvent.getY(1);
        lastMidX = (xPoint0 + xPoint1) / 2;
        lastMidY = (yPoint0 + yPoint1) / 2;
    }

    /**
     * Straight-line distance between the first two pointers, in view pixels.
     */
    private double pointerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Begins a new path at a point already in bitmap coordinates. The old path is dropped, but its
     * pixels stay in the overlay.
     */
    private void startStroke(float x, float y) {
        drawn = true;
        lastX = x;
        lastY = y;
        currentPath = new Path();
        currentPath.moveTo(x, y);
    }

    /**
     * Extends the path only after a move of at least 3 bitmap pixels on either axis. It uses the
     * previous point as control and the midpoint as end, which rounds the corners between touch
     * samples. The whole path is drawn into the overlay again on each call.
     */
    private void continueStroke(float x, float y) {
        float x0 = lastX;
        float y0 = lastY;
        float distanceX = Math.abs(x - x0);
        float distanceY = Math.abs(y - y0);
        if (distanceX >= 3F || distanceY >= 3F) {
            float midX = (x + x0) / 2;
            float midY = (y + y0) / 2;
            currentPath.quadTo(x0, y0, midX, midY);
            lastX = x;
            lastY = y;
            // Width divided by scale keeps the stroke paintWidth pixels wide on screen: width 20
            // at scale 0.5 is 40 bitmap pixels, shown as 20.
            paint.setStrokeWidth(paintWidth / scale);
            canvas.drawPath(currentPath, paint);
        }
    }

    public void setActivePointer(int activePointer) {
        this.activePointer = activePointer;
    }

    /**
     * Turns touch events into stroke calls or pinch state. The screen is redrawn later in onDraw,
     * after the invalidate.
     */
    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    // The view point is converted to bitmap coordinates as (x - translateX) /
                    // scale.
                    startStroke((downX - translateX) / scale, (downY - translateY) / scale);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // Only the second finger starts a pinch; a third finger changes nothing here.
                if (event.getPointerCount() == 2) {
                    lastDistance = pointerDistance(event);
                    multiTouch = true;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                // The count still includes the finger being lifted, so 2 means the pinch is
                // ending. multiTouch stays set, so the remaining finger cannot draw.
                if (event.getPointerCount() == 2) {
                    state = STATE_ACTION_FINISHED;
                    invalidate();
                    lastMidX = -1;
                    lastMidY = -1;
                }

                break;

            case MotionEvent.ACTION_UP:
                multiTouch = false;
                state = STATE_ACTION_FINISHED;
                invalidate();
                lastMidX = -1;
                lastMidY = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // One finger draws only if no pinch has happened since the first finger went down.
                if (event.getPointerCount() == 1 && !multiTouch) {
                    state = STATE_ACTION_DRAW;
                    touchX = event.getX();
                    touchY = event.getY();
                    continueStroke((touchX - translateX) / scale, (touchY - translateY) / scale);
                    invalidate();
                } else if (event.getPointerCount() == 2) {

                    float xPoint0 = event.getX(0);
                    float yPoint0 = event.getY(0);
                    float xPoint1 = event.getX(1);
                    float yPoint1 = event.getY(1);
                    float currentMidX = (xPoint0 + xPoint1) / 2;
                    float currentMidY = (yPoint0 + yPoint1) / 2;
                    // -1 marks that no previous midpoint has been recorded yet
                    if (lastMidX == -1 && lastMidY == -1) {
                        recordMidpoint(event);
                    }
                    float incrementalDeltaX = currentMidX - lastMidX;
                    float incrementalDeltaY = currentMidY - lastMidY;
                    deltaX = incrementalDeltaX;
                    // The pan step on an axis is dropped if it would move the left edge right of
                    // the view or pull the right edge inside it. Example: translateX -50 with a
                    // step of +80 gives 30 > 0, so deltaX becomes 0.
                    if (translateX + incrementalDeltaX > 0 || viewWidth - (translateX + incrementalDeltaX) > contentWidth) {
                        deltaX = 0;
                    }
                    deltaY = incrementalDeltaY;
                    if (translateY + incrementalDeltaY > 0 || viewHeight - (translateY + incrementalDeltaY) > contentHeight) {
                        deltaY = 0;
                    }
                    boolean doScale = false;
                    recordFocus(event);
                    double distance = pointerDistance(event);
                    if (distance > lastDistance) {
                        state = STATE_ACTION_ZOOM_IN;
                    } else {
                        state = STATE_ACTION_ZOOM_OUT;
                    }

                    // Zooms only while it can still move toward a limit; at a limit the gesture
                    // falls back to panning.
                    if ((state == STATE_ACTION_ZOOM_IN && (scale < (4.0f * baseScale))) ||
                            (state == STATE_ACTION_ZOOM_OUT && (scale > baseScale))) {
                        float lastScale = scale;
                        scaleFactor = (float) (distance / lastDistance);
                        scale = scaleFactor * scale;
                        doScale = true;
                        if (scale > (4.0f * baseScale)) {
                            scale = 4.0f * baseScale;
                        } else if (scale < baseScale) {
                            scale = baseScale;
                        }
                        // applyZoom moves the image by the step actually taken, the limits included.
                        scaleFactor = scale / lastScale;
                    } else {
                        state = STATE_ACTION_PAN;
                    }
                    invalidate();
                    if (doScale) {
                        // While panning, lastDistance is kept, so the next spacing comparison is
                        // against the last zoom step.
                        lastDistance = distance;
                    }
                    // Stored last so the next move's pan step is measured from this one.
                    recordMidpoint(event);
                }
                break;
        }
    }


    /**
     * Takes a new image and gives it a fresh transparent overlay of the same size, with the stroke
     * canvas pointed at it, so earlier strokes are not carried over. The next draw refits the
     * image.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        state = STATE_IMAGE_SET;
        baseBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        overlayBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(overlayBitmap);
        invalidate();
    }

    /**
     * Builds the paint for the chosen pen and starts a new empty path. The eraser paints with
     * CLEAR mode, which makes overlay pixels transparent so the photo shows through.
     */
    @Override
    public void setBrush(DoodlePens.PenType type, int color, int width) {
        this.brushType = type;
        this.paintColor = color;
        this.paintWidth = width;
        Paint paint = null;
        Path path = null;
        switch (brushType) {
            case PEN_WATER: {
                path = new Path();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(10));
                paint.setStrokeWidth(width);
                paint.setColor(paintColor);
                break;
            }
            case PEN_ERASER: {
                path = new Path();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(10));
                paint.setStrokeWidth(width * 2);
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            }

        }
        setStrokeStyle(paint, path);
    }

    /**
     * Replaces the paint and path used by the next strokes.
     */
    public void setStrokeStyle(Paint paint, Path path) {
        this.currentPath = path;
        this.paint = paint;
    }

    /**
     * Receives the saved image's Uri, or null if building the composite ran out of memory.
     */
    public static interface OnSaveListener {
        void onSaved(Uri uri);
    }

    private class SaveTask extends AsyncTask<Void, Void, Uri> {

        private Uri result;
        private Context context;
        private OnSaveListener listener;

        public SaveTask(Context context, OnSaveListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Each save targets the same fixed file name in the temp edit directory.
         */
        private Uri saveBitmap(Bitmap img) {
            String resultTempFile = FileUtils.getTempEditDir(context) + File.separator + "mosaic_temp_file.jpeg";
            return BitmapSaver.saveBitmap(img, resultTempFile);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            try {
                // The composite is built at the bitmap's own resolution, not at the on-screen
                // zoom, with the strokes over the photo.
                Bitmap bmp = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                c.drawBitmap(baseBitmap, 0, 0, null);
                c.drawBitmap(overlayBitmap, 0, 0, null);
                c.save();
                result = saveBitmap(bmp);
                if (bmp != null) {
                    bmp.recycle();
                }
            } catch (OutOfMemoryError oom) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri result) {
            listener.onSaved(result);
        }
    }

    /**
     * Starts the save and returns at once; the result arrives through the listener. The return
     * value is always true.
     */
    public boolean saveToFile(OnSaveListener listener) {
        new SaveTask(context, listener).executeOnExecutor(Executors.newCachedThreadPool());
        return true;
    }

    /**
     * Base and overlay share one matrix, so strokes stay on the pixels they were drawn over.
     */
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(baseBitmap, matrix, null);
        canvas.drawBitmap(overlayBitmap, matrix, null);
    }

    /**
     * CLEAR paint over the whole overlay canvas wipes every stroke and leaves the photo.
     */
    public void clearDrawing() {
        drawn = false;
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    public boolean isDrawn() {
        return drawn;
    }

    /**
     * Nothing is drawn until an image is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (baseBitmap == null)
            return;
        super.onDraw(canvas);
        switch (state) {
            case STATE_IMAGE_SET:
                // Falls through: after fitting, applyTransform draws again with the values just
                // stored.
                fitBitmapToView(canvas);
            case STATE_ACTION_FINISHED:
                applyTransform(canvas);
                break;
            case STATE_ACTION_ZOOM_IN:
            case STATE_ACTION_ZOOM_OUT:
                // Panning runs first, so the zoom offset starts from the panned position.
                applyPan(canvas);
                applyZoom(canvas);
                break;
            case STATE_ACTION_PAN:
                applyPan(canvas);
                break;
            case STATE_ACTION_DRAW:
                // While drawing, the matrix from the last gesture is reused.
                drawContent(canvas);
                break;
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        postInvalidate();
        return true;
    }
}

/*
 * Keeps a cutout selection over the source image as two image-sized layers: mainLayer holds the
 * stroke color wherever the selection covers, and maskLayer holds the overlay tint shown while
 * cropping. Touches go to the crop or eraser brush according to the edit mode, and drawPathLayers
 * paints a path into both layers, then rebuilds resultBitmap. resultBitmap is the source image
 * kept only where mainLayer has alpha. Undo and redo move EditAction records between two lists,
 * and redrawAll replays the undo list onto emptied layers. setImage must run after the transformer
 * holds an image and before any drawing or undo, because it creates the layers and canvases.
 */
package com.dalnevik.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class CutoutEditor {
    /**
     * Picks which brush gets touches and what draw shows. The switches here handle only
     * MODE_ERASER and MODEL_CORP, so any other mode gets no brush input and no base image.
     */
    private EditMode editMode = EditMode.MODEL_CORP;

    // 合成后的图片及绘制对象
    private Bitmap mainLayer, maskLayer;
    /**
     * Source image clipped by mainLayer's alpha, rebuilt from scratch by every composeResult call.
     */
    private Bitmap resultBitmap;

    // 画布
    private Canvas mainCanvas, maskCanvas;
    private Canvas resultCanvas;

    /**
     * Actions in the order they were applied; the last element is the top, and redrawAll replays
     * them from first to last.
     */
    private List<EditAction> undoStack;
    private List<EditAction> redoStack;

    // 画笔
    private Paint maskPaint;
    private Paint cursorPaint;
    /**
     * Adds antialias and bitmap filtering to every draw on resultCanvas, so scaled bitmap draws
     * come out smoothed.
     */
    PaintFlagsDrawFilter drawFilter;

    // view大小
    private float viewWidth, viewHeight;
    private float touchOffset = 100;
    private EditorListener listener;
    private boolean showCursor = false;
    /**
     * Pointer count of the latest touch event, read by draw to hide the cursor during multi-touch.
     */
    private int pointerCount = 0;

    private Context context;
    private ImageTransformer imageTransformer;
    private CropBrush cropTool;
    private EraserBrush eraserTool;


    public CutoutEditor(Context context, ImageTransformer imageTransformer) {
        this.context = context;
        this.imageTransformer = imageTransformer;

        // Both brushes get this editor and the shared transformer, so they work on the same matrix
        // as the layers.
        cropTool = new CropBrush(context, imageTransformer, this);
        eraserTool = new EraserBrush(context, imageTransformer, this);

        cursorPaint = new Paint();
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorPaint.setColor(context.getResources().getColor(R.color.g2));
        cursorPaint.setAntiAlias(true);

        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();

        //原图蒙版画笔
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    }


    // -----------------------------

    /**
     * 初始化多个图层
     */
    private void initLayers(Bitmap initBitmap) {
        // Without a source image the layers and canvases become null, and resultBitmap is not
        // created or recomposed.
        if (imageTransformer.getImage() != null) {
            //初始化抠图的路径层
            mainLayer = Bitmap.createBitmap(imageTransformer.getImageWidth(), imageTransformer.getImageHeight(), Bitmap.Config.ARGB_8888);
            maskLayer = Bitmap.createBitmap(imageTransformer.getImageWidth(), imageTransformer.getImageHeight(), Bitmap.Config.ARGB_8888);

            mainCanvas = new Canvas(mainLayer);
            maskCanvas = new Canvas(maskLayer);

            /**如果传入的背景是透明的png,将把它转换为各层图层*/
            if (initBitmap != null) {
                // initBitmap is drawn at 0,0 without scaling, so it should match the image size;
                // extra pixels fall outside the layers, and a smaller bitmap leaves the rest
                // unselected.
                int[] sourcePixels = new int[initBitmap.getWidth() * initBitmap.getHeight()];
                initBitmap.getPixels(sourcePixels, 0, initBitmap.getWidth(), 0, 0, initBitmap.getWidth(), initBitmap.getHeight());

                int[] maskPixels = new int[initBitmap.getWidth() * initBitmap.getHeight()];
                int[] mainPixels = new int[initBitmap.getWidth() * initBitmap.getHeight()];
                int strokeColor = cropTool.getStrokeColor();
                int overlayColor = cropTool.getOverlayColor();
                for (int i = 0; i < sourcePixels.length; i++) {
                    // Any pixel whose value is not 0 counts as selected and becomes overlay color
                    // in the mask and stroke color in the main layer; pixels equal to 0 stay 0 in
                    // both.
                    if (sourcePixels[i] != Color.TRANSPARENT) {
                        maskPixels[i] = overlayColor;
                        mainPixels[i] = strokeColor;
                    }
                }
                Bitmap maskBitmap = Bitmap.createBitmap(maskPixels, initBitmap.getWidth(), initBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Bitmap mainBitmap = Bitmap.createBitmap(mainPixels, initBitmap.getWidth(), initBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mainCanvas.drawBitmap(mainBitmap, 0, 0, null);
                maskCanvas.drawBitmap(maskBitmap, 0, 0, null);
                // Recorded as a bitmap action, so undo can remove the initial selection and
                // redrawAll can replay it.
                addBitmapAction(mainBitmap, maskBitmap, EditMode.MODEL_CROP_BITMAP);
            }

            resultBitmap = Bitmap.createBitmap(imageTransformer.getImageWidth(), imageTransformer.getImageHeight(), Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);
            resultCanvas.setDrawFilter(drawFilter);

            // Composes once, so resultBitmap already reflects the initial selection before any
            // stroke.
            composeResult();
        } else {
            mainLayer = null;
            mainCanvas = null;
            maskLayer = null;
            maskCanvas = null;
        }
    }


    /**
     * 画笔/橡皮大小变化
     */
    public void setBrushSize(int size) {
        // Only the active mode's brush is resized; in any other mode the size is ignored.
        switch (editMode) {
            case MODE_ERASER:
                eraserTool.setEraserWidth(size);
                break;
            case MODEL_CORP:
                cropTool.setStrokeWidth(size);
                break;
        }
        applyMatrixScale();
    }

    /**
     * 设置view的大小
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        cropTool.setViewSize(viewWidth, viewHeight);
        eraserTool.setViewSize(viewWidth, viewHeight);
    }


    /**
     * set image
     *
     * @param bitmap
     */
    public void setImage(Bitmap bitmap) {
        initLayers(bitmap);
        applyMatrixScale();
    }


    public void addBitmapAction(Bitmap colorBitmap, Bitmap maskBitmap, EditMode editMode) {
        undoStack.add(new EditAction(colorBitmap, maskBitmap, editMode));
    }


    /**
     * 在view中绘制出所有图层
     *
     * @param canvas
     */

    public void draw(Canvas canvas) {
        // Draws into an offscreen layer so the image, mask, brushes and cursor blend together
        // before being restored onto the view.
        int restoreCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        switch (editMode) {
            case MODE_ERASER:
                //擦除模式,这时不需要原图,直接显示之前合成的结果
                if (resultBitmap != null) {
                    canvas.drawBitmap(resultBitmap, imageTransformer.getMatrix(), null);
                }

                break;
            case MODEL_CORP:
                //抠图时候要显示原图在最底层
                if (maskLayer != null) {
                    // The source image and the mask use the same matrix, so the tint lines up with
                    // the image pixels.
                    imageTransformer.draw(canvas);
                    //显示遮罩
                    canvas.drawBitmap(maskLayer, imageTransformer.getMatrix(), null);
                }
                break;
        }

        //分别绘制线/橡皮
        cropTool.draw(canvas);
        eraserTool.draw(canvas);

        //光标
        if (pointerCount < 2) {
            if (showCursor) {
                switch (editMode) {
                    case MODE_ERASER:
                        canvas.drawCircle(viewWidth / 2, viewHeight / 2, eraserTool.getStrokeWidth() / 2, cursorPaint);
                        break;
                    case MODEL_CORP:
                        canvas.drawCircle(viewWidth / 2, viewHeight / 2, cropTool.getStrokeWidth() / 2, cursorPaint);
                        break;
                }
            }
        }

        canvas.restoreToCount(restoreCount);
    }

    /**
     * 修改图层的路径,添加绘制路径
     *
     * @param path
     * @param paint
     * @param maskPaint
     * @param clearPaint
     */
    public void drawPathLayers(Path path, Paint paint, Paint maskPaint, Paint clearPaint) {
        // Order matters: clearPaint first erases the mask under the path so the overlay replaces
        // older tint instead of stacking on it, then maskPaint paints the tint. The layers and
        // resultCanvas must exist, so setImage must have run with an image.
        mainCanvas.drawPath(path, paint);

        if (clearPaint != null) {
            maskCanvas.drawPath(path, clearPaint);
        }
        maskCanvas.drawPath(path, maskPaint);

        composeResult();
    }

    /**
     * 创建编辑对象，编辑对象做好事件溯源，方便进行undo/redo
     */
    public void addPathAction(Path path, Paint paint, EditMode editMode) {
        // Neither add method clears redoStack, so a new stroke keeps stale redo entries unless
        // clearRedo is called.
        undoStack.add(new EditAction(path, paint, editMode));
    }

    /**
     * 选择编辑模式
     *
     * @param editMode
     */
    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }


    /**
     * 设置编辑变化的监听
     *
     * @param listener
     */
    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * 设置光标的可见性
     *
     * @param isVisible
     */
    public void setShowCursor(boolean isVisible) {
        if (showCursor != isVisible) {
            showCursor = isVisible;
        }
    }

    /**
     * 撤销事件
     */
    public boolean undo() {
        if (undoStack != null && undoStack.size() > 0) {
            // Moves the newest action to redoStack, then rebuilds both layers from the remaining
            // actions.
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            redrawAll();
            return true;
        }

        return false;
    }

    /**
     * 绘制路径
     */
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touches are ignored. The method returns false in every case.
        if (imageTransformer.getImage() == null) {
            return false;
        }

        // Stored before dispatch so the cursor check in draw sees this event's pointer count.
        pointerCount = event.getPointerCount();
        switch (editMode) {
            case MODE_ERASER:
                eraserTool.onTouch(event);
                break;
            case MODEL_CORP:
                cropTool.onTouch(event);
                break;
        }
        return false;
    }


    /**
     * 重做
     *
     * @return
     */
    public boolean redo() {
        if (redoStack != null && redoStack.size() > 0) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            redrawAll();
            return true;
        }

        return false;
    }


    /**
     * 可重做监测
     *
     * @return
     */
    public boolean canRedo() {
        return redoStack.size() > 0;
    }


    /**
     * 清空已经重做过的集合
     */
    public void clearRedo() {
        redoStack.clear();
    }


    /**
     * 恢复各层路径与绘制内容,生成最后图片
     */
    public void redrawAll() {
        if (undoStack != null) {
            // The layers are wiped and rebuilt only from undoStack, so anything drawn outside a
            // recorded action is lost here.
            mainLayer.eraseColor(Color.TRANSPARENT);
            maskLayer.eraseColor(Color.TRANSPARENT);

            // Modes with no case are skipped.
            for (EditAction action : undoStack) {
                // 按编辑模式重放
                switch (action.getMode()) {
                    case MODE_ERASER:
                        // Eraser actions use one paint for both layers and skip the clear step.
                        drawPathLayers(action.getPath(), action.getPaint(), action.getPaint(), null);
                        break;
                    case MODEL_CROP_PATH: {
                        // A copy is tinted, so the stored paint keeps its stroke color for
                        // mainLayer while the mask gets the overlay color.
                        Paint overlayPaint = new Paint(action.getPaint());
                        overlayPaint.setColor(cropTool.getOverlayColor());

                        drawPathLayers(action.getPath(), action.getPaint(), overlayPaint,
                                action.getClearPaint());
                        break;
                    }
                    case MODEL_CROP_BITMAP:
                        // Draws colorBitmap into maskLayer with the action's CLEAR-mode paint,
                        // lays maskBitmap over it, then adds colorBitmap to mainLayer.
                        maskCanvas.drawBitmap(action.getColorBitmap(), 0, 0, action.getClearPaint());
                        maskCanvas.drawBitmap(action.getMaskBitmap(), 0, 0, null);
                        mainCanvas.drawBitmap(action.getColorBitmap(), 0, 0, null);
                        break;
                    default:
                        break;
                }
            }

            // drawPathLayers already composes once per path action; this final compose also covers
            // bitmap actions and an empty list, then the listener is told.
            composeResult();
            notifyListener();
        }
    }

    /**
     * 可撤销监测
     */
    public boolean canUndo() {
        return undoStack.size() > 0;
    }


    /**
     * apply scale to tools
     */
    public void applyMatrixScale() {

        // Only MSCALE_X is read; the transformer always scales x and y by the same factor.
        float value[] = new float[9];
        imageTransformer.getMatrix().getValues(value);

        eraserTool.setEraserScale(value[Matrix.MSCALE_X]);
        cropTool.setStrokeScale(value[Matrix.MSCALE_X]);
    }


    /**
     * get eraser size
     *
     * @return
     */
    public float getEraserSize() {
        return eraserTool.getStrokeWidth();
    }

    /**
     * get crop size
     *
     * @return
     */
    public float getCropSize() {
        return cropTool.getStrokeWidth();
    }


    /**
     * get touch offset
     *
     * @return
     */
    public float getTouchOffset() {
        return touchOffset;
    }

    /**
     * get pointer count
     *
     * @return
     */
    public int getPointerCount() {
        return pointerCount;
    }


    /**
     * notify listener
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onChange();
        }
    }


    /**
     * get cursor paint
     *
     * @return
     */
    public Paint getCursorPaint() {
        return cursorPaint;
    }


    /**
     * get result
     *
     * @return
     */
    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * 合成图层的数据
     */
    public void composeResult() {
        // Draws the source at 0,0, then mainLayer with DST_IN, which keeps each image pixel scaled
        // by mainLayer's alpha there. Alpha 0 gives transparent, and alpha 255 leaves the pixel
        // unchanged. Both bitmaps take the transformer's image size, so they align pixel for
        // pixel.
        resultBitmap.eraseColor(Color.TRANSPARENT);

        int restoreCount = resultCanvas.saveLayer(0, 0, resultCanvas.getWidth(), resultCanvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        resultCanvas.drawBitmap(imageTransformer.getImage(), 0, 0, null);
        Paint drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        resultCanvas.drawBitmap(mainLayer, 0, 0, drawPaint);
        resultCanvas.restoreToCount(restoreCount);
    }

}

package com.dalnevik.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Holds the source bitmap and the matrix from image to view pixels. bounds mirrors the matrix:
 * the displayed width/height, the x/y translation and the view-to-image scale and offset, refreshed by
 * updateBounds after each change.
 */
public class ImageTransformer {
    private float minWidth;
    private float minHeight;
    private float viewWidth;
    private float viewHeight;
    private float lastScale;

    private int imageWidth;
    private int imageHeight;
    private Bitmap image;
    private Context context;
    private Matrix matrix;
    private CropBounds bounds;


    public ImageTransformer(Context context) {
        this.context = context;

        matrix = new Matrix();
        bounds = new CropBounds();
    }

    /**
     * 重新设定相同的宽high
     */
    private void fitImageToView() {
        // Scales only down, never up, then centres the image.
        if (image != null) {
            matrix.reset();
            /**根据View宽high的不同,动态修改缩放图片的大小*/
            float scale = 1f;

            //如果图片大与view,调整到与view适配的大小
            if (imageWidth > viewWidth && imageHeight > viewHeight) {
                // Example: a 2000x1000 image in a 1000x800 view. The width ratio 2 beats 1.25, so
                // scale is 0.5, display is 1000x500 and translation is (0, 150).
                float widthRatio = imageWidth / viewWidth;
                float heightRatio = imageHeight / viewHeight;
                if (widthRatio > heightRatio) {
                    //if width ratio greater than height ratio
                    scale = viewWidth / imageWidth;
                } else {
                    scale = viewHeight / imageHeight;
                }
            } else if (imageWidth > viewWidth) {
                scale = viewWidth / imageWidth;

            } else if (imageHeight > viewHeight) {

                scale = viewHeight / imageHeight;

            }

            matrix.postScale(scale, scale);

            // The fitted size becomes the floor that zoom snaps back to.
            minWidth = bounds.displayWidth = imageWidth * scale;
            minHeight = bounds.displayHeight = imageHeight * scale;

            bounds.translateX = (viewWidth / 2 - bounds.displayWidth / 2);
            bounds.translateY = (viewHeight / 2 - bounds.displayHeight / 2);
            matrix.postTranslate(bounds.translateX, bounds.translateY);


            updateBounds();
        }
    }


    /**
     * 更高图片的边框
     */
    public void updateBounds() {
        if (image == null) {
            return;
        }

        //当前图片偏移量
        float[] value = new float[9];
        matrix.getValues(value);
        float curXScale = value[Matrix.MSCALE_X];
        float curXTranslate = value[Matrix.MTRANS_X];
        float curYScale = value[Matrix.MSCALE_Y];
        float curYTranslate = value[Matrix.MTRANS_Y];

        //当前显示宽度
        bounds.displayWidth = imageWidth * curXScale;
        //当前显示高度
        bounds.displayHeight = imageHeight * curYScale;
        //x方向偏移量
        bounds.translateX = curXTranslate;
        //y方向偏移量
        bounds.translateY = curYTranslate;


        //x*(1/scaleRate)
        bounds.scaleX = imageWidth / bounds.displayWidth;
        bounds.scaleY = imageHeight / bounds.displayHeight;

        bounds.offsetX = -(bounds.scaleX * bounds.translateX);
        bounds.offsetY = -(bounds.scaleY * bounds.translateY);
    }


    /**
     * set image
     *
     * @param image
     */
    public void setImage(Bitmap image) {
        this.image = image;

        imageWidth = image == null ? 0 : this.image.getWidth();
        imageHeight = image == null ? 0 : this.image.getHeight();

        // Fitting waits until a view size is known. Otherwise setViewSize fits later.
        if (viewWidth != 0) {
            fitImageToView();
        }
    }

    /**
     * draw image
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (image != null) {

            canvas.drawBitmap(image, matrix, null);
        }
    }


    /**
     * set last scale
     *
     * @param newScale
     */
    public void setLastScale(float newScale) {
        lastScale = newScale;
    }

    /**
     * 偏移处理
     *
     * @param tx
     * @param ty
     */
    public void translate(float tx, float ty) {
        if (image == null) {
            return;
        }

        float value[] = new float[9];
        Matrix translateMatrix = new Matrix(getMatrix());
        translateMatrix.postTranslate(tx, ty);
        translateMatrix.getValues(value);

        float curXScale = value[Matrix.MSCALE_X];
        float curXTranslate = value[Matrix.MTRANS_X];
        float curYScale = value[Matrix.MSCALE_Y];
        float curYTranslate = value[Matrix.MTRANS_Y];
        float curW = imageWidth * curXScale;
        float curH = imageHeight * curYScale;

        // Keeps the view centre inside the image by pinning any edge that would cross it. Example:
        // with a view 1000 wide, left edge at 400 and tx 200, the edge would reach 600, so tx
        // becomes 100 and the edge lands on 500.
        if (curXTranslate > viewWidth / 2) {
            tx = viewWidth / 2 - bounds.translateX;
        } else if (curXTranslate + curW < viewWidth / 2) {
            tx = viewWidth / 2 - bounds.translateX - curW;
        }

        if (curYTranslate > viewHeight / 2) {
            ty = viewHeight / 2 - bounds.translateY;
        } else if (curYTranslate + curH < viewHeight / 2) {
            ty = viewHeight / 2 - bounds.translateY - curH;
        }

        matrix.postTranslate(tx, ty);

        updateBounds();
    }

    /**
     * 缩放处理
     *
     * @param newScale
     * @param px
     * @param py
     */
    public void zoom(float newScale, float px, float py) {
        if (image == null) {
            return;
        }

        if (newScale == 0) {
            return;
        }

        // With lastScale 0 this call only sets a baseline. setLastScale(0) makes the next call do
        // the same.
        if (lastScale == 0) {
            lastScale = newScale;
            return;
        }

        // Gesture scales become step ratios, e.g. 1.2 then 1.5 gives delta 1.25.
        float delta = newScale / lastScale;
        lastScale = newScale;


        Matrix zoomMatrix = new Matrix(getMatrix());
        zoomMatrix.postScale(delta, delta, px, py);
        /**缩放检测,图片最多只能缩放到本身的4倍大小,不允许继续缩小*/
        float value[] = new float[9];
        zoomMatrix.getValues(value);

        float maxW = imageWidth * 4;
        float maxH = imageHeight * 4;


        float curXScale = value[Matrix.MSCALE_X];
        float curXTranslate = value[Matrix.MTRANS_X];
        float curYScale = value[Matrix.MSCALE_Y];
        float curYTranslate = value[Matrix.MTRANS_Y];
        float curW = imageWidth * curXScale;
        float curH = imageHeight * curYScale;

        // Applies only when both sides pass four times the image's pixel size and the step
        // enlarges.
        if (curW > maxW && curH > maxH) {
            // out of maximum bounds
            if (delta > 1) {
                // bounds.displayWidth is the current displayed width, so this lands exactly on the limit:
                // a 500 px image shown 1800 wide gets 2000/1800.
                delta = maxW / bounds.displayWidth;
            }
        }


        // Shrinking below the fitted size in both directions snaps back to the fitted width.
        if (curW < minWidth && curH < minHeight) {
            if (delta < 1) {
                delta = minWidth / bounds.displayWidth;
            }
        }


        // A ratio of exactly 1 leaves the matrix and bounds untouched.
        if (delta == 1) {
            return;
        }


        matrix.postScale(delta, delta, px, py);
        updateBounds();
    }

    /**
     * 图片view的大小
     *
     * @param viewWidth
     * @param viewHeight
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Fits only once. bounds.displayWidth stays 0 until an image is fitted, so later size changes keep
        // the current zoom and pan.
        if (bounds.displayWidth == 0) {
            fitImageToView();
        }
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int mapY(float y) {
        return (int) (y * bounds.scaleY + bounds.offsetY);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int mapX(float x) {
        return (int) (x * bounds.scaleX + bounds.offsetX);
    }

    public Bitmap getImage() {
        return image;
    }


}

/*
 * Composites a resource image over a copy of a bitmap. addWatermark makes an ARGB_8888 canvas the
 * size of the source, draws the source, then draws the decoded resource through the matrix from
 * computeWatermarkMatrix, which scales and places it; a null matrix means the source is returned
 * as it is.
 */
package com.dalnevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class WatermarkDrawer {

    /**
     * 添加水印
     * 水印高 28dp，距右下角边距 8dp
     */
    public static Bitmap addWatermark(Context context, Bitmap src, int watermarkId, float alpha) {
        //建立与源图像一样大小的图片，以便将原图和水印添加到新图像上。
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        //代表水印的图片
        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), watermarkId);

        Matrix matrix = computeWatermarkMatrix(context, src, watermark);
        if (matrix == null) {
            //图片太小
            return src;
        }
        //建立画布，将图片画上
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        //把水印的bitmap放到画布上去。
        canvas.drawBitmap(watermark, matrix, null);
        //至此我们已经得到重叠水印的图片了。
        return bitmap;
    }

    /**
     * 水印图片绘制的位置，图片宽度小于 300 时返回 null
     */
    private static Matrix computeWatermarkMatrix(Context context, Bitmap src, Bitmap watermark) {
        Matrix matrix = new Matrix();
        float watermarkSize = DeviceUtils.dpToPx(context, 28.0F);
        float margin = DeviceUtils.dpToPx(context, 8.0F);

        //设置缩放
        float scale = watermarkSize * 1.0f / watermark.getHeight();
        //缩放后的水印宽度
        float targetWidth = scale * watermark.getWidth();
        if (src.getWidth() < 300) {
            return null;
        }
        //缩放
        matrix.postScale(scale, scale);
        //画右下角
        matrix.postTranslate(src.getWidth() - targetWidth - margin, src.getHeight() - watermarkSize - margin);
        return matrix;
    }

}

/*
 * Runs portrait segmentation off the calling thread and delivers a full-size mask through a
 * Handler. segment records the source as the latest input and starts a thread that shrinks the
 * source to the model's input size, runs the shared TfSegmenter, and scales the returned mask back
 * onto a blank bitmap of the source size. The thread then posts source and mask to the handler,
 * which calls the callback only for the most recent source. init must load the model first, or the
 * mask comes back empty.
 */
package com.prinetra.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.prinetra.api.PortraitCallback;
import com.prinetra.api.PortraitEngine;
import com.sdk.portrait.util.PortraitLogger;

public class PortraitProcessor implements PortraitEngine {
    private static PortraitProcessor instance;
    /**
     * Handler(Callback) binds to the looper of the thread constructing it, here the first caller
     * of getInstance, so results arrive on that thread and that thread needs a Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each message carries its own source and mask. Only the latest segment call's result
            // is delivered; an earlier run that finishes later is dropped.
            Bitmap[] result = (Bitmap[]) message.obj;
            // The check compares references, so two calls with the same Bitmap object both
            // deliver.
            if (message.what == 1 && callback != null && result[0] == inputBitmap) {
                callback.onSegmentDone(result[0], result[1]);
            }
            return true;
        }
    });
    private PortraitCallback callback;
    private TfSegmenter segmenter;
    private int inputSize;
    private Bitmap inputBitmap;

    private PortraitProcessor() {
        segmenter = TfSegmenterHolder.getInstance();
        inputSize = segmenter.getInputSize();
    }

    /**
     * Gives the uniform factor that maps a mask of the original size onto the target size. In
     * segment the mask is never larger than the source, and with equal sizes both ratios are 1.
     * For a 1000x700 source reduced to a 513x359 mask, the ratios are 1.949 and 1.950 and the
     * smaller is taken, so the drawn mask fits inside the source.
     */
    private float computeScale(int originalHeight, int originalWidth, int height, int width) {
        float scale = 1;

        if (height <= originalHeight && width <= originalWidth) {
            float widthRatio = (float) originalWidth / width;
            float heightRatio = (float) originalHeight / height;

            scale = Math.max(heightRatio, widthRatio);
        } else {
            float widthRatio = (float) width / originalWidth;
            float heightRatio = (float) height / originalHeight;

            scale = Math.min(heightRatio, widthRatio);
        }

        return scale;
    }

    /**
     * Shrinks the bitmap so its longer side equals inputSize, keeping the aspect ratio, and
     * returns the same object when that side is already at most inputSize. With inputSize 513,
     * 1026x800 becomes 513x400 and 600x600 becomes 513x513. The short side is truncated, so
     * 1000x700 gives 513x359.
     */
    private Bitmap resizeBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int scaledWidth = bitmapWidth;
        int scaledHeight = bitmapHeight;

        if (bitmapWidth > bitmapHeight) {//长大于宽
            if (bitmapWidth > inputSize) {
                scaledWidth = inputSize;
                scaledHeight = (int) ((float) bitmapHeight * inputSize / bitmapWidth);
            }
        }
        if (bitmapWidth > bitmapHeight && bitmapWidth <= inputSize) {
            return bitmap;
        }

        if (bitmapWidth < bitmapHeight) {//宽大于长
            if (bitmapHeight > inputSize) {
                scaledHeight = inputSize;
                scaledWidth = (int) ((float) bitmapWidth * inputSize / bitmapHeight);
            }
        }
        if (bitmapWidth < bitmapHeight && bitmapHeight <= inputSize) {
            return bitmap;
        }

        if (bitmapWidth == bitmapHeight) {//宽等于长
            if (bitmapWidth > inputSize) {
                scaledWidth = inputSize;
                scaledHeight = inputSize;
            }
        }
        if (bitmapWidth == bitmapHeight && bitmapWidth <= inputSize) {
            return bitmap;
        }

        // calculate the scale
        float scaleWidth = ((float) scaledWidth) / bitmapWidth;
        float scaleHeight = ((float) scaledHeight) / bitmapHeight;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
    }

    public static PortraitProcessor getInstance() {
        if (instance == null) {
            synchronized (PortraitProcessor.class) {
                if (instance == null) {
                    instance = new PortraitProcessor();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        segmenter.init(context.getApplicationContext());
    }

    @Override
    public void segment(Bitmap source) {
        inputBitmap = source;
        // Allocated on the calling thread at full source size, so an unready model or a failed run
        // still yields a blank mask of the right size.
        final Bitmap maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        // Each call starts its own thread, which draws into its own mask.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs from separate threads queue on TfSegmenterImpl.segment, which is
                    // synchronized.
                    if (segmenter.isReady()) {
                        Bitmap resizedBitmap = resizeBitmap(source);
                        Bitmap result = segmenter.segment(resizedBitmap);
                        String logMessage;
                        // A null result, from a missing model or an oversized input, leaves the
                        // mask blank.
                        if (result != null) {
                            // scale the mask back to the source size
                            Matrix matrix = new Matrix();
                            Canvas canvas = new Canvas(maskBitmap);
                            float scale = computeScale(result.getHeight(), result.getWidth(),
                                source.getHeight(), source.getWidth());
                            matrix.postScale(scale, scale);
                            canvas.drawBitmap(result, matrix, null);
                            logMessage = "portraitRecognition end run ok";
                        } else {
                            logMessage = "portraitRecognition end run error";
                        }
                        PortraitLogger.log(logMessage);
                    }
                } catch (Exception e) {
                    PortraitLogger.log("portraitRecognition end run error:"+e.toString());
                }
                // notify the callback even when segmentation did not run
                handler.obtainMessage(1, new Bitmap[]{source, maskBitmap}).sendToTarget();
            }
        }).start();
    }

    @Override
    public void setCallback(PortraitCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isReady() {
        return segmenter.isReady();
    }

}

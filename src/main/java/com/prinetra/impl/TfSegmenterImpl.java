/*
 * Runs a TensorFlow graph loaded from an asset to label each pixel of a bitmap and turn the labels
 * into a mask. init loads the graph once, and isReady reports whether it exists. segment packs
 * pixels as RGB bytes, feeds them as a 1 x height x width x 3 tensor and fetches one label per
 * pixel. It then paints label 0 transparent and every other label black.
 */
package com.prinetra.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sdk.portrait.util.PortraitLogger;

import java.io.InputStream;

class TfSegmenterImpl implements TfSegmenter {

  /**
   * Null until init succeeds; volatile so threads calling isReady see the loaded graph.
   */
  private volatile org.tensorflow.contrib.android.TensorFlowInferenceInterface interpreter = null;


  /**
   * synchronized because feed, run and fetch share the one graph, so overlapping calls would mix
   * their inputs and labels.
   */
  @Override
  public synchronized Bitmap segment(Bitmap bitmap) {
    if (interpreter == null) {
      PortraitLogger.log("tf model is NOT initialized.");
      return null;
    }

    if (bitmap == null) {
      return null;
    }

    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();

    PortraitLogger.log("bitmap: %d x %d,", bitmapWidth, bitmapHeight);
    if (bitmapWidth > getInputSize() || bitmapHeight > getInputSize()) {
      PortraitLogger.log("invalid bitmap size: %d x %d [should be: %d x %d]",
          bitmapWidth, bitmapHeight,
          Math.abs(getInputSize()), Math.abs(getInputSize()));
      return null;
    }

    //先初始化像素
    int[] intValues = new int[bitmapWidth * bitmapHeight];
    byte[] byteValues = new byte[bitmapWidth  * bitmapHeight * 3];// 3 is for rgb
    int[] segLabels = new int[bitmapWidth * bitmapHeight];//segmentation lables
    bitmap.getPixels(intValues, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

    // Alpha is dropped: pixel 0xFF102030 gives bytes 0x10, 0x20, 0x30, stored consecutively per
    // pixel in row-major order.
    for (int i = 0; i < intValues.length; ++i) {
      int pixel = intValues[i];
      //这里只取rgb，忽略alpha
      byteValues[i * 3 + 0] = (byte) ((pixel >> 16) & 0xFF);
      byteValues[i * 3 + 1] = (byte) ((pixel >> 8) & 0xFF);
      byteValues[i * 3 + 2] = (byte) (pixel & 0xFF);
    }

    long startTime = System.currentTimeMillis();
    try {
      interpreter.feed(
              "ImageTensor", byteValues,//IN
              1,//N
              bitmapHeight, bitmapWidth,//H & W
              3//C
      );

      interpreter.run(new String[]{"SemanticPredictions"}, true);
      interpreter.fetch("SemanticPredictions", segLabels);//OUT
    }catch (Exception e){
      PortraitLogger.log("portraitRecognition segment run error:" + e.toString());
    }

    long timeCost = System.currentTimeMillis() - startTime;
    PortraitLogger.log("%d millis per core segment call.", timeCost);

    Bitmap maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < bitmapHeight; y++){
      for (int x = 0; x < bitmapWidth; x++){
        // Labels are fetched in the same row-major order in which getPixels filled intValues.
        int label = segLabels[x+y*bitmapWidth];
        int color = label == 0? Color.TRANSPARENT : Color.BLACK;
        maskBitmap.setPixel(x,y, color);
      }
    }
    return maskBitmap;
  }

  @Override
  public boolean isReady() {
    return interpreter != null;
  }

  @Override
  public boolean init(Context context) {
    InputStream modelStream = null;
    try{
      // A second call returns true without reloading. After a failed load the field stays null, so
      // init returns false and can be retried.
      if (interpreter != null) {
        return true;
      }
      String modelFilename = "a.pb";
      modelStream = context.getAssets().open(modelFilename);
      interpreter = new org.tensorflow.contrib.android.TensorFlowInferenceInterface(modelStream);

    }catch (Exception e){
      PortraitLogger.log("SegmentInitException:"+e.toString());
    }finally{
      try {
        if (modelStream!=null) {
          modelStream.close();
        }
      } catch (Exception es){}
    }
    return interpreter != null;
  }

  @Override
  public int getInputSize() {
    return 513;
  }
}

/*
 * Writes a bitmap to a file path at quality 100, either as PNG or as JPEG; the two methods differ
 * only in format. They return false for an empty path or when opening or compressing throws.
 */
package com.dalnevik.util.theme;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.FileOutputStream;

public class BitmapSaver {

    /**
     * 保存到png
     */
    public static boolean saveAsPng(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (bitmap != null) {//非空
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(path);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (fOut != null) {
                        fOut.flush();
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 保存到JPEG
     */
    public static boolean saveAsJpeg(String path, Bitmap bitmap) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (bitmap != null) {//非空
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(path);
                // Quality 100 is JPEG's highest setting, but the output is still lossy and loses
                // any alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (fOut != null) {
                        fOut.flush();
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}

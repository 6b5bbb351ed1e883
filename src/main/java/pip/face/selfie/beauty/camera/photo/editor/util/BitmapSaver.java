/*
 * Compresses a bitmap into a file at a given path, creating its folder first. It returns a file
 * Uri, or null on any failure.
 */
package pip.face.selfie.beauty.camera.photo.editor.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    // Writes the bitmap (PNG for a .png path, JPEG otherwise) and returns its file Uri, or null.
    // The bitmap is left as it is: callers pass bitmaps they keep using.
    public static Uri saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked. If the folder is still missing, opening the stream
        // throws an IOException and null is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The check ignores case, so .PNG also gives PNG. Quality 100 is the maximum for JPEG, and
        // PNG ignores it.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null return after a failed
            // compress.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Two file helpers: one builds the path of a filter's description file in app-private storage, the
 * other reads a whole file into a string.
 */
package pip.face.selfie.beauty.camera.photo.editor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {

    // Cached description JSON of a filter, kept apart from the filter files (the filter list shows
    // every file of that folder).
    public static String getDescriptionPath(Context context, String code) {
        File dir = new File(context.getFilesDir(), "filter_descriptions");
        // The folder is created on every call, and an existing folder is left as it is. Example:
        // code abc gives the files dir + /filter_descriptions/abc.description.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator + code + ".description";
    }

    // Whole file as UTF-8 text; empty when it cannot be read.
    public static String readFile(File file) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Every Java platform supports UTF-8, so the declared exception does not occur here.
        return out.toString("UTF-8");
    }
}

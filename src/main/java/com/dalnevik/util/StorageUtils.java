/*
 * Maps layer types to app folders and creates files and directories on demand. getExternalFolder
 * and getInternalFolder pick a "/dalnevik" path per LayerType, on shared storage or under the
 * app's data directory. ensureFolder, ensureDir and ensureFile create what is missing and report
 * whether a usable directory or file is there. isDecodableImage checks whether a path decodes as a
 * bitmap.
 */
package com.dalnevik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalnevik.app.MyApplication;
import com.dalnevik.util.theme.LayerType;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    public static String getExternalFolder(LayerType type) {
        // Returns null when external storage is not mounted; passing that null to ensureFolder
        // makes new File(null) throw NullPointerException.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String publicDir = "";
        switch (type) {
            // Externally, CROP maps to the "/dalnevik" root rather than a crop subfolder; OTHER
            // and any other type go to "/dalnevik/other".
            case CROP:
                publicDir = "/dalnevik";
                break;
            case STICKER:
                publicDir = "/dalnevik/sticker";
                break;
            case BACKGROUND:
                publicDir = "/dalnevik/background";
                break;
            case FONT:
                publicDir = "/dalnevik/font";
                break;
            default:
                publicDir = "/dalnevik/other";
                break;
        }

        return Environment.getExternalStorageDirectory() + publicDir;
    }

    public static String getInternalFolder(LayerType type) {
        String publicDir = "";
        switch (type) {
            case CROP:
                publicDir = "/dalnevik/crop";
                break;
            case STICKER:
                publicDir = "/dalnevik/sticker";
                break;
            case BACKGROUND:
                publicDir = "/dalnevik/background";
                break;
            case FONT:
                publicDir = "/dalnevik/font";
                break;
            default:
                publicDir = "/dalnevik/other";
                break;
        }

        // Built as "/data/data/" plus the package name; only the path is formed here and nothing
        // is created.
        return "/data/data/" + MyApplication.getInstance().getPackageName() + publicDir;
    }

    public static boolean fileExists(File file) {
        return null != file && file.exists();
    }

    public static boolean ensureFolder(String path) {
        File file = toFile(path);
        return StorageUtils.ensureDir(file);
    }

    public static boolean ensureFile(File file) {

        if (null == file) {
            return false;
        }

        // Something already at the path counts as success only if it is a regular file, so a
        // directory there gives false.
        if (file.exists()) {
            return file.isFile();
        }

        // Creating the parent first keeps createNewFile from failing on missing folders; a file
        // with no parent gives false.
        if (!ensureDir(file.getParentFile())) {
            return false;
        }

        try {
            // Returns false if the file already appeared at this path after the exists check.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean ensureDir(File dir) {
        // An existing path that is not a directory gives false; otherwise mkdirs creates all
        // missing parent folders.
        return null != dir && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static File toFile(String path) {
        return new File(path);
    }

    public static boolean isDecodableImage(String path) {
        File file = new File(path);
        if (!fileExists(file)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Integer division gives whole megabytes, and sampling follows their square root: a 5 MB
        // file gives sqrt(5) = 2.23, truncated to 2, which decodes at half width and height; under
        // 1 MB gives 0, which is raised to 1.
        options.inSampleSize = (int)Math.sqrt(file.length() / (1024*1024));
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (null == bitmap) {
            return false;
        } else {
            // Only whether decoding succeeds matters here, so the bitmap's memory is freed right
            // away.
            bitmap.recycle();
            return true;
        }
    }
}

/*
 * Turns a Uri, path or File into a compressed copy and its decoded Bitmap. loadFromUri and
 * loadFromPath store the callback and pass on to loadFromFile. loadFromFile checks the file and
 * the output folder, then runs Luban compression into the internal "other" folder. Success arrives
 * through Callback.onLoaded with the bitmap and the compressed file's absolute path; failures
 * arrive through onError with a localized message read by reportError from the stored callback
 * field.
 */
package com.dalnevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import com.dalnevik.util.theme.LayerType;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageLoader {
    private Context context;
    /**
     * Latest callback, read by reportError. loadFromFile does not set it, so errors from a direct
     * loadFromFile call go to the callback an earlier loadFromUri or loadFromPath stored, or
     * nowhere.
     */
    private Callback callback;

    public interface Callback {
        void onLoaded(Bitmap bitmap, String compressedPath);
        void onError(String msg);
    }

    public ImageLoader(Context context) {
        // Keeps the application context, so the loader holds no Activity while compression runs.
        this.context = context.getApplicationContext();
    }

    private String getFolderPath() {
        String path = StorageUtils.getInternalFolder(LayerType.OTHER);
        // An empty string means the folder could not be created, and loadFromFile treats that as
        // failure.
        return StorageUtils.ensureFolder(path) ? path : "";
    }

    public void loadFromUri(Uri uri, int ignoreSizeKb,  Callback callback) {
        this.callback = callback;
        if (null == uri) {
            reportError(R.string.em);
            return;
        }
        // A Uri that UriPathUtils cannot resolve to a path reports the same error as a null Uri.
        String path = UriPathUtils.getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            reportError(R.string.em);
            return;
        } else {
            loadFromFile(new File(path), ignoreSizeKb, callback);
        }
    }

    private void reportError(int stringId) {
        if (null != callback) {
            callback.onError(context.getString(stringId));
        }
    }

    public void loadFromFile(File file, int ignoreSizeKb, final Callback callback) {
        String outputDir = getFolderPath();
        if (null == file || !file.exists() || TextUtils.isEmpty(outputDir)) {
            reportError(R.string.em);
            return;
        }

        // Files at or below ignoreSizeKb kilobytes are not compressed, and the filter excludes
        // empty paths and .gif files from compression.
        Luban.with(context).load(file)
                .setTargetDir(getFolderPath())
                .setFocusAlpha(false)
                .ignoreBy(ignoreSizeKb)
                .filter(new CompressionPredicate() {
                    @Override public boolean apply(String imagePath) {
                        return !(TextUtils.isEmpty(imagePath)
                                || imagePath.toLowerCase().endsWith(".gif"));
                    }
                }).setRenameListener(new OnRenameListener() {
            // Returns the last path segment including its leading '/', so the output keeps the
            // source file's name.
            @Override public String rename(String imgPath) {
                return imgPath.substring(imgPath.lastIndexOf('/'));
            }
        }).setCompressListener(new OnCompressListener() {
            @Override public void onStart() {
            }

            // decodeFile can return null for an undecodable file, and onLoaded is still called
            // with that null bitmap.
            @Override public void onSuccess(File compressFile) {
                if (null == compressFile || !compressFile.exists()) {
                    reportError(R.string.co);
                    return;
                }

                if (null != callback) {
                    callback.onLoaded(BitmapFactory.decodeFile(compressFile.toString()), compressFile.getAbsolutePath());
                }
            }

            // Compression errors go through the stored callback field rather than this method's
            // parameter.
            @Override public void onError(Throwable e) {
                reportError(R.string.co);
            }
        }).launch();
    }

    public void loadFromPath(String path, int ignoreSizeKb, Callback callback) {
        // The callback is stored before the check, so an empty path is reported to this callback.
        this.callback = callback;
        if (TextUtils.isEmpty(path)) {
            reportError(R.string.em);
            return;
        }

        loadFromFile(new File(path), ignoreSizeKb, callback);
    }
}

/*
 * Maps between File objects and Uris: getFileUri shares a file through this app's FileProvider,
 * and getPath turns such Uris back into paths or asks the content resolver for one. Both methods
 * build the authority as the package name plus ".fileprovider", so they must stay in step.
 */
package com.dalnevik.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Converts between files and the Uris handed to and received from other apps.
 */
public class UriPathUtils {

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The absolute path behind a file Uri, a media store Uri or one of this app's FileProvider
     * Uris (roots as in res/xml/file_paths.xml); null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            String path = uri.getPath();
            // The first path segment names the provider root. For example, /cache/img/a.png gives
            // root "cache" and rest "/img/a.png", which resolves to the cache directory plus
            // "/img/a.png"; "/cache" alone gives an empty rest.
            int slash = path.indexOf('/', 1);
            String root = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "" : path.substring(slash);
            switch (root) {
                case "external":
                    return Environment.getExternalStorageDirectory() + rest;
                case "files":
                    return context.getFilesDir() + rest;
                case "cache":
                    return context.getCacheDir() + rest;
                default:
                    return rest;
            }
        }
        Cursor cursor = null;
        try {
            // Any other Uri is asked for its DATA column. A provider without that column, or a
            // missing permission, throws; the error is reported and null is returned.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

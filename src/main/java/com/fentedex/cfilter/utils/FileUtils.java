/*
 * Resolves the app's working folders, using app-specific external storage when available and
 * internal storage otherwise, and creates them on demand. It also sorts filter names into effect
 * and adjust names by a lowercase lookup in FilterNames.
 */
package com.fentedex.cfilter.utils;

import android.content.Context;

import com.fentedex.cfilter.filter.names.FilterNames;

import java.io.File;

public class FileUtils {

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // Scratch folder for the editor's intermediate images.
    public static String getTempEditDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return ensureDir(new File(base, "edit_temp"));
    }

    // Folder holding downloaded filter files, one file per filter name.
    public static String getFilterFileDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return ensureDir(new File(base, "filters"));
    }

    // Built-in effect names.
    public static boolean isEffectName(String name) {
        if (name == null) {
            return false;
        }
        // Lowercased first, so "Cover" and "COVER" match too; null is never an effect or adjust
        // name.
        String n = name.toLowerCase();
        return FilterNames.effectNames.contains(n) || "fairytale".equals(n) || "cover".equals(n);
    }

    // Adjust names.
    public static boolean isAdjustName(String name) {
        return name != null && FilterNames.adjustNames.contains(name.toLowerCase());
    }
}

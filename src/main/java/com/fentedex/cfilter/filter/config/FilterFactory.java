/*
 * Maps a filter type name to a GlFilter through one shared factory object. createFilter first
 * rejects empty or "none" names. It then builds a built-in class for names the FileUtils checks
 * accept, and otherwise looks for a file of that lowercased name in the filter file directory and
 * hands it to FilterLoader. When no such file exists, the downloaded-filter path is tried only
 * while the download flag is set. Every path that finds nothing returns null, so callers must
 * handle a null filter.
 */
package com.fentedex.cfilter.filter.config;

import android.content.Context;
import android.util.Log;

import com.fentedex.cfilter.Flags.Flag;
import com.fentedex.cfilter.filter.effect.builtin.BeautyFilter;
import com.fentedex.cfilter.filter.effect.builtin.CoverFilter;
import com.fentedex.cfilter.filter.effect.builtin.CrayonFilter;
import com.fentedex.cfilter.filter.effect.builtin.FairytaleFilter;
import com.fentedex.cfilter.filter.effect.builtin.HealthyFilter;
import com.fentedex.cfilter.filter.effect.builtin.SketchFilter;
import com.fentedex.cfilter.filter.effect.builtin.SunriseFilter;
import com.fentedex.cfilter.filter.effect.builtin.SkinWhitenFilter;
import com.fentedex.cfilter.filter.effect.builtin.SunsetFilter;
import com.fentedex.cfilter.filter.gpu.BrightnessFilter;
import com.fentedex.cfilter.filter.gpu.ContrastFilter;
import com.fentedex.cfilter.filter.gpu.ExposureFilter;
import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.HueFilter;
import com.fentedex.cfilter.filter.gpu.SaturationFilter;
import com.fentedex.cfilter.filter.gpu.SharpenFilter;
import com.fentedex.cfilter.loader.FilterLoader;
import com.fentedex.cfilter.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterFactory {

    /**
     * Created lazily by getInstance on its first call; later calls return the same object.
     */
    private static FilterFactory instance;
    private final List<String> knownNames = new ArrayList<String>();
    /**
     * Read in createFilter before it falls back to loadDownloadedFilter for names that have no
     * local file.
     */
    private final Flag downloadEnabled = new Flag();

    private FilterFactory() {

    }

    private GlFilter loadFilterFile(File file, Context ctx) {
        return FilterLoader.createProgram(ctx, file);
    }

    public static FilterFactory getInstance() {
        if (instance == null)
            instance = new FilterFactory();
        return instance;
    }

    // Built-in names are created directly; any other name is looked up as a filter file.
    public GlFilter createFilter(Context context, String typeName) {
        GlFilter filter = null;
        // Null, "" and "none" in any case (for example "NONE") mean no filter, so the method
        // returns null before touching the file system.
        if (typeName == null || "".equals(typeName) || "none".compareToIgnoreCase(typeName) == 0)
            return null;
        if (com.fentedex.cfilter.utils.FileUtils.isEffectName(typeName) ||
                com.fentedex.cfilter.utils.FileUtils.isAdjustName(typeName)) {
            // Matching is case-insensitive, so "Sunset" and "SUNSET" both give a SunsetFilter. The
            // GPU adjustment classes are built without a Context.
            if ("fairytale".compareToIgnoreCase(typeName) == 0) {
                filter = new FairytaleFilter(context);
            } else if ("sunrise".compareToIgnoreCase(typeName) == 0) {
                filter = new SunriseFilter(context);
            } else if ("sunset".compareToIgnoreCase(typeName) == 0) {
                filter = new SunsetFilter(context);
            } else if ("crayon".compareToIgnoreCase(typeName) == 0) {
                filter = new CrayonFilter(context);
            } else if ("sketch".compareToIgnoreCase(typeName) == 0) {
                filter = new SketchFilter(context);
            } else if ("beauty".compareToIgnoreCase(typeName) == 0) {
                filter = new BeautyFilter(context);
            } else if ("skinwhiten".compareToIgnoreCase(typeName) == 0) {
                filter = new SkinWhitenFilter(context);
            } else if ("healthy".compareToIgnoreCase(typeName) == 0) {
                filter = new HealthyFilter(context);
            } else if ("contrast".compareToIgnoreCase(typeName) == 0) {
                filter = new ContrastFilter();
            } else if ("brightness".compareToIgnoreCase(typeName) == 0) {
                filter = new BrightnessFilter();
            } else if ("exposure".compareToIgnoreCase(typeName) == 0) {
                filter = new ExposureFilter();
            } else if ("hue".compareToIgnoreCase(typeName) == 0) {
                filter = new HueFilter();
            } else if ("saturation".compareToIgnoreCase(typeName) == 0) {
                filter = new SaturationFilter();
            } else if ("sharpen".compareToIgnoreCase(typeName) == 0) {
                filter = new SharpenFilter();
            } else if ("cover".compareToIgnoreCase(typeName) == 0) {
                filter = new CoverFilter(context);
            }
            // A name that passes the checks above but matches no branch leaves filter null, and
            // the file lookup is not tried for it.
            return filter;
        } else {
            // The file name is the lowercased type name, so "Vintage" resolves to the file vintage
            // inside the filter file directory.
            String path = FileUtils.getFilterFileDir(context) + File.separator + typeName.toLowerCase();
            File filterFile = new File(path);
            Log.d("jdoe", "filterFile:" + filterFile.getAbsolutePath() + "; " + filterFile.exists());
            if (filterFile.exists()) {
                return loadFilterFile(filterFile, context);
            }
            // Reached only when no local file exists; with the flag off the method falls through
            // to return null.
            if (downloadEnabled.getFlag()) {

                return loadDownloadedFilter(typeName, context);
            }
        }
        return null;
    }

    public GlFilter loadDownloadedFilter(String typeName, Context context) {
        return FilterLoader.createProgramFromSdcard(context, typeName);
    }

    /**
     * Not reached from createFilter; callers that want the asset copy call it directly.
     */
    public GlFilter loadAssetFilter(String typeName, Context context) {
        return FilterLoader.createProgramFromAssets(context, typeName);
    }
}

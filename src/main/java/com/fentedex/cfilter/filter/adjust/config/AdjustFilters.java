/*
 * Serves as the lookup table for the adjust sliders. createFilter gives the GL filter for a tool,
 * adjust turns a slider value into that filter's parameter, and isIdentity reports when a value
 * leaves the image unchanged. adjust must receive the filter that createFilter made for the same
 * type, or its cast throws ClassCastException.
 */
package com.fentedex.cfilter.filter.adjust.config;

import com.fentedex.cfilter.filter.gpu.BrightnessFilter;
import com.fentedex.cfilter.filter.gpu.ContrastFilter;
import com.fentedex.cfilter.filter.gpu.ExposureFilter;
import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.HueFilter;
import com.fentedex.cfilter.filter.gpu.SaturationFilter;
import com.fentedex.cfilter.filter.gpu.SharpenFilter;

/**
 * The adjust tools: each type maps a slider value of 0..100 onto its GL filter.
 * Identity points: 25 for Contrast, 0 for Hue, 50 for the others.
 */
public class AdjustFilters {

    public enum FilterType {
        Contrast, Exposure, Saturation, Sharpen, Brightness, Hue
    }

    public static GlFilter createFilter(FilterType type) {
        switch (type) {
            case Contrast:
                return new ContrastFilter();
            case Exposure:
                return new ExposureFilter();
            case Saturation:
                return new SaturationFilter();
            case Sharpen:
                return new SharpenFilter();
            case Brightness:
                return new BrightnessFilter();
            default:
                // Hue is the only type left, so the default branch serves as its case.
                return new HueFilter();
        }
    }

    public static boolean isIdentity(FilterType type, int value) {
        switch (type) {
            case Contrast:
                // 25 / 25.0 gives a contrast factor of exactly 1.
                return value == 25;
            case Hue:
                // Both ends mean no shift: 0 gives 0 degrees and 100 gives 360, a full turn.
                return value == 0 || value == 100;
            default:
                return value == 50;
        }
    }

    // Sets the filter's parameter for a slider value of 0..100.
    public static void adjust(GlFilter filter, FilterType type, int value) {
        switch (type) {
            case Contrast:
                ((ContrastFilter) filter).setContrast(value / 25.0f);
                break;
            // Exposure: 0 gives -2, 50 gives 0 and 100 gives 2.
            case Exposure:
                ((ExposureFilter) filter).setExposure((value - 50) / 25.0f);
                break;
            // Saturation: 0 gives 0, 50 gives 1 and 100 gives 2.
            case Saturation:
                ((SaturationFilter) filter).setSaturation(value / 50.0f);
                break;
            // Sharpen: 0 gives -4, 50 gives 0 and 100 gives 4.
            case Sharpen:
                ((SharpenFilter) filter).setSharpness((value - 50) / 12.5f);
                break;
            // Brightness: 0 to 100 maps to -0.5 to 0.5.
            case Brightness:
                ((BrightnessFilter) filter).setBrightness((value - 50) / 100.0f);
                break;
            case Hue:
                ((HueFilter) filter).setHueAdjust(value * 3.6f);
                break;
        }
    }
}

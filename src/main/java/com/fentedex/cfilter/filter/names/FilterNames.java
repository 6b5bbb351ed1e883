/*
 * Two fixed lists of lowercase built-in names: effects and adjustments. Arrays.asList makes them
 * fixed-size, so add or remove throws.
 */
package com.fentedex.cfilter.filter.names;

import java.util.Arrays;
import java.util.List;

public class FilterNames {

    public static final List<String> effectNames = Arrays.asList(
            "sunrise", "sunset", "crayon", "sketch", "beauty", "skinwhiten","healthy");

    public static final List<String> adjustNames = Arrays.asList(
            "contrast", "brightness", "exposure", "hue", "saturation", "sharpen");
}

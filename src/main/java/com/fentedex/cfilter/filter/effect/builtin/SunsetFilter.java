/*
 * Tints each pixel by its luminance, from a dark purple at black toward an orange at white, then
 * blends half of the tinted colour back into the original; alpha is kept.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Sunset: orange highlights over purple-tinted shadows.
 */
public class SunsetFilter extends GlFilter {
    /**
     * Example: a white pixel has lum 1, so the tint is (1.0, 0.6, 0.3) and c = mix(1, 1.6·tint,
     * 0.5) = (1.3, 0.98, 0.74), clamped to (1.0, 0.98, 0.74).
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 shadows = vec3(0.25, 0.1, 0.3);\n" +
            "    vec3 highlights = vec3(1.0, 0.6, 0.3);\n" +
            "    vec3 tint = mix(shadows, highlights, lum);\n" +
            "    vec3 c = mix(color.rgb, color.rgb * tint * 1.6, 0.5);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public SunsetFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

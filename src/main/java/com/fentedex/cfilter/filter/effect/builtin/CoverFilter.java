/*
 * The shader uses only each pixel's own colour, so the class extends GlFilter directly with the
 * pass-through vertex shader from TexelSizeFilter.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Cover: a magazine-cover look: a little more contrast and a dark vignette at the edges.
 */
public class CoverFilter extends GlFilter {
    /**
     * Contrast is 1.15 around 0.5, so 0.7 becomes 0.73. Darkening starts 0.35 from the centre, and
     * corners about 0.71 away lose roughly 62%.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = (color.rgb - 0.5) * 1.15 + 0.5;\n" +
            "    float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    c *= 1.0 - smoothstep(0.35, 0.8, d) * 0.7;\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public CoverFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

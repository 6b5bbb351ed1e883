/*
 * The grade uses only each pixel's colour, so the class is built on GlFilter with the pass-through
 * vertex shader.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Sunrise: a warm, golden morning grade with lifted shadows.
 */
public class SunriseFilter extends GlFilter {
    /**
     * Red is raised 8% and blue cut to 82%, plus a small warm lift. Then 30% of a smoothstep curve
     * adds contrast: ignoring the first step, 0.25 becomes about 0.22.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = color.rgb * vec3(1.08, 1.0, 0.82) + vec3(0.06, 0.04, 0.0);\n" +
            "    c = mix(c, c * c * (3.0 - 2.0 * c), 0.3);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public SunriseFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

/*
 * The grade uses only each pixel's colour, so the class is built on GlFilter with the pass-through
 * vertex shader.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Healthy: a rosy, slightly warmer and more saturated skin tone.
 */
public class HealthyFilter extends GlFilter {
    /**
     * A mix factor of 1.2 pushes each channel 20% further from grey, which raises saturation. Red
     * is then scaled up, green and blue down, and a small lift is added, so mid grey 0.5 becomes
     * (0.57, 0.49, 0.49).
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 c = mix(vec3(lum), color.rgb, 1.2);\n" +
            "    c *= vec3(1.08, 0.98, 0.96);\n" +
            "    c += vec3(0.03, 0.0, 0.01);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public HealthyFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

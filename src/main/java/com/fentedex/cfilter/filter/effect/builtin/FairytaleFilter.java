/*
 * The shader uses only each pixel's own colour, so the class extends GlFilter with the
 * pass-through vertex shader.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Fairytale: a soft, dreamy grade: low contrast, pastel pink and blue tints.
 */
public class FairytaleFilter extends GlFilter {
    /**
     * Keeps 75% of the saturation, compresses the range to 80% with a lift, then adds red and blue
     * in proportion to brightness. Black becomes (0.14, 0.1, 0.16), and white becomes (1.0, 0.9,
     * 1.0).
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 c = mix(vec3(lum), color.rgb, 0.75);\n" +
            "    c = c * 0.8 + vec3(0.14, 0.1, 0.16);\n" +
            "    c += vec3(0.06, 0.0, 0.04) * lum;\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public FairytaleFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

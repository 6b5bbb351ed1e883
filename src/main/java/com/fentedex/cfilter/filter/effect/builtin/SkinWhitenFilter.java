/*
 * The curve uses only each pixel's own colour, so the class is built on GlFilter with the
 * pass-through vertex shader.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.GlFilter;
import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Skin whiten: a brightening log curve that lifts mid tones more than highlights.
 */
public class SkinWhitenFilter extends GlFilter {
    /**
     * log(3x + 1) / log 4 keeps 0 at 0 and 1 at 1 and raises every value between. 0.5 becomes
     * about 0.66, while 0.9 becomes about 0.94.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float beta = 4.0;\n" +
            "    vec3 c = log(color.rgb * (beta - 1.0) + 1.0) / log(beta);\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public SkinWhitenFilter(Context context) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }
}

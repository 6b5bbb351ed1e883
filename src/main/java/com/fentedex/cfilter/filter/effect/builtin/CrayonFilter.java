/*
 * The shader samples the four direct neighbours through texelWidth and texelHeight, so the class
 * extends TexelSizeFilter.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Crayon: flat posterised colours with dark, waxy outlines.
 */
public class CrayonFilter extends TexelSizeFilter {
    /**
     * Edge strength is the summed length of the horizontal and vertical colour differences, capped
     * at 1. Each channel is rounded to six levels (0, 0.2 up to 1), so 0.33 becomes 0.4. As edge
     * rises from 0.15 to 0.5, the colour is blended down toward 30%, which draws the dark
     * outlines.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "vec3 pick(vec2 offset)\n" +
            "{\n" +
            "    return texture2D(inputImageTexture, textureCoordinate + offset * vec2(texelWidth, texelHeight)).rgb;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 gx = pick(vec2(1.0, 0.0)) - pick(vec2(-1.0, 0.0));\n" +
            "    vec3 gy = pick(vec2(0.0, 1.0)) - pick(vec2(0.0, -1.0));\n" +
            "    float edge = clamp(length(gx) + length(gy), 0.0, 1.0);\n" +
            "    vec3 c = floor(color.rgb * 5.0 + 0.5) / 5.0;\n" +
            "    c = mix(c, c * 0.3, smoothstep(0.15, 0.5, edge));\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), color.a);\n" +
            "}\n";

    public CrayonFilter(Context context) {
        super(SHADER);
    }
}

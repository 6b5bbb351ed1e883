/*
 * The shader reads the eight surrounding pixels, one texel apart, so the class extends
 * TexelSizeFilter.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Sketch: a pencil drawing: grey levels, dark where a Sobel filter finds edges.
 */
public class SketchFilter extends TexelSizeFilter {
    /**
     * gx and gy are the 3x3 Sobel sums of luminance, and edge is the length of that vector. The
     * paper tone runs from 0.9 for black to 1.0 for white, so flat areas stay near white. Edge
     * strength is multiplied by 1.5 and subtracted, so an edge of 0.4 on mid grey gives 0.95 - 0.6
     * = 0.35. The output is grey and keeps the source alpha.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "float lum(vec2 offset)\n" +
            "{\n" +
            "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * vec2(texelWidth, texelHeight)).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    float tl = lum(vec2(-1.0, -1.0));\n" +
            "    float t = lum(vec2(0.0, -1.0));\n" +
            "    float tr = lum(vec2(1.0, -1.0));\n" +
            "    float l = lum(vec2(-1.0, 0.0));\n" +
            "    float r = lum(vec2(1.0, 0.0));\n" +
            "    float bl = lum(vec2(-1.0, 1.0));\n" +
            "    float b = lum(vec2(0.0, 1.0));\n" +
            "    float br = lum(vec2(1.0, 1.0));\n" +
            "    float gx = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n" +
            "    float gy = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "    float edge = length(vec2(gx, gy));\n" +
            "    float paper = 0.9 + 0.1 * lum(vec2(0.0, 0.0));\n" +
            "    float v = clamp(paper - edge * 1.5, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(vec3(v), texture2D(inputImageTexture, textureCoordinate).a);\n" +
            "}\n";

    public SketchFilter(Context context) {
        super(SHADER);
    }
}

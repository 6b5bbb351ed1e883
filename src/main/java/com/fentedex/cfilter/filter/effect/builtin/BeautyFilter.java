/*
 * The shader reads texelWidth and texelHeight, so the class extends TexelSizeFilter and passes
 * only the fragment source.
 */
package com.fentedex.cfilter.filter.effect.builtin;

import android.content.Context;

import com.fentedex.cfilter.filter.gpu.TexelSizeFilter;

/**
 * Beauty: smooths skin with an edge-keeping (bilateral) blur, then brightens a little.
 */
public class BeautyFilter extends TexelSizeFilter {
    /**
     * Samples a 5x5 grid two texels apart, covering 9x9 texels; the centre is counted twice, once
     * up front and once inside the loop. A sample's weight falls with its colour distance from the
     * centre, so a squared difference of 0.05 gives exp(-2), about 0.14, and edges stay sharp. The
     * result is 80% blurred, then lifted 6% toward white, so 0.5 becomes 0.53.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float texelWidth;\n" +
            "uniform float texelHeight;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 center = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = center.rgb;\n" +
            "    float weight = 1.0;\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            vec3 s = texture2D(inputImageTexture, textureCoordinate + vec2(float(x) * 2.0 * texelWidth, float(y) * 2.0 * texelHeight)).rgb;\n" +
            "            float w = exp(-dot(s - center.rgb, s - center.rgb) * 40.0);\n" +
            "            sum += s * w;\n" +
            "            weight += w;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 c = mix(center.rgb, sum / weight, 0.8);\n" +
            "    c = c + (1.0 - c) * 0.06;\n" +
            "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), center.a);\n" +
            "}\n";

    public BeautyFilter(Context context) {
        super(SHADER);
    }
}

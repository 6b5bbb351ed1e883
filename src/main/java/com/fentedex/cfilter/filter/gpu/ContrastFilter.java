/*
 * One FloatUniformFilter pass that scales each channel's distance from 0.5 by the contrast value
 * and clamps; alpha is kept.
 */
package com.fentedex.cfilter.filter.gpu;

/**
 * Stretches colours away from mid grey: 0..4, 1 leaves the image as it is.
 */
public class ContrastFilter extends FloatUniformFilter {
    /**
     * Example: contrast 2 turns 0.7 into (0.7 − 0.5)·2 + 0.5 = 0.9, and contrast 0 makes every
     * channel 0.5.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float contrast;\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * contrast + vec3(0.5), 0.0, 1.0), color.a);\n}";

    public ContrastFilter() {
        super(SHADER, "contrast", 1.0f);
    }

    public void setContrast(float value) {
        setValue(value);
    }
}

/*
 * One FloatUniformFilter pass that adds the same offset to red, green and blue and clamps the sum;
 * alpha is kept.
 */
package com.fentedex.cfilter.filter.gpu;

/**
 * Adds a brightness offset to every channel: -1..1, 0 leaves the image as it is.
 */
public class BrightnessFilter extends FloatUniformFilter {
    /**
     * Example: brightness 0.2 on a channel of 0.9 gives 1.1, clamped to 1.0.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float brightness;\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp(color.rgb + vec3(brightness), 0.0, 1.0), color.a);\n}";

    public BrightnessFilter() {
        super(SHADER, "brightness", 0.0f);
    }

    public void setBrightness(float value) {
        setValue(value);
    }
}

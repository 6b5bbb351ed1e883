/*
 * One FloatUniformFilter pass that multiplies the colour by 2 raised to the exposure value, then
 * clamps; alpha is kept.
 */
package com.fentedex.cfilter.filter.gpu;

/**
 * Multiplies colours by 2^exposure (stops): 0 leaves the image as it is.
 */
public class ExposureFilter extends FloatUniformFilter {
    /**
     * Example: exposure 1 doubles a 0.3 channel to 0.6, and −1 halves it to 0.15.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform highp float exposure;\nvoid main()\n{\n    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp(color.rgb * pow(2.0, exposure), 0.0, 1.0), color.a);\n}";

    public ExposureFilter() {
        super(SHADER, "exposure", 0.0f);
    }

    public void setExposure(float value) {
        setValue(value);
    }
}

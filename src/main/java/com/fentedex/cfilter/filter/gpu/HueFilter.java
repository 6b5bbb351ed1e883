/*
 * One FloatUniformFilter pass that turns each colour about the grey axis of RGB space by hueAdjust
 * degrees, using Rodrigues' rotation formula with the unit axis (1,1,1)/√3, then clamps.
 */
package com.fentedex.cfilter.filter.gpu;

/**
 * Turns the hue of every pixel by hueAdjust degrees: 0..360, 0 leaves the image as it is.
 */
public class HueFilter extends FloatUniformFilter {
    /**
     * Greys lie on the axis and do not change; a turn of 120 degrees moves pure red to about pure
     * green.
     */
    private static final String SHADER = "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float hueAdjust;\nvoid main()\n{\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    float angle = radians(hueAdjust);\n    vec3 k = vec3(0.57735);\n    float c = cos(angle);\n    vec3 rotated = color.rgb * c + cross(k, color.rgb) * sin(angle) + k * dot(k, color.rgb) * (1.0 - c);\n    gl_FragColor = vec4(clamp(rotated, 0.0, 1.0), color.a);\n}";

    public HueFilter() {
        super(SHADER, "hueAdjust", 0.0f);
    }

    public void setHueAdjust(float value) {
        setValue(value);
    }
}

/*
 * One FloatUniformFilter pass that mixes each pixel between its weighted grey value and its own
 * colour by the saturation amount, then clamps.
 */
package com.fentedex.cfilter.filter.gpu;

/**
 * Mixes each pixel with its luminance: 0 is grey, 1 leaves the image as it is, 2 doubles the colour.
 */
public class SaturationFilter extends FloatUniformFilter {
    /**
     * Example: saturation 2 on (0.6, 0.4, 0.4), luminance about 0.44, gives about (0.76, 0.36,
     * 0.36).
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float saturation;\nconst mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    lowp float luminance = dot(color.rgb, luminanceWeighting);\n    gl_FragColor = vec4(clamp(mix(vec3(luminance), color.rgb, saturation), 0.0, 1.0), color.a);\n}";

    public SaturationFilter() {
        super(SHADER, "saturation", 1.0f);
    }

    public void setSaturation(float value) {
        setValue(value);
    }
}

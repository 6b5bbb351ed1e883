package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * Turns the hue of every pixel by hueAdjust degrees: 0..360, 0 leaves the image as it is.
 */
public class HueFilter extends GlFilter {
    private static final String SHADER = "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float hueAdjust;\nvoid main()\n{\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    float angle = radians(hueAdjust);\n    vec3 k = vec3(0.57735);\n    float c = cos(angle);\n    vec3 rotated = color.rgb * c + cross(k, color.rgb) * sin(angle) + k * dot(k, color.rgb) * (1.0 - c);\n    gl_FragColor = vec4(clamp(rotated, 0.0, 1.0), color.a);\n}";

    private int hueAdjustUniform;
    private float hueAdjust = 0.0f;

    public HueFilter() {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        hueAdjustUniform = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setHueAdjust(hueAdjust);
    }

    public void setHueAdjust(float value) {
        hueAdjust = value;
        if (initialized)
            setFloat(hueAdjustUniform, hueAdjust);
    }
}

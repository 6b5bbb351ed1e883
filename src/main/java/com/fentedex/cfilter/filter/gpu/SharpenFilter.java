/*
 * A TexelSizeFilter pass that compares each pixel with its left, right, upper and lower neighbours
 * one texel away and pushes it away from them by the sharpness amount. The value is kept in a
 * field and sent again in onInitialized, so setting it before initialisation is not lost.
 */
package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * Sharpens (positive) or softens (negative) against the four neighbours: -4..4, 0 leaves the image as it is.
 */
public class SharpenFilter extends TexelSizeFilter {
    /**
     * With k = sharpness/4 the result is pixel·(1 + 4k) − k·(sum of neighbours); the weights add
     * to 1, so flat areas stay unchanged. Example: sharpness 4 on a 0.6 pixel with neighbours of
     * 0.5 gives 0.6·5 − 2.0 = 1.0.
     */
    private static final String SHADER = "precision highp float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float texelWidth;\nuniform float texelHeight;\nuniform float sharpness;\nvoid main()\n{\n    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    vec3 left = texture2D(inputImageTexture, textureCoordinate - vec2(texelWidth, 0.0)).rgb;\n    vec3 right = texture2D(inputImageTexture, textureCoordinate + vec2(texelWidth, 0.0)).rgb;\n    vec3 top = texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelHeight)).rgb;\n    vec3 bottom = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelHeight)).rgb;\n    float k = sharpness * 0.25;\n    vec3 result = color.rgb * (1.0 + 4.0 * k) - (left + right + top + bottom) * k;\n    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n}";

    private int sharpnessUniform;
    private float sharpness = 0.0f;

    public SharpenFilter() {
        super(SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        sharpnessUniform = GLES20.glGetUniformLocation(getProgram(), "sharpness");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setSharpness(sharpness);
    }

    /**
     * Before initialisation only the field changes; onInitialized passes it on later.
     */
    public void setSharpness(float value) {
        sharpness = value;
        if (initialized)
            setFloat(sharpnessUniform, sharpness);
    }
}

package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * Adds a brightness offset to every channel: -1..1, 0 leaves the image as it is.
 */
public class BrightnessFilter extends GlFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float brightness;\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp(color.rgb + vec3(brightness), 0.0, 1.0), color.a);\n}";

    private int brightnessUniform;
    private float brightness = 0.0f;

    public BrightnessFilter() {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        brightnessUniform = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float value) {
        brightness = value;
        if (initialized)
            setFloat(brightnessUniform, brightness);
    }
}

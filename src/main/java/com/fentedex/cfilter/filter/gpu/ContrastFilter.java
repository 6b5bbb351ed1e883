package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * Stretches colours away from mid grey: 0..4, 1 leaves the image as it is.
 */
public class ContrastFilter extends GlFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform lowp float contrast;\nvoid main()\n{\n    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * contrast + vec3(0.5), 0.0, 1.0), color.a);\n}";

    private int contrastUniform;
    private float contrast = 1.0f;

    public ContrastFilter() {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        contrastUniform = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
    }

    public void setContrast(float value) {
        contrast = value;
        if (initialized)
            setFloat(contrastUniform, contrast);
    }
}

package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * Multiplies colours by 2^exposure (stops): 0 leaves the image as it is.
 */
public class ExposureFilter extends GlFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform highp float exposure;\nvoid main()\n{\n    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n    gl_FragColor = vec4(clamp(color.rgb * pow(2.0, exposure), 0.0, 1.0), color.a);\n}";

    private int exposureUniform;
    private float exposure = 0.0f;

    public ExposureFilter() {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        exposureUniform = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
    }

    public void setExposure(float value) {
        exposure = value;
        if (initialized)
            setFloat(exposureUniform, exposure);
    }
}

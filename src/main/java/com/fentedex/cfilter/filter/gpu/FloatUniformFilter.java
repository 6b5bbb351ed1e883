/*
 * Base for filters driven by one float: the constructor keeps the uniform's name and a start
 * value, onInit looks the uniform up in the linked program, and onInitialized sends the stored
 * value. setValue only updates the field until the initialized flag is set, so a value chosen
 * before initialisation is kept and reaches the shader once the program exists.
 */
package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * A fragment shader over the plain vertex shader with one float uniform; the value may be set
 * before the filter is initialised and is passed on once it is.
 */
public class FloatUniformFilter extends GlFilter {
    private final String uniformName;
    private int uniform;
    private float value;

    protected FloatUniformFilter(String fragmentShader, String uniformName, float value) {
        super(TexelSizeFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.uniformName = uniformName;
        this.value = value;
    }

    @Override
    protected void onInit() {
        super.onInit();
        uniform = GLES20.glGetUniformLocation(getProgram(), uniformName);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setValue(value);
    }

    protected void setValue(float value) {
        this.value = value;
        if (initialized)
            setFloat(uniform, this.value);
    }
}

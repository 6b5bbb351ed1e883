/*
 * Base for filters that sample neighbours: it pairs the given fragment shader with the
 * pass-through vertex shader. Once the program is linked, it looks up texelWidth and texelHeight.
 * Before each draw it sends one over the frame width and height, so a shader can step exactly one
 * pixel in texture coordinates.
 */
package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;

/**
 * A filter that samples neighbouring pixels: it hands the shader the size of one texel in the
 * uniforms texelWidth and texelHeight, taken from the frame size.
 */
public class TexelSizeFilter extends GlFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";

    private int texelWidthUniform;
    private int texelHeightUniform;

    public TexelSizeFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInit() {
        super.onInit();
        texelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Example: a 1000-pixel-wide frame gives texelWidth 0.001; a zero size sends 0 instead of
        // dividing by zero, so neighbour samples fall on the pixel itself.
        GLES20.glUniform1f(texelWidthUniform, frameWidth > 0 ? 1.0f / frameWidth : 0.0f);
        GLES20.glUniform1f(texelHeightUniform, frameHeight > 0 ? 1.0f / frameHeight : 0.0f);
    }
}

/*
 * Wraps one GLES 2.0 shader program that draws a full-screen quad sampling a texture. The uniform
 * setters do not call GL: they queue Runnables that every draw method runs right after
 * glUseProgram. Values can therefore be set from any thread and reach GL on the drawing thread at
 * the next draw. init must run with a current GL context before drawing. Until then, and after
 * destroy, draw methods drain the queue and return -1, and subclasses customise behaviour through
 * the on* hooks.
 */
package com.fentedex.cfilter.filter.gpu;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GlFilter {
    /**
     * Writers lock this list while adding, and runPendingTasks while draining it in FIFO order.
     */
    private final LinkedList<Runnable> runOnDrawTasks = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    /**
     * glVertexAttribPointer on Android needs direct buffers in native byte order, which the
     * constructor allocates.
     */
    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;
    protected int program;
    protected int positionAttrib;
    protected int textureUniform;
    protected int texCoordAttrib;
    /**
     * glGetUniformLocation gives -1 when the shader has no "strength" uniform, and GL ignores
     * uniform writes to location -1.
     */
    protected int strengthUniform;
    /**
     * These sizes are only stored; no draw method in this class reads them.
     */
    protected int frameWidth;
    protected int frameHeight;
    protected int outputWidth;
    protected int outputHeight;

    protected boolean initialized;

    /**
     * The default shaders pass position and texture coordinate through and output the sampled
     * texel unchanged, so a plain instance copies its input.
     */
    public GlFilter() {
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        // Four bytes per float.
        cubeBuffer = ByteBuffer.allocateDirect(com.fentedex.cfilter.utils.GeometryUtils.CUBE_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(com.fentedex.cfilter.utils.GeometryUtils.CUBE_VERTICES).position(0);
        textureBuffer = ByteBuffer.allocateDirect(com.fentedex.cfilter.utils.GeometryUtils.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The buffer is sized from TEXTURE_COORDS but filled from getRotatedTextureCoords, so the
        // rotated array must not be longer.
        textureBuffer.put(com.fentedex.cfilter.utils.GeometryUtils.getRotatedTextureCoords(com.fentedex.cfilter.utils.Rotation.NORMAL, false, true)).position(0);
    }

    public int drawTexture(int savedTextureId) {
        // The program is bound before draining the queue because queued glUniform calls write to
        // whichever program is current.
        GLES20.glUseProgram(program);
        runPendingTasks();
        // Queued tasks run even when the filter is uninitialised, so they are used up rather than
        // kept for later.
        if (!initialized) {
            return -1;
        }
        // The position is reset because glVertexAttribPointer reads from the buffer's current
        // position; each vertex takes 2 tightly packed floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        Log.d("jdoe", "savedTextureId: " + savedTextureId);
        // With -1, no texture is bound here and whatever texture is already bound stays in use.
        if (savedTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, savedTextureId);
            GLES20.glUniform1i(textureUniform, 0);
        }
        onDrawArraysPre();
        // Four vertices drawn as a triangle strip form the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Uses the caller's buffers and draws the same quad twice, first with savedTextureId and then
     * with secondTextureId, both on unit 0. The sampler uniform is not set here, and how the two
     * layers combine depends on blend state set elsewhere.
     */
    public int drawTexturePair(int savedTextureId, int secondTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingTasks();
        if (!initialized) {
            return -1;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, savedTextureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Same steps as drawTexture, but with vertex and texture-coordinate buffers supplied by the
     * caller.
     */
    public int drawTextureWithBuffers(int savedTextureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        runPendingTasks();
        if (!initialized) {
            return -1;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        if (savedTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, savedTextureId);
            GLES20.glUniform1i(textureUniform, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * The value reaches GL at the next draw; for one location, queued values apply in order, so
     * the last one wins.
     */
    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /**
     * FloatBuffer.wrap runs when the task runs, so the array's contents at draw time are sent, not
     * those at call time.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /**
     * Other threads can queue while the GL thread drains the list; they wait until the drain
     * finishes.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawTasks) {
            runOnDrawTasks.addLast(runnable);
        }
    }

    // Draws each given texture in turn; an id of -1 is skipped.
    public int drawOptionalTextures(int baseTexId, int optTexId) {
        GLES20.glUseProgram(program);
        runPendingTasks();
        if (!initialized) {
            return -1;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        // The hooks run once around both draws. If both ids are -1, nothing is drawn, yet 1 is
        // still returned.
        onDrawArraysPre();
        if (baseTexId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        if (optTexId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, optTexId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(positionAttrib);
        GLES20.glDisableVertexAttribArray(texCoordAttrib);
        onDrawArraysAfter();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    protected void onInit() {
        // Needs a current GL context. The lookups use the attribute and uniform names of the
        // default shaders, so custom shaders must keep those names or the locations become -1.
        program = com.fentedex.cfilter.utils.GlUtils.linkProgram(vertexShader, fragmentShader);
        positionAttrib = GLES20.glGetAttribLocation(program, "position");
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        texCoordAttrib = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        strengthUniform = GLES20.glGetUniformLocation(program, "strength");
        initialized = true;
    }

    protected void onDrawArraysAfter() {
    }

    protected void onDrawArraysPre() {
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    protected void onDestroy() {
    }

    /**
     * onInitialized queues strength = 1.0, which applies at the first draw unless a later queued
     * setFloat overrides it.
     */
    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    protected void onInitialized() {
        setFloat(strengthUniform, 1.0f);
    }

    /**
     * Final, so subclasses release their own resources in onDestroy; after it, draws drain the
     * queue and return -1.
     */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /**
     * A task that queues another adds it to this same drain, because the lock is reentrant and the
     * loop checks for emptiness again.
     */
    protected void runPendingTasks() {
        synchronized (runOnDrawTasks) {
            while (!runOnDrawTasks.isEmpty()) {
                final Runnable task = runOnDrawTasks.pollFirst();
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    public int getProgram() {
        return program;
    }
}

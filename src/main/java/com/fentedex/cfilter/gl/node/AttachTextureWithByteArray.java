/*
 * Creates an RGBA texture from raw byte values read from JSON and keeps it on a chosen texture
 * unit. readJson must run first, since schedule uses its width, height, border and pixel fields.
 * schedule uploads the texture at once, then adds bind, unbind and delete tasks to the context's
 * start, frame and end lists, which share the generated id through a one-element array.
 */
package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;

/**
 * Uploads a texture from byte values given in the JSON, binds it to textureIndex in start tasks,
 * unbinds it in frame tasks and deletes it in end tasks.
 */
@SentenceType(type = "AttachTextureWithByteArray")
public class AttachTextureWithByteArray extends Sentence {
    private int textureIndex = -1;
    private byte[] pixels;
    private int width = -1;
    private int height = -1;
    private int border = -1;

    @Override
    protected void schedule(FilterContext context) {
        // A final one-element array lets the anonymous tasks below read the id that glGenTextures
        // writes into it.
        final int[] textures = new int[1];

        GLES20.glGenTextures(1, textures, 0);
        // The parameters and the upload that follow act on whatever is bound to GL_TEXTURE_2D, so
        // this bind must come first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        //设置放大时没有像素点插值时的处理方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置缩小时没像素点时的处理方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        //设置S轴                    Edge到边沿
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置T轴
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // For GL_RGBA with GL_UNSIGNED_BYTE, GL reads four bytes per pixel, so a 2 by 2 texture
        // needs 16 values in TextureValue.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, border, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));


        context.startTasks.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(textureIndex);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });

        context.frameTasks.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(textureIndex);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });

        context.endTasks.add(new Runnable() {
            @Override
            public void run() {
                // Frees the texture generated in schedule, once the filter is destroyed.
                GLES20.glDeleteTextures(1, textures, 0);
            }
        });
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        textureIndex = object.getInt("TextureIndex");
        width = object.getInt("Width");
        height = object.getInt("height");
        border = object.getInt("Border");

        JSONArray jsonArray = object.getJSONArray("TextureValue");
        pixels = new byte[jsonArray.length()];
        for (int i = 0; i < pixels.length; i++) {
            // The cast keeps the low eight bits, so 255 becomes the byte -1, which GL reads back
            // as unsigned 255.
            pixels[i] = (byte) jsonArray.getInt(i);
        }
    }
}

/*
 * Binds a texture loaded from a path to a chosen texture unit for a filter program. readJson fills
 * the path and unit, and schedule relies on them. schedule loads the texture once, then adds a
 * bind task to context.startTasks, an unbind task to context.frameTasks and a delete task to
 * context.endTasks, all sharing that one id.
 */
package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;
import com.fentedex.cfilter.utils.GlUtils;

/**
 * Attach texture.
 */
@SentenceType(type = "AttachTexture")
public class AttachTexture extends Sentence {
	// path to the texture
    private String texturePath;
	// texture unit to bind to, a GL_TEXTUREi constant.
    private int textureIndex;


    @Override
    protected void readJson(JSONObject object) throws JSONException {
        this.texturePath = object.getString("TexturePath");
        this.textureIndex = object.getInt("TextureIndex");
    }

    @Override
    protected void schedule(final FilterContext context) {
        // The id is fetched once here, outside the tasks, so every task below captures the same
        // texture.
        final int textureId = GlUtils.loadCachedTexture(texturePath);

        context.startTasks.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(textureIndex);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                // Making GL_TEXTURE0 active again keeps later glBindTexture calls elsewhere from
                // landing on textureIndex.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });

        context.frameTasks.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(textureIndex);
                // Binding 0 detaches the texture from textureIndex but leaves the texture itself
                // alive for the delete task.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        });

        context.endTasks.add(new Runnable() {
            @Override
            public void run() {
                // Deletes the same id the start task binds, once the filter is destroyed.
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
        });
    }
}

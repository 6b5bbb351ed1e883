/*
 * Sets a vec2 uniform to a fixed width and height, each divided by the current image size. Each
 * size change replaces the previous start task in context.startTasks with a new one, and a
 * RunnableSlot tracks it so only one such task stays registered.
 */
package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;
import com.fentedex.cfilter.sentence.SizeListener;

/**
 * Set a size variable about Float Vec2.
 */
@SentenceType(type = "SetSizeAboutFloatVec2")
public class SetSizeAboutFloatVec2 extends Sentence {
	// name of the variable.
    private String variableName;
	// value. this value describe a width in terms of the reference image.
    private float width;
	// value. this value describe a height in terms of the reference image.
    private float height;

    @Override
    protected void schedule(final FilterContext context) {
        final int location = GLES20.glGetUniformLocation(context.programId, variableName);

        final RunnableSlot slot = new RunnableSlot();

        context.sizeListeners.add(new SizeListener() {
            @Override
            public void onSizeChanged(final int width, final int height) {
                // Without this removal, every resize would leave an older task behind.
                if (slot.action != null) {
                    context.startTasks.remove(slot.action);
                }

                slot.action = new Runnable() {
                    @Override
                    public void run() {
                        // The parameters shadow the fields, so the fields are reached through
                        // SetSizeAboutFloatVec2.this. With fields 100 and 50 and a 400 by 200
                        // image, the uniform becomes (0.25, 0.25).
                        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(new float[]{SetSizeAboutFloatVec2.this.width / width, SetSizeAboutFloatVec2.this.height / height}));
                    }
                };
                context.startTasks.add(slot.action);
            }
        });
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        variableName = object.getString("VariableName");
        width = (float) object.getDouble("VariableWidthValue");
        height = (float) object.getDouble("VariableHeightValue");
    }
}

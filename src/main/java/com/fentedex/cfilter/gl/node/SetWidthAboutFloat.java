/*
 * Sets a float uniform to a fixed size divided by the current image width. schedule resolves the
 * uniform once. Its size listener replaces the previous start task with one that captures the new
 * width, so startTasks holds at most one task from this sentence.
 */
package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;
import com.fentedex.cfilter.sentence.SizeListener;

/**
 * Set a uniform to a width relative to the width of the filter image.
 */
@SentenceType(type = "SetWidthAboutFloat")
public class SetWidthAboutFloat extends Sentence {
	// name of the variable.
    private String variableName;
	// value. this value describe a size in terms of the reference image.
    private float value;

    @Override
    protected void schedule(final FilterContext context) {
        final int location = GLES20.glGetUniformLocation(context.programId, variableName);

        final RunnableSlot slot = new RunnableSlot();

        context.sizeListeners.add(new SizeListener() {
            @Override
            public void onSizeChanged(final int width, final int height) {
                if (slot.action != null) {
                    context.startTasks.remove(slot.action);
                }

                slot.action = new Runnable() {
                    @Override
                    public void run() {
                        // For example, value 30 and width 120 give 0.25. The float division gives
                        // Infinity for width 0, or NaN when value is also 0.
                        GLES20.glUniform1f(location, value / width);
                    }
                };
                context.startTasks.add(slot.action);
            }
        });
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        variableName = object.getString("VariableName");
        value = (float) object.getDouble("VariableValue");
    }
}

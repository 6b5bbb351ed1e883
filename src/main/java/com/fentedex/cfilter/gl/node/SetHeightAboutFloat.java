/*
 * Sets a float uniform to a fixed size divided by the current image height, so the value stays
 * relative to the image. On each size change the listener swaps its previous start task for a new
 * one that holds the new height, and a RunnableSlot remembers which task to remove.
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
 * Set a height of somethings in the the filter.
 */
@SentenceType(type = "SetHeightAboutFloat")
public class SetHeightAboutFloat extends Sentence {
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
                    // Removing the old task keeps one task from this sentence in startTasks.
                    // Without it, each size change would add another task writing an outdated
                    // ratio.
                    context.startTasks.remove(slot.action);
                }

                slot.action = new Runnable() {
                    @Override
                    public void run() {
                        // For example, value 50 and height 200 give 0.25. A height of 0 gives
                        // Infinity, or NaN when value is also 0.
                        GLES20.glUniform1f(location, value / height);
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

/*
 * Writes a constant from JSON to a uniform. readJson picks a UniformType and parses the value with
 * it, and schedule adds a start task that assigns that value each time it runs.
 */
package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;

/**
 * Pass a constant to uniform.
 */
@SentenceType(type = "SetUniform")
public class SetUniform extends Sentence {
	// name of the variable.
    private String variableName;
	// Type of value.
    private UniformType type;
	// Value.
    private Object value;

    @Override
    protected void schedule(final FilterContext context) {
        final int location = GLES20.glGetUniformLocation(context.programId, variableName);

        context.startTasks.add(new Runnable() {
            @Override
            public void run() {
                type.assignment.assign(location, value);
            }
        });
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        variableName = object.getString("VariableName");
        // VariableType indexes the enum order, so 0 means Integer and 1 means Float. Any other
        // number throws.
        type = UniformType.values()[object.getInt("VariableType")];
        // parse returns null rather than throwing when VariableValue is missing or not a number.
        value = type.jsonParser.parse("VariableValue", object);
    }
}

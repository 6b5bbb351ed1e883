package com.fentedex.cfilter.gl.node;

import android.opengl.GLES20;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentedex.cfilter.sentence.FilterContext;
import com.fentedex.cfilter.sentence.Sentence;
import com.fentedex.cfilter.sentence.SentenceType;

/**
 * Uniform Variable
 */
@SentenceType(type = "UniformVariable")
public class UniformVariable extends Sentence {

    private String name;
    private UniformType type;
    private Object min;
    private Object max;
    private Object defaultValue;

    @Override
    protected void schedule(final FilterContext context) {
        final int location = GLES20.glGetUniformLocation(context.programId, name);

        // The current value is kept in context.values under name, and the start task reads it
        // there on every run, so a new value put there is used at the next start. min and max are
        // kept in context.minValues and context.maxValues under the same name.
        context.values.put(name, defaultValue);
        context.parameterMap.put(name, type);
        context.minValues.put(name, min);
        context.maxValues.put(name, max);

        context.startTasks.add(new Runnable() {
            @Override
            public void run() {
                type.assignment.assign(location, context.values.get(name));
            }
        });
    }

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        name = object.getString("Name");
        // Type is the enum ordinal, as in SetUniform.
        type = UniformType.values()[object.getInt("Type")];
        min = type.jsonParser.parse("Min", object);
        max = type.jsonParser.parse("Max", object);
        defaultValue = type.jsonParser.parse("Default", object);
    }
}

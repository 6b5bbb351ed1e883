/*
 * Keeps a float uniform equal to the image width or height, as chosen by the Width flag from JSON.
 * schedule looks the uniform up once in context.programId and adds a size listener that writes the
 * new value each time it is called.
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
 * Pass size of the image into the specified uniform.
 */
@SentenceType(type = "PassSizeIntoUniform")
public class PassSizeIntoUniform extends Sentence {
	// The name of the uniform.
    private String uniformName;
	// Width or height.
    private boolean useWidth;

    @Override
    protected void readJson(JSONObject object) throws JSONException {
        uniformName = object.getString("Name");
        useWidth = object.getBoolean("Width");
    }

    @Override
    protected void schedule(final FilterContext context) {
        // A name not found in the program gives -1, and GL ignores uniform writes to location -1.
        final int uniformLocation = GLES20.glGetUniformLocation(context.programId, uniformName);
        context.sizeListeners.add(new SizeListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                if (useWidth) {
                    // The int size is passed as a float, so 720 becomes 720.0.
                    GLES20.glUniform1f(uniformLocation, width);
                } else {
                    GLES20.glUniform1f(uniformLocation, height);
                }
            }
        });
    }

}

/*
 * Base of the JSON-described steps that configure a filter. parse reads a "SentenceType" string,
 * finds the class registered under it, creates it with its no-argument constructor and calls
 * initialize, which runs the subclass's readJson. apply later hands the context to the subclass's
 * schedule only if that reading succeeded. Classes are registered by the @SentenceType annotation
 * on each entry of a fixed list.
 */
package com.fentedex.cfilter.sentence;

import android.util.Log;

import com.fentedex.cfilter.gl.node.AttachTexture;
import com.fentedex.cfilter.gl.node.AttachTextureWithByteArray;
import com.fentedex.cfilter.gl.node.PassSizeIntoUniform;
import com.fentedex.cfilter.gl.node.SetHeightAboutFloat;
import com.fentedex.cfilter.gl.node.SetSizeAboutFloatVec2;
import com.fentedex.cfilter.gl.node.SetUniform;
import com.fentedex.cfilter.gl.node.SetWidthAboutFloat;
import com.fentedex.cfilter.gl.node.UniformVariable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Sentence
{
    private static final Class<?>[] sentenceClasses;

    static
    {
        // Only classes listed here can be parsed. Each needs a @SentenceType annotation and an
        // accessible no-argument constructor for newInstance.
        sentenceClasses = new Class<?>[] {
            // com.fentedex.cfilter.loader.sentence.node.
            AttachTexture.class,
            AttachTextureWithByteArray.class,
            PassSizeIntoUniform.class,
            SetHeightAboutFloat.class,
            SetWidthAboutFloat.class,
            SetSizeAboutFloatVec2.class,
            SetUniform.class,
            UniformVariable.class
        };
    }

    private static Map<String, Class<?>> sentenceRegistry = null;

    public static Sentence parse(JSONObject json)
    {
        try
        {
            // getString throws JSONException when the key is absent, so a sentence without a type
            // is reported by the JSONException catch.
            String type = json.getString("SentenceType");
            if (type == null)
            {
                Log.w("FilterSentence", "parseJson: this json sentence does not declare its type", new RuntimeException());
                return null;
            }

            Sentence result;
            try
            {
                // An unregistered type makes get return null; the resulting NullPointerException
                // is logged and parse returns null.
                result = (Sentence) getRegistry().get(type).newInstance();
            }
            catch (NullPointerException e)
            {
                Log.w("FilterSentence", "parseJson: Type not found", e);
                return null;
            }

            // A readJson failure does not stop parse: the sentence is still returned, and its
            // error is kept for apply to log.
            result.initialize(json);

            return result;
        }
        catch (JSONException e)
        {
            Log.w("FilterSentence", "parseJson: Failed to parse json", e);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    private Boolean initialized = false;

    private Exception initError = null;

    private static Map<String, Class<?>> getRegistry()
    {
        // The map is built on first use. If two classes declare the same type, the later one in
        // sentenceClasses replaces the earlier.
        if (sentenceRegistry != null)
            return sentenceRegistry;

        // form registry table
        // RuntimeException is __NOT__ likely to be thrown here. unless the program is broken
        sentenceRegistry = new HashMap<>(sentenceClasses.length);
        for (Class<?> clazz : sentenceClasses)
        {
            SentenceType annotation = clazz.getAnnotation(SentenceType.class);
            sentenceRegistry.put(annotation.type(), clazz);
        }

        return sentenceRegistry;
    }

    /**
     * Applies this sentence to the context if its json was parsed successfully, otherwise logs why not.
     */
    public void apply(FilterContext context)
    {
        if (!initialized)
        {
            if (initError == null)
            {
                Log.w("FilterSentence", "apply: Not initialized", new IllegalStateException());
            }
            else
            {
                Log.w("FilterSentence", "apply: Failed to parse json", initError);
            }

            return;
        }

        schedule(context);
    }

    protected abstract void schedule(FilterContext context);

    public void initialize(JSONObject json)
    {
        try
        {
            readJson(json);

            // Set only after readJson returns normally, so a partly read sentence stays
            // uninitialized and apply skips it.
            initialized = true;
        } catch (JSONException e) {
            e.printStackTrace();
            initError = e;
        }
    }

    protected abstract void readJson(JSONObject json) throws JSONException;
}

/*
 * Parses a JSON array of sentence objects into Sentences, dropping entries that are not objects or
 * whose parse returns null. schedule applies the kept sentences to a FilterContext in array order.
 */
package com.fentedex.cfilter.sentence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SentenceList
{
    private List<Sentence> sentences;

    public SentenceList(String json)
    {
        try
        {
            JSONArray array = new JSONArray(json);
            parseSentences(array);
        }
        catch (JSONException e)
        {
            // Invalid JSON leaves sentences null; schedule then hits a NullPointerException that
            // its catch prints, so nothing is applied.
            e.printStackTrace();
        }
    }

    private void parseSentences(JSONArray array)
    {
        if (array == null)
            return;

        sentences = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); ++i)
        {
            try
            {
                Sentence sentence = Sentence.parse(array.getJSONObject(i));
                if (sentence != null)
                {
                    sentences.add(sentence);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void schedule(FilterContext context)
    {
        try
        {
            for (Sentence sentence : sentences)
            {
                sentence.apply(context);
            }
        }
        catch (Exception e)
        {
            // An exception thrown by one sentence ends the loop, so the sentences after it are not
            // applied.
            e.printStackTrace();
        }
    }
}

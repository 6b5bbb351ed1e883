/*
 * Wraps an org.json JSONObject and tolerates null. Building from a string parses it at once; empty
 * or malformed text leaves json null, and the getters then return null instead of throwing.
 */
package com.dalnevik.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Null after empty or malformed input, or when built from a null object; every getter checks
     * it first.
     */
    JSONObject json;

    public JsonParser(String json) {
        parse(json);
    }

    public JsonParser(JSONObject json) {
        this.json = json;
    }

    public JSONObject getObject(String key) {
        if (null == json) {
            return null;
        }

        return json.optJSONObject(key);
    }

    /**
     * Null or empty input leaves the current value unchanged, while malformed input clears it to
     * null.
     */
    public void parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                this.json = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                this.json = null;
            }
        }
    }

    /**
     * Returns null, not an empty list, when json is null or the key is missing, not an array, or
     * empty.
     */
    public List<String> getStringList(String key) {
        if (null == json) {
            return null;
        }

        JSONArray ja = json.optJSONArray(key);
        if (null == ja || ja.length() == 0) {
            return null;
        }

        List<String> list = new ArrayList<String>();
        for (int i=0; i<ja.length(); ++i) {
            try {
                String item = (String)ja.get(i);
                // Empty strings are skipped, so ["a","","b"] gives [a, b] and an array of only
                // empty strings gives an empty list.
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }

        return list;
    }
}

/*
 * Turns a filter description JSON into a FilterDescription. parseDescription is the synchronous
 * step. loadDescription fetches the JSON text from a URL on a new thread, parses it and reports
 * through a Callback, so results arrive off the caller's thread.
 */
package com.fentedex.cfilter.filter.config;

import android.graphics.Color;

import com.fentedex.cfilter.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterParser {
    public static FilterParser instance = null;

    private FilterParser() {
    }

    private static Map<String, Integer> colorCache = new HashMap<String, Integer>();

    private static Map<String, String> urlCache = new HashMap<String, String>();
    private static Map<String, Map<String, String>> nameCache = new HashMap<String, Map<String, String>>();

    /**
     * Expects "name" as an array of objects with "locale" and "value", plus "thumb" and "color"
     * strings; a missing key throws JSONException.
     */
    public static FilterDescription parseDescription(String typeStr, JSONObject json) throws UnsupportedEncodingException, JSONException {
        FilterDescription fd = new FilterDescription(typeStr);
        JSONArray nameArr = json.getJSONArray("name");
        Map<String, String> allKindaNames = new HashMap<String, String>(nameArr.length());
        for (int i = 0; i < nameArr.length(); i++) {
            JSONObject nameEntry = nameArr.getJSONObject(i);
            // Each value is URL-decoded as UTF-8, so "caf%C3%A9" becomes "café". A repeated locale
            // keeps the last entry.
            allKindaNames.put(nameEntry.getString("locale"),
                    URLDecoder.decode(nameEntry.getString("value"), "utf-8"));
        }
        fd.allKindaNames.putAll(allKindaNames);
        fd.thumb = json.getString("thumb");
        // Color.parseColor accepts forms such as "#RRGGBB"; an unparsable string throws
        // IllegalArgumentException, which loadDescription passes to onError.
        fd.color = Color.parseColor(json.getString("color"));
        return fd;
    }

    public static FilterParser getInstance() {
        if (instance == null)
            instance = new FilterParser();
        return instance;
    }

    /**
     * onParsed receives the description, the raw JSON and a key such as "sunset.description".
     * onError receives the exception message, which may be null.
     */
    public interface Callback {
        void onParsed(FilterDescription fd, JSONObject json, String key);

        void onError(String msg);
    }

    // Reads and parses the description on a background thread; the callback runs on that thread.
    public synchronized void loadDescription(final String typeStr, final String url, final Callback callback) {
        // The lock only covers starting the thread, so the method returns at once and several
        // loads can run at the same time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final InputStreamReader streamReader = new InputStreamReader(HttpUtils.openUrlStream(url));
                    BufferedReader reader = new BufferedReader(streamReader);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks and the lines are joined with nothing between
                    // them; JSON tolerates this between tokens.
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    final JSONObject json = new JSONObject(sb.toString());
                    callback.onParsed(parseDescription(typeStr, json), json, typeStr + ".description");
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                } catch (Exception e) {
                    // Also catches exceptions thrown by callback.onParsed itself, so onError can
                    // follow an onParsed call.
                    callback.onError(e.getMessage());
                }
            }
        }).start();
    }
}

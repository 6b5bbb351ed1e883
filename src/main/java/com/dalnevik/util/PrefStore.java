/*
 * A lazily created singleton over one private preferences file. The first getInstance call builds
 * it from the application context, and later calls ignore their context. Reads return the given
 * default when a key is absent. Writes use apply, which updates memory at once and saves to disk
 * in the background, so a read right after a put sees the new value.
 */
package com.dalnevik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file behind the app's small preference stores.
 */
public class PrefStore {
    /**
     * Lives as long as the process does.
     */
    private static PrefStore instance;
    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        // Taking the application context keeps the singleton from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("dalnevik_prefs", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads calling at the same time cannot build two instances.
     */
    public static synchronized PrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}

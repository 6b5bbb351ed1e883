/*
 * Keeps a single boolean watermark setting in PrefStore under a fixed key.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

import com.dalnevik.util.PrefStore;

public class WatermarkPrefs {

    private String watermarkKey = "watermark";
    Context context ;

    public WatermarkPrefs(Context context) {
        this.context = context;
    }

    public void setWatermarkEnabled(boolean enabled) {
        PrefStore.getInstance(context).putBoolean(watermarkKey, enabled);
    }

    /**
     * Defaults to true, so the watermark counts as enabled until it is explicitly turned off.
     */
    public boolean isWatermarkEnabled() {
        return PrefStore.getInstance(context).getBoolean(
                watermarkKey, true
        );
    }
}

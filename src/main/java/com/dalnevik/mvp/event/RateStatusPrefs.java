/*
 * Persists a rated flag and a next-time long under two fixed PrefStore keys, fetching the
 * PrefStore instance through the held context on every call.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

import com.dalnevik.util.PrefStore;

public class RateStatusPrefs {

    String rateStatusKey = "rate_status";
    String nextTimeKey = "next_time";
    Context context ;

    public RateStatusPrefs(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 until setNextTime has stored a value, so any positive time compares as later than
     * an unset one.
     */
    public long getNextTime() {
        return PrefStore.getInstance(context).getLong(
                nextTimeKey, 0L
        );

    }

    public void setNextTime(long time) {
        PrefStore.getInstance(context).putLong(nextTimeKey, time);
    }

    public void setRated(boolean rated) {
        PrefStore.getInstance(context).putBoolean(rateStatusKey, rated);
    }

    /**
     * Reads false when nothing has been stored yet.
     */
    public boolean isRated() {
        return PrefStore.getInstance(context).getBoolean(
                rateStatusKey, false
        );
    }
}

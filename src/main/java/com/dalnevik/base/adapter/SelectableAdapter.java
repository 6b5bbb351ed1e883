/*
 * Adapter base that gathers selected item strings in a set. It logs one analytics event per
 * distinct item, of the type the subclass returns.
 */
package com.dalnevik.base.adapter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.util.Analytics;

import java.util.HashSet;
import java.util.Set;

public abstract class SelectableAdapter extends RecyclerView.Adapter {
    private Set<String> selectedItems = new HashSet<>();

    protected abstract Analytics.AnalyticsEvent getEventType();

    public void select(String item) {
        // Duplicates are dropped, so an item selected twice is still logged once.
        if (!this.selectedItems.contains(item)) {
            this.selectedItems.add(item);
        }
    }

    public void reportSelected() {
        if (this.selectedItems.size() > 0) {
            Bundle bundle = new Bundle();
            for (String item : this.selectedItems) {
                // One bundle is reused, and its imageItem key is overwritten before each log call.
                // The set is never cleared here, so a second call logs the same items again.
                bundle.putString(Analytics.FlowKey.imageItem.name(), item);
                Analytics.getInstance().logEvent(getEventType(), bundle);
            }
        }
    }
}

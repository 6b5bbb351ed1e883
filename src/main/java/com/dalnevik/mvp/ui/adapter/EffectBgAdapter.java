/*
 * Binds background materials into square grid cells and reports taps to a ResultListener.
 * Positions 0 and 1 with a null id are fixed built-in tiles. Every other cell shows a rounded
 * thumbnail, a lock icon whose image depends on the lock flag and the "bg" unlock record, and
 * download progress read from a map keyed by material id. The lock icon's visibility, set from the
 * download record, decides the code a tap reports. The selected position is tracked here so a tap
 * redraws only the old and new cells.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.adapter.SelectableAdapter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectBgAdapter extends SelectableAdapter {

    List<MaterialBean> items;
    Context context;
    Map<String, Integer> downloadProgress;
    /**
     * -1 means nothing is selected; the constructor always overwrites it with the caller's value.
     */
    int selectedPosition = -1;
    ResultListener itemActionListener;
    DownloadDao statusChecker;
    UnlockDao unlockStore;

    public EffectBgAdapter(List<MaterialBean> items, Context context, Map<String, Integer> downloadProgress, int selectedPosition, DownloadDao statusChecker, UnlockDao unlockStore) {
        this.items = items;
        this.context = context;
        this.downloadProgress = downloadProgress;
        this.selectedPosition = selectedPosition;
        this.statusChecker = statusChecker;
        this.unlockStore = unlockStore;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.c1, parent, false);
        // Each cell is a square a quarter of the screen wide, e.g. 1080 px wide gives 270 × 270
        // cells, four per row.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DeviceUtils.getScreenWidth(context) / 4, DeviceUtils.getScreenWidth(context) / 4));
        return new EffectBgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final EffectBgViewHolder viewHolder = (EffectBgViewHolder) holder;
        final MaterialBean bean = items.get(position);

        // Built-in tiles appear only when the id is null at these positions. A real item at
        // position 0 or 1 binds like any other.
        if (position == 0 && bean.getId() == null) {
            ImageUtils.load(R.drawable.ca, viewHolder.thumbnail, context);
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.label.setVisibility(View.GONE);
        } else if (position == 1 && bean.getId() == null) {
            ImageUtils.load(R.drawable.cb, viewHolder.thumbnail, context);
            viewHolder.lockIcon.setVisibility(View.GONE);
            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.label.setVisibility(View.GONE);
        } else {
            String url = bean.getImg_h();
            ImageUtils.loadRounded(url, viewHolder.thumbnail, context, DeviceUtils.dpToPx(context, 4.0f));

            // For locked items (is_lock 1), the icon is gx if the id was unlocked under "bg" and
            // gz if not. Locked items also show the label and use progress drawable d5, while free
            // items use gw, no label and d4.
            if (bean.getIs_lock()==1) {
                if (unlockStore.exists(bean.getId(), "bg")) {
                    viewHolder.lockIcon.setImageResource(R.drawable.gx);
                } else {
                    viewHolder.lockIcon.setImageResource(R.drawable.gz);
                }
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.d5));
            } else {
                viewHolder.lockIcon.setImageResource(R.drawable.gw);
                viewHolder.label.setVisibility(View.GONE);
                viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.d4));
            }

            // Once the item is downloaded the lock icon is hidden whatever its lock state. A
            // visible icon therefore means "not downloaded yet", which the click handler relies
            // on.
            if (statusChecker.exists(bean.getId(), bean.getUrl())) {
                viewHolder.lockIcon.setVisibility(View.GONE);
            } else {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            }

            // First case: the selected item, with no progress entry and already downloaded, hides
            // all progress views. Second case: any item with a progress entry shows the bar at its
            // value. Otherwise only the progress layout is hidden.
            if (selectedPosition == position && downloadProgress.get(bean.getId()) == null && viewHolder.lockIcon.getVisibility() != View.VISIBLE) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (downloadProgress.get(bean.getId()) != null) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.progressLayout.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(downloadProgress.get(bean.getId()));
            } else {
                viewHolder.progressLayout.setVisibility(View.GONE);
            }

            select(bean.getId());
        }

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old position is kept so that both the previously and the newly selected
                // cells are redrawn.
                int oldPos = selectedPosition;
                selectedPosition = position;

                if (itemActionListener != null) {

                    // Code 1 is sent when the lock icon is visible (not downloaded), code 0
                    // otherwise. Built-in tiles always hide the icon, so they send 0.
                    if (viewHolder.lockIcon.getVisibility() == View.VISIBLE) {
                        itemActionListener.onResult(position, 1, null);
                    } else {
                        itemActionListener.onResult(position, 0, null);
                    }
                }

                notifyItemChanged(oldPos);
                notifyItemChanged(selectedPosition);
            }
        });

        // An empty listener makes the progress overlay clickable, so taps landing on it are
        // consumed and do nothing.
        viewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setOnItemClickListener(ResultListener l) {
        itemActionListener = l;
    }

    /**
     * Replaces the whole progress map but redraws only pos; other cells show new values only when
     * they are next bound.
     */
    public void setProgressMap(Map<String, Integer> map, int pos) {
        downloadProgress = map;
        notifyItemChanged(pos);
    }

    @Override
    protected Analytics.AnalyticsEvent getEventType() {
        return Analytics.AnalyticsEvent.EffectItemBgBrowse;
    }

    class EffectBgViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView lockIcon;
        RelativeLayout statusLayout;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView label;
        ImageView downloadIcon;

        public EffectBgViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.hg);
            lockIcon = itemView.findViewById(R.id.h8);
            statusLayout = itemView.findViewById(R.id.lw);
            progressLayout = itemView.findViewById(R.id.lx);
            progressBar = itemView.findViewById(R.id.ko);
            downloadIcon = itemView.findViewById(R.id.h5);
            label = itemView.findViewById(R.id.q8);
        }
    }
}

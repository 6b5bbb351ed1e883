/*
 * Binds sticker materials into square grid cells a quarter of the screen wide and reports taps to
 * a ResultListener. As in the background grid, positions 0 and 1 with a null id are built-in
 * tiles. Other cells show a thumbnail, a download icon that is visible until the item is recorded
 * as downloaded, and progress from a map keyed by material id. No selected position is kept, so
 * each tap and each progress update redraws the whole list.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.adapter.SelectableAdapter;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectStickerAdapter extends SelectableAdapter {

    List<MaterialBean> items;
    Context context;
    Map<String, Integer> downloadProgress;
    ResultListener itemClickListener;
    DownloadDao statusChecker;

    public EffectStickerAdapter(List<MaterialBean> items, Context context, Map<String, Integer> downloadProgress, DownloadDao statusChecker) {
        this.items = items;
        this.context = context;
        this.downloadProgress = downloadProgress;
        this.statusChecker = statusChecker;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.c1, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DeviceUtils.getScreenWidth(context) / 4, DeviceUtils.getScreenWidth(context) / 4));
        return new EffectStickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final EffectStickerViewHolder viewHolder = (EffectStickerViewHolder) holder;
        final MaterialBean bean = items.get(position);

        // Built-in tiles appear only when the id is null here; they hide both the download icon
        // and the progress views.
        if (position == 0 && bean.getId() == null) {
            ImageUtils.load(R.drawable.ca, viewHolder.thumbnail, context);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.progressLayout.setVisibility(View.GONE);
        } else if (position == 1 && bean.getId() == null) {
            ImageUtils.load(R.drawable.cb, viewHolder.thumbnail, context);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.progressLayout.setVisibility(View.GONE);
        } else {
            // Stickers load plain, unrounded thumbnails.
            ImageUtils.load(bean.getImg_h(), viewHolder.thumbnail, context);
            // Whether the icon is visible decides the tap code below, so it must reflect the
            // download record at bind time.
            if (statusChecker.exists(bean.getId(), bean.getUrl())) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // Any id with an entry in the map shows the progress bar at that value, e.g. an entry
            // of 40 shows 40.
            if (downloadProgress.get(bean.getId()) != null) {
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
                if (itemClickListener != null) {
                    // Code 1 means the item still needs downloading (icon visible) and code 0
                    // means it is ready. Built-in tiles always send 0.
                    if (viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                        itemClickListener.onResult(position, 1, null);
                    } else {
                        itemClickListener.onResult(position, 0, null);
                    }
                }
                // The whole list is redrawn because this adapter keeps no previous position to
                // target.
                notifyDataSetChanged();
            }
        });

        // An empty listener makes the overlay clickable, so taps on it are consumed and do
        // nothing.
        viewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setOnItemClickListener(ResultListener l) {
        itemClickListener = l;
    }

    /**
     * Replaces the progress map and redraws every cell, unlike the background adapter, which
     * redraws one position.
     */
    public void setProgressMap(Map<String, Integer> map) {
        downloadProgress = map;
        notifyDataSetChanged();
    }

    @Override
    protected Analytics.AnalyticsEvent getEventType() {
        return Analytics.AnalyticsEvent.EffectItemStickerBrowse;
    }

    class EffectStickerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView downloadIcon;
        RelativeLayout statusLayout;
        RelativeLayout progressLayout;
        ProgressBar progressBar;

        public EffectStickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.hg);
            // This uses the same view id (h8) in layout c1 that the background adapter uses for
            // its lock icon.
            downloadIcon = itemView.findViewById(R.id.h8);
            statusLayout = itemView.findViewById(R.id.lw);
            progressLayout = itemView.findViewById(R.id.lx);
            progressBar = itemView.findViewById(R.id.ko);
        }
    }

}

/*
 * Shows a grid of square material thumbnails with one fixed entry in front of the materials.
 * DownloadDao decides whether a material's status icon shows. progressMap decides whether a
 * progress overlay shows and what value it holds. Taps go to the ResultListener with a code that
 * depends on the status icon's visibility when tapped, so binding must run before clicks mean
 * anything. updateProgress swaps in a new map and redraws every row.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.database.DownloadDao;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class MaterialAdapter extends RecyclerView.Adapter {
    Context context;
    List<MaterialBean> materials;
    Map<String, Integer> progressMap;
    ResultListener clickListener;
    DownloadDao downloadDao;

    public MaterialAdapter(List<MaterialBean> materials, Context context, Map<String, Integer> progressMap, DownloadDao downloadDao) {
        this.materials = materials;
        this.context = context;
        this.progressMap = progressMap;
        this.downloadDao = downloadDao;
    }

    @Override
    public int getItemCount() {
        // The extra count is the fixed entry at position 0. Material i appears at adapter position
        // i + 1.
        return materials.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.c1, parent, false);
        // Each cell is a square one seventh of the screen width. For example, a 1080 px screen
        // gives 154 px cells (1080 / 7 truncated).
        view.setLayoutParams(new RecyclerView.LayoutParams(DeviceUtils.getScreenWidth(context)/7, DeviceUtils.getScreenWidth(context)/7));
        return new MaterialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialViewHolder materialViewHolder = (MaterialViewHolder)holder;
        // position 0 is a fixed entry; materials start at position 1
        if (position == 0) {
            ImageUtils.load(R.drawable.kw, materialViewHolder.thumbnail, context);
            materialViewHolder.statusIcon.setVisibility(View.GONE);
        } else {
            // Adapter position is shifted by one to index the materials list.
            ImageUtils.loadRounded(materials.get(position - 1).getImg_h(), materialViewHolder.thumbnail, context, DeviceUtils.dpToPx(context, 4.0F));
            // The status icon is visible only while downloadDao does not find the material.
            // The click handler reads this visibility to pick its result code.
            if (downloadDao.exists(materials.get(position-1).getId(), materials.get(position-1).getUrl())) {
                materialViewHolder.statusIcon.setVisibility(View.GONE);
            } else {
                materialViewHolder.statusIcon.setVisibility(View.VISIBLE);
            }
            // progressMap is keyed by material id. If an entry exists, its Integer becomes the
            // progress bar value; if none exists, the overlay is hidden.
            if (progressMap.get(materials.get(position-1).getId()) != null) {
                materialViewHolder.progressLayout.setVisibility(View.VISIBLE);
                materialViewHolder.progressBar.setVisibility(View.VISIBLE);
                materialViewHolder.progressBar.setProgress(progressMap.get(materials.get(position-1).getId()));
            } else {
                materialViewHolder.progressLayout.setVisibility(View.GONE);
            }
        }
        materialViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reported positions are adapter positions, so the listener must subtract one
                    // to find a material.
                    if (position == 0) {
                        clickListener.onResult(0, 0, null);
                    } else if (materialViewHolder.statusIcon.getVisibility() == View.VISIBLE) {
                        clickListener.onResult(position, 1, null);
                    } else {
                        clickListener.onResult(position, 0, null);
                    }
                }
            }
        });
        // Setting a listener makes the overlay clickable, so taps on it are consumed there and
        // reach no other handler.
        materialViewHolder.progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setOnItemClickListener(ResultListener clickListener) {
        this.clickListener = clickListener;
    }

    class MaterialViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView statusIcon;
        RelativeLayout progressLayout;
        RelativeLayout badgeLayout;
        ProgressBar progressBar;
        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.hg);
            statusIcon = itemView.findViewById(R.id.h8);
            badgeLayout = itemView.findViewById(R.id.lw);
            progressLayout = itemView.findViewById(R.id.lx);
            progressBar = itemView.findViewById(R.id.ko);
        }
    }

    /**
     * The caller passes the whole map each time. notifyDataSetChanged rebinds every row, including
     * the fixed entry.
     */
    public void updateProgress(Map<String, Integer> progressMap) {
        this.progressMap = progressMap;
        notifyDataSetChanged();
    }
}

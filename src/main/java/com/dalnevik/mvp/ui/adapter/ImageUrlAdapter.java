/*
 * Displays one image per URL string in a list, loading each through ImageUtils when a row is
 * bound. Each item is a plain ImageView built in code, and the holder only keeps a typed reference
 * to that root view.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.util.ImageUtils;

import java.util.List;

public class ImageUrlAdapter extends RecyclerView.Adapter {
    Context context;
    private List<String> urls;
    public ImageUrlAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Both dimensions match the parent, so each item fills the whole RecyclerView area.
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new UrlImageViewHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UrlImageViewHolder imageViewHolder = (UrlImageViewHolder)holder;
        // The image is requested again on every bind, so a recycled view loads the URL of its new
        // position.
        ImageUtils.load(urls.get(position), imageViewHolder.image, context);
    }

    class UrlImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public UrlImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView)itemView;
        }
    }
}

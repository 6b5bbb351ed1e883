/*
 * Lays out material preview images as square tiles, three across the screen, each loaded from the
 * material's getImg_h value through ImageUtils. Each tile is an ImageView built in code with a
 * background resource and fit-center scaling. The holder only keeps a typed reference to that
 * view. No clicks are handled.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class MaterialImageAdapter extends RecyclerView.Adapter {
    Context context;
    List<MaterialBean> materials;
    public MaterialImageAdapter(Context context, List<MaterialBean> materials) {
        this.context = context;
        this.materials = materials;
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.ch);
        // The tile side is the screen width minus 32 dp, divided by three. For example, 1080 px at
        // density 3 gives (1080 − 96) / 3 = 328 px.
        imageView.setLayoutParams(new RecyclerView.LayoutParams((DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 3, (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 3));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new MaterialImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialImageViewHolder imageViewHolder = (MaterialImageViewHolder)holder;
        // The 12 dp and 8 dp sizes are converted to pixels for the current screen before
        // ImageUtils receives them.
        ImageUtils.loadRoundedWithMargin(materials.get(position).getImg_h(), imageViewHolder.image, context, DeviceUtils.dpToPx(context, 12.0F), DeviceUtils.dpToPx(context, 8.0F));
    }

    class MaterialImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public MaterialImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView)itemView;
        }
    }
}

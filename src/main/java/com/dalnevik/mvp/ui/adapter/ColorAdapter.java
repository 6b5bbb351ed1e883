/*
 * Shows one square color swatch for each entry in the int color array and reports taps to an
 * optional ResultListener. Each swatch is an ImageView built in code. Binding paints the swatch's
 * background with its color and attaches a click handler. The handler reads the listener field
 * when tapped, so the listener can be set before or after binding.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ColorAdapter extends RecyclerView.Adapter {
    Context context;
    int[] colors;
    ResultListener clickListener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView swatch = new ImageView(context);
        // Both sides are a tenth of the screen width, using integer division. For example, a 1080
        // px screen gives 108 × 108 px swatches.
        swatch.setLayoutParams(new RecyclerView.LayoutParams(DeviceUtils.getScreenWidth(context) / 10, DeviceUtils.getScreenWidth(context) / 10));
        swatch.setScaleType(ImageView.ScaleType.FIT_XY);
        swatch.setImageResource(R.drawable.b1);
        return new ColorViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorViewHolder = (ColorViewHolder)holder;
        // The color goes on the view background, behind the image resource set when the view was
        // created.
        colorViewHolder.swatch.setBackgroundColor(colors[position]);
        colorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (clickListener != null) {
                    // The listener receives the bound position, a fixed code of 0 and the color
                    // value itself.
                    clickListener.onResult(position, 0, colors[position]);
                }
            }
        });
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch;
        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatch = (ImageView)itemView;
        }
    }

    public void setOnItemClickListener(ResultListener clickListener) {
        this.clickListener = clickListener;
    }
}

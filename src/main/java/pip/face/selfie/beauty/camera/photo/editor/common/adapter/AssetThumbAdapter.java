/*
 * Shows thumbnails of bundled asset images in a RecyclerView. The owner passes asset-relative
 * paths and may set a click listener and a background flag. Each bind loads its path with Glide
 * from the android_asset URI, while entries "null" or "separator" become blank, non-clickable
 * cells. Clicks report only the adapter position, so the caller maps it back to its own list.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class AssetThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> paths = new ArrayList<>();
    private Context context;
    private AssetManager assets;
    private OnItemClickListener listener;
    private boolean drawBackground;

    public AssetThumbAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        this.assets = context.getAssets();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a ThumbHolder for every view type.
        bindThumb((ThumbHolder) holder, position);
    }

    public void bindThumb(ThumbHolder holder, final int position) {
        String path = paths.get(position);
        try {
            // Placeholders are blanked only after the first slot; at position 0 even "null" or
            // "separator" is passed to Glide as an asset path.
            if (position != 0 && "null".equals(path)) {
                holder.image.setImageBitmap(null);
                holder.image.setClickable(false);
            } else if (position != 0 && "separator".equals(path)) {
                holder.image.setImageBitmap(null);
                holder.image.setClickable(false);
            } else {
                Glide.with(context)
                        .load("file:///android_asset/" + path)
                        .into(holder.image);
                // drawBackground is read at bind time and setDrawBackground notifies nothing, so a
                // change reaches only cells bound afterwards.
                holder.image.setBackground(drawBackground ? context.getResources().getDrawable(R.drawable.d_) : null);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener must be set before the first click; position is the value
                        // captured when this cell was bound.
                        AssetThumbAdapter.this.listener.onItemClick(position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public ThumbHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.de, null);
        return new ThumbHolder(v);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ThumbHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.p8);
        }
    }
}

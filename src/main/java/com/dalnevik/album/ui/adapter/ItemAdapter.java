/*
 * Shows a mixed Item list in a RecyclerView: a capture tile, photo tiles, date rows, title rows
 * prefixed with an em dash, and blank spacer rows. getItemViewType assigns each Item a code from 1
 * to 5, and onCreateViewHolder builds the holder for that code. onBindViewHolder then fills the
 * holder by checking its class. Every row forwards clicks with its bound position to the listener
 * given to setOnItemClickListener.
 */
package com.dalnevik.album.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.entity.Item;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Item> items;

    ResultListener clickListener;

    public ItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Flags are tested in this order and the first true one wins: capture 1, date 3, blank 4,
        // titled 5; an item with none of these is a photo, 2.
        return items.get(pos).isCaptureItem() ? 1 : items.get(pos).isDate()? 3 : items.get(pos).isBlank()? 4 : items.get(pos).isTitled()? 5: 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        // Each code from getItemViewType has a case, so holder is never returned null; date and
        // title rows share one layout and read the same text view.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(context).inflate(R.layout.c6, parent, false);
                holder = new ItemThumbnailHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(context).inflate(R.layout.c6, parent, false);
                holder = new ImageHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(context).inflate(R.layout.c5, parent, false);
                holder = new DetailHolder(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(context).inflate(R.layout.c3, parent, false);
                holder = new EmptyHolder(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(context).inflate(R.layout.c5, parent, false);
                holder = new TextHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hold, final int position) {
        if (hold instanceof ItemThumbnailHolder) {
            ItemThumbnailHolder holder = (ItemThumbnailHolder) hold;
            // The capture tile always shows the same drawable, whatever the item at this position
            // is.
            holder.thumbnail.setImageResource(R.drawable.ca);

        } else if (hold instanceof EmptyHolder) {
            // blank spacer, nothing to bind
        } else if (hold instanceof ImageHolder) {
            ImageHolder holder = (ImageHolder) hold;

            String resource = items.get(position).path;
            // Loads the image at the item's path into the tile, passing a 4 dp corner argument
            // converted to pixels.
            ImageUtils.loadRoundedWithMargin(resource, holder.photo, context, 0, DeviceUtils.dpToPx(context, 4.0F));

        } else if (hold instanceof DetailHolder) {
            DetailHolder holder = (DetailHolder) hold;
            // takenMillis is turned into display text by DeviceUtils.formatDate, using the
            // context.
            holder.info.setText(DeviceUtils.formatDate(items.get(position).takenMillis, context));

        } else if (hold instanceof TextHolder) {
            TextHolder holder = (TextHolder) hold;
            // The title is shown after an em dash and a space; for example, the title Trips is
            // shown as — Trips.
            holder.label.setText("\u2014 " + items.get(position).title);
        }

        // The listener is set on every row type, spacers included; a click passes the position
        // captured here, followed by 0 and null.
        hold.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onResult(position, 0, null);
                }
            }
        });
    }

    public void setOnItemClickListener(ResultListener listener) {
        this.clickListener = listener;
    }

    class ImageHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        public ImageHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.hh);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) photo.getLayoutParams();
            // Four tiles fit per row across the screen width less 32 dp; for example, a 720 px
            // width with 32 dp as 64 px gives (720 - 64) / 4 = 164 px square.
            layout.width = (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 4;
            layout.height = (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 4;
            photo.setLayoutParams(layout);
            photo.setBackgroundResource(R.drawable.cx);
        }
    }

    class DetailHolder extends RecyclerView.ViewHolder {

        TextView info;

        public DetailHolder(View itemView) {
            super(itemView);

            info = itemView.findViewById(R.id.qi);
        }
    }

    class ItemThumbnailHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        public ItemThumbnailHolder(View thumbnailView) {
            super(thumbnailView);
            thumbnail = thumbnailView.findViewById(R.id.hh);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
            // The capture tile is sized the same as ImageHolder so it fits the same grid of four.
            params.width = (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 4;
            params.height = (DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F)) / 4;
            thumbnail.setLayoutParams(params);
        }

    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        /**
         * Holds no child views; blank rows only take up space, though they still get a click
         * listener.
         */
        public EmptyHolder(View itemView) {
            super(itemView);

        }
    }

    class TextHolder extends RecyclerView.ViewHolder {

        TextView label;

        public TextHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.qi);
        }
    }
}

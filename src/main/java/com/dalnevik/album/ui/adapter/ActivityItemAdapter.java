/*
 * Feeds a RecyclerView with a mixed list of Item rows: a capture tile, photo tiles, date rows,
 * title rows and blank cards that host views passed in from outside. getItemViewType maps each
 * Item to a code from 1 to 5. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills the holder according to its class. Blank cards take views from the shared
 * views list in turn, tracked by nextViewIndex. Every row reports clicks with its position through
 * the listener given to setOnItemClickListener.
 */
package com.dalnevik.album.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.album.entity.Item;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ActivityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    List<Item> items;
    /**
     * Views handed to blank cards in turn; a view is moved out of its current parent when reused,
     * so at most one card shows a given view at a time.
     */
    List<View> views;

    ResultListener clickListener;

    /**
     * Index of the next entry of views to place in a card; it advances on every card bind and
     * wraps to 0 once it reaches views.size().
     */
    int nextViewIndex = 0;

    public ActivityItemAdapter(Activity activity, List<Item> items, List<View> views) {
        this.activity = activity;
        this.items = items;
        this.views = views;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Flags are tested in a fixed order, so an Item with several flags gets the first match:
        // capture 1, date 3, blank 4, titled 5, and otherwise photo 2.
        return items.get(pos).isCaptureItem() ? 1 : items.get(pos).isDate()? 3 : items.get(pos).isBlank()? 4 : items.get(pos).isTitled()? 5: 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        // These codes must match getItemViewType; since that method only returns 1 to 5, every
        // case is covered and holder is never returned null. Capture and photo rows share one
        // layout, as do date and title rows.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(activity).inflate(R.layout.c6, parent, false);
                holder = new ThumbnailHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(activity).inflate(R.layout.c6, parent, false);
                holder = new PhotoHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(activity).inflate(R.layout.c4, parent, false);
                holder = new InfoHolder(itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(activity).inflate(R.layout.c3, parent, false);
                holder = new CardHolder(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(activity).inflate(R.layout.c4, parent, false);
                holder = new LabelHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hold, final int position) {
        if (hold instanceof ThumbnailHolder) {
            ThumbnailHolder holder = (ThumbnailHolder) hold;
            holder.thumbnail.setImageResource(R.drawable.ca);

        } else if (hold instanceof CardHolder) {
            CardHolder holder = (CardHolder) hold;

            DebugLog.d("log="+nextViewIndex);
            // Cycle through the supplied views, moving each one into this card
            if (views.size() > 0) {
                // Wrapping happens before the read, so with three views successive card binds take
                // 0, 1, 2, 0, and so on, whichever position is being bound.
                if (nextViewIndex == views.size()) {
                    nextViewIndex = 0;
                }
                View view = views.get(nextViewIndex);
                // A recycled holder still holds the view from its earlier bind, so that view is
                // cleared first.
                if (holder.card.getChildCount() > 0) {
                    holder.card.removeAllViews();
                }
                // A View can have only one parent, and addView throws IllegalStateException while
                // the view is still attached to another card.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                holder.card.addView(view);

                nextViewIndex += 1;
            }

        } else if (hold instanceof PhotoHolder) {
            PhotoHolder holder = (PhotoHolder) hold;

            String resource = items.get(position).path;
            // Photo rows load the image at the item's path, passing a 4 dp corner argument
            // converted to pixels.
            ImageUtils.loadRoundedWithMargin(resource, holder.photo, activity, 0, DeviceUtils.dpToPx(activity, 4.0F));

        } else if (hold instanceof InfoHolder) {
            InfoHolder holder = (InfoHolder) hold;

            holder.info.setText(DeviceUtils.formatDate(items.get(position).takenMillis, activity));

        } else if (hold instanceof LabelHolder) {
            LabelHolder holder = (LabelHolder) hold;

            holder.label.setText(items.get(position).title);
        }

        // The listener captures the position at bind time and passes it with 0 and null as the
        // other two arguments.
        hold.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onResult(position, 0, null);
                }
            }
        });
    }

    /**
     * The listener may be set after binding, because the click handler reads clickListener only at
     * click time; null turns reporting off.
     */
    public void setOnItemClickListener(ResultListener listener) {
        this.clickListener = listener;
    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        public PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.hh);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) photo.getLayoutParams();
            // Four tiles fit across the screen width minus 32 dp; for example, 1080 px wide with
            // 32 dp as 96 px gives (1080 - 96) / 4 = 246 px square.
            layout.width = (DeviceUtils.getScreenWidth(activity) - DeviceUtils.dpToPx(activity, 32.0F)) / 4;
            layout.height = (DeviceUtils.getScreenWidth(activity) - DeviceUtils.dpToPx(activity, 32.0F)) / 4;
            photo.setLayoutParams(layout);
            photo.setBackgroundResource(R.drawable.cy);
        }
    }

    class InfoHolder extends RecyclerView.ViewHolder {

        TextView info;

        public InfoHolder(View itemView) {
            super(itemView);

            info = itemView.findViewById(R.id.qi);
        }
    }

    class ThumbnailHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        /**
         * The capture tile is sized like PhotoHolder so it lines up in the same grid, but no
         * background is set.
         */
        public ThumbnailHolder(final View thumbnailView) {
            super(thumbnailView);
            thumbnail = thumbnailView.findViewById(R.id.hh);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
            layout.width = (DeviceUtils.getScreenWidth(activity) - DeviceUtils.dpToPx(activity, 32.0F)) / 4;
            layout.height = (DeviceUtils.getScreenWidth(activity) - DeviceUtils.dpToPx(activity, 32.0F)) / 4;
            thumbnail.setLayoutParams(layout);
        }
    }

    class CardHolder extends RecyclerView.ViewHolder {

        CardView card;

        public CardHolder(View cardView) {
            super(cardView);

            card = cardView.findViewById(R.id.bs);
        }
    }

    class LabelHolder extends RecyclerView.ViewHolder {

        TextView label;

        public LabelHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.qi);
        }
    }
}

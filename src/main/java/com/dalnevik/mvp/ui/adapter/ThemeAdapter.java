/*
 * Shows a list of theme cards mixed with frame slots. A theme with a null title becomes a frame
 * slot; any other theme becomes a card. A card shows title, cover, intro and a tag/action style
 * picked by getBg_color, and asks UnlockDao about bg_color 4 themes. A frame slot hosts one of the
 * caller's pre-built views, taken in turn through a cursor shared across binds. Only cards report
 * taps, through the ResultListener, with the position and code 0.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.adapter.SelectableAdapter;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ThemeAdapter extends SelectableAdapter {
    Context context;
    List<ThemesBean> themes;
    /**
     * Only consulted when binding a card whose bg_color is 4.
     */
    UnlockDao presenter;
    ResultListener clickListener;
    /**
     * Frame slots need this list, and only the four-argument constructor sets it. A view can have
     * only one parent, so binding moves the view from wherever it is attached.
     */
    List<View> frameViews;
    /**
     * Cursor for the next frame view. It advances on each frame bind, not per position, so a
     * slot's view depends on bind order. For example, with 2 views, three slots bound in turn get
     * views 0, 1, 0.
     */
    int nextFrameIndex = 0;

    public ThemeAdapter(Context context, List<ThemesBean> themes, UnlockDao unlockpresenter) {
        this.context = context;
        this.themes = themes;
        this.presenter = unlockpresenter;
    }

    public ThemeAdapter(Context context, List<ThemesBean> themes, List<View> frameViews, UnlockDao unlockpresenter) {
        this.context = context;
        this.themes = themes;
        this.frameViews = frameViews;
        this.presenter = unlockpresenter;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    // items without a title are frame slots
    @Override
    public int getItemViewType(int position) {
        // 4 and 5 are the view type codes checked in onCreateViewHolder. Only 4 is tested there,
        // so any other value gets a card.
        return themes.get(position).getTitle() == null ? 4 : 5;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 4) {
            return new ThemeFrameViewHolder(LayoutInflater.from(context).inflate(R.layout.c0, parent, false));
        } else {
            return new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.c8, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            ThemesBean theme = themes.get(position);
            themeViewHolder.titleText.setText(theme.getTitle());
            // The cover comes from the theme's icon URL, with a 4 dp size converted to pixels plus
            // a drawable resource passed to ImageUtils.
            ImageUtils.loadRoundedWithPlaceholder(theme.getIcon_url(), themeViewHolder.coverImage, context, DeviceUtils.dpToPx(context, 4.0F), R.drawable.l1);
            themeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onResult(position, 0, null);
                    }
                }
            });
            themeViewHolder.introText.setText(theme.getIntro());
            // Visibility is reset on every bind because the default branch hides the tag and
            // holders are recycled.
            themeViewHolder.tagText.setVisibility(View.VISIBLE);
            // bg_color 1, 2 and 4 each set their own tag text, tag background and action style.
            // Any other value hides the tag.
            switch (theme.getBg_color()) {
                case 1:
                    themeViewHolder.tagText.setText(R.string.g3);
                    themeViewHolder.tagText.setBackgroundResource(R.drawable.ar);
                    themeViewHolder.actionText.setText(R.string.gf);
                    themeViewHolder.actionText.setBackgroundResource(R.drawable.am);
                    themeViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.ft));
                    break;
                case 2:
                    themeViewHolder.tagText.setText(R.string.g4);
                    themeViewHolder.tagText.setBackgroundResource(R.drawable.as);
                    themeViewHolder.actionText.setText(R.string.gd);
                    themeViewHolder.actionText.setBackgroundResource(R.drawable.an);
                    themeViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.fv));
                    break;
                case 4:
                    themeViewHolder.tagText.setText(R.string.g1);
                    themeViewHolder.tagText.setBackgroundResource(R.drawable.at);
                    // The action text depends on whether UnlockDao holds this theme's px_id under
                    // the "themes" key.
                    if (presenter.exists(theme.getPx_id(), "themes")) {
                        themeViewHolder.actionText.setText(R.string.gg);
                    } else {
                        themeViewHolder.actionText.setText(R.string.ge);
                    }
                    themeViewHolder.actionText.setBackgroundResource(R.drawable.ao);
                    themeViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.fx));
                    break;
                default:
                    themeViewHolder.tagText.setVisibility(View.GONE);
                    // Uses the same action text as an unlocked bg_color 4 theme.
                    themeViewHolder.actionText.setText(R.string.gg);
                    themeViewHolder.actionText.setBackgroundResource(R.drawable.au);
                    themeViewHolder.actionText.setTextColor(context.getResources().getColor(R.color.fz));
                    break;
            }
        } else if (holder instanceof ThemeFrameViewHolder) {
            ThemeFrameViewHolder themeFrameViewHolder = (ThemeFrameViewHolder) holder;
            // With no frame views, the slot is hidden. frameContainer is the item view itself, so
            // the VISIBLE below also undoes an earlier GONE on a recycled holder.
            if (frameViews.size() > 0) {
                themeFrameViewHolder.frameContainer.setVisibility(View.VISIBLE);
                // Wraps the cursor back to the first view once it has passed the last one.
                if (nextFrameIndex == frameViews.size()) {
                    nextFrameIndex = 0;
                }
                View frameView = frameViews.get(nextFrameIndex);
                LinearLayout itemLayout = (LinearLayout)themeFrameViewHolder.itemView;
                // Clears the frame view a recycled holder showed before.
                if (itemLayout.getChildCount() > 0) {
                    itemLayout.removeAllViews();
                }
                // addView throws IllegalStateException for a child that already has a parent, so
                // the view is detached from any other slot first.
                if (frameView.getParent() != null) {
                    ViewGroup parent = (ViewGroup)frameView.getParent();
                    parent.removeView(frameView);
                }
                itemLayout.addView(frameView);
                // Height is the card cover height plus 48 dp. For example, 1080 px at density 3
                // gives (1080 − 96) × 3 / 7 = 421, plus 144, which is 565 px.
                int width = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F);
                width = width * 3 / 7 + DeviceUtils.dpToPx(context, 48.0F);
                frameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
                nextFrameIndex++;
            } else {
                themeFrameViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView tagText;
        TextView introText;
        TextView actionText;
        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.hm);
            titleText = itemView.findViewById(R.id.qi);
            introText = itemView.findViewById(R.id.qa);
            tagText = itemView.findViewById(R.id.qg);
            actionText = itemView.findViewById(R.id.pr);
            // The cover is 3/7 as tall as the screen width minus 32 dp. For example, 984 px of
            // width gives a 421 px tall cover.
            int width = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 32.0F);
            int height = width * 3 / 7;
            coverImage.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    class ThemeFrameViewHolder extends RecyclerView.ViewHolder {
        LinearLayout frameContainer;
        public ThemeFrameViewHolder(@NonNull View itemView) {
            super(itemView);
            frameContainer = (LinearLayout)itemView;
        }
    }

    /**
     * No analytics event type is supplied to SelectableAdapter.
     */
    @Override
    protected Analytics.AnalyticsEvent getEventType() {
        return null;
    }

    /**
     * Only card clicks use this listener; frame slots set no click handler.
     */
    public void setResultListener(ResultListener clickListener) {
        this.clickListener = clickListener;
    }
}

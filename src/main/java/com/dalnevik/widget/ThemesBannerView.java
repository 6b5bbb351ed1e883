/*
 * Banner card whose content comes from an inflated layout. A tap on the card or on its action
 * label uses one shared listener. With a theme bound, the tap opens the theme store details screen
 * with that theme's id, background URL and title, and logs a themed click carrying the title. With
 * no theme, it logs a generic banner click and opens InstaJokesActivity.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnevik.bean.ThemesBean;
import com.dalnevik.mvp.ui.activity.InstaJokesActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreDetailsActivity;
import com.dalnevik.util.Analytics;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ThemesBannerView extends ConstraintLayout {

    TextView titleText;
    TextView subtitleText;
    TextView tagText;
    TextView actionText;
    ImageView bannerImage;
    ImageView iconImage;

    /**
     * A null value sends clicks to InstaJokesActivity instead of the theme details screen.
     */
    ThemesBean theme;

    public ThemesBannerView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.al, this);
        bannerImage = findViewById(R.id.hm);
        titleText = findViewById(R.id.qi);
        subtitleText = findViewById(R.id.qa);
        tagText = findViewById(R.id.qg);
        actionText = findViewById(R.id.pr);
        iconImage = findViewById(R.id.hf);

        setOnClickListener(clickListener);
        // The action label gets the same listener, so tapping it behaves like tapping the card.
        actionText.setOnClickListener(clickListener);
    }


    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (theme != null) {
                ThemesStoreDetailsActivity.start(getContext(), theme.getPx_id(), theme.getBg_url(), theme.getTitle());
                Bundle bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.imageItem.name(), theme.getTitle());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BannerThemesClick,bundle);
            } else {
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BannerFunClick);
                Intent intent = new Intent(getContext(), InstaJokesActivity.class);
                getContext().startActivity(intent);
            }

        }
    };


}

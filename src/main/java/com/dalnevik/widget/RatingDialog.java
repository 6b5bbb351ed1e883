/*
 * Builds a rating prompt in code, a text line above a StarView, and routes the first rating the
 * user picks. That answer marks the status as rated and closes the dialog before any other screen
 * is opened.
 */
package com.dalnevik.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnevik.mvp.event.RateStatusPrefs;
import com.dalnevik.util.FeedbackHelper;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Asks for a star rating. Four or five stars open the app's store page, fewer the feedback
 * mail; either answer is recorded. The time it is shown is recorded, so a prompt dismissed
 * without a rating waits before it comes back.
 */
public class RatingDialog extends Dialog {
    private final Activity activity;
    private final RateStatusPrefs rateStatus;

    public RatingDialog(Activity activity, RateStatusPrefs rateStatus) {
        super(activity);
        this.activity = activity;
        this.rateStatus = rateStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, before the layout is built, so the time is stored even if the
        // user backs out at once.
        rateStatus.setNextTime(System.currentTimeMillis());
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(activity);
        prompt.setText(R.string.rate_prompt);
        // Text size is in scaled pixels, but the padding values are raw pixels, so the gap does
        // not scale with screen density.
        prompt.setTextSize(18);
        prompt.setPadding(48, 48, 48, 0);
        content.addView(prompt);
        StarView starView = new StarView(activity, null);
        content.addView(starView);
        starView.listener = new StarView.OnRatingListener() {
            @Override
            public void onRatingChanged(int rating) {
                rateStatus.setRated(true);
                // The dialog is dismissed before launching, so it does not stay over the activity
                // when the user comes back.
                dismiss();
                if (rating >= 4) {
                    try {
                        // The market: scheme opens only when a store app can handle it. Otherwise
                        // startActivity throws ActivityNotFoundException, and the store's web page
                        // is opened instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                } else {
                    // Any rating below 4, for example 1 to 3 stars, goes to FeedbackHelper.
                    new FeedbackHelper(activity).sendFeedback();
                }
            }
        };
        setContentView(content);
    }
}

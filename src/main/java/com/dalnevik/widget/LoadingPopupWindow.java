/*
 * Full-screen, non-focusable dimmed popup with a looping Lottie animation and a message line,
 * shown over the activity's decor view. show and dismiss act as a counter: each show adds one
 * request, each dismiss removes one, and the window closes only when no requests remain. Showing
 * also waits for setShowWhenReady(true), so requests made earlier are held and the popup appears
 * as soon as ready is set.
 */
package com.dalnevik.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class LoadingPopupWindow extends PopupWindow {

    Activity activity;
    LottieAnimationView animationView;
    TextView messageText;

    private boolean readyToShow = false;
    // Number of outstanding show requests; the popup closes when it drops to zero
    private int showCount = 0;

    public LoadingPopupWindow(Activity activity){
        super(activity);
        this.activity = activity;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        // 0x80000000 is half-transparent black in ARGB, which dims the screen behind the popup.
        setBackgroundDrawable(new ColorDrawable(0x80000000));

        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.d9, null);
        setContentView(contentView);
        animationView = contentView.findViewById(R.id.hy);
        animationView.setAnimation("animation_w_h_100.json");
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        messageText = contentView.findViewById(R.id.q4);
    }

    private void showPopup() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The check avoids restarting an animation that is already playing when the popup reopens.
        if (!animationView.isAnimating()){
            animationView.playAnimation();
        }
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            // Counted even while not ready, so setShowWhenReady can open the popup later; a null
            // or finishing activity adds nothing.
            showCount ++;
            if (readyToShow && !isShowing()) {
                showPopup();
            }
        }
    }

    public void setMessage(String text) {
        messageText.setText(text);
    }

    public void setShowWhenReady(boolean ready) {
        readyToShow = ready;
        // Opens the popup for requests that arrived before it was ready; setting false only blocks
        // future opens and does not close a visible popup.
        if (readyToShow && showCount > 0 && !isShowing()) {
            showPopup();
        }
    }

    @Override
    public void dismiss() {
        // The guard keeps the count at zero or above. Example: show, show, dismiss leaves 1 and
        // the popup stays open; a second dismiss brings it to 0 and closes it.
        if (showCount > 0) {
            showCount --;
        }
        if (showCount == 0 && isShowing()) {
            if (animationView.isAnimating()) {
                animationView.cancelAnimation();
            }
            super.dismiss();
        }
    }
}

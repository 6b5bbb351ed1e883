/*
 * Shows a full-screen popup that unlocks a theme or background material by way of an ad, with a
 * progress bar while the ad loads, and reports each step to a ResultCallback and to Analytics. The
 * caller binds an item with bindTheme or bindMaterial and then calls show; a click on either watch
 * button starts a two-stage progress animation, while the ad outcome arrives through
 * onPrimaryAdFinished or onSecondaryAdFinished. The second stage runs only once the first has
 * reached 80 and an outcome has set state, whichever happens last, and at 100 showResult shows the
 * success view for that state. dismiss clears state and progressPending so a later showing starts
 * over.
 */
package com.dalnevik.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alibaba.fastjson.JSON;
import com.dalnevik.base.view.ResultCallback;
import com.dalnevik.mvp.event.SdkConfig;
import com.dalnevik.bean.LockBean;
import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class UnlockAdPopup extends PopupWindow implements View.OnClickListener {
    Activity activity;
    LinearLayout progressLayout;
    LinearLayout buttonLayout;
    LinearLayout successLayout;
    ImageView bgImage;
    ImageView closeButton;
    Button watchVideoButton;
    Button applyButton;
    LottieAnimationView successAnimation;
    TextView titleText;
    TextView dateText;
    TextView progressText;
    ADProgress progressBar;
    /**
     * Holds the bound ThemesBean or MaterialBean; each analytics step checks its type to choose
     * the key, theme title or material id, and with neither type most events are not logged at
     * all.
     */
    Object item;
    ResultCallback callback;
    CountdownView countdownView;
    Button watchVideoBButton;
    // 0 = no ad result yet, 1 = primary ad finished, 2 = secondary ad finished
    int state = 0;
    /**
     * Set in show; startProgressAnimation logs now minus this, the time the popup was up before a
     * watch button was pressed.
     */
    long showTime;

    public UnlockAdPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Not focusable, so the popup does not take input focus from the activity window.
        setFocusable(false);
        // Integer.MIN_VALUE read as an ARGB colour is black at alpha 0x80, about half opacity,
        // which dims the screen behind the popup.
        setBackgroundDrawable(new ColorDrawable(Integer.MIN_VALUE));
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.d6, null);
        setContentView(view);

        progressLayout = view.findViewById(R.id.iq);
        // The countdown flag picks which of two containers acts as buttonLayout, the one shown by
        // show and hidden by the progress and result steps; the same flag picks the watch-duration
        // event in startProgressAnimation.
        buttonLayout = view.findViewById(SdkConfig.getInstance().isCountdownEnabled() ? R.id.ii : R.id.ih);
        successLayout = view.findViewById(R.id.j3);
        bgImage = view.findViewById(R.id.h3);
        closeButton = view.findViewById(R.id.h4);
        watchVideoButton = view.findViewById(R.id.ba);
        applyButton = view.findViewById(R.id.b_);
        successAnimation = view.findViewById(R.id.hx);
        titleText = view.findViewById(R.id.pu);
        dateText = view.findViewById(R.id.pt);
        progressText = view.findViewById(R.id.q_);
        progressBar = view.findViewById(R.id.kv);
        watchVideoBButton = view.findViewById(R.id.bb);
        countdownView = view.findViewById(R.id.cu);

        applyButton.setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);
        watchVideoBButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        successAnimation.setAnimation("3152-star-success.json");
        // Loops until dismiss cancels it.
        successAnimation.setRepeatCount(LottieDrawable.INFINITE);

    }



    /**
     * Taken when the progress starts; finishLoading logs the time from here to the moment both of
     * its gates open as LoadVideoADTimes.
     */
    long adStartTime;
    // stays true until the first animation has reached 80%
    boolean progressPending = true;
    ValueAnimator firstAnimator;
    ValueAnimator secondAnimator;
    /**
     * Called on a watch-button click: logs the wait since show, swaps the buttons for the progress
     * bar and starts the first stage, 0 to 80 over the configured loading duration. The second
     * stage is only built here and is started later by finishLoading.
     */
    private void startProgressAnimation() {
        if (SdkConfig.getInstance().isCountdownEnabled()) {
            reportWatchDurationB();
        }
        else {
            reportWatchDuration();
        }
        adStartTime = System.currentTimeMillis();
        progressLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.INVISIBLE);
        firstAnimator = ValueAnimator.ofFloat(0, 80);
        firstAnimator.setDuration(SdkConfig.getInstance().getLoadingLockDuration());

        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressText.setText((int) value + "%");
                progressBar.setProgress((int) value);
                // Reaching 80 opens one of finishLoading's two gates; if no ad outcome has set
                // state yet, the bar stays at 80 until onPrimaryAdFinished or
                // onSecondaryAdFinished calls finishLoading again.
                if (value >= 80) {
                    progressPending = false;
                    finishLoading();
                }
            }
        });
        secondAnimator = ValueAnimator.ofFloat(80, 100);
        // Fixed 1.5 second run for the last 20 percent, unlike the configured first stage.
        secondAnimator.setDuration(1500);
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressText.setText((int) value + "%");
                progressBar.setProgress((int) value);
                // The final frame has value 100, which hands over to showResult.
                if (value >= 100) {
                    showResult();
                }
            }
        });
        firstAnimator.start();
    }

    /**
     * Switches to the success layout even when the popup is no longer showing; only the title,
     * callback and analytics below are skipped then.
     */
    private void showResult() {
        progressLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.VISIBLE);
        if (!isShowing()) {
            return;
        }
        // State 1 reports result code 2 and the ShowVideoAD event without the star animation;
        // state 2 plays the animation, logs LUCKY and reports code 3. Any other state leaves only
        // the layout switch above.
        if (state == 1) {
            titleText.setText(R.string.gs);
            if (callback != null && isShowing()){
                callback.onResult(2, 0, item);
            }

            Bundle bundle = new Bundle();
            if (item instanceof ThemesBean){
                ThemesBean themesBean = (ThemesBean) item;
                bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            }else if (item instanceof MaterialBean){
                MaterialBean materialBean = (MaterialBean) item;
                bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ShowVideoAD, bundle);
        } else if (state == 2) {
            titleText.setText(R.string.ee);
            successAnimation.setVisibility(View.VISIBLE);
            successAnimation.playAnimation();
            Bundle bundle = new Bundle();
            if (item instanceof ThemesBean){
                ThemesBean themesBean = (ThemesBean) item;
                bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            }else if (item instanceof MaterialBean){
                MaterialBean materialBean = (MaterialBean) item;
                bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.LUCKY, bundle);
            if (callback != null) {
                callback.onResult(3, 0, item);
            }
        }
    }

    /**
     * Logs, under the item's key, the milliseconds from show to the watch click; the B variant
     * below does the same with a different event and is used when the countdown flag is on.
     */
    private void reportWatchDuration() {
        if (item instanceof ThemesBean){
            Bundle bundle = new Bundle();
            bundle.putLong(Analytics.FlowKey.themes.name(), (System.currentTimeMillis() - showTime));
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADShowTime, bundle);
        }else if (item instanceof MaterialBean){
            Bundle bundle = new Bundle();
            bundle.putLong(Analytics.FlowKey.bg.name(), (System.currentTimeMillis() - showTime));
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADShowTime, bundle);
        }
    }

    /**
     * Starts the second stage only when all three hold: an ad outcome has set state, the first
     * stage has reached 80, and the popup is showing. Either side may come first; for example an
     * outcome at 40 percent returns here on progressPending, and the call made by the first stage
     * at 80 then passes.
     */
    private void finishLoading() {
        if (state == 0) {
            return;
        }
        if (progressPending) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(Analytics.FlowKey.times.name(), (System.currentTimeMillis() - adStartTime));
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.LoadVideoADTimes, bundle);
        if (secondAnimator != null) {
            secondAnimator.start();
        }
    }

    private void reportWatchDurationB() {
        if (item instanceof ThemesBean){
            Bundle bundle = new Bundle();
            bundle.putLong(Analytics.FlowKey.themes.name(), (System.currentTimeMillis() - showTime));
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADShowTimeB, bundle);
        }else if (item instanceof MaterialBean){
            Bundle bundle = new Bundle();
            bundle.putLong(Analytics.FlowKey.bg.name(), (System.currentTimeMillis() - showTime));
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADShowTimeB, bundle);
        }
    }

    /**
     * Records showTime and resets the layouts to the button view; an item bound before this call
     * decides the countdown target and the key of the PopVideoShow event.
     */
    public void show() {
        showTime = System.currentTimeMillis();
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        progressLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        countdownView.startCountdown();

        if (item instanceof ThemesBean) {
            ThemesBean themesBean = (ThemesBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.PopVideoShow, bundle);
        } else if (item instanceof MaterialBean) {
            MaterialBean materialBean = (MaterialBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.PopVideoShow, bundle);
        }
    }

    // 设置解锁回调接口
    public void setCallback(ResultCallback callback){
        this.callback = callback;
    }

    // 绑定资源数据
    public void bindMaterial(MaterialBean materialBean){
        item = materialBean;
        // The intro text is parsed as JSON into a LockBean; when that gives null the countdown and
        // date text keep their earlier values.
        LockBean lockBean = JSON.parseObject(materialBean.getIntro(), LockBean.class);
        if(lockBean != null){
            countdownView.setTargetDate(lockBean.getObtainedDate());
            // The obtained date is read with the yyyyMMdd pattern and reformatted for display.
            dateText.setText(DeviceUtils.formatDate(DeviceUtils.parseDate(lockBean.getObtainedDate(),"yyyyMMdd"),activity));
        }
        ImageUtils.load(materialBean.getUrl(), bgImage, activity);
    }

    public void bindTheme(ThemesBean themesBean){
        item = themesBean;
        DebugLog.d(themesBean.getConfig());
        LockBean lockBean = JSON.parseObject(themesBean.getConfig(), LockBean.class);
        if(lockBean != null){
            countdownView.setTargetDate(lockBean.getObtainedDate());
            dateText.setText(DeviceUtils.formatDate(DeviceUtils.parseDate(lockBean.getObtainedDate(),"yyyyMMdd"),activity));
        }
        ImageUtils.loadWithPlaceholder(themesBean.getBg_url(), bgImage, activity, R.drawable.l0);
    }

    /**
     * Marks the primary ad outcome and tries to start the second stage; if the first stage has not
     * reached 80 yet, finishLoading returns and the 80 mark starts it later.
     */
    public void onPrimaryAdFinished() {
        state = 1;
        finishLoading();
    }

    /**
     * Reports result code 3 and plays the star animation without touching state or the layouts;
     * the visible animation also makes onVideoAdClosed keep the popup open.
     */
    public void onVideoCompleted() {
        if (callback != null) {
            callback.onResult(3, 0, item);
        }
        successAnimation.setVisibility(View.VISIBLE);
        successAnimation.playAnimation();
        if (item instanceof ThemesBean) {
            ThemesBean themesBean = (ThemesBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.VideoCompleted, bundle);
        } else if (item instanceof MaterialBean) {
            MaterialBean materialBean = (MaterialBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.VideoCompleted, bundle);
        }
    }

    /**
     * Same as onPrimaryAdFinished but with state 2, so showResult takes the success branch.
     */
    public void onSecondaryAdFinished() {
        state = 2;
        finishLoading();
    }

    public void onVideoAdClosed() {
        // A visible star animation means the success view was reached, so closing the ad leaves
        // the popup up.
        if (successAnimation.getVisibility() == View.VISIBLE) {
            return;
        }
        dismiss();
        if (item instanceof ThemesBean) {
            ThemesBean themesBean = (ThemesBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.VideoAdClosed, bundle);
        } else if (item instanceof MaterialBean) {
            MaterialBean materialBean = (MaterialBean) item;
            Bundle bundle = new Bundle();
            bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.VideoAdClosed, bundle);
        }
    }
    @Override
    public void dismiss() {
        countdownView.stopCountdown();
        // Cancelling the first stage stops it before it reaches 80, so it cannot call
        // finishLoading after the popup is gone.
        if (firstAnimator != null && firstAnimator.isRunning()) {
            firstAnimator.cancel();
        }
        // Back to no outcome and first stage pending, so a later show and watch click go through
        // both gates again.
        state = 0;
        progressPending = true;
        if (successAnimation.isAnimating()) {
            successAnimation.cancelAnimation();
        }
        successAnimation.setVisibility(View.GONE);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
       // Close button: dismisses and logs VideoCancel; with no bound theme or material it returns
       // before logging.
       if (id == R.id.h4) {
            dismiss();
            Bundle bundle = null;
            if (item instanceof ThemesBean){
                ThemesBean themesBean = (ThemesBean) item;
                bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
            }else if (item instanceof MaterialBean){
                MaterialBean materialBean = (MaterialBean) item;
                bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
            }else {
                return;
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.VideoCancel, bundle);
        } else if (id == R.id.b_) {
            dismiss();
            if (callback != null) {
                callback.onResult(1, 0, item);
            }
            Bundle bundle = null;
            if(item instanceof ThemesBean){
                ThemesBean themesBean = (ThemesBean) item;
                bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.Apply,bundle);
            }else if (item instanceof MaterialBean){
                MaterialBean materialBean = (MaterialBean) item;
                bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.LockBgClick,bundle);
            }
        }  else if (id == R.id.ba) {
           // Watch button: reports result code 0 before the progress starts.
           if (callback != null) {
               callback.onResult(0, 0, item);
           }
           if (item instanceof ThemesBean){
               ThemesBean themesBean = (ThemesBean) item;
               Bundle bundle = new Bundle();
               bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADClick, bundle);
           }else if (item instanceof MaterialBean){
               MaterialBean materialBean = (MaterialBean) item;
               Bundle bundle = new Bundle();
               bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADClick, bundle);
           }
           startProgressAnimation();
        } else if (id == R.id.bb) {
           // Second watch button: same steps as the first but logs WatchVideoADBClick.
           if (callback != null) {
               callback.onResult(0, 0, item);
           }
           if (item instanceof ThemesBean){
               ThemesBean themesBean = (ThemesBean) item;
               Bundle bundle = new Bundle();
               bundle.putString(Analytics.FlowKey.themes.name(), themesBean.getTitle());
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADBClick, bundle);
           }else if (item instanceof MaterialBean){
               MaterialBean materialBean = (MaterialBean) item;
               Bundle bundle = new Bundle();
               bundle.putString(Analytics.FlowKey.bg.name(), materialBean.getId());
               Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.WatchVideoADBClick, bundle);
           }
           startProgressAnimation();
       }
    }
}

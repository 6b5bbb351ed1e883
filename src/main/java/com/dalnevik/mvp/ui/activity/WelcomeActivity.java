/*
 * Splash screen that plays a StartView animation while startup ads load through AdManager. Ad
 * callbacks record in startupAdState whether an ad loaded or failed. When the animation ends,
 * onSplashEnd starts HomeActivity if the app is in the foreground and shows a loaded ad at most
 * once; the splash then finishes. Closing or skipping an ad can also start HomeActivity. goHome
 * forwards the deep-link extras it finds, using the same keys ThemesStoreDetailsActivity.start
 * puts in its intent plus "Store".
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.ads.callback.AdItem;
import com.ads.callback.StartupCallback;
import com.dalnevik.ads.AdManager;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.mvp.event.SdkConfig;
import com.dalnevik.mvp.event.TagPresenter;
import com.dalnevik.mvp.event.UserSettings;
import com.dalnevik.util.AppForegroundChecker;
import com.dalnevik.util.DebugLog;
import com.dalnevik.widget.StartView;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class WelcomeActivity extends BaseActivity {

    StartView startView;

    AdManager startupManager;

    // 0: no result yet, 1: ad loaded, 2: ad failed
    int startupAdState = 0;

    /**
     * Keeps onSplashEnd from showing the same startup ad twice.
     */
    private boolean startupAdShown = false;

    private void goHome() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // Each extra is copied only when present, so a plain launch opens home with no extras.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("Store") != null) {
            homeIntent.putExtra("Store",
                    getIntent().getExtras().getString("Store"));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("OBJ_ID") != null) {
            homeIntent.putExtra("OBJ_ID", getIntent().getExtras().getString("OBJ_ID"));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("BG_URL") != null) {
            homeIntent.putExtra("BG_URL", getIntent().getExtras().getString("BG_URL"));
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("NAME") != null) {
            homeIntent.putExtra("NAME", getIntent().getExtras().getString("NAME"));
        }
        startActivity(homeIntent);
    }

    private void onSplashEnd() {
        // When the app is in the background, home is not started and the ad not shown, but the
        // splash still finishes.
        if (AppForegroundChecker.isForeground(this)) {
            goHome();
            // Home is started before the ad is shown, so closing the ad leaves the user on home.
            if (startupAdState == 1 && !startupAdShown) {
                startupManager.show();
                startupAdShown = true;
            }
        }
        finish();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onServiceReady() {
        // Enables the remote service; a RemoteException from that call is only printed and the
        // splash carries on.
        DebugLog.d("aaaaaa" + serviceApi);
        try {
            serviceApi.setEnabled(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.aa);
    }

    @Override
    protected void initListener() {
        // Needs startupManager and repository, which initView creates, so it must run after
        // initView. Ads are requested only when the tag list is non-empty.
        List<AdItem> startAdItemList = repository.getStartInTags();
        if (startAdItemList != null && startAdItemList.size() > 0) {
            startupManager.loadAds(startAdItemList);
        }
        startupManager.setListener(new StartupCallback() {

            // Closing or skipping the ad finishes the splash and starts home, unless the splash
            // already finished when it started home and showed the ad.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (!isFinishing()) {
                    finish();
                    goHome();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                startupAdState = 1;
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                // A failed load leaves onSplashEnd to go home with no ad.
                startupAdState = 2;
            }

            @Override
            public void onAdSkipped() {
                super.onAdSkipped();
                if (!isFinishing()) {
                    finish();
                    goHome();
                }
            }
        });
    }

    @Override
    protected void initView() {
        startView = findViewById(R.id.j6);
        // The shrink and fade durations come from SdkConfig, so the splash length follows its
        // configured values.
        startView.setShrinkDuration(SdkConfig.getInstance().getStartAnimDuration());
        startView.setFadeDuration(SdkConfig.getInstance().getEndAnimDuration());

        startupManager = new AdManager(context);
        repository = new TagPresenter();

        // The end of the splash animation is what drives navigation; without this listener the
        // splash would never leave.
        startView.setEndListener(new StartView.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                onSplashEnd();
            }
        });
        UserSettings.getInstance().recordFirstTime();

    }

    @Override
    public void onBackPressed() {
    }

}

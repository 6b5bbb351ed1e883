/*
 * Shows a finished cut-out image and offers share, edit, cut-again, full-size and home actions.
 * The intent carries the result file path under "result_bitmap" and, optionally, "bg_pixId". When
 * "bg_pixId" is present, a different icon is shown and a different list of native ad names is
 * used. The result path is copied into shareFilePath only after storage permission is granted, so
 * share, edit and full-size viewing do nothing with the image until then. Analytics events seen
 * while the screen is open are joined into eventLog and logged as one flow when it is destroyed.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalnevik.ads.AdManager;
import com.dalnevik.ads.NativeAdQueue;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.mvp.event.SdkConfig;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.ImageUtils;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.S3Uploader;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.UriPathUtils;
import com.dalnevik.widget.BackTitleView;
import com.ads.callback.AdItem;

import java.io.File;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ImageResultActivity extends BaseActivity {
    /**
     * Holds the loaded native ad view, and anchors both permission-denied snackbars.
     */
    CardView adCard;
    /**
     * Gallery picker used by the cut flow; a picked image is sent to ImageEditActivity.
     */
    CameraHelper imagePicker;

    ImageView defaultIcon;
    ImageView bgResultIcon;
    ImageView resultImage;
    ConstraintLayout animatedPanel;
    BackTitleView backTitleView;
    AdManager adManager;
    /**
     * Loads the result image once storage is granted; created with request code 101.
     */
    PermissionHelper permissionHelper;
    /**
     * Opens the gallery once storage is granted; created with request code 1.
     */
    PermissionHelper cutPermissionHelper;
    // Runs step one, then step two three seconds later.
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 1 is posted 1200 ms after initListener runs, so step two runs about 4200 ms
            // after that call; any other what value is ignored.
            switch (message.what) {
                case 1:
                    onStepOne();
                    Message m = new Message();
                    m.what = 2;
                    uiHandler.sendMessageDelayed(m, 3000);
                    break;
                case 2:
                    onStepTwo();
                    break;
            }
            return true;
        }
    });
    /**
     * Stays null until the first event arrives; later events are joined with ">", so events A then
     * B give "A>B". If no event arrives, null is passed to logFlow.
     */
    private StringBuilder eventLog;
    private Analytics.EventListener eventListener = new Analytics.EventListener() {
        @Override
        public void onEvent(String event) {
            if (eventLog == null) {
                eventLog = new StringBuilder(event);
            } else {
                eventLog.append(">").append(event);
            }
        }
    };
    /**
     * Used by cutPermissionHelper: granting storage opens the gallery, and denial shows a snackbar
     * on adCard.
     */
    PermissionHelper.PermissionCallback cutPermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(adCard,
                    activity.getString(R.string.ey), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (imagePicker != null) imagePicker.openGallery();
        }
    };
    /**
     * Null until storage permission is granted; it then holds the "result_bitmap" extra.
     */
    String shareFilePath;

    /**
     * The extra is added only when it is non-null; without it the result image is never loaded.
     */
    public static void startResult(Context context, String resultPath) {

        Intent intent = new Intent(context, ImageResultActivity.class);
        if (resultPath != null) {
            intent.putExtra("result_bitmap", resultPath);
        }
        context.startActivity(intent);
    }

    /**
     * Adding bg_pixId switches the visible icon, the native ad names and the imageItem value sent
     * with the share event.
     */
    public static void startResultWithBg(Context context, String bgPx, String resultPath) {

        Intent intent = new Intent(context, ImageResultActivity.class);
        if (resultPath != null) {
            intent.putExtra("result_bitmap", resultPath);
        }
        if (bgPx != null) {
            intent.putExtra("bg_pixId", bgPx);
        }
        context.startActivity(intent);
    }

    /**
     * Both branches read the same list from the repository. Ads are requested only for a non-empty
     * list, but adManager is always created, so later show() calls have an object to work on.
     */
    private void loadAdList() {
        adManager = new AdManager(this);
        List<AdItem> adItems;
        if (getIntent().getStringExtra("bg_pixId") != null) {
            adItems = repository.getDoneInTags();
        } else {
            adItems = repository.getDoneInTags();
        }
        if (adItems.size() > 0)
            adManager.loadAds(adItems);
    }

    /**
     * Finishes this screen, opens HomeActivity, asks adManager to show, then logs the click.
     */
    private void returnHome() {
        finish();
        startActivity(new Intent(getActivity(), HomeActivity.class));
        adManager.show();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ResultHomeClick);
    }

    /**
     * Runs only when SdkConfig enables uploads. The image is loaded from shareFilePath, and the
     * path passed back by the callback is uploaded only if that file exists; load errors are
     * ignored.
     */
    private void uploadResult() {
        if (!SdkConfig.getInstance().isUploadEnabled())
            return;

        ImageLoader imageLoader = new ImageLoader(ImageResultActivity.this);
        imageLoader.loadFromPath(shareFilePath, 100, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String path) {
                S3Uploader uploader = new S3Uploader();
                File file = new File(path);
                if (file.exists()) {
                    uploader.upload(path, ImageResultActivity.this);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Requests one native ad using layout R.layout.ai. The ad name list depends on whether
     * "bg_pixId" was passed.
     */
    private void loadNativeAd() {
        new NativeAdQueue(getActivity())
                .load(
                        getIntent().getStringExtra(
                                "bg_pixId")
                                != null
                                ? repository.getErnNames()
                                : repository.getPrnNames(), R.layout.ai, 1, new NativeAdQueue.NativeAdCallback() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onAdLoaded(UnifiedNativeAdView unifiedNativeAdView, UnifiedNativeAd nativeAd) {
                        // A null ad view is ignored, so the card keeps its current visibility.
                        if (unifiedNativeAdView != null) {
                            ImageResultActivity.this.adCard.setVisibility(View.VISIBLE);
                            // The card is cleared and the ad view is detached from any old parent,
                            // because a View can have only one parent and addView would otherwise
                            // throw IllegalStateException.
                            if (adCard.getChildCount() > 0)
                                adCard.removeAllViews();
                            if (unifiedNativeAdView.getParent() != null) {
                                ((ViewGroup) unifiedNativeAdView.getParent()).removeView(unifiedNativeAdView);
                            }
                            adCard.addView(unifiedNativeAdView);
                        }
                    }
                });
    }

    @Override
    protected void initData() {
        // When the title animation ends, the action panel is shown and animated in. This also
        // stops onWindowFocusChanged from replaying the animation.
        backTitleView.setListener(new BackTitleView.OnAnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
                animatedPanel.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.x);
                animatedPanel.startAnimation(animation);
            }
        });
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a8);
    }

    @Override
    protected void initListener() {
        // Starts the two-step handler chain.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessageDelayed(msg, 1200);
        loadAdList();
        loadNativeAd();
    }

    @Override
    protected void initView() {
        backTitleView = findViewById(R.id.pe);
        resultImage = findViewById(R.id.lg);
        adCard = findViewById(R.id.ac);
        animatedPanel = findViewById(R.id.c1);
        defaultIcon = findViewById(R.id.h6);
        bgResultIcon = findViewById(R.id.h9);

        // Exactly one of the two icons is made visible, chosen by whether a background id was
        // passed.
        if (getIntent().getStringExtra("bg_pixId") != null) {
            bgResultIcon.setVisibility(View.VISIBLE);
        } else {
            defaultIcon.setVisibility(View.VISIBLE);
        }

        imagePicker = new CameraHelper(this);
        // A picked image opens the editor with mode 0; ads are shown and this screen is closed.
        imagePicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                if (activity != null) ImageEditActivity.start(activity, uri, 0);
                ImageResultActivity.this.adManager.show();
                finish();
            }
        });

        // The storage request is made from initView, so the result image appears only after it is
        // granted.
        setupPermissionHelpers();

        // Registered here and removed in onDestroy.
        Analytics.getInstance().addListener(eventListener);
    }

    /**
     * Returns early until storage is granted. The stream is attached only if the file exists; the
     * subject and text are always added. The share event carries the background id, or "" when
     * none was passed.
     */
    public void shareResult() {
        if (shareFilePath == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Analytics.FlowKey.imageItem.name(),
                getIntent().getStringExtra("bg_pixId") == null ? "" : getIntent().getStringExtra("bg_pixId"));
        Analytics.getInstance()
                .logEvent(Analytics.AnalyticsEvent.ResultShareClick, bundle);
        Analytics.getInstance().appendFlowStep("ShareActivity");
        File file = new File(shareFilePath);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (file.exists()) {
            share.putExtra(Intent.EXTRA_STREAM, UriPathUtils.getFileUri(this, file));
        }
        share.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.fr));
        share.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.fs));
        startActivity(Intent.createChooser(share, getString(R.string.fq)));
    }

    /**
     * The two helpers use request codes 101 and 1, and both receive every permission result in
     * onRequestPermissionsResult.
     */
    public void setupPermissionHelpers() {
        permissionHelper = new PermissionHelper(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
                UiMessages.showSnackbarWithAction(adCard,
                        activity.getString(R.string.ey), getString(R.string.fp));
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                // The path is read from the intent only here, so it stays null if permission is
                // denied.
                shareFilePath = getIntent().getStringExtra("result_bitmap");
                if (!TextUtils.isEmpty(shareFilePath)) {
                    ImageUtils.load(shareFilePath, resultImage, activity);
                    uploadResult();
                }
            }
        }, 101);

        permissionHelper.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        cutPermissionHelper = new PermissionHelper(this, cutPermissionCallback, 1);
    }

    public void onStepOne() {
    }

    public void onStepTwo() {
    }

    /**
     * Requests storage; the gallery opens through cutPermissionCallback on grant.
     */
    public void goCut(View view) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ResultCutClick);
        cutPermissionHelper.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
    }

    public void goEdit(View view) {
        // The "newPic" extra tells the editor this screen opened it.
        Intent intent = new Intent(this, BasicEditActivity.class);
        intent.putExtra("newPic", "ImageResult");
        // The editor opens with the result picture.
        if (shareFilePath != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareFilePath)));
        startActivity(intent);
        // Ads are shown after the editor starts, and then this screen finishes.
        adManager.show();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ResultEditClick);
        finish();
    }

    public void goHome(View view) {
        returnHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to imagePicker, which handles gallery picks.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Ads are requested before normal back handling closes the screen.
        adManager.show();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the Analytics singleton from holding this screen's callback;
        // the collected flow is then logged.
        Analytics.getInstance().removeListener(eventListener);
        Analytics.getInstance().logFlow(Analytics.AnalyticsEvent.UserResultFlow, eventLog);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers receive the same result.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cutPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void share(View view) {
        shareResult();
    }

    public void showBig(View view) {
        // Opens the full-size view with the path under "path", but only once the path is known.
        if (shareFilePath != null) startActivity(new Intent(this, ImageActivity.class).putExtra("path", shareFilePath));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Plays the title animation only when focus is gained while the panel is still hidden;
        // once the panel is shown, focus changes no longer replay it.
        if (animatedPanel.getVisibility() != View.VISIBLE)
            if (hasFocus)
                backTitleView.playAnimation();
    }

}

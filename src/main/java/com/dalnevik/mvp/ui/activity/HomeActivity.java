/*
 * Runs the home screen: a drawer of settings, a list of theme cards from ThemesPresenter, native
 * ads, and buttons that lead to camera, gallery, editor and sticker screens. The base class hooks
 * set things up: initView finds the views and builds the adapter, and initListener wires the
 * helpers, starts ad loading and asks the presenter for themes. initListener needs initView to
 * have run first. The presenter calls back through ThemesView: showThemes filters and lists the
 * themes, and showThemeList hands banner themes to a Handler. themesList and nativeAdViews are
 * shared with ThemeAdapter, so each change to them is followed by notifyDataSetChanged.
 */
package com.dalnevik.mvp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalnevik.ads.NativeAdQueue;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.database.WorkDao;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.DeviceInfo;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.FeedbackHelper;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.UiMessages;
import com.dalnevik.app.MyApplication;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.bean.LockBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.event.RateStatusPrefs;
import com.dalnevik.mvp.event.WatermarkPrefs;
import com.dalnevik.mvp.material.ThemesPresenter;
import com.dalnevik.mvp.ui.adapter.ThemeAdapter;
import com.dalnevik.mvp.view.ThemesView;
import com.dalnevik.service.LocalService;
import com.dalnevik.widget.MyNavigationView;
import com.dalnevik.widget.MyScrollView;
import com.dalnevik.widget.RatingDialog;
import com.dalnevik.widget.ThemesBannerView;
import com.prinetra.api.PortraitManager;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class HomeActivity extends BaseActivity implements ThemesView {
    RecyclerView themeList;
    LinearLayout stickyHeader;
    LinearLayout headerAnchor;
    MyScrollView scrollView;
    LinearLayout toolbarLayout;
    LinearLayout bottomBar;
    SwipeRefreshLayout swipeRefresh;
    DrawerLayout drawerLayout;
    MyNavigationView navigationView;
    CardView bannerCard;
    /**
     * Built in initView around themesList and nativeAdViews. It reads those lists directly, so it
     * must be notified after they change.
     */
    ThemeAdapter themeAdapter;
    int requestCode = 101;
    /**
     * Set in initListener. onBackPressed uses it to hold back the rating prompt for the first
     * minute.
     */
    long startTime;
    CameraHelper imagePicker;
    PermissionHelper cutOutPermission;
    PermissionHelper cameraPermission;
    ThemesPresenter themesPresenter;
    Intent launchIntent;
    UnlockDao purchaseChecker;
    RateStatusPrefs rateStatusPrefs;
    WatermarkPrefs watermarkPrefs;
    PhotoQualityStore photoQualityStore;
    WorkDao workDao;
    List<ThemeBean> bannerThemes;

    /**
     * Rebuilt by fillBannerViews as banner views mixed with theme views and native ads in turn.
     */
    List<View> bannerViews = new ArrayList<>();
    List<View> themeViews = new ArrayList<>();
    /**
     * Filled by the second NativeAdQueue and read by themeAdapter, which was given this same list.
     */
    List<View> nativeAdViews = new ArrayList<>();
    List<UnifiedNativeAdView> nativeAds = new ArrayList<>();
    /**
     * Round-robin cursor into nativeAds. It is not reset between fillBannerViews calls, so the
     * rotation carries on where the last fill stopped.
     */
    int nextAdIndex = 0;
    /**
     * The adapter's data. The ResultListener in initView uses a callback position as an index into
     * this list.
     */
    List<ThemesBean> themesList = new ArrayList<>();

    private boolean rateCheckEnabled = true;
    /**
     * These two fields let showNotificationDialog run its check at most once per activity
     * instance, and only after a resume at least two minutes after the first one.
     */
    private boolean notificationDialogShown = false;
    private long resumeTimestamp = 0;
    /**
     * Drawer callbacks. The two settings callbacks save their new value straight into the matching
     * prefs object.
     */
    MyNavigationView.NavigationListener navigationListener = new MyNavigationView.NavigationListener() {

        @Override
        public void onClose() {
            // The close request is ignored when the drawer is already shut.
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            }
        }

        @Override
        public void onQualitySelected(int quality) {
            photoQualityStore.setPhotoQuality(quality);
            DebugLog.d("photo");
        }

        @Override
        public void onSwitchToggled(boolean enabled) {
            watermarkPrefs.setWatermarkEnabled(enabled);
            DebugLog.d("watermark");
        }

        @Override
        public void onPrivacyPolicy() {
            // Opens the string resource as a URI with ACTION_VIEW. The intent is kept in the
            // shared launchIntent field that editPic also uses.
            Uri uri = Uri.parse(getString(R.string.f3));
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchIntent);
        }

        @Override
        public void onFeedback() {
            new FeedbackHelper(getActivity()).sendFeedback();
        }
    };
    /**
     * Handles the gallery (cut-out) flow. The gallery opens only once storage permissions are
     * granted.
     */
    PermissionHelper.PermissionCallback cutOutPermissionCallback = new PermissionHelper.PermissionCallback() {

        @Override
        public void onPermissionsDenied() {
            // The denial snackbar is anchored on themeList, with an action label taken from
            // resources.
            UiMessages.showSnackbarWithAction(
                    themeList,
                    activity.getString(R.string.ey),
                    getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            // imagePicker is created in initListener, so a grant that arrives earlier is dropped.
            if (imagePicker != null) {
                imagePicker.openGallery();
            }
        }
    };
    /**
     * Handles the camera flow. It mirrors the gallery callback but opens the camera after the
     * grant.
     */
    PermissionHelper.PermissionCallback cameraPermissionCallback = new PermissionHelper.PermissionCallback() {

        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(
                    themeList,
                    activity.getString(R.string.ew),
                    getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (imagePicker != null) {
                imagePicker.openCamera();
            }
        }
    };
    /**
     * Created in a field initializer, so it posts to the looper of the thread that builds the
     * activity. showThemeList feeds it, which moves the banner-theme result onto that thread.
     */
    android.os.Handler themeHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (bannerThemes == null || bannerThemes.size() == 0) {
                UiMessages.showSnackbar(
                        themeList,
                        getString(R.string.d0));
            } else {
                // Navigates only while the loading dialog is still up. If the user already
                // dismissed it, for example with Back, the result is shown nowhere.
                if (getLoadingDialog().isShowing()) {
                    ImageEffectActivity.startWithThemes(HomeActivity.this, bannerThemes);
                }
            }
            dismissLoading();
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * Starts two independent ad loads, each asking for one ad with its own ad-unit names and
     * layout.
     */
    private void setupAds() {
        NativeAdQueue bannerQueue = new NativeAdQueue(this);
        bannerQueue.load(repository.getHnNames(),R.layout.ae, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                // The loaded ad takes the place of whatever bannerCard holds, such as the
                // ThemesBannerView that initListener puts there.
                bannerCard.removeAllViews();
                bannerCard.addView(adView);
            }
        });
        NativeAdQueue nativeAdQueue = new NativeAdQueue(this);
        nativeAdQueue.load(repository.getHsnNames(),R.layout.af, 1, new NativeAdQueue.NativeAdCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onAdLoaded(UnifiedNativeAdView adView, com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                // Appends to the list shared with the adapter and redraws it, so ads can show up
                // after the themes are already listed.
                nativeAdViews.add(adView);
                themeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Five passes, each adding one ThemesBannerView and then each theme view, with addNextAd after
     * every added view. For example, with no theme views and two ads the result is banner, ad0,
     * banner, ad1, banner, ad0, and so on: ten views.
     */
    private void fillBannerViews() {
        bannerViews.clear();
        for (int i = 0; i < 5; i++) {
            bannerViews.add(new ThemesBannerView(this));
            addNextAd();
            if (themeViews.size() > 0) {
                for (View v : themeViews) {
                    bannerViews.add(v);
                    addNextAd();
                }
            }
        }
    }

    /**
     * Adds nothing when nativeAds is empty, so in that case fillBannerViews yields only the five
     * banners plus any theme views.
     */
    private void addNextAd() {
        if (nativeAds.size() > 0) {
            bannerViews.add(nativeAds.get(nextAdIndex));
            nextAdIndex++;
            // Wraps the cursor. With three ads it goes 0, 1, 2, 0.
            if (nextAdIndex >= nativeAds.size()) {
                nextAdIndex = 0;
            }
        }
    }

    /**
     * Subscribes to five FCM topics: a channel topic, a country topic, the device language, "ALL"
     * and an install-date topic. Each completion is only logged with the topic name and whether it
     * succeeded, and failures are not retried.
     */
    private void subscribeTopics() {
        final String channel = android.support.g.e.O000000o.O00000Oo_2.O00000oo();
        // TextUtils.isEmpty covers both null and "", and in either case the "gp_new" topic is used
        // instead.
        FirebaseMessaging.getInstance().subscribeToTopic(TextUtils.isEmpty(channel)?"gp_new":channel)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.d(channel + task.isSuccessful());
                    }
                });
        final String country = android.support.g.e.O000000o.O00000Oo_2.O0000o00();
        FirebaseMessaging.getInstance().subscribeToTopic(country)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.d(country + task.isSuccessful());
                    }
                });
        final String language = DeviceInfo.getLanguage();
        FirebaseMessaging.getInstance().subscribeToTopic(language)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.d(language + task.isSuccessful());
                    }
                });
        FirebaseMessaging.getInstance().subscribeToTopic("ALL")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.d("ALL" + task.isSuccessful());
                    }
                });
        // The topic name is "InstallDate" followed by the value formatted with the pattern
        // yyyyMMdd.
        final String installedTopic = "InstallDate"
                + DeviceUtils.formatTime(android.support.g.e.O000000o.O00000Oo_2.O0000OOo(), "yyyyMMdd");
        FirebaseMessaging.getInstance().subscribeToTopic(installedTopic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLog.d(installedTopic + task.isSuccessful());
                    }
                });
    }

    /**
     * Called from onResume. The first call only records the time. A later resume, at least 120000
     * ms (2 min) after that, sets notificationDialogShown whether or not the dialog is then needed.
     */
    private void showNotificationDialog() {
        if(notificationDialogShown) return;
        if(resumeTimestamp == 0) {
            resumeTimestamp = System.currentTimeMillis();
            return;
        }
        if(System.currentTimeMillis() - resumeTimestamp < 2*60*1000) return;
        notificationDialogShown = true;
        // The dialog appears only when notifications for this app are turned off. Otherwise the
        // one-time check is simply used up.
        if (!NotificationManagerCompat.from(HomeActivity.this).areNotificationsEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.fp))
                    .setMessage(R.string.ex)
                    .setNegativeButton(getString(R.string.br),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(getString(R.string.fp),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    // On API 26 and higher, the app's notification settings page
                                    // is opened with the package under the platform's APP_PACKAGE
                                    // extra key.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.putExtra("android.provider.extra.APP_PACKAGE",
                                                MyApplication
                                                        .getInstance()
                                                        .getPackageName());
                                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
                                        // On API 21–25, the same action is used, but with
                                        // "app_package" and "app_uid" extras instead.
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.putExtra("app_package",
                                                MyApplication
                                                        .getInstance()
                                                        .getPackageName());
                                        intent.putExtra("app_uid",
                                                getApplicationInfo().uid);
                                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        // API 19 opens the general app details page, addressed by
                                        // a package: URI.
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri
                                                .parse("package:"
                                                        + MyApplication.getInstance().getPackageName()));
                                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        // Every other level from 15 up, including API 20, which
                                        // the KITKAT equality test skips, also opens app details,
                                        // in a new task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package",
                                                MyApplication
                                                        .getInstance()
                                                        .getPackageName(),
                                                null);
                                        intent.setData(uri);
                                    }
                                    startActivity(intent);
                                }
                            })
                    .create().show();
        }
    }

    @Override
    public void showEmpty() {
        // Only redraws. themesList keeps whatever it held before.
        themeAdapter.notifyDataSetChanged();

    }

    /**
     * Keeps a theme if it has no lock config, or if the current time is before the end of its
     * obtained day. An empty ThemesBean is put in right after the second kept theme. For example,
     * kept A, B, C gives [A, B, placeholder, C].
     */
    @Override
    public void showThemes(List<ThemesBean> themesBeans) {
        themesList.clear();
        themeViews.clear();
        swipeRefresh.setRefreshing(false);
        for (int i = 0; i < themesBeans.size(); i++) {
            ThemesBean themesBean = themesBeans.get(i);
            // With fastjson, the config string is read as a LockBean. A null result means the
            // theme has no lock and is always kept.
            LockBean lockBean = JSON.parseObject(themesBean.getConfig(), LockBean.class);
            if (lockBean != null) {
                long thisTime = System.currentTimeMillis();
                // The obtained date is followed by "23:59:59" and parsed with yyyyMMddHH:mm:ss, so
                // a lock stays valid through the last second of that day.
                Long expireTime = DeviceUtils.parseDate(lockBean.getObtainedDate()+"23:59:59", "yyyyMMddHH:mm:ss");
                if(thisTime < expireTime) {
                    themesList.add(themesBean);
                    // This fires only once: the add that follows makes the size 3.
                    if (themesList.size() == 2)
                        themesList.add(new ThemesBean());
                }
            }
            else {
                themesList.add(themesBean);
                if (themesList.size() == 2)
                    themesList.add(new ThemesBean());
            }
        }
        themeAdapter.notifyDataSetChanged();
        // Runs after the list refresh, with themeViews just cleared, so each pass adds only
        // banners and ads.
        fillBannerViews();
    }

    @Override
    public void showThemeList(List<ThemeBean> themeListBean) {
        // Keeps the list for the Handler, then posts an empty message so the Handler decides
        // whether to navigate.
        bannerThemes = themeListBean;
        themeHandler.obtainMessage().sendToTarget();
    }

    @Override
    protected void initData() {
        subscribeTopics();
        // Each time initData runs, it subscribes to topics again and starts LocalService again.
        startService(new Intent(this, LocalService.class));
        // A launch carrying a "Store" extra goes straight to theme store details. Any of OBJ_ID,
        // BG_URL and NAME that is missing is passed on as null.
        if(getIntent()!=null&&getIntent().getStringExtra("Store")!=null) {
            String id = null, bgUrl = null, title = null;
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("OBJ_ID") != null) {
                    id = getIntent().getExtras().getString("OBJ_ID");
                }
                if (getIntent().getExtras().getString("BG_URL") != null) {
                    bgUrl = getIntent().getExtras().getString("BG_URL");
                }
                if (getIntent().getExtras().getString("NAME") != null) {
                    title = getIntent().getExtras().getString("NAME");
                }
            }
            ThemesStoreDetailsActivity.start(HomeActivity.this, id, bgUrl, title);
        }
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a4);
    }

    /**
     * Relies on fields set in initView, such as navigationView, swipeRefresh and themeAdapter.
     * Calling it first would throw.
     */
    @Override
    protected void initListener() {
        startTime = System.currentTimeMillis();
        rateStatusPrefs = new RateStatusPrefs(this);
        imagePicker = new CameraHelper(this);
        bannerCard = findViewById(R.id.j2);
        themesPresenter = new ThemesPresenter(this);
        workDao = new WorkDao(getApplication());
        watermarkPrefs = new WatermarkPrefs(this);
        photoQualityStore = new PhotoQualityStore(this);
        // The drawer controls start out showing the stored watermark and quality values.
        navigationView.setSwitchChecked(watermarkPrefs.isWatermarkEnabled());
        navigationView.selectQuality(photoQualityStore.getPhotoQuality());
        navigationView.setNavigationListener(navigationListener);
        // The two helpers are given different request codes, 1 and 2. onRequestPermissionsResult
        // passes every result to both.
        cutOutPermission = new PermissionHelper(this, cutOutPermissionCallback, 1);
        cameraPermission = new PermissionHelper(this, cameraPermissionCallback, 2);
        imagePicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                if (activity != null) {
                    ImageEditActivity.start(activity,uri,0);
                }
            }
        });
        // Ad loading starts before the first theme request, and both are asynchronous.
        setupAds();
        themesPresenter.loadThemes("ThemesStore",true);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerCard.getLayoutParams();
        // The card height is 4/9 of the screen width plus 48 dp. For example, on a 1080-px-wide
        // screen that is 480 px plus the px value of 48 dp.
        lp.height = DeviceUtils.getScreenWidth(this) * 4 / 9 + DeviceUtils.dpToPx(this, 48.0F);
        bannerCard.setLayoutParams(lp);
        ThemesBannerView banner = new ThemesBannerView(this);
        bannerCard.removeAllViews();
        bannerCard.addView(banner);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                themesPresenter.loadThemes("ThemesStore",true);
            }
        });

    }

    /**
     * Must run before initListener and before any presenter callback, since those use the views
     * and the adapter built here.
     */
    @Override
    protected void initView() {
        themeList = findViewById(R.id.m9);
        stickyHeader = findViewById(R.id.il);
        headerAnchor = findViewById(R.id.im);
        scrollView = findViewById(R.id.mj);
        toolbarLayout = findViewById(R.id.ga);
        bottomBar = findViewById(R.id.gb);
        swipeRefresh = findViewById(R.id.nk);
        drawerLayout = findViewById(R.id.dt);
        navigationView = findViewById(R.id.k5);
        purchaseChecker = new UnlockDao(this);
        // purchaseChecker is shared between the adapter and the click handler's unlock check
        // below.
        themeAdapter = new ThemeAdapter(this, themesList, nativeAdViews, purchaseChecker);
        themeList.setNestedScrollingEnabled(false);
        themeList.setLayoutManager(new LinearLayoutManager(this));
        themeList.setAdapter(themeAdapter);
        PortraitManager.getInstance().init(context);
        themeAdapter.setResultListener(new ResultListener() {
            @Override
            public void onResult(int position, int code, Object extra) {
                // The callback's position is the index into themesList. Themes with
                // bg_color 4 open the theme dialog unless an unlock record exists for px_id under
                // "themes". All other themes go straight to the details.
                if (themesList.get(position).getBg_color()==4) {
                    if(!purchaseChecker.exists(themesList.get(position).getPx_id(), "themes")) {
                        themesPresenter.showThemeDialog(themesList.get(position));
                    }
                    else {
                        ThemesStoreDetailsActivity.start(
                                getContext(),
                                themesList.get(position).getPx_id(),
                                themesList.get(position).getBg_url(),
                                themesList.get(position).getTitle());

                    }
                }
                else {
                    ThemesStoreDetailsActivity.start(
                            getContext(),
                            themesList.get(position).getPx_id(),
                            themesList.get(position).getBg_url(),
                            themesList.get(position).getTitle());
                }
                Bundle bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.imageItem.name(), themesList.get(position).getTitle());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ThemeItemClick, bundle);
            }
        });
        scrollView.setScrollListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                // The sticky header shows once headerAnchor has scrolled above the top. For
                // example, an anchor at y 300 with scrollY 320 gives -20, so the header is made
                // visible.
                if (headerAnchor.getY() - scrollY < 0) {
                    stickyHeader.setVisibility(View.VISIBLE);
                } else {
                    stickyHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The three entry points take a View so they can serve as click handlers. Camera and gallery
     * only ask for permission here; the helper callbacks do the rest.
     */
    public void camera(View v) {
        cameraPermission.requestPermissions(PermissionHelper.CAMERA_PERMISSIONS);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.HomeCameraClick);
    }

    public void cutOut(View v) {
        cutOutPermission.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.HomeCutOutClick);
    }

    /**
     * Reuses the launchIntent field, overwriting any intent that the privacy-policy action stored
     * there.
     */
    public void editPic(View v) {
        launchIntent = new Intent(this, BasicEditActivity.class);
        launchIntent.putExtra("fromEdit","MAIN");
        startActivity(launchIntent);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.HomeEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePicker turns the result into a Uri and, through the callback set in initListener,
        // opens ImageEditActivity.
        imagePicker.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back is handled in this order, with the first match winning: dismiss the loading dialog,
     * hide the presenter's dialog, close the drawer's inner panel or else the drawer, show the
     * rating prompt, and only then leave.
     */
    @Override
    public void onBackPressed() {
        if(getLoadingDialog().isShowing()) {
            dismissLoading();
            return;
        }
        if (themesPresenter.hideDialogIfShowing()) {
            return;
        }
        // The rating prompt needs three things: not yet rated, more than 60000 ms since
        // initListener, and more than 259200000 ms (three days) since getNextTime. For example, a
        // Back press 90 s after start, with the next time four days ago, shows RatingDialog
        // instead of leaving.
        long now = System.currentTimeMillis();
        if (drawerLayout.isDrawerOpen(navigationView)) {
            if(!navigationView.closePanel()) {
                drawerLayout.closeDrawer(navigationView);
            }
        } else if (!rateStatusPrefs.isRated() && now - startTime > 60000 && now - rateStatusPrefs.getNextTime() > 259200000) {
            new RatingDialog(this, rateStatusPrefs).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and the presenter's dialog before the activity is torn down.
        com.bumptech.glide.Glide.get(this).clearMemory();
        themesPresenter.hideDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers get every result. Only the request codes set at construction tell the
        // camera and gallery flows apart.
        cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cutOutPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Hands the saved output URI back to the picker before the superclass restores view state.
        imagePicker.deliverUri(savedInstanceState.getParcelable("uri"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotificationDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the picker's output URI under "uri", the key that onRestoreInstanceState reads
        // back.
        outState.putParcelable("uri", imagePicker.getOutputUri());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The analytics event is logged even when the drawer was already open.
     */
    public void setting(View v) {
        if (!drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.openDrawer(navigationView);
        }
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.SettingClick);
    }

    /**
     * Unlike camera and cutOut, this goes to the sticker screen without any permission request.
     */
    public void sticker(View v) {
        ImageEffectActivity.startSticker(context);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.HomeStickerClick);
    }

}

/*
 * Singleton that fans each analytics event out to three sinks, AnalyticsHelper, Firebase Analytics
 * and LogUtils, and also to in-process listeners. Every event is also sent a second time under an
 * "Old_" prefix, unless UserSettings reported a fresh period when the singleton was built; that
 * choice then holds for the process. Screen names passed to appendFlowStep build a ">"-joined path
 * in flowBuilder. endFlow sends that path as one UserOperationFlow event and clears it, so both
 * calls must go to the same instance, in that order.
 */
package com.dalnevik.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalnevik.app.MyApplication;
import com.dalnevik.mvp.event.UserSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Analytics {

    /**
     * This is read once in the constructor, so later changes to the fresh-period setting have no
     * effect until the process restarts.
     */
    private boolean oldEventsDisabled;
    private List<EventListener> listeners;
    private static Analytics instance;

    /**
     * Null means no flow step has been recorded since the last endFlow.
     */
    private StringBuilder flowBuilder;
    FirebaseAnalytics firebaseAnalytics;

    private Analytics() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getInstance());
        oldEventsDisabled = UserSettings.getInstance().isInFreshPeriod();
        listeners = new ArrayList<>();
    }

    public static Analytics getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    private void notifyListeners(AnalyticsEvent event) {
        // Listeners never see any event whose name contains "flow" in any case. For example,
        // UserCropFlow is filtered out and CropComplete is passed on. Listeners receive the enum
        // constant name as a string.
        if (listeners.size() > 0 && !event.name().toLowerCase().contains("flow")) {
            for (EventListener listener : listeners) {
                listener.onEvent(event.name());
            }
        }
    }

    public void logEvent(AnalyticsEvent event) {
        // A null event is ignored. Here listeners are told before any sink, whereas the bundle
        // overload tells them after the sinks.
        if (event != null) {
            notifyListeners(event);
            if (!oldEventsDisabled) {
                // For example, CropComplete is sent as "Old_CropComplete" and then again as
                // "CropComplete" to all three sinks.
                String eventName = "Old_" + event.name();
                AnalyticsHelper.logEvent(eventName);
                firebaseAnalytics.logEvent(eventName, new Bundle());
                LogUtils.reportEvent(eventName);
            }
            AnalyticsHelper.logEvent(event.name());
            firebaseAnalytics.logEvent(event.name(), new Bundle());
            LogUtils.reportEvent(event.name());
        }
    }

    public void logEvent(AnalyticsEvent event, Bundle bundle) {
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            if (keys != null && keys.size() > 0) {
                // AnalyticsHelper and LogUtils receive each non-null value converted to text by
                // string concatenation. Firebase receives the original bundle unchanged.
                Map<String, String> params = new HashMap<>();
                try {
                    for (String key : keys) {
                        Object object = bundle.get(key);
                        if (object != null) {
                            params.put(key, "" + object);
                        }
                    }
                    if (!oldEventsDisabled) {
                        String eventName = "Old_" + event.name();
                        AnalyticsHelper.logEventWithParams(eventName, params);
                        LogUtils.reportEvent(eventName, params);
                        firebaseAnalytics.logEvent(eventName, bundle);
                    }
                    AnalyticsHelper.logEventWithParams(event.name(), params);
                    LogUtils.reportEvent(event.name(), params);
                    firebaseAnalytics.logEvent(event.name(), bundle);
                    notifyListeners(event);
                    // This return keeps the event from falling through to logEvent(event) below,
                    // which would report it a second time without parameters.
                    return;
                } catch (Exception e) {
                    // An exception partway through leaves earlier sends in place and falls through
                    // to logEvent(event), so a sink can see the event twice. A null event with a
                    // non-empty bundle throws on event.name() here, and the later logEvent(null)
                    // then does nothing.
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null bundle, an empty bundle or after an exception; the event is logged
        // without parameters.
        logEvent(event);
    }

    public void logFlow(AnalyticsEvent event, StringBuilder useFlow) {
        // A null or empty builder sends nothing. The builder passed in is not cleared, unlike
        // flowBuilder in endFlow.
        if (useFlow != null && useFlow.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString(FlowKey.useFlow.name(), useFlow.toString());
            getInstance().logEvent(event, bundle);
        }
    }

    public void addListener(EventListener eventListener) {
        // Duplicates are found with equals, so registering the same listener twice has no effect.
        if (eventListener != null && !listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    public void appendFlowStep(String page) {
        // Example: steps "HomeActivity", "CropActivity" and "Effect" build "Home>Crop>Effect".
        // replace strips every occurrence of "Activity", and an empty or null page is skipped.
        if (!TextUtils.isEmpty(page)) {
            if (page.contains("Activity")) {
                page = page.replace("Activity", "");
            }
            // The first step starts the builder without a leading ">".
            if (flowBuilder == null) {
                flowBuilder = new StringBuilder(page);
            } else {
                flowBuilder.append(">").append(page);
            }
        }
    }

    public void endFlow() {
        // Nothing is sent when no step was appended since the last endFlow. Clearing to null makes
        // the next appendFlowStep start a new path.
        if (flowBuilder != null) {
            Bundle params = new Bundle();
            params.putString(FlowKey.useFlow.name(), flowBuilder.toString());
            logEvent(AnalyticsEvent.UserOperationFlow, params);
            flowBuilder = null;
        }
    }

    public void removeListener(EventListener eventListener) {
        if (eventListener != null && listeners.contains(eventListener)) {
            listeners.remove(eventListener);
        }
    }



    public interface EventListener {
        void onEvent(String event);
    }

    /**
     * Constant names serve as bundle keys through name(); this class itself uses only useFlow.
     */
    public enum FlowKey {
        imageItem,
        phoneVersion,
        phoneModel,
        language,
        cpuAbi,
        itemClick,
        useFlow,
        times,
        themes,
        bg,
    }

    /**
     * The constant names are the reported event names, so renaming a constant changes what the
     * sinks record. A name containing "flow" also hides the event from listeners.
     */
    public enum AnalyticsEvent {
        BannerClick,
        SettingClick,
        SettingWatermarkClick,
        SettingPhotoQuality,
        SettingPrivacyPolicy,
        SettingFeedBack,
        HomeCutOutClick,
        HomeStickerClick,
        HomeCameraClick,
        HomeMyWorkClick,
        HomeEdit,
        CropUnComplete,
        CropComplete,
        CropCutOutClick,
        CropEraserClick,
        CropMove,
        CropEraserMove,
        CropContrastClick,
        CropGoLastClick,
        CropGoNextClick,
        EffectComplete,
        EffectUnComplete,
        EffectGoLastClick,
        EffectGoNextClick,
        EffectBgCameraClick,
        EffectBgGalleryClick,
        EffectBgClick,
        EffectStickerCameraClick,
        EffectStickerGalleryClick,
        EffectStickerSrcClick,
        EffectAdjustConClick,
        EffectAdjustBrightnessClick,
        EffectAdjustOpacityClick,
        EffectTextStyleClick,
        EffectTextAddClick,
        EffectTextColorClick,
        ResultShareClick,
        ResultHomeClick,
        ResultEditClick,
        ResultCutClick,
        EffectItemBgBrowse,
        EffectItemStickerBrowse,
        HearFCM,
        Apply,
        NotificationClick,
        ThemeItemClick,
        UploadError,
        StoreClick,
        PeopleRecognitionError,
        PeopleRecognitionOk,
        NewPic,
        NewPicClick,
        OpenGallery,
        ScreenCapture,

        BasicEditSave,
        BasicEditAdjustClick,
        BasicEditAdjustContrastClick,
        BasicEditAdjustExposureClick,
        BasicEditAdjustSaturationClick,
        BasicEditAdjustSharpenClick,
        BasicEditAdjustBrightnessClick,
        BasicEditAdjustHueClick,
        BasicEditAdjustCancelClick,
        BasicEditAdjustOkClick,

        BasicEditFilterClick,
        BasicEditFilterItemClick,
        BasicEditFilterCancelClick,
        BasicEditFilterOkClick,

        BasicEditCropClick,
        BasicEditCropInitClick,
        BasicEditCropCustomClick,
        BasicEditCrop11Click,
        BasicEditCrop34Click,
        BasicEditCrop32Click,
        BasicEditCrop916Click,
        BasicEditCropCancelClick,
        BasicEditCropOkClick,

        BasicEditRotateClick,
        BasicEditRotateAntiClick,
        BasicEditRotateHorizontalClick,
        BasicEditRotateVerticalClick,
        BasicEditRotateClockwiseClick,
        BasicEditRotateCancelClick,
        BasicEditRotateOkClick,

        BasicEditPerspectiveClick,
        BasicEditPerspectiveHorizontalClick,
        BasicEditPerspectiveVerticalClick,
        BasicEditPerspectiveCancelClick,
        BasicEditPerspectiveOkClick,

        BasicEditMosaicClick,
        BasicEditMosaicResetClick,
        BasicEditMosaicSizeClick,
        BasicEditMosaicMosaicClick,
        BasicEditMosaicBlurClick,
        BasicEditMosaicEraserClick,
        BasicEditMosaicCancelClick,
        BasicEditMosaicOkClick,

        BasicEditBrushClick,
        BasicEditBrushResetClick,
        BasicEditBrushSizeClick,
        BasicEditBrushBrushClick,
        BasicEditBrushColorClick,
        BasicEditBrushEraserClick,
        BasicEditBrushCancelClick,
        BasicEditBrushOkClick,

        BasicEditDOFClick,
        BasicEditDOFPreviewClick,
        BasicEditDOFRoundedClick,
        BasicEditDOFLinearClick,
        BasicEditDOFComparedClick,
        BasicEditDOFCancelClick,
        BasicEditDOFOkClick,

        BasicEditUnComplete,
        BasicEditTextClick,
        BasicEditTextAddClick,
        BasicEditTextReviseClick,
        BasicEditTextStyleClick,
        BasicEditTextColorClick,
        BasicEditTextShadowClick,
        BasicEditTextEffectsClick,
        BasicEditTextCancelClick,
        BasicEditTextOkClick,

        UserOperationFlow,
        UserCropFlow,
        UserEffectFlow,
        UserBasicEditFlow,
        UserResultFlow,

        OperateOutAds,
        Ads_click,
        AB_Test_Error,
        BannerThemesClick,
        BannerFunClick,
        FunCutClick,
        LoadVideoADTimes,
        PopVideoShow,
        WatchVideoADClick,
        WatchVideoADBClick,
        LockBgClick,
        VideoCancel,
        LUCKY,
        ShowVideoAD,
        VideoCompleted,
        VideoAdClosed,
        WatchVideoADShowTime,
        WatchVideoADShowTimeB
    }

}

/*
 * Sets up process-wide services and keeps a static handle to the running application.
 * attachBaseContext installs MultiDex first. onCreate then publishes the instance, starts the SDK
 * config fetch, analytics and the Mobile Ads SDK, and finally registers activity lifecycle
 * callbacks. Those callbacks log every lifecycle step, append each created activity's simple class
 * name to the analytics flow, and end the flow once no created activity remains.
 */
package com.dalnevik.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.dalnevik.mvp.event.SdkConfig;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.AnalyticsHelper;
import com.dalnevik.util.DebugLog;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class MyApplication extends Application {
    /**
     * Count of activities created but not yet destroyed; only the lifecycle callbacks below change
     * it, on the main thread.
     */
    public int activityCount = 0;
    private static MyApplication instance;

    /**
     * Reads FLAG_DEBUGGABLE from the application info; if instance is still null (called before
     * onCreate), the exception is caught and false is returned.
     */
    public static boolean isDebuggable() {
        boolean debuggable;
        try {
            debuggable = (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception unused) {
            debuggable = false;
        }
        return debuggable;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                DebugLog.d(activity + "onActivityCreated");
                activityCount++;
                Analytics.getInstance().appendFlowStep(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DebugLog.d(activity + "onActivityDestroyed");
                // For example, A created (1), B created (2), B destroyed (1), A destroyed (0)
                // calls endFlow exactly once, at the last step.
                activityCount--;
                if (activityCount == 0) {
                    Analytics.getInstance().endFlow();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DebugLog.d(activity + "onActivityPaused");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                DebugLog.d(activity + "onActivityResumed");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                DebugLog.d(activity + "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DebugLog.d(activity + "onActivityStarted");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                DebugLog.d(activity + "onActivityStopped");
            }
        });
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below so that getInstance and isDebuggable return a real
        // instance from this point on.
        instance = this;
        SdkConfig.getInstance().fetchSdkData();
        AnalyticsHelper.initAnalytics(this, "YOUR_ANALYTICS_API_KEY");
        MobileAds.initialize(this, getString(R.string.b2));
        // Registered at the end of onCreate; activities are created only after
        // Application.onCreate returns, so no onActivityCreated is missed.
        registerLifecycleCallbacks();
    }
}

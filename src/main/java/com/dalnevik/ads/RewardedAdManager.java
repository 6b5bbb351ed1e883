/*
 * Loads one rewarded video through the SDK's RewardedVideoAd instance, falling back through
 * adUnitIds in order when a unit fails. Load, open, close and completion events are relayed to a
 * RewardedAdListener. loadCurrent sets loading, fetches the instance, attaches a new listener and
 * requests the unit at index. The failure callback advances index and calls loadCurrent again
 * until the list is used up. show and isLoaded act on the instance from the latest loadCurrent.
 */
package com.dalnevik.ads;

import android.app.Activity;
import android.provider.Settings;

import com.dalnevik.util.Crypto;
import com.dalnevik.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class RewardedAdManager {

    RewardedAdListener listener;

    protected com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    Activity activity;
    List<String> adUnitIds;


    String deviceId;
    /**
     * Nothing shown here resets it, so it stays past the units that have already failed.
     */
    int index = 0;
    boolean loading = false;
    com.google.android.gms.ads.rewarded.RewardedAdLoadCallback emptyListener = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {};
    com.google.android.gms.ads.rewarded.RewardedAdCallback emptyCallback = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {};
    public RewardedAdManager(Activity activity, List<String> ids) {
        this.activity = new WeakReference<Activity>(activity).get();
        this.adUnitIds = ids;

        // initDeviceId reads from activity, so it must run after activity is assigned.
        initDeviceId();
    }

    private void initDeviceId() {
       String  androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.deviceId = Crypto.md5(androidId).toUpperCase();
    }


    public void loadCurrent()
    {
        // A null list makes this a no-op and leaves loading unchanged.
        if(adUnitIds == null)
            return;
        // loading is cleared only on a successful load or after the last unit fails.
        loading = true;
        DebugLog.d("adLog" + index + "  id=" + adUnitIds.get(index));
        // Setting the listener on the instance returned here replaces the listener from any
        // earlier loadCurrent.
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                loading = false;
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {

            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (listener != null)
                    listener.onAdOpened();

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null)
                    listener.onAdClosed();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                DebugLog.d("Failed:"+errorCode);
                // A failure tries the next unit. After the last unit, onAdFailedToLoad reports that
                // nothing loaded and loading is cleared.
                index++;
                if(index <adUnitIds.size()) {
                    loadCurrent();
                } else {
                    if (listener != null)
                        listener.onAdFailedToLoad();
                    loading = false;
                }
            }

            // Completion, not onRewarded, triggers the listener's onRewarded, and it passes null
            // as the reward item.
            @Override
            public void onRewardedVideoCompleted() {
                if (listener != null)
                    listener.onRewarded(null);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
        });
        rewardedAd.loadAd(adUnitIds.get(index) , new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * rewardedAd is assigned only in loadCurrent, so show and isLoaded need an earlier loadCurrent
     * call made with a non-null id list.
     */
    public void show() {
        rewardedAd.show();
    }

    public boolean isLoading()
    {
        return loading;
    }
    public boolean isLoaded() {
        return rewardedAd.isLoaded();
    }


    /**
     * onAdFailedToLoad fires once per chain, only after every remaining unit has failed.
     */
    public interface RewardedAdListener
    {
        void onAdFailedToLoad();

        void onRewarded(com.google.android.gms.ads.reward.RewardItem reward );

        void onAdLoaded();

        void onAdOpened();

        void onAdClosed();
    }
}

package com.dalnevik.ads;

import android.app.Activity;
import android.provider.Settings;

import com.dalnevik.util.Crypto;
import com.dalnevik.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads a rewarded ad from a list of units, moving to the next unit each time a load fails.
 */
public class RewardedAdManager {

    RewardedAdListener listener;

    protected com.google.android.gms.ads.reward.O00000o0_2 rewardedAd;
    Activity activity;
    List<String> adUnitIds;


    String deviceId;
    int index = 0;
    boolean loading = false;
    com.google.android.gms.ads.O00000Oo.O00000Oo_2 emptyListener = new com.google.android.gms.ads.O00000Oo.O00000Oo_2() {};
    com.google.android.gms.ads.O00000Oo.O000000o_2 emptyCallback = new com.google.android.gms.ads.O00000Oo.O000000o_2() {};
    public RewardedAdManager(Activity activity, List<String> ids) {
        // The WeakReference is dereferenced at once, so the field holds an ordinary strong
        // reference to the activity.
        this.activity = new WeakReference<Activity>(activity).get();
        this.adUnitIds = ids;

        initDeviceId();
    }

    private void initDeviceId() {
       String  android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.deviceId = Crypto.md5(android_id).toUpperCase();
    }


    public void loadCurrent()
    {
        // A null list is ignored. Otherwise index must already lie within adUnitIds, because it is
        // used without a check.
        if(adUnitIds == null)
            return;
        loading = true;
        DebugLog.d("adLog" + index + "  id=" + adUnitIds.get(index));
        // Each attempt takes a new ad object from the activity, replacing the previous one.
        rewardedAd = com.google.android.gms.ads.O0000Oo.O000000o(activity);
        rewardedAd.O000000o(new com.google.android.gms.ads.reward.O00000o_2() {
            @Override
            public void O000000o() {
                loading = false;
                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void O000000o(com.google.android.gms.ads.reward.O00000Oo_2 reward) {

            }

            @Override
            public void O00000Oo() {
                if (listener != null)
                    listener.onAdOpened();

            }

            @Override
            public void O00000o0() {

            }

            @Override
            public void O00000o() {
                if (listener != null)
                    listener.onAdFailedToShow();
            }

            @Override
            public void O000000o(int errorCode) {
                DebugLog.d("Failed:"+errorCode);
                // A failure tries the next unit. After the last unit, onAdClosed reports that
                // nothing loaded and loading is cleared.
                index++;
                if(index <adUnitIds.size()) {
                    loadCurrent();
                } else {
                    if (listener != null)
                        listener.onAdClosed();
                    loading = false;
                }
            }

            @Override
            public void O00000oo() {
                // onRewarded always receives null here, and the reward from the other callback is
                // not passed on.
                if (listener != null)
                    listener.onRewarded(null);
            }

            @Override
            public void O00000oO() {

            }
        });
        rewardedAd.O000000o(adUnitIds.get(index) , new com.google.android.gms.ads.O00000o_2.O000000o_2().O000000o());
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * show and isLoaded use rewardedAd, so loadCurrent must have run first.
     */
    public void show() {
        rewardedAd.O00000Oo();
    }

    public boolean isLoading()
    {
        return loading;
    }
    public boolean isLoaded() {
        return rewardedAd.O000000o();
    }


    public interface RewardedAdListener
    {
        void onAdClosed();

        void onRewarded(com.google.android.gms.ads.reward.O00000Oo_2 reward );

        void onAdLoaded();

        void onAdOpened();

        void onAdFailedToShow();
    }
}

// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (not served
// by any registry). Ads never fill: loadAd reports onRewardedVideoAdFailedToLoad(NO_FILL) later
// on the main looper, isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        Log.i("MobileAds", "rewarded " + adUnitId + ": no fill (ads stand-in)");
        final RewardedVideoAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

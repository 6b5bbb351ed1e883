// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (not served
// by any registry). Ads never fill: loadAd reports onRewardedVideoAdFailedToLoad(NO_FILL) later
// on the main looper, isLoaded() stays false and show() does nothing.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdFailure;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener target = listener;
        AdFailure.post("rewarded " + adUnitId, new Runnable() {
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

// Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (not served by any
// registry). Initialising does nothing; the rewarded video ad it hands out never fills.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new object on each call, whereas the SDK hands out one shared instance.
        return new RewardedVideoAd();
    }
}

// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdCallback of Google Mobile Ads (not
// served by any registry): only ever instantiated empty, no member is called.
package com.google.android.gms.ads.rewarded;

/**
 * Declares no callbacks here, unlike Google Mobile Ads, whose class defines onUserEarnedReward and
 * others.
 */
public abstract class RewardedAdCallback {
}

// Stand-in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads (not served by
// any registry): the reward a completed video grants; no caller reads its members.
package com.google.android.gms.ads.reward;

/**
 * The SDK's RewardItem declares getType and getAmount.
 */
public interface RewardItem {
}

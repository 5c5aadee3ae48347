// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardItem (a parameter type only).
package com.google.android.gms.ads.reward;

/**
 * Empty here; the real interface offers getType and getAmount.
 */
public interface RewardItem {
}

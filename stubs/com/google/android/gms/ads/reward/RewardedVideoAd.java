// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAd (MobileAds hands out the offline instance).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);
}

// Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd: loads offline (the project never shows it).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers before returning, unlike the real SDK, which loads over the network.
     */
    public void loadAd() {
        if (placementId != null && placementId.length() > 0) {
            listener.onAdLoaded(this);
        } else {
            // 1001: no fill
            listener.onError(this, new AdError(1001));
        }
    }
}

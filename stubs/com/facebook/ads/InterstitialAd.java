// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: loads offline and "shows" by reporting through its listener.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = placementId != null && placementId.length() > 0;
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            // 1001: no fill
            listener.onError(this, new AdError(1001));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // All three callbacks fire inside show(); Audience Network reports dismissed only after
        // the user closes the ad.
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}

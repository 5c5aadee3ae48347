// Stand-in for Unity Ads' com.unity3d.ads.UnityAds: offline, every placement is ready once initialised with a game id, and a show plays to completion.
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.ads.c.a;

public final class UnityAds {
    private static final String DEFAULT_PLACEMENT = "video";

    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        if (gameId != null && gameId.length() > 0) {
            initialized = true;
            a.setDefaultPlacement(DEFAULT_PLACEMENT);
            listener.onUnityAdsReady(DEFAULT_PLACEMENT);
        }
    }

    public static boolean isReady() {
        return initialized && a.c() != null;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    /**
     * Reports start and a completed finish at once, where the real SDK plays the ad and may finish
     * skipped or with an error.
     */
    public static void show(Activity activity, String placementId) {
        if (initialized) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }

    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
    }
}

// Stand-in for IronSource's SDK entry point, under the obfuscated name com.ironsource.c.l that the adapter calls: offline, an app key makes interstitials load and rewarded video available.
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.d.b;
import com.ironsource.c.f.i;
import com.ironsource.c.f.r;

public class l {
    private static r rewardedListener;
    private static i interstitialListener;
    private static boolean initialized;
    private static boolean interstitialReady;

    private l() {
    }

    // init(activity, appKey)
    public static void a(Activity activity, String appKey) {
        initialized = appKey != null && appKey.length() > 0;
        if (rewardedListener != null) {
            rewardedListener.b_(a());
        }
    }

    // setRewardedVideoListener
    public static void a(r listener) {
        rewardedListener = listener;
    }

    // setInterstitialListener
    public static void a(i listener) {
        interstitialListener = listener;
    }

    // onResume(activity)
    public static void a(Activity activity) {
    }

    // onPause(activity)
    public static void b(Activity activity) {
    }

    // isRewardedVideoAvailable
    public static boolean a() {
        return initialized;
    }

    // loadInterstitial: the interstitial listener has no "ready" call, so readiness is announced through the
    // rewarded listener, which carries the current rewarded availability.
    public static void b() {
        interstitialReady = initialized;
        if (interstitialReady) {
            if (rewardedListener != null) {
                rewardedListener.b_(a());
            }
        } else if (interstitialListener != null) {
            interstitialListener.a(new b());
        }
    }

    // isInterstitialReady
    public static boolean c() {
        return interstitialReady;
    }

    // showInterstitial(placementName)
    public static void a(String placementName) {
        if (interstitialReady) {
            interstitialReady = false;
            if (rewardedListener != null) {
                rewardedListener.b_(a());
            }
        } else if (interstitialListener != null) {
            interstitialListener.b(new b());
        }
    }
}

// Stand-in for the AppLovin SDK's com.applovin.nativeAds.AppLovinNativeAd (AppLovinSdk makes the offline ads).
package com.applovin.nativeAds;

import android.content.Context;

public interface AppLovinNativeAd {
    long getAdId();

    String getTitle();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    String getImpressionTrackingUrl();

    void launchClickTarget(Context context);
}

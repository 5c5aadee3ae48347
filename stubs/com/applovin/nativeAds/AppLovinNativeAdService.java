// Stand-in for the AppLovin SDK's com.applovin.nativeAds.AppLovinNativeAdService (AppLovinSdk serves it offline).
package com.applovin.nativeAds;

public interface AppLovinNativeAdService {
    void loadNativeAds(int count, AppLovinNativeAdLoadListener listener);
}

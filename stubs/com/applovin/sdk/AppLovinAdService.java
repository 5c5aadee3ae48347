// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdService (AppLovinSdk serves it offline).
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener);
}

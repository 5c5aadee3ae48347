// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinPostbackService (AppLovinSdk serves it offline).
package com.applovin.sdk;

public interface AppLovinPostbackService {
    void dispatchPostbackAsync(String url, AppLovinPostbackListener listener);
}

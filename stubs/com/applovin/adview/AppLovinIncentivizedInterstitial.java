// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinIncentivizedInterstitial: preloads through the offline ad service (the project never shows it).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        // Loads an interstitial from the stub service, whereas the SDK preloads a rewarded video.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }
}

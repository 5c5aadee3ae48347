// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinInterstitialAdDialog (AppLovinInterstitialAd makes the offline dialog).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    void showAndRender(AppLovinAd ad);

    void showAndRender(AppLovinAd ad, String placement);
}

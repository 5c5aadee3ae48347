// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinInterstitialAd: its dialog "shows" an ad by reporting displayed, then hidden.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                // With no listener set nothing happens at all, whereas the SDK would still show
                // the ad.
                if (listener != null) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                }
            }

            @Override
            public void showAndRender(AppLovinAd ad, String placement) {
                showAndRender(ad);
            }
        };
    }
}

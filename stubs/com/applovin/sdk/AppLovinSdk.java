// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdk: with an SDK key it serves ads offline, without one nothing loads.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdk {
    private static long lastAdId;

    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    private boolean hasKey() {
        return sdkKey != null && sdkKey.length() > 0;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService() {
            @Override
            public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
                // Without a key neither callback fires, and with a key adReceived fires at once on
                // the calling thread; the AppLovin SDK loads over the network and reports failure
                // through failedToReceiveAd.
                if (hasKey()) {
                    listener.adReceived(new AppLovinAd() {
                    });
                }
            }
        };
    }

    public AppLovinNativeAdService getNativeAdService() {
        return new AppLovinNativeAdService() {
            @Override
            public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
                if (hasKey()) {
                    List<AppLovinNativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(newNativeAd());
                    }
                    listener.onNativeAdsLoaded(ads);
                }
            }
        };
    }

    public AppLovinPostbackService getPostbackService() {
        return new AppLovinPostbackService() {
            @Override
            public void dispatchPostbackAsync(String url, AppLovinPostbackListener listener) {
                // Sends nothing and always reports success, whereas the SDK makes the HTTP
                // request.
                listener.onPostbackSuccess(url);
            }
        };
    }

    private static synchronized AppLovinNativeAd newNativeAd() {
        final long adId = ++lastAdId;
        return new AppLovinNativeAd() {
            @Override
            public long getAdId() {
                return adId;
            }

            @Override
            public String getTitle() {
                return "Ad " + adId;
            }

            @Override
            public String getCtaText() {
                return "Learn More";
            }

            @Override
            public String getIconUrl() {
                return "";
            }

            @Override
            public String getImageUrl() {
                return "";
            }

            @Override
            public String getImpressionTrackingUrl() {
                return "";
            }

            @Override
            public void launchClickTarget(Context context) {
            }
        };
    }
}

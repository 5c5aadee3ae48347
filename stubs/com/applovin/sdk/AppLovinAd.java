// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAd.
package com.applovin.sdk;

public interface AppLovinAd {
}

// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdkSettings (no settings are read offline).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings() {
    }
}

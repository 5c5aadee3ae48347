// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkAds: nothing to set up offline.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}

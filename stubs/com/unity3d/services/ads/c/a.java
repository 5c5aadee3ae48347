// Stand-in for Unity Ads' placement registry, under the obfuscated name com.unity3d.services.ads.c.a that the adapter calls: c() is the default placement.
package com.unity3d.services.ads.c;

public class a {
    private static String defaultPlacement;

    private a() {
    }

    public static void setDefaultPlacement(String placementId) {
        defaultPlacement = placementId;
    }

    public static String c() {
        return defaultPlacement;
    }
}

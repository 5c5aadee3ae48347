/*
 * Returns constant paths that start with a slash; nothing depends on the host or the device.
 */
package com.cms.ads;

/**
 * Paths of the ad config and of the ads on the CMS server; they are also their cache keys.
 */
public class ApiPaths {

    public static String getOptionsPath() {
        return "/options.xml";
    }

    public static String getAdsPath() {
        return "/ads.xml";
    }
}

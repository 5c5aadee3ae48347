/*
 * A global flag, false by default, that readiness checks read.
 */
package com.cms;

/**
 * While skipAdMobAndFacebookForStart is true, AdMob and Facebook do not count towards the start
 * interstitial's readiness.
 */
public class AdOptions {
    public static boolean skipAdMobAndFacebookForStart = false;
}

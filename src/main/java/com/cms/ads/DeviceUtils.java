/*
 * Helpers for the ad code with no state of their own: connectivity and screen facts, package
 * checks, hex digests, list rotation and the query of CMS requests. The advertising-id pair does
 * nothing, and its getter always returns the empty string. buildQueryString reads the preferences
 * file in which AdConfig stores consent.
 */
package com.cms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

public class DeviceUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static float dpToPx(float dp, Context context) {
        // Converts with the display density; at density 2.0, 10 dp gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getScreenType(Context context) {
        // A smallest width of 600 dp or more counts as tablet; 599 is a phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null and empty names count as not installed without asking the package manager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * No advertising-id service is part of this build, so there is nothing to fetch and the id
     * is empty.
     */
    public static void fetchAdvertisingId(Context context) {
    }

    public static String getAdvertisingId(Context context) {
        return "";
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte is written as two lowercase hex digits, so SHA-1 gives 40 characters and
            // MD5 gives 32; an unavailable algorithm or charset yields the empty string.
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * A copy of the list turned left by count, so the head moves to the end.
     */
    public static <T> ArrayList<T> rotateList(ArrayList<T> list, int count) {
        ArrayList<T> result = new ArrayList<>(list);
        // A negative distance rotates left: [a, b, c] with count 1 gives [b, c, a]. The caller's
        // list is not changed.
        Collections.rotate(result, -count);
        return result;
    }

    /**
     * The query of the CMS requests, without a leading "?": the app's package and the country
     * CountryParser stored.
     */
    public static StringBuilder buildQueryString(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("package=").append(context.getPackageName());
        // The country is left empty until CountryParser has stored one.
        sb.append("&country=").append(context.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE)
                .getString("com.cms.kovacnica.country", ""));
        return sb;
    }
}

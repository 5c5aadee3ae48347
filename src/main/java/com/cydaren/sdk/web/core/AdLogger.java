/*
 * Each line is prefixed with the source's class name and its identity hash in hex, so two bridges
 * can be told apart; source must not be null.
 */
package com.cydaren.sdk.web.core;

import android.util.Log;

/**
 * Debug log of the SDK, silent until SdkInitializer.init turns it on.
 */
final class AdLogger {

    static boolean enabled;

    static void log(int priority, String tag, Object source, String message) {
        if (enabled) {
            Log.println(priority, tag, "[" + source.getClass().getSimpleName() + "@"
                    + Integer.toHexString(System.identityHashCode(source)) + "] " + message);
        }
    }
}

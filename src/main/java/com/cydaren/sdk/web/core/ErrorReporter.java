/*
 * Logs the exception with its stack trace at error level under a fixed tag.
 */
package com.cydaren.sdk.web.core;

import android.util.Log;

/**
 * Logs errors the SDK recovers from.
 */
final class ErrorReporter {

    static void report(Exception e) {
        Log.e("ErrorReporter", "SDK error", e);
    }
}

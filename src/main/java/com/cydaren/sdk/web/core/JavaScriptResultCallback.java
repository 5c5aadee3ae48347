/*
 * Reads each result of JavaScript run for a JavaScriptBridge and moves the bridge's search state
 * forward. A null, "null" or "false" result counts as one more attempt, and a "false" result can
 * also mark the bridge connected. A "true" result marks the ad found once, which fires onAdFound,
 * and keeps the search going. Any other string is only logged.
 */
package com.cydaren.sdk.web.core;

import android.util.Log;
import android.webkit.ValueCallback;

final class JavaScriptResultCallback implements ValueCallback {

    private JavaScriptBridge bridge;

    JavaScriptResultCallback(final JavaScriptBridge jsBridge) {
        bridge = jsBridge;
    }

    @Override
    public final void onReceiveValue(final Object receivedValue) {

        // We know which values to expect, so let's filter them manually in code.
        // If one of those expected values is received, we'll do an action. Otherwise
        // let's not bother.
        final String analyzedValue = (String) receivedValue;
        if (analyzedValue == null || analyzedValue.equalsIgnoreCase("null") ||
                analyzedValue.equalsIgnoreCase("false")) {
            AdLogger.log(
                    Log.DEBUG, "JavaScriptBridge", bridge,
                    "Received value is:" + (analyzedValue == null ? "null" : "(String)" + analyzedValue));

            // Checked before the increment, so the search stops on the value that arrives while
            // attempts already stands at 150.
            if (bridge.attempts >= 150) {
                AdLogger.log(
                        Log.DEBUG, "JavaScriptBridge", bridge,
                        "Giving up on finding ad");
                bridge.stopSearching();
            }
            bridge.attempts++;

            // Waiting for the bridge to connect
            if (analyzedValue != null && analyzedValue.equalsIgnoreCase("false") && !bridge.bridgeConnected) {
                bridge.onBridgeConnected();
                AdLogger.log(Log.DEBUG, "JavaScriptBridge", bridge, "Bridge connection established");
            }
        } else if (analyzedValue.equalsIgnoreCase("true")) {
            // adFound keeps repeated "true" results from firing onAdFound again.
            if (!bridge.adFound) {
                bridge.markAdFound();
                AdLogger.log(Log.DEBUG, "JavaScriptBridge", bridge, "Javascript has found ad");
                bridge.onAdFound();
            }
            bridge.keepSearching();
        } else {
            AdLogger.log(Log.DEBUG, "JavaScriptBridge", bridge,
                    "Received unusual value from Javascript:" + analyzedValue);
        }
    }
}

/*
 * Polling runs on the main looper. keepSearching posts the first run, each run evaluates PROBE and
 * reposts itself, and stopSearching ends the cycle. The package-private fields are written by
 * JavaScriptResultCallback, and events reach the page only once adFound is set.
 */
package com.cydaren.sdk.web.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Asks the page every 200 ms whether its ad script is there (null), connected with no ad yet
 * (false) or showing an ad (true); JavaScriptResultCallback reads each answer.
 */
final class JavaScriptBridge implements AdWebBridge, Runnable {

    static final String PROBE = "(function(){return window.adBridge ? window.adBridge.adFound() === true : null;})()";

    int attempts;
    boolean bridgeConnected;
    boolean adFound;

    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean searching;

    JavaScriptBridge(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        if (searching) {
            webView.evaluateJavascript(PROBE, new JavaScriptResultCallback(this));
            // Reposts only while searching, so the single removeCallbacks in stopSearching ends
            // the loop.
            handler.postDelayed(this, 200);
        }
    }

    @Override
    public void onStart() {
        keepSearching();
    }

    @Override
    public void onEvent(AdEvent event) {
        if (adFound) {
            // quote turns the type into a JSON string literal, so quotes inside it cannot break
            // the script.
            webView.evaluateJavascript("window.adBridge.onEvent(" + JSONObject.quote(event.getType()) + ")", null);
        }
    }

    @Override
    public void onStop() {
        stopSearching();
    }

    void stopSearching() {
        searching = false;
        handler.removeCallbacks(this);
    }

    void keepSearching() {
        // The guard keeps a second onStart from starting a second polling chain.
        if (!searching) {
            searching = true;
            handler.post(this);
        }
    }

    void onBridgeConnected() {
        bridgeConnected = true;
    }

    void markAdFound() {
        adFound = true;
    }

    void onAdFound() {
        AdLogger.log(Log.INFO, "JavaScriptBridge", this, "Ad found on " + webView.getUrl());
    }
}

/*
 * onStart begins tracking, onEvent forwards events, and onStop ends tracking.
 */
package com.cydaren.sdk.web.core;

/**
 * Tracks the ad on one WebView page between onStart and onStop.
 */
public interface AdWebBridge {

    void onStart();

    void onEvent(AdEvent event);

    void onStop();
}

/*
 * Supplies the AdWebBridge for a WebView. If building the WebView-based factory throws, the error
 * is reported and a factory of no-op bridges is returned.
 */
package com.cydaren.sdk.web.core;

import android.webkit.WebView;

/**
 * Creates the AdWebBridge used for a WebView.
 */
public abstract class BridgeFactory {

    public abstract AdWebBridge createBridge(WebView view);

    public static BridgeFactory create() {
        try {
            return new WebViewBridgeFactory();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return new NoOpAdapters.NoOpBridgeFactory();
        }
    }
}

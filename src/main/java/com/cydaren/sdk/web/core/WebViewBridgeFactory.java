/*
 * Gives each WebView its own new JavaScriptBridge; nothing is cached or shared.
 */
package com.cydaren.sdk.web.core;

import android.webkit.WebView;

final class WebViewBridgeFactory extends BridgeFactory {

    @Override
    public AdWebBridge createBridge(WebView view) {
        return new JavaScriptBridge(view);
    }
}

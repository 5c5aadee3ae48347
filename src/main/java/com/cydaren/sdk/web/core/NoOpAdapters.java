package com.cydaren.sdk.web.core;

import android.app.Application;
import android.webkit.WebView;

abstract class NoOpAdapters {

    public static class NoOpBridgeFactory extends BridgeFactory {
        @Override
        public AdWebBridge createBridge(WebView webView) {
            return new NoOpBridge();
        }
    }

    /**
     * Accepts start, event and stop calls with no effect.
     */
    static final class NoOpBridge implements AdWebBridge {

        @Override
        public final void onStart() {
        }

        @Override
        public final void onEvent(AdEvent event) {
        }

        @Override
        public final void onStop() {
        }
    }

    public static class NoOpInitializer extends SdkInitializer {

        @Override
        public void init(SdkConfig config, Application applicationContext) {
            // No-op
        }
    }
}

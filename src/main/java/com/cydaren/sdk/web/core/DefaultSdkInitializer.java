/*
 * Its only effect is to copy loggingEnabled into AdLogger's process-wide switch.
 */
package com.cydaren.sdk.web.core;

import android.app.Application;

final class DefaultSdkInitializer extends SdkInitializer {

    @Override
    public void init(SdkConfig config, Application applicationContext) {
        AdLogger.enabled = config.loggingEnabled;
    }
}

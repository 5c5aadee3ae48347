/*
 * Provides one shared SDK initializer. getInstance is synchronized, so concurrent first calls
 * build only one instance. If DefaultSdkInitializer throws, the error is reported and a no-op
 * initializer is cached, so later calls return it without retrying.
 */
package com.cydaren.sdk.web.core;

import android.app.Application;

public abstract class SdkInitializer {

    private static SdkInitializer instance;

    /**
     * @return The shared instance of SdkInitializer, created on first use.
     */
    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            try {
                instance = new DefaultSdkInitializer();
            } catch (Exception e) {
                ErrorReporter.report(e);
                instance = new NoOpAdapters.NoOpInitializer();
            }
        }
        return instance;
    }

    public abstract void init(SdkConfig config, Application applicationContext);
}

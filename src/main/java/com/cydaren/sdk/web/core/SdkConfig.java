/*
 * Plain public flag, false unless set, so logging stays off by default.
 */
package com.cydaren.sdk.web.core;

/**
 * Settings handed to SdkInitializer.init.
 */
public class SdkConfig {

    public boolean loggingEnabled;
}

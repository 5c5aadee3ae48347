package com.cms.model;

/**
 * Mutable holder of a provider id and an ad type; neither value is validated.
 */
public class AdConfig {
    String providerId;
    int adType;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}

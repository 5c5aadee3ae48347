/*
 * Mutable carrier posted to StatusHub: a type string such as reward or nativeADClick and, for
 * native clicks, the ad id.
 */
package com.cms.model;

public class AdEvent {
    String type;
    String adId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

}

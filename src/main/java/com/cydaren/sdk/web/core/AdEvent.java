/*
 * Immutable; it holds only the type string, which may be null.
 */
package com.cydaren.sdk.web.core;

/**
 * An event that a bridge passes on to the page, named by its type.
 */
public class AdEvent {

    private final String type;

    public AdEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

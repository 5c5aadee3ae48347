/*
 * A named setting whose key and value text are fixed at construction; only the enabled flag can
 * change later, through setEnabled.
 */
package com.app.aplication.locker.model;

public class Setting {

    private String key;
    private String value;
    private boolean enabled;

    public Setting(String key, String value, boolean enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean state)
    {
        this.enabled = state;
    }

    public String getKey() {
        return key;
    }
}

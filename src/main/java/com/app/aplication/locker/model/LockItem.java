/*
 * A list-row model for an app. The label, package name and icon are fixed at construction, while
 * the locked flag starts false and changes only through setLocked.
 */
package com.app.aplication.locker.model;

import android.graphics.drawable.Drawable;

public class LockItem {

    private String label;
    private Drawable icon;
    private boolean locked;
    private String packageName;

    public LockItem(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPackageName() {
        return packageName;
    }
}

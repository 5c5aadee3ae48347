package com.app.aplication.locker.model;

import android.graphics.drawable.Drawable;

/**
 * Holds one app's display name, icon, package name and label, all fixed at construction, with no
 * setters and no null checks.
 */
public class AppEntry {

    private String name;
    private Drawable icon;
    private String packageName;
    private String label;

    public AppEntry(
            String name,
            Drawable icon,
            String packageName,
            String label) {

        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }
}

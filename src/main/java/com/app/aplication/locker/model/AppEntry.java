package com.app.aplication.locker.model;

import android.graphics.drawable.Drawable;

/**
 * Holds one app's display name, icon, photo path and capture time, all fixed at construction, with no
 * setters and no null checks.
 */
public class AppEntry {

    private String name;
    private Drawable icon;
    private String photoPath;
    private String captureTime;

    public AppEntry(
            String name,
            Drawable icon,
            String photoPath,
            String captureTime) {

        this.name = name;
        this.icon = icon;
        this.photoPath = photoPath;
        this.captureTime = captureTime;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getCaptureTime() {
        return captureTime;
    }
}

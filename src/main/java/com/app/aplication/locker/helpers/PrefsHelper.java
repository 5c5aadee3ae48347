/*
 * Wraps one private SharedPreferences file, named after the package plus ".PREF_NAME", behind a
 * single process-wide instance with typed getters and setters. Each put opens its own editor and
 * applies it, so reads see the value at once while the disk write happens in the background.
 */
package com.app.aplication.locker.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PrefsHelper {
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + ".PREF_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that only one instance is ever created; the context passed first fixes the
     * file, and later contexts are ignored.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null)
            instance = new PrefsHelper(context);
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * As with the other getters, a key stored under a different type throws ClassCastException
     * instead of returning the default.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Returns null, not an empty set, when the key is absent. Otherwise a copy: the set that
     * SharedPreferences hands out must not be changed, or putting it back saves nothing.
     */
    public Set<String> getStringSet(String key) {
        Set<String> stored = prefs.getStringSet(key, null);
        return stored == null ? null : new HashSet<>(stored);
    }
}

/*
 * Process-wide list of ThemeColors in insertion order; getItems returns the live list, so entries
 * added through addItem are visible to every caller holding it.
 */
package com.app.aplication.locker.helpers;

import com.app.aplication.locker.model.ThemeColors;

import java.util.ArrayList;

public class ItemStore {

    private static ItemStore instance;
    private ArrayList<ThemeColors> themeColors = new ArrayList<>();

    public static ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    public void addItem(ThemeColors themeColor) {
        this.themeColors.add(themeColor);
    }

    public ArrayList<ThemeColors> getItems() {
        return this.themeColors;
    }
}

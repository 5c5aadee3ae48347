/*
 * Holds four theme colours, each parsed once into an ARGB int in the constructor; the getters
 * return those ints.
 */
package com.app.aplication.locker.model;

import android.graphics.Color;

public class ThemeColors {

    private int primaryColor, accentColor, textColor, backgroundColor;

    //colors codes comes without "#", e.g. 37c5ab
    public ThemeColors(String primary, String accent, String text, String background)
    {
        // The added "#" lets Color.parseColor read RRGGBB or AARRGGBB hex, e.g. "ff0000" becomes
        // 0xFFFF0000; any other text throws IllegalArgumentException and construction fails.
        this.primaryColor = Color.parseColor("#" + primary);
        this.accentColor = Color.parseColor("#" + accent);
        this.textColor = Color.parseColor("#" + text);
        this.backgroundColor = Color.parseColor("#" + background);
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}

/*
 * Loads the light and bold fonts from the app assets once, in the first getInstance call, and
 * gives the same two Typeface objects to every later caller.
 */
package com.app.aplication.locker.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;
    private Typeface lightTypeface;
    private Typeface boldTypeface;

    /**
     * Reads "light.ttf" and "bold.ttf" from the asset root; Contexts passed to later getInstance
     * calls are ignored.
     */
    private FontManager(Context context) {
        AssetManager assets = context.getAssets();
        this.lightTypeface = Typeface.createFromAsset(assets, "light.ttf");
        this.boldTypeface = Typeface.createFromAsset(assets, "bold.ttf");
    }

    public static synchronized FontManager getInstance(Context context) {
        FontManager manager;
        synchronized (FontManager.class) {
            if (instance == null) {
                instance = new FontManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    public Typeface getLightTypeface() {
        return this.lightTypeface;
    }

    public Typeface getBoldTypeface() {
        return this.boldTypeface;
    }
}

/*
 * Application entry point that initializes AdConfig with two resource flags and then loads the
 * theme definitions through ThemeXmlParser.
 */
package com.app.aplication.locker;

import android.support.multidex.MultiDexApplication;

import com.app.aplication.locker.theme.ThemeXmlParser;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

public class UIApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdConfig.init(getResources().getBoolean(R.bool.CMSfromServer), getResources().getBoolean(R.bool.crossPromotion));
        // init themes
        initThemes();
    }

    protected void initThemes(){
        ThemeXmlParser themeXmlParser = new ThemeXmlParser();
        // A failure while loading themes is printed and otherwise ignored, so the app still
        // starts.
        try {
            themeXmlParser.loadThemes(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

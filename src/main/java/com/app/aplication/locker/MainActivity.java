/*
 * Home screen with three icons that open the lock list, the themes screen and the lock settings.
 * If it was started with "changeThemeMode" set to true, it opens ThemesActivity on top of itself
 * right away. A native ad is placed in the layout root when the base activity reports a load,
 * replacing the logo, and is hidden on background or on ad failure.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.aplication.locker.customComponents.NativeAdPlacer;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

public class MainActivity extends BaseActivity {

    ImageView lockAppsIcon;
    ImageView themeIcon;
    ImageView settingsIcon;
    private ImageView logoIcon;
    private NativeAdPlacer nativeAdPlacer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        super.setupHeader();
        // The first child of android.R.id.content is the top view inflated by setContentView,
        // which the placer uses as its container.
        ViewGroup root = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        nativeAdPlacer=new NativeAdPlacer(root);
        logoIcon=findViewById(R.id.logoI);
        // The logo stays visible until an ad loads.
        logoIcon.setVisibility(View.VISIBLE);
        lockAppsIcon=findViewById(R.id.lockAppsI);
        lockAppsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,LockActivity.class);
                startActivity(intent);
            }
        });
        themeIcon=findViewById(R.id.themeI);
        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,ThemesActivity.class);
                startActivity(intent);
            }
        });
        settingsIcon=findViewById(R.id.settingsI);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,SettingsLockActivity.class);
                startActivity(intent);
            }
        });

        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("changeThemeMode")){
                // The extra must be present and true; then the themes screen opens over this one,
                // so going back lands here.
                if(extras.getBoolean("changeThemeMode")){
                    startActivity(new Intent(this,ThemesActivity.class));
                }
            }
        }

    }



    @Override
    public void onAdLoaded(String placementId){
        super.onAdLoaded(placementId);
        nativeAdPlacer.showAd(this);
        // INVISIBLE rather than GONE keeps the logo's space in the layout, so the other views do
        // not shift when the ad appears.
        logoIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing() && AdConfig.shouldHideAdsOnStop()){
            // Skipped while finishing, so the ad is hidden only when the screen is backgrounded
            // and AdConfig asks for it.
            nativeAdPlacer.hideAd();
        }
    }

    @Override
    public void onAdFailed(String placementId){
        super.onAdFailed(placementId);
        nativeAdPlacer.hideAd();
    }
}

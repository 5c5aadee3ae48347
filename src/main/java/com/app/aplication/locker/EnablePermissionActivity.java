/*
 * Gates entry into the app until two things hold: the overlay permission (checked only on API 23
 * and later) and this app's MyAccessibilityService being enabled. The enable button sends the user
 * to the system settings page for whichever permission is missing, overlay first. When both hold,
 * at creation or on returning from settings in onActivityResult, the activity opens MainActivity,
 * or UnlockActivity when the "fromInstall" extra was set. It passes the "fromInstall" and
 * "changeThemeMode" extras on and finishes itself. A native ad is shown and hidden through a
 * placer created in onCreate.
 */
package com.app.aplication.locker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.aplication.locker.customComponents.NativeAdPlacer;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.service.MyAccessibilityService;
import com.cms.AdConfig;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;

public class EnablePermissionActivity extends BaseActivity {

    CMSAutoResizeTextView permissionTitle;
    CMSAutoResizeTextView permissionInfo;
    CMSAutoResizeTextView enableButtonText;
    CMSAutoResizeTextView infoButtonText;
    ConstraintLayout masterLayout;
    NativeAdPlacer nativeAdPlacer;
    /**
     * Chooses both the header text and the next screen: false leads to MainActivity, true to
     * UnlockActivity as the third setup step.
     */
    boolean fromInstall=false;
    /**
     * Starts true and is only re-read on API 23 and later, so on older versions the overlay step
     * is always treated as granted.
     */
    boolean hasOverlayPermission=true;
    boolean changeThemeMode=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_permission);
        super.setupHeader();
        permissionTitle=findViewById(R.id.permissionTitleT);
        permissionInfo=findViewById(R.id.permissionInfoT);
        enableButtonText=findViewById(R.id.buttonEnableT);
        infoButtonText=findViewById(R.id.buttonInfoT);
        permissionTitle.setTypeface(FontManager.getInstance(this).getLightTypeface());
        permissionInfo.setTypeface(FontManager.getInstance(this).getLightTypeface());
        enableButtonText.setTypeface(FontManager.getInstance(this).getLightTypeface());
        infoButtonText.setTypeface(FontManager.getInstance(this).getLightTypeface());
        permissionTitle.setTextColor(ContextCompat.getColor(this,R.color.enablePermissionText));
        permissionInfo.setTextColor(ContextCompat.getColor(this,R.color.enablePermissionText));
        enableButtonText.setTextColor(ContextCompat.getColor(this,R.color.enablePermissionButton));
        infoButtonText.setTextColor(ContextCompat.getColor(this,R.color.enablePermissionButton));
        masterLayout=findViewById(R.id.constraintMasterC);
        // Created eagerly, unlike the lazy placer on other screens, so onAdLoaded can call showAd
        // without a null check.
        nativeAdPlacer=new NativeAdPlacer(masterLayout);

        // Missing extras or missing keys leave both flags at their false defaults.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            if(extras.containsKey("fromInstall")){
                fromInstall=extras.getBoolean("fromInstall");
            }
            if(extras.containsKey("changeThemeMode")){
                changeThemeMode=extras.getBoolean("changeThemeMode");
            }
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            hasOverlayPermission=Settings.canDrawOverlays(this);
        }

        // Relabels the button only when the overlay permission is the missing one; otherwise the
        // layout's own text stays.
        if(!hasOverlayPermission){
            enableButtonText.setText(getString(R.string.permission_button_overlay));
        }

        // The destination intent is built up front but only launched below if both permissions
        // already hold.
        Intent intent;
        if(!fromInstall){
            titleText.setText(getString(R.string.app_name));
            intent=new Intent(this,MainActivity.class);
        }else{
            titleText.setText(getString(R.string.step3));
            intent=new Intent(this,UnlockActivity.class);
        }


        findViewById(R.id.buttonEnableR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnableClicked();
            }
        });

        // The info label runs the same action as the enable button, so tapping either one starts
        // the next permission request.
        infoButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnableClicked();
            }
        });

        // Skips this screen entirely when nothing is missing, for example when it is reopened
        // after both permissions were granted, the activity forwards and finishes inside onCreate.
        if(hasOverlayPermission&&isAccessibilityServiceEnabled(this)){
            intent.putExtra("changeThemeMode",changeThemeMode);
            intent.putExtra("fromInstall",fromInstall);
            startActivity(intent);
            finish();
        }
    }

    void onEnableClicked(){
        // Asks for one permission per tap, and the overlay always comes first, so accessibility is
        // only requested once the overlay is granted.
        if(!hasOverlayPermission){
            requestOverlayPermission();
        }else{
            requestAccessibilityPermission();
        }
    }

    void requestOverlayPermission(){
        // The API check matches the one guarding hasOverlayPermission: below API 23 the flag stays
        // true, so onEnableClicked never reaches this method.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // The "package:" URI opens the overlay settings page for this app instead of the
            // general list.
            Intent intent=new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+getPackageName()));
            // onActivityResult does not look at request codes 101 or 102; it re-checks both
            // permissions whichever page returns.
            startActivityForResult(intent, 102);
        }
    }

    void requestAccessibilityPermission(){
        // If the service is already enabled the tap does nothing here, because forwarding happens
        // only in onCreate and onActivityResult.
        if(!isAccessibilityServiceEnabled(getApplicationContext())){
            Intent intent=new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(intent,101);
            // The toast names the app so the user knows which entry to look for in the
            // accessibility list.
            Toast.makeText(this,getString(R.string.permission_find_enable)+" "+getString(R.string.app_name),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAdLoaded(String placementId){
        super.onAdLoaded(placementId);
        if(getResources().getBoolean(R.bool.nativeEnablePerrmission)){
            nativeAdPlacer.showAd(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()&&AdConfig.shouldHideAdsOnStop()){
            if(nativeAdPlacer!=null){
                nativeAdPlacer.hideAd();
            }

        }
    }

    @Override
    public void onAdFailed(String placementId){
        super.onAdFailed(placementId);
        if(nativeAdPlacer!=null){
            nativeAdPlacer.hideAd();
        }
    }

    private boolean isAccessibilityServiceEnabled(Context context) {
        // Builds the id in the form "package/full.class.Name", the same form used in the entries
        // of ENABLED_ACCESSIBILITY_SERVICES.
        String service= getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the exception is ignored and the value stays 0, so the
            // method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {  }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The per-service list is only consulted when accessibility is switched on globally.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    // The setting is a colon-separated list; a value such as
                    // "a/b.X:pkg/full.class.Name" splits into two entries, and the second matches
                    // regardless of letter case.
                    if (colonSplitter.next().equalsIgnoreCase(service))
                        return true;
                }
            }
        }
        return false;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Re-read here because the user may have changed the overlay permission on the settings
        // page just closed.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            hasOverlayPermission=Settings.canDrawOverlays(this);
        }
        // Updates the button label to point at whichever permission is still needed.
        if(!hasOverlayPermission){
            enableButtonText.setText(getString(R.string.permission_button_overlay));
        }else{
            enableButtonText.setText(getString(R.string.permission_button));
        }

        // Repeats the forwarding done in onCreate, rebuilding the intent since the one from
        // onCreate is a local that no longer exists.
        if(hasOverlayPermission&&isAccessibilityServiceEnabled(this)){
            Intent intent;
            if(!fromInstall){
                intent=new Intent(this,MainActivity.class);
            }else{
                intent=new Intent(this,UnlockActivity.class);
            }
            intent.putExtra("changeThemeMode",changeThemeMode);
            intent.putExtra("fromInstall",fromInstall);
            startActivity(intent);
            finish();
        }
    }

}

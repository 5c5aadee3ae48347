/*
 * Screen with a switch that turns uninstall protection on or off by registering or removing this
 * app as a device administrator through BasicDeviceAdminReceiver. The stored uninstallProtection
 * preference, not the switch's own state, decides what a tap does. When the preference is true,
 * the admin is removed and the preference is cleared at once. When it is false, the system
 * add-admin screen opens, and the preference is set only if that screen returns RESULT_OK. After
 * every result the switch is reset from the preference. A native ad can be placed into the layout
 * once, on displays taller than 800 pixels.
 */
package com.app.aplication.locker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aplication.locker.customComponents.NativeAdPlacer;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.app.aplication.locker.receivers.BasicDeviceAdminReceiver;
import com.privacylockapp.applocker.hidefileszone.R;

public class UninstallProtectionActivity extends BaseActivity {

    TextView protectionTitle;
    TextView infoText;
    ConstraintLayout masterLayout;
    SwitchCompat protectionSwitch;
    NativeAdPlacer nativeAdPlacer;
    /**
     * Stops onAdLoaded from placing the native ad more than once; no code shown here resets it.
     */
    boolean nativeShown = false;

    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);

        // The tap handler needs both: the manager to remove the admin, and the component to name
        // this app's receiver in the add-admin request.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, BasicDeviceAdminReceiver.class);

        super.setupHeader();

        protectionTitle = findViewById(R.id.startProtectionT);
        infoText = findViewById(R.id.uninstalInfoT);
        protectionTitle.setTypeface(FontManager.getInstance(this).getLightTypeface());
        infoText.setTypeface(FontManager.getInstance(this).getLightTypeface());

        protectionTitle.setTextColor(ContextCompat.getColor(this,R.color.uninstallProtectionTitle));
        infoText.setTextColor(ContextCompat.getColor(this,R.color.uninstallProtectionMessage));

        masterLayout = findViewById(R.id.constraintMasterC);

        protectionSwitch = findViewById(R.id.enableS);
        protectionSwitch.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.switch_track_selector, null));

        // Only swaps the thumb drawable to match the checked state; this listener does not change
        // protection.
        protectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                if(active){
                    protectionSwitch.setThumbResource(R.drawable.switch_tumb_active);
                }else{
                    protectionSwitch.setThumbResource(R.drawable.switch_tumb_inactive);
                }
            }
        });
        // Set after the listener is attached so that the initial thumb matches the stored value.
        protectionSwitch.setChecked(PrefsHelper.getInstance(this).getBoolean("uninstallProtection", false));
        protectionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference, not isChecked, chooses the branch, because the switch has
                // already toggled itself by the time onClick runs.
                if(PrefsHelper.getInstance(UninstallProtectionActivity.this).getBoolean("uninstallProtection", false)){
                    // set uninstall protection to off
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    PrefsHelper.getInstance(UninstallProtectionActivity.this).putBoolean("uninstallProtection", false);
                }else{
                    // set uninstall protection to on
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation");
                    // Request code 1 is the one matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled admin request or a different request code,
        // shows the permission toast and leaves the preference unchanged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            // permission was granted, set preference
            PrefsHelper.getInstance(this).putBoolean("uninstallProtection", true);
        }else{
            Toast.makeText(this, getString(R.string.uninstal_protection_permission), Toast.LENGTH_SHORT).show();
        }

        // update switch
        protectionSwitch.setChecked(PrefsHelper.getInstance(this).getBoolean("uninstallProtection", false));
    }

    @Override
    public void onAdLoaded(String placement) {
        super.onAdLoaded(placement);
        // With the nativeUninstallProtection flag on, the ad is placed once. On displays 800
        // pixels tall or less, nativeShown stays false, so each later onAdLoaded checks the height
        // again.
        if(getResources().getBoolean(R.bool.nativeUninstallProtection) && !nativeShown){
            // add native ad to screen, only if phone height > 800px
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if(metrics.heightPixels > 800){
                nativeShown = true;
                // The placer is created on masterLayout the first time it is needed and then
                // reused.
                if(nativeAdPlacer == null)
                    nativeAdPlacer = new NativeAdPlacer(masterLayout);
                nativeAdPlacer.showAd(this);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the native ad when the screen stops without finishing while an ad is showing;
        // nativeShown stays true, so onAdLoaded will not place the ad again.
        if(!isFinishing()){
            if(com.cms.AdConfig.isAdShowing()) {
                if(nativeAdPlacer != null)
                    nativeAdPlacer.hideAd();
            }
        }
    }

    @Override
    public void onAdClosed(String placement) {
        super.onAdClosed(placement);
        if(nativeAdPlacer != null)
            nativeAdPlacer.hideAd();
    }
}

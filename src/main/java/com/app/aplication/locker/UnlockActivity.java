/*
 * Entry lock screen that asks for the app's own PIN or pattern before letting the user in.
 * setupLockView picks the PIN or pattern layout from the apinmode preference, records that mode
 * and the athemeind theme index, and builds a LockView on the layout root. onResume compares those
 * recorded values with the preferences and rebuilds the view when either has changed; otherwise it
 * only refreshes the view's settings. On unlock, the fromInstall and changeThemeMode extras are
 * passed on to MainActivity or EnablePermissionActivity.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.app.aplication.locker.customComponents.LockView;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

public class UnlockActivity extends BaseActivity {

    LockView lockView;

    /**
     * The mode and theme index the current view was built with; onResume compares them with the
     * stored preferences.
     */
    boolean pinMode = true;
    int themeIndex = 0;

    boolean fromInstall = false;

    boolean changeThemeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLockView();

        Bundle extras = getIntent().getExtras();
        // When the extras or their keys are missing, both flags stay false.
        if (extras != null) {
            if(extras.containsKey("fromInstall"))
                fromInstall = extras.getBoolean("fromInstall");

            if(extras.containsKey("changeThemeMode")) {
                changeThemeMode = extras.getBoolean("changeThemeMode");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // rebuild the lock view when lock mode or theme changed
        if((PrefsHelper.getInstance(this).getBoolean("apinmode", true) &&
                !pinMode)||(!PrefsHelper.getInstance(this).getBoolean("apinmode", true) &&
                pinMode) || themeIndex != PrefsHelper.getInstance(this).getInt("athemeind", 0)){
            setupLockView();
        }else{
            if(lockView != null)
                lockView.refreshSettings(this);
        }
    }

    void setupLockView(){
        if(PrefsHelper.getInstance(this).getBoolean("apinmode", true)){
            setContentView(R.layout.layout_lock_pin);
            pinMode = true;
        }else {
            setContentView(R.layout.layout_lock_pattern);
            pinMode = false;
        }

        themeIndex = PrefsHelper.getInstance(this).getInt("athemeind", 0);

        super.setupHeader();

        // The first child of the content frame is the root of the inflated layout, and LockView is
        // attached to it.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        lockView = new LockView(this, rootView, new LockView.LockViewListener() {
            @Override
            public void onMenuAction() {

            }

            @Override
            public void onUnlocked() {
                // fromInstall picks the next screen, and both targets get the same two extras;
                // this activity does not finish itself here.
                if (fromInstall){
                    Intent intent = new Intent(UnlockActivity.this, MainActivity.class);
                    intent.putExtra("changeThemeMode", changeThemeMode);
                    intent.putExtra("fromInstall", fromInstall);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(UnlockActivity.this, EnablePermissionActivity.class);
                    intent.putExtra("changeThemeMode", changeThemeMode);
                    intent.putExtra("fromInstall", fromInstall);
                    startActivity(intent);
                }
            }

            @Override
            public void onWrongAttempt() {
            }
        }, true);
        lockView.setAppName(getString(R.string.app_name));
        lockView.setIconResource(R.drawable.ic_launcher);
    }

    @Override
    public void onAdLoaded(String placement) {
        super.onAdLoaded(placement);
        if(getResources().getBoolean(R.bool.nativeUnlock)){
            // Shown on every onAdLoaded while the nativeUnlock flag is on, with no once-only
            // guard.
            lockView.showAd(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!isFinishing()){
            if(AdConfig.isAdShowing()) {
                lockView.hideAd();
            }
        }
    }

    @Override
    public void onAdClosed(String placement) {
        super.onAdClosed(placement);
        lockView.hideAd();
    }

    @Override
    public void onBackAdDismissed(String placement) {
        super.onBackAdDismissed(placement);
        // The base class handles the back placement; this adds the exit placement used by
        // onBackPressed.
        if(placement.equalsIgnoreCase(getString(R.string.cms_app_exit))){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the exit placement here instead of BaseActivity's back placement. The screen
        // finishes now when nothing is shown, otherwise in onBackAdDismissed.
        if (!com.cms.AdConfig.showExitAction(this, getString(R.string.cms_app_exit))) {
            finish();
        }
    }
}

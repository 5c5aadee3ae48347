/*
 * Locks chosen apps behind a full-screen PIN or pattern overlay while running as an accessibility
 * service. A window state change shows which app came to the front. When that app differs from the
 * last one and is in the saved locked set, showLockScreen builds a fresh LockView, the app's name
 * and icon are filled in, and the overlay is added through the window manager. Unlocking or the
 * menu action removes the overlay. A receiver held from onCreate to onDestroy opens
 * NewAppInstallActivity for fresh installs.
 */
package com.app.aplication.locker.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.app.aplication.locker.NewAppInstallActivity;
import com.app.aplication.locker.customComponents.HomeKeyOverlay;
import com.app.aplication.locker.customComponents.LockView;
import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.HashSet;
import java.util.Set;

public class MyAccessibilityService extends AccessibilityService {

    LockView overlayController;
    HomeKeyOverlay overlay;
    WindowManager windowManager;
    RelativeLayout bannerContainer;
    ApplicationInfo targetAppInfo;
    RelativeLayout nativeClickContainer;
    Set<String> lockedPackages;
    String targetAppLabel;
    private PackageManager packageManager;
    /**
     * Counts wrong entries in the current lock session; showLockScreen resets it to zero and
     * onWrongAttempt reads it.
     */
    int failedAttempts = 0;
    /**
     * Starts empty, so the first foreground app other than this one counts as a change.
     */
    String currentPackage = "";
    /**
     * Tracks whether the overlay is attached; it is cleared wherever removeOverlay is called.
     */
    boolean overlayShown = false;
    /**
     * Built during field initialisation, so the window type is chosen once from the running SDK
     * level.
     */
    private WindowManager.LayoutParams overlayParams = createLayoutParams();
    /**
     * Stays true below Android M, where Settings.canDrawOverlays is not called.
     */
    boolean canDrawOverlays = true;
    /**
     * Offers to lock each newly installed app. Package broadcasts reach only receivers registered
     * at run time, so the service holds it while it runs.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_REPLACING is true when an installed app is updated, so only fresh installs
            // open the prompt.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                Intent installIntent = new Intent(context, NewAppInstallActivity.class);
                // The data URI has the form package:name, so its scheme-specific part is the
                // installed package's name.
                installIntent.putExtra("packageName", intent.getData().getSchemeSpecificPart());
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package URI, and a filter without this data
        // scheme would not match them.
        installFilter.addDataScheme("package");
        registerReceiver(installReceiver, installFilter);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // onAccessibilityEvent uses this package manager and the overlay built below.
        packageManager = getPackageManager();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Notification events are delivered but fail the type check in onAccessibilityEvent, so
        // only window changes act.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        setServiceInfo(info);
        overlay = new HomeKeyOverlay(this);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Acts only when a window from a different package, not this app, comes forward. Going
        // from A to the launcher and back to A locks A again, while further windows inside A do
        // not.
        if (event.getPackageName() != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
                !currentPackage.equalsIgnoreCase(event.getPackageName().toString()) && !event.getPackageName().toString().equalsIgnoreCase(getPackageName())) {
            currentPackage = event.getPackageName().toString();
            // Any overlay left from the previous app is dropped before the new app is judged.
            overlay.removeOverlay();
            overlayShown = false;
            boolean isLocked = true;
            if (PrefsHelper.getInstance(this).getBoolean("alock", true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Checked on every switch, since overlay permission can be revoked while the
                    // service runs.
                    canDrawOverlays = Settings.canDrawOverlays(this);
                }
                if (canDrawOverlays) {
                    // The set is re-read on each switch, so edits to the locked list apply at the
                    // next change. A missing set is treated as empty and locks nothing.
                    lockedPackages = PrefsHelper.getInstance(this).getStringSet("applockedkey");
                    if (lockedPackages == null) {
                        lockedPackages = new HashSet<>();
                    }
                    if (!lockedPackages.contains(currentPackage)) {
                        isLocked = false;
                    }
                    if (isLocked) {
                        // Must run first, because it creates overlayController and sets
                        // windowManager, which the lines below use.
                        showLockScreen();
                        try {
                            targetAppInfo = packageManager.getApplicationInfo(currentPackage, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            targetAppInfo = null;
                        }
                        // When the package cannot be found, the label becomes empty and the icon
                        // is left unset.
                        targetAppLabel = targetAppInfo != null
                                ? (String) packageManager.getApplicationLabel(targetAppInfo)
                                : "";
                        overlayController.setAppName(targetAppLabel);
                        if (targetAppInfo != null) {
                            overlayController.setIcon(targetAppInfo.loadIcon(packageManager));
                        }
                        overlayController.setLogoVisibility(View.VISIBLE);
                        overlayController.setAdContainerVisibility(View.GONE);
                        overlay.registerHomeKeyReceiver();
                        if (!overlayShown) {
                            windowManager.addView(overlay, overlayParams);
                            overlayShown = true;
                        }
                    }
                }
            }
        }
    }

    private void showLockScreen() {
        // Each lock session starts with no photo taken and zero wrong attempts, so the capture in
        // onWrongAttempt can fire at most once per session.
        IntruderPhotoManager.getInstance(this).setIntruderCaptured(false);
        failedAttempts = 0;
        overlay.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;
        if (inflater != null) {
            // PIN mode is the default when the key is missing; false selects the pattern layout.
            if (PrefsHelper.getInstance(this).getBoolean("apinmode", true)) {
                layout = inflater.inflate(R.layout.layout_lock_pin, null);
            } else {
                layout = inflater.inflate(R.layout.layout_lock_pattern, null);
            }
        }
        overlay.addView(layout);
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        bannerContainer = overlay.findViewById(R.id.bannerR);
        nativeClickContainer = overlay.findViewById(R.id.nativeClickContainerR);
        overlayController = new LockView(this, overlay, new LockView.LockViewListener() {
            @Override
            public void onMenuAction() {
                // Both callbacks detach the overlay but keep currentPackage, so the unlocked app
                // stays usable until another package comes to the front.
                overlay.removeOverlay();
                overlayShown = false;
            }

            @Override
            public void onUnlocked() {
                overlay.removeOverlay();
                overlayShown = false;
            }

            @Override
            public void onWrongAttempt() {
                // The first two wrong entries are only counted; the third makes the count 3 and
                // passes the check below.
                failedAttempts++;
                // After more than two wrong attempts, capture the intruder once
                if (failedAttempts > 2 && !IntruderPhotoManager.getInstance(MyAccessibilityService.this).isIntruderCaptured()) {
                    IntruderPhotoManager.getInstance(MyAccessibilityService.this).captureIntruderPhoto(MyAccessibilityService.this, windowManager.getDefaultDisplay().getRotation(), targetAppLabel, currentPackage);
                }
            }
        }, false);
    }

    @Override
    public void onInterrupt() {
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ERROR. FLAG_NOT_FOCUSABLE keeps key focus away from this window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            return new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
    }
}

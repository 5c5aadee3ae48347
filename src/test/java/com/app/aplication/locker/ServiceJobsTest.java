/*
 * Drives MyAccessibilityService under Robolectric by feeding it window-state events and reading
 * back the views it adds to the window manager. The tests cover the lock overlay, its menu,
 * intruder capture and the offer shown for a newly installed package. serviceLocking writes the
 * overlay permission and PIN before the service starts, and marks the package locked only after
 * onServiceConnected has run. front sends one event per app switch, and overlays() reads the
 * resulting window list. Preference writes come before the event they are meant to affect, because
 * the service reads them while handling that event.
 */
package com.app.aplication.locker;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.app.aplication.locker.customComponents.HomeKeyOverlay;
import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.service.MyAccessibilityService;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accessibility service: the lock overlay over a locked app, and the offer to lock a newly
 * installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends AppTestBase {

    @Test
    public void lockedAppComesToTheFrontUnderTheLockOverlay() {
        install("com.example.maps", "Maps");
        MyAccessibilityService service = serviceLocking("com.example.notes");

        // Maps is installed but not locked, so bringing it to the front must add no window.
        front(service, "com.example.maps");
        assertTrue(overlays().isEmpty());
        // Notes is locked, so exactly one window, a HomeKeyOverlay, is added.
        front(service, "com.example.notes");
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertTrue(overlay instanceof HomeKeyOverlay);
        // The idle calls let the overlay's queued main-looper work run before the PIN is typed,
        // and again before the window list is read after the correct PIN 1397.
        idle(1000);
        enterPin(overlay, "1397");
        idle(1000);
        assertTrue(overlays().isEmpty());

        // With "alock" false, switching away and back to the locked app adds no overlay, even
        // though Notes is still in the locked list.
        prefs().putBoolean("alock", false);
        front(service, "com.example.maps");
        front(service, "com.example.notes");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void overlayMenuGoesHomeAndOpensTheAppLockerToChangeTheme() {
        front(serviceLocking("com.example.notes"), "com.example.notes");
        idle(1000);
        // The more button opens a menu. Its change-theme item removes the overlay and starts two
        // activities, which are checked below in start order.
        overlays().get(0).findViewById(R.id.moreI).performClick();
        overlays().get(0).findViewById(R.id.changeThemeT).performClick();

        assertTrue(overlays().isEmpty());
        // getNextStartedActivity takes the oldest recorded start first. That makes the first one
        // SetPasswordActivity with changeThemeMode set, and the second the home-category intent.
        Intent locker = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), locker.getComponent().getClassName());
        assertTrue(locker.getBooleanExtra("changeThemeMode", false));
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service context rather
        // than an activity.
        assertTrue((locker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf((Application) context).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void thirdWrongPinOnTheOverlayTakesAnIntruderPhoto() {
        // The camera permission and the "intruderS" flag are set before the service is created.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        prefs().putBoolean("intruderS", true);
        MyAccessibilityService service = serviceLocking("com.example.notes");
        front(service, "com.example.notes");
        idle(1000);
        // Checking for one window before each attempt proves that the first and second wrong PIN
        // "1111" start no capture. Only the third adds the SurfaceView as a second window.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, overlays().size());
            enterPin(overlays().get(0), "1111");
            idle(1000);
        }
        assertEquals(2, overlays().size());
        assertTrue(overlays().get(1) instanceof SurfaceView);

        // this device has no front camera: the capture gives up and its window goes
        SurfaceView camera = (SurfaceView) overlays().get(1);
        // Robolectric creates no real surface, so surfaceCreated is called by hand on every
        // registered callback. The capture then finds no front camera and removes its own window.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        assertEquals(1, overlays().size());
    }

    @Test
    public void installedPackageOpensTheOfferAndYesLocksIt() throws Exception {
        // Only create() is called, without onServiceConnected, yet the package-added broadcast is
        // still answered.
        ServiceController<MyAccessibilityService> service = Robolectric.buildService(MyAccessibilityService.class).create();
        // The "package:" URI carries the name that arrives in the offer's "packageName" extra.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera")));
        idle(100);

        Intent offer = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(NewAppInstallActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("com.example.camera", offer.getStringExtra("packageName"));
        NewAppInstallActivity activity = Robolectric.buildActivity(NewAppInstallActivity.class, offer).setup().get();
        activity.findViewById(R.id.yesButtonI).performClick();
        assertTrue(prefsFromDisk().getStringSet("applockedkey").contains("com.example.camera"));
        // A copy of the offer intent, pointed at maps: No finishes the activity and leaves maps
        // out of the "applockedkey" set.
        NewAppInstallActivity no = Robolectric.buildActivity(NewAppInstallActivity.class,
                new Intent(offer).putExtra("packageName", "com.example.maps")).setup().get();
        no.findViewById(R.id.noButtonI).performClick();
        assertTrue(no.isFinishing());
        assertFalse(prefsFromDisk().getStringSet("applockedkey").contains("com.example.maps"));

        // After destroy, a further install starts no activity, so the broadcast is answered only
        // while the service lives.
        service.destroy();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        idle(100);
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    /** The service, connected, with overlay permission and the PIN 1397, locking this app. */
    private MyAccessibilityService serviceLocking(String packageName) {
        // onServiceConnected is protected and setupService does not call it, so it is invoked by
        // reflection. The package is added to the locked list after that call.
        ShadowSettings.setCanDrawOverlays(true);
        prefs().putString("apass", "1397");
        install(packageName, "Notes");
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AppListManager.getInstance(context).addLockedPackage(context, packageName);
        return service;
    }

    private static void front(MyAccessibilityService service, String packageName) {
        // An event with only its type and package name set is enough for the service to treat that
        // app as the one in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    private List<View> overlays() {
        // The shadow window manager lists added views in the order they were added, so index 0 is
        // the lock overlay and index 1 the camera SurfaceView.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}

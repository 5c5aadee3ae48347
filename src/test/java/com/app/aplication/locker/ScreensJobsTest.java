/*
 * Tests of ThemesActivity and its ad, SettingsLockActivity's rows, UninstallProtectionActivity,
 * IntruderNewActivity and the app's content provider. Each test starts a screen, acts through
 * views found by id or row label, and checks a prefs key, a started intent or a file on disk.
 * Tests that need an ad wait for AdConfig.initialized and then idle 3000 ms so the ads can load.
 * tap, answerCameraRequest and themeIcons are shared helpers for settings rows, camera permission
 * answers and theme icons.
 */
package com.app.aplication.locker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.CompoundButton;

import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.cms.AdConfig;
import com.cms.events.EventObserver;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Themes and their ad, the settings rows, uninstall protection, the intruder screen and the file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest extends AppTestBase {

    @Test
    public void themeOfTheCurrentModeIsSavedAndTheOtherModeAsksForANewPassword() {
        ThemesActivity themes = start(ThemesActivity.class, new Intent(context, ThemesActivity.class));
        // In tab 0, the current mode's tab, a tap stores the theme index at once: icon 1 gives
        // athemeind 1.
        themeIcons(themes, 0).get(1).performClick();
        assertEquals(1, prefs().getInt("athemeind", 0));

        themeIcons(themes, 1).get(0).performClick();
        // A theme from tab 1 is not stored; instead it starts SetPasswordActivity for result with
        // request code 1022.
        ShadowActivity.IntentForResult next = shadowOf(themes).getNextStartedActivityForResult();
        assertEquals(1022, next.requestCode);
        assertEquals(SetPasswordActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("changeMode", false));
        // changeMode with resetPinMode false asks for a new pattern and carries the chosen theme
        // as themeID 0.
        assertFalse(next.intent.getBooleanExtra("resetPinMode", true));
        assertEquals(0, next.intent.getIntExtra("themeID", -1));
        // The stored theme stays 1 until the new password is done.
        assertEquals(1, prefs().getInt("athemeind", 0));
        // the lock screen takes the stored theme's colours from themes.xml (theme 1: keys FFF8E1)
        UnlockActivity unlock = start(UnlockActivity.class, new Intent(context, UnlockActivity.class));
        assertEquals(0xFFFFF8E1, ((TextView) unlock.findViewById(R.id.oneT)).getCurrentTextColor());

        SetPasswordActivity pattern = start(SetPasswordActivity.class, next.intent);
        drawPattern(pattern.patternView, 0, 3, 6, 7);
        idle(1000);
        drawPattern(pattern.patternView, 0, 3, 6, 7);
        // Confirming the new pattern stores both the carried theme 0 and pattern mode.
        assertEquals(0, prefs().getInt("athemeind", -1));
        assertFalse(prefs().getBoolean("apinmode", true));
    }

    @Test
    public void settingsTogglesAreStoredAndActOnTheLockScreen() {
        SettingsLockActivity settings = start(SettingsLockActivity.class, new Intent(context, SettingsLockActivity.class));
        // Each switch is clicked once; the getBoolean defaults below show the opposite starting
        // values, so every click flips its key.
        row(settings, settings.getString(R.string.show_pattern_line)).findViewById(R.id.enableS).performClick();
        row(settings, settings.getString(R.string.random_keyboard)).findViewById(R.id.enableS).performClick();
        row(settings, settings.getString(R.string.activate_locker)).findViewById(R.id.enableS).performClick();
        assertFalse(prefs().getBoolean("showPatt", true));
        assertTrue(prefs().getBoolean("randomKey", false));
        assertFalse(prefs().getBoolean("alock", true));

        StringBuilder keys = new StringBuilder();
        UnlockActivity pin = start(UnlockActivity.class, new Intent(context, UnlockActivity.class));
        // DIGITS lists the key ids in layout order; the joined labels are compared with the plain
        // order "1234567890".
        for (int id : DIGITS) {
            keys.append(((TextView) pin.findViewById(id)).getText());
        }
        assertNotEquals("1234567890", keys.toString());
        prefs().putBoolean("apinmode", false);
        UnlockActivity pattern = start(UnlockActivity.class, new Intent(context, UnlockActivity.class));
        // The pattern view keeps the setting in a field, read through reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(pattern.findViewById(R.id.connect), "showPatternLine"));
    }

    @Test
    public void uninstallProtectionTurnsOnWithTheAdminGrantAndOffAgain() {
        UninstallProtectionActivity screen = start(UninstallProtectionActivity.class, new Intent(context, UninstallProtectionActivity.class));
        CompoundButton toggle = screen.findViewById(R.id.enableS);
        // Turning the switch on asks for device admin first and stores nothing until the grant
        // returns.
        toggle.performClick();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        // RESULT_OK from the admin request stores the flag and leaves the switch checked.
        assertTrue(prefs().getBoolean("uninstallProtection", false));
        assertTrue(toggle.isChecked());

        toggle.performClick();
        // Turning it off clears the flag without another request.
        assertFalse(prefs().getBoolean("uninstallProtection", true));
    }

    @Test
    public void intruderCaptureTurnsOnAndAPhotoIsListedAndDeleted() throws Exception {
        install("com.example.notes", "Notes");
        // A fake icon lets the photo row draw the app's picture.
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable());
        // Called before the photos are made; each createNewFile assert needs .applockimg to exist
        // by then.
        IntruderPhotoManager.getInstance(context);
        File photos = new File(context.getFilesDir(), ".applockimg");
        // Photo names are label, package and a number joined by "--"; the row shows the label
        // "Notes".
        assertTrue(new File(photos, "Notes--com.example.notes--1700000000000.jpg").createNewFile());
        assertTrue(new File(photos, "Notes--com.example.notes--1700000001000.jpg").createNewFile());
        // With CAMERA granted, turning capture on later needs no permission dialog.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        SettingsLockActivity settings = start(SettingsLockActivity.class, new Intent(context, SettingsLockActivity.class));
        waitFor(() -> AdConfig.initialized);
        idle(3000);
        row(settings, settings.getString(R.string.intruder_selfie)).performClick();
        IntruderNewActivity screen = start(IntruderNewActivity.class, nextStarted(settings));
        // Fragment 0 holds the capture switch and the native ad overlay; fragment 1 lists the
        // photos.
        assertEquals(2, screen.tabLayout.getTabCount());
        View overlay = screen.pagerAdapter.getFragments().get(0).getView().findViewById(R.id.nativeContainerR);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((TextView) overlay.findViewById(R.id.nativeTitle)).getText().length() > 0);

        screen.pagerAdapter.getFragments().get(0).getView().findViewById(R.id.enableS).performClick();
        assertTrue(prefs().getBoolean("intruderS", false));

        RecyclerView list = screen.pagerAdapter.getFragments().get(1).getView().findViewById(R.id.my_recycler_view);
        View row = rows(list).get(0);
        assertTrue(hasText(row, "Notes"));
        row.findViewById(R.id.deleteI).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, photos.list().length);
        assertEquals(1, list.getAdapter().getItemCount());

        screen.deleteAllButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, photos.list().length);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void intruderListShowsEachPhotoOnceAroundItsSlot() throws Exception {
        install("com.example.notes", "Notes");
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable());
        IntruderPhotoManager.getInstance(context);
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(context.getFilesDir(), ".applockimg/Notes--com.example.notes--170000000" + i + "000.jpg").createNewFile());
        }
        IntruderNewActivity screen = start(IntruderNewActivity.class, new Intent(context, IntruderNewActivity.class));
        Fragment photos = screen.pagerAdapter.getFragments().get(1);
        // its view is made again, as when the fragment comes back from the back stack
        screen.getSupportFragmentManager().beginTransaction().detach(photos).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(photos).commitNow();
        RecyclerView list = photos.getView().findViewById(R.id.my_recycler_view);
        // Three photos plus one extra item, the ad slot the test name refers to, give a count of
        // 4.
        assertEquals(4, list.getAdapter().getItemCount());

        // the photo above the slot is deleted; an ad then fails and one loads
        rows(list).get(0).findViewById(R.id.deleteI).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Failure and then load of the cms_native ad make the list rebuild its ad slot around the
        // remaining photos.
        screen.onAdFailed(screen.getString(R.string.cms_native));
        screen.onAdLoaded(screen.getString(R.string.cms_native));
        int listed = 0;
        for (View row : rows(list)) {
            listed += hasText(row, "Notes") ? 1 : 0;
        }
        // Two photos remain after the delete, and each is listed once: the slot rebuild adds no
        // copy of a photo.
        assertEquals(2, listed);
    }

    @Test
    public void cameraGrantedOnTheSecondAskTurnsIntruderCaptureOn() {
        IntruderNewActivity screen = start(IntruderNewActivity.class, new Intent(context, IntruderNewActivity.class));
        screen.pagerAdapter.getFragments().get(0).getView().findViewById(R.id.enableS).performClick();
        // A denied answer leaves intruderS false.
        answerCameraRequest(screen, PackageManager.PERMISSION_DENIED);
        assertFalse(prefs().getBoolean("intruderS", true));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // The second answer, now granted, turns capture on.
        answerCameraRequest(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(prefs().getBoolean("intruderS", false));
    }

    @Test
    public void changeThemeAdShowsOnTheThirdTapOnly() throws Exception {
        List<String> shows = new ArrayList<>();
        // Only "show" events are collected, so loads and other ad events do not count.
        EventObserver recorder = event -> {
            if ("show".equals(((AdEvent) event).getType())) {
                shows.add(((AdEvent) event).getType());
            }
        };
        ThemesActivity themes = start(ThemesActivity.class, new Intent(context, ThemesActivity.class));
        waitFor(() -> AdConfig.initialized);
        idle(3000);
        // The observer is added after the ads are ready, so events from startup are not counted.
        StatusHub.getInstance().addObserver(recorder);
        try {
            for (int tap = 1; tap <= 3; tap++) {
                // tap % 2 picks icons 1, 0, 1, so every tap changes the theme: 1 % 2 = 1, 2 % 2 =
                // 0, 3 % 2 = 1.
                themeIcons(themes, 0).get(tap % 2).performClick();
                idle(100);
                // After taps 1 and 2 no show has been recorded; after tap 3 exactly one.
                assertEquals("tap " + tap, tap == 3 ? 1 : 0, shows.size());
            }
        } finally {
            // StatusHub is a singleton, so the observer is removed even when an assert fails,
            // keeping it out of other tests.
            StatusHub.getInstance().removeObserver(recorder);
        }
    }

    @Test
    public void outsideRowsStartTheirIntents() throws Exception {
        // rate and more apps open only where a store can take them
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Store");
        // A fake store activity with a VIEW filter on the "market" scheme gives the rate and
        // more-apps intents a target.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        SettingsLockActivity settings = start(SettingsLockActivity.class, new Intent(context, SettingsLockActivity.class));
        String pkg = context.getPackageName();

        // Share and feedback are wrapped in choosers; the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = tap(settings, R.string.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + pkg));
        // Rate opens the store's details page for this package.
        assertEquals(Uri.parse("market://details?id=" + pkg), tap(settings, R.string.rate).getData());
        Intent feedback = tap(settings, R.string.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertEquals(settings.getString(R.string.feedbackMail), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // More apps searches the store by the developer name taken from resources.
        assertEquals(Uri.parse("market://search?q=pub:" + settings.getString(R.string.moreAppsDeveloperName)),
                tap(settings, R.string.more_apps).getData());
        Intent privacy = tap(settings, R.string.privacyText);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy row opens the URL stored in resources.
        assertEquals(Uri.parse(settings.getString(R.string.privacyPoliceURL)), privacy.getData());
    }

    @Test
    public void fileProviderReadsFromFilesDirAndRefusesAPathOutside() throws Exception {
        Files.write(new File(context.getFilesDir(), "photo.png").toPath(), "inside".getBytes("UTF-8"));
        // The second file sits in the parent of filesDir, outside the directory the provider
        // serves.
        Files.write(new File(context.getFilesDir().getParentFile(), "secret.png").toPath(), "outside".getBytes("UTF-8"));
        // The provider's authority is the package name plus ".provider".
        String root = "content://" + context.getPackageName() + ".provider/";

        // Left open: closing a ParcelFileDescriptor under Robolectric on Java 17 needs --add-opens java.base/java.io.
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(root + "photo.png"));
        assertEquals("inside", new String(in.readAllBytes(), "UTF-8"));
        // The query returns the name in column 0 and the size in column 1; "inside" is 6 bytes in
        // UTF-8, hence 6.
        Cursor row = context.getContentResolver().query(Uri.parse(root + "photo.png"), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("photo.png", row.getString(0));
        assertEquals(6, row.getLong(1));
        row.close();
        try {
            // one path segment, "../secret.png", that resolves beside filesDir
            context.getContentResolver().openInputStream(Uri.parse(root + "..%2Fsecret.png"));
            fail();
        } catch (FileNotFoundException refused) {
            // The refusal surfaces as FileNotFoundException with "Unsupported uri" in its message.
            assertTrue(refused.getMessage().contains("Unsupported uri"));
        }
    }

    /**
     * Clicks the settings row labelled with the text resource and returns the intent that the
     * click started.
     */
    private static Intent tap(SettingsLockActivity settings, int text) {
        row(settings, settings.getString(text)).performClick();
        return nextStarted(settings);
    }

    private void answerCameraRequest(Activity screen, int result) {
        // The shadow then answers true when the screen checks the camera rationale.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // As the system does when it answers: the activity may ask again afterwards.
        ReflectionHelpers.setField(screen, "mHasCurrentPermissionsRequest", false);
        // The permission result is delivered by hand, reusing the request code and permissions of
        // the screen's last request.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{result});
    }

    /**
     * Collects the themeI views from the tab's rows and skips rows without one, so index 0 is the
     * first theme icon, not necessarily the first row.
     */
    private static List<View> themeIcons(ThemesActivity themes, int tab) {
        List<View> icons = new ArrayList<>();
        for (View row : rows((RecyclerView) themes.pagerAdapter.getFragments().get(tab).getView().findViewById(R.id.my_recycler_view))) {
            if (row.findViewById(R.id.themeI) != null) {
                icons.add(row.findViewById(R.id.themeI));
            }
        }
        return icons;
    }
}

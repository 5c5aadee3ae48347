/*
 * Tests of setting, checking and changing the unlock password. They cover the first-run chain
 * SetPasswordActivity → SetRecoveryQuestion → EnablePermissionActivity → UnlockActivity, the
 * launcher forward, the lock screen, and the paths through Settings. A PIN or pattern is always
 * entered twice, the second time as confirmation, with idle(1000) in between so the screen's
 * delayed switch or next start can run. The result lands in the prefs keys "apass" (PIN digits or
 * pattern dot indices as a string), "apinmode", "arecquest" and "arecansw".
 * lockScreenLeftForSettings and changePasswordFromSettings build the change-in-Settings setup.
 */
package com.app.aplication.locker;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.aplication.locker.customComponents.ChangePasswordDialog;
import com.app.aplication.locker.service.MyAccessibilityService;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First run, the launcher's forward, and unlocking the app with its PIN or pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends AppTestBase {

    @Test
    public void firstRunPinIsStoredWithTheRecoveryQuestion() {
        // The package's launch intent must resolve to SetPasswordActivity, so first run starts at
        // the PIN step.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SetPasswordActivity.class.getName(), launcher.getComponent().getClassName());
        SetPasswordActivity step1 = start(SetPasswordActivity.class, launcher);
        assertEquals(step1.getString(R.string.step1_pin), step1.titleText.getText().toString());
        // First entry, then the confirming entry; each idle(1000) lets the delayed step after the
        // entry run.
        enterPin(step1.masterLayout, "1397");
        idle(1000);
        enterPin(step1.masterLayout, "1397");
        idle(1000);
        Intent next = nextStarted(step1);
        assertEquals(SetRecoveryQuestion.class.getName(), next.getComponent().getClassName());
        // Step 1 only passes the PIN on in its intent; nothing is stored until the recovery
        // question is saved.
        assertNull(prefs().getString("apass", null));

        SetRecoveryQuestion step2 = start(SetRecoveryQuestion.class, next);
        step2.findViewById(R.id.saveI).performClick();
        // Save with both fields empty is refused with the question toast first.
        assertEquals(step2.getString(R.string.please_enter_question), ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.questionE)).setText("Pet?");
        step2.findViewById(R.id.saveI).performClick();
        // Once a question is given, an empty answer gets its own toast and still stores nothing.
        assertEquals(step2.getString(R.string.please_enter_answer), ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("apass", null));
        ((EditText) step2.findViewById(R.id.answE)).setText("Rex");
        step2.findViewById(R.id.saveI).performClick();

        // One save stores the PIN carried over from step 1, PIN mode, and the answer together.
        assertEquals("1397", prefs().getString("apass", null));
        assertTrue(prefs().getBoolean("apinmode", false));
        assertEquals("Rex", prefs().getString("arecansw", ""));
        Intent step3 = nextStarted(step2);
        assertEquals(EnablePermissionActivity.class.getName(), step3.getComponent().getClassName());
        // fromInstall marks the first-run chain and is carried on to the lock screen; see step4
        // below.
        assertTrue(step3.getBooleanExtra("fromInstall", false));

        // with both permissions already granted the permission step passes straight on
        grantOverlayAndAccessibility();
        EnablePermissionActivity skipped = start(EnablePermissionActivity.class, step3);
        // With both grants present the permission screen finishes at once, without showing its
        // button.
        assertTrue(skipped.isFinishing());
        Intent step4 = nextStarted(skipped);
        assertEquals(UnlockActivity.class.getName(), step4.getComponent().getClassName());
        assertTrue(step4.getBooleanExtra("fromInstall", false));
    }

    @Test
    public void pinPadDeletesTheLastDigit() {
        SetPasswordActivity step1 = start(SetPasswordActivity.class, new Intent(context, SetPasswordActivity.class));
        // A full first entry, so the next four digits are the confirmation that must equal "1387".
        enterPin(step1.masterLayout, "1387");
        idle(1000);
        enterPin(step1.masterLayout, "139");
        View delete = step1.masterLayout.findViewById(R.id.deleteT);
        // The delete key reacts to a DOWN/UP touch pair rather than a click. "139" becomes "13",
        // then "87" gives "1387", which matches the first entry.
        touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
        touch(delete, MotionEvent.ACTION_UP, 1, 1);
        enterPin(step1.masterLayout, "87");
        idle(1000);
        // The PIN comes in the started intent's "apass" extra, not from prefs, at this step.
        assertEquals("1387", nextStarted(step1).getStringExtra("apass"));
    }

    @Test
    public void mismatchedConfirmPinIsDroppedAndThePatternTakesFourDots() {
        SetPasswordActivity step1 = start(SetPasswordActivity.class, new Intent(context, SetPasswordActivity.class));
        enterPin(step1.masterLayout, "1397");
        idle(1000);
        enterPin(step1.masterLayout, "2222");
        // A confirmation that differs is rejected at once with on_pins_not_match.
        assertEquals(step1.getString(R.string.on_pins_not_match), step1.messageText.getText().toString());
        idle(1000);
        // After the delay nothing is started and the message returns to set_new_pin, so the user
        // starts again from the first entry.
        assertNull(nextStarted(step1));
        assertEquals(step1.getString(R.string.set_new_pin), step1.messageText.getText().toString());

        // changeButton switches the screen from the PIN pad to the pattern view.
        step1.changeButton.performClick();
        assertEquals(View.VISIBLE, step1.patternView.getVisibility());
        // idle lets the switch to the pattern view settle before dots are drawn.
        idle(100);
        // Three dots are too few: on_min_pattern is shown and the entry is dropped.
        drawPattern(step1.patternView, 0, 1, 2);
        assertEquals(step1.getString(R.string.on_min_pattern), step1.messageText.getText().toString());
        idle(1000);
        drawPattern(step1.patternView, 0, 1, 2, 5);
        idle(1000);
        drawPattern(step1.patternView, 0, 1, 2, 5);
        Intent next = nextStarted(step1);
        // A pattern is kept as its dot indices in order: 0,1,2,5 gives "0125", and the extra marks
        // pattern mode with apinmode false.
        assertEquals("0125", next.getStringExtra("apass"));
        assertFalse(next.getBooleanExtra("apinmode", true));
    }

    @Test
    public void launcherForwardsToTheLockScreenOnceAPasswordIsStored() {
        prefs().putString("apass", "1397");
        // Only create() is run: with "apass" stored, the activity finishes inside onCreate and
        // forwards to the lock screen.
        SetPasswordActivity launcher = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(context, SetPasswordActivity.class).putExtra("changeThemeMode", true)).create().get();
        assertTrue(launcher.isFinishing());
        Intent next = nextStarted(launcher);
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        // changeThemeMode is carried through the forward.
        assertTrue(next.getBooleanExtra("changeThemeMode", false));
    }

    @Test
    public void permissionStepWaitsForBothGrantsThenOpensTheLockScreen() {
        EnablePermissionActivity step3 = start(EnablePermissionActivity.class,
                new Intent(context, EnablePermissionActivity.class).putExtra("fromInstall", true));
        // The first tap asks only for the overlay permission.
        step3.findViewById(R.id.buttonEnableR).performClick();
        Intent overlay = nextStarted(step3);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(step3).receiveResult(overlay, Activity.RESULT_OK, null);
        // Overlay alone is not enough: after its result nothing is started, because accessibility
        // is still missing.
        assertNull(nextStarted(step3));

        step3.findViewById(R.id.buttonEnableR).performClick();
        Intent accessibility = nextStarted(step3);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());
        // The accessibility result is checked against Settings.Secure, so the grant must be
        // written there before the result arrives.
        grantOverlayAndAccessibility();
        shadowOf(step3).receiveResult(accessibility, Activity.RESULT_OK, null);
        Intent next = nextStarted(step3);
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        // With both grants present the screen goes to the lock screen and keeps fromInstall.
        assertTrue(next.getBooleanExtra("fromInstall", false));
    }

    @Test
    public void mainMenuOpensLockAppsThemesAndSettings() {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class).putExtra("changeThemeMode", true));
        // changeThemeMode makes MainActivity open ThemesActivity at once, before any tap.
        assertEquals(ThemesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.lockAppsI).performClick();
        assertEquals(LockActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.themeI).performClick();
        assertEquals(ThemesActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.settingsI).performClick();
        assertEquals(SettingsLockActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void lockScreenAcceptsTheStoredPinAndRejectsAnother() {
        prefs().putString("apass", "1397");
        UnlockActivity unlock = start(UnlockActivity.class, new Intent(context, UnlockActivity.class));
        View root = unlock.findViewById(R.id.constraintMainR);

        // One digit off is rejected with on_wrong_pin.
        enterPin(root, "1398");
        assertEquals(unlock.getString(R.string.on_wrong_pin), message(unlock));
        idle(1000);
        // After a wrong PIN the delay passes and still nothing is started.
        assertNull(nextStarted(unlock));
        enterPin(root, "1397");
        idle(1000);
        // No fromInstall extra and no grants here, so a correct PIN leads on to the permission
        // step.
        assertEquals(EnablePermissionActivity.class.getName(), nextStarted(unlock).getComponent().getClassName());
    }

    @Test
    public void lockScreenAcceptsTheStoredPatternAndRejectsAnother() {
        prefs().putString("apass", "0148");
        prefs().putBoolean("apinmode", false);
        UnlockActivity unlock = start(UnlockActivity.class, new Intent(context, UnlockActivity.class).putExtra("fromInstall", true));
        View pattern = unlock.findViewById(R.id.connect);

        // 0,1,4,7 differs from the stored 0,1,4,8 in the last dot only.
        drawPattern(pattern, 0, 1, 4, 7);
        assertEquals(unlock.getString(R.string.on_wrong_pattern), message(unlock));
        idle(1000);
        assertNull(nextStarted(unlock));
        // a gesture that a parent takes over leaves no dots behind
        int radius = (int) (pattern.getWidth() * 12.63 / 100D);
        touch(pattern, MotionEvent.ACTION_DOWN, pattern.getPaddingLeft() + radius, pattern.getPaddingTop() + radius);
        touch(pattern, MotionEvent.ACTION_CANCEL, 0, 0);
        // The correct pattern still passes after the cancelled gesture, so no stray dot from the
        // DOWN was kept in front of it.
        drawPattern(pattern, 0, 1, 4, 8);
        idle(1000);
        // With fromInstall true, a correct pattern opens MainActivity rather than the permission
        // step.
        assertEquals(MainActivity.class.getName(), nextStarted(unlock).getComponent().getClassName());
    }

    @Test
    public void pinChangedInSettingsUnlocksAtOnce() {
        ActivityController<UnlockActivity> lock = lockScreenLeftForSettings();
        SetPasswordActivity setPassword = changePasswordFromSettings(R.id.pinI);
        enterPin(setPassword.masterLayout, "2468");
        idle(1000);
        enterPin(setPassword.masterLayout, "2468");
        idle(1000);
        // The confirmed new PIN is written straight to prefs when it comes from Settings.
        assertEquals("2468", prefs().getString("apass", null));

        // restart().resume() runs the lock screen's return path, which must read the new password
        // instead of keeping the PIN it was opened with.
        lock.restart().resume();
        idle(1000);
        View root = lock.get().findViewById(R.id.constraintMainR);
        enterPin(root, "1397");
        assertEquals(lock.get().getString(R.string.on_wrong_pin), message(lock.get()));
        idle(1000);
        assertNull(nextStarted(lock.get()));
        enterPin(root, "2468");
        idle(1000);
        // As in the PIN test above, a correct entry without fromInstall leads to the permission
        // step.
        assertEquals(EnablePermissionActivity.class.getName(), nextStarted(lock.get()).getComponent().getClassName());
    }

    @Test
    public void patternChangedInSettingsTurnsTheLockScreenToPattern() {
        ActivityController<UnlockActivity> lock = lockScreenLeftForSettings();
        SetPasswordActivity setPassword = changePasswordFromSettings(R.id.patternI);
        drawPattern(setPassword.patternView, 0, 3, 6, 7);
        idle(1000);
        drawPattern(setPassword.patternView, 0, 3, 6, 7);
        assertEquals("0367", prefs().getString("apass", null));
        // A pattern chosen in Settings also switches the stored mode.
        assertFalse(prefs().getBoolean("apinmode", true));

        lock.restart().resume();
        idle(1000);
        // After resuming, the lock screen shows the pattern view (connect), not the PIN pad.
        drawPattern(lock.get().findViewById(R.id.connect), 0, 3, 6, 7);
        idle(1000);
        assertEquals(EnablePermissionActivity.class.getName(), nextStarted(lock.get()).getComponent().getClassName());
    }

    @Test
    public void recoveryQuestionChangesAndAnswersForgotPassword() {
        ChangeRecoveryQuestion change = start(ChangeRecoveryQuestion.class, new Intent(context, ChangeRecoveryQuestion.class));
        ((EditText) change.findViewById(R.id.questionE)).setText("City?");
        ((EditText) change.findViewById(R.id.answE)).setText("Split");
        change.findViewById(R.id.saveI).performClick();
        // Saving the question and answer together stores the question under "arecquest".
        assertEquals("City?", prefs().getString("arecquest", ""));

        ResetPasswordActivity forgot = start(ResetPasswordActivity.class, new Intent(context, ResetPasswordActivity.class));
        // The reset screen shows the stored question.
        assertEquals("City?", ((TextView) forgot.findViewById(R.id.questionT)).getText().toString());
        ((EditText) forgot.findViewById(R.id.answE)).setText("split");
        forgot.findViewById(R.id.resetI).performClick();
        // The answer check is case-sensitive: "split" does not match "Split".
        assertEquals(forgot.getString(R.string.incorrect_answer), ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.answE)).setText("Split");
        forgot.findViewById(R.id.resetI).performClick();
        Intent settings = nextStarted(forgot);
        // A correct answer opens Settings with the "resetpassword" extra.
        assertTrue(settings.hasExtra("resetpassword"));

        SettingsLockActivity reset = start(SettingsLockActivity.class, settings);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // That extra makes Settings open ChangePasswordDialog on start and stay open.
        assertFalse(reset.isFinishing());
    }

    /** The lock screen with the PIN 1397, opened and then left (stopped) for Settings. */
    private ActivityController<UnlockActivity> lockScreenLeftForSettings() {
        prefs().putString("apass", "1397");
        // setup() runs create, start and resume with the PIN 1397 stored.
        ActivityController<UnlockActivity> lock = Robolectric.buildActivity(UnlockActivity.class,
                new Intent(context, UnlockActivity.class)).setup();
        idle(1000);
        // pause().stop() leaves the screen as it is while Settings is in front, so callers can
        // bring it back with restart().resume().
        return lock.pause().stop();
    }

    /** Settings, Change password, then the PIN or pattern item of the dialog: the new-password screen. */
    private SetPasswordActivity changePasswordFromSettings(int item) {
        SettingsLockActivity settings = start(SettingsLockActivity.class, new Intent(context, SettingsLockActivity.class));
        // Rows are found by their label, and the click has to land on their settingsContainerR.
        row(settings, settings.getString(R.string.change_password)).findViewById(R.id.settingsContainerR).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // item is R.id.pinI or R.id.patternI; the dialog's choice starts SetPasswordActivity,
        // which is then run for real.
        return start(SetPasswordActivity.class, nextStarted(settings));
    }

    private void grantOverlayAndAccessibility() {
        // Overlay is granted through the shadow; accessibility through the two Secure settings,
        // whose service entry is written as "package/class".
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + MyAccessibilityService.class.getName());
    }

    private static String message(UnlockActivity unlock) {
        // The lock screen's status line, where the wrong-PIN and wrong-pattern messages appear.
        return ((TextView) unlock.findViewById(R.id.messageT)).getText().toString();
    }
}

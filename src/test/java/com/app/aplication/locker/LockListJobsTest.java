/*
 * Tests of LockActivity's A‑Z tab (index 0) and Locked tab (index 1), and of AppListManager, run
 * on two fake apps installed before each test. The helpers open the screen and wait until loading
 * is false. They find a row by its label in the RecyclerView of a tab's fragment, which comes from
 * pagerAdapter. Locked packages live in the string set "applockedkey"; prefsFromDisk checks that a
 * change was written out, while prefs reads the current values.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.aplication.locker.customComponents.LockRecommendedDialog;
import com.app.aplication.locker.helpers.AppListManager;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lock list: the A-Z tab, the Locked tab and the recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LockListJobsTest extends AppTestBase {

    /**
     * Runs before every test, so both tabs have rows labelled "Notes" and "Maps".
     */
    @Before
    public void apps() {
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
    }

    @Test
    public void tapInTheAzTabLocksAndUnlocksAndTheChoiceIsStored() throws Exception {
        // With firstRun false the list opens directly; the recommended-apps test leaves it unset
        // and gets a LockRecommendedDialog on start.
        prefs().putBoolean("firstRun", false);
        LockActivity lock = open();

        // The row acts as a toggle: the first click adds the package to the stored set and the
        // second click removes it.
        appRow(lock, 0, "Notes").performClick();
        assertTrue(prefsFromDisk().getStringSet("applockedkey").contains("com.example.notes"));
        appRow(lock, 0, "Notes").performClick();
        assertFalse(prefsFromDisk().getStringSet("applockedkey").contains("com.example.notes"));
    }

    @Test
    public void lockedTabShowsTheAppLockedInTheAzTabAndATapThereUnlocksIt() throws Exception {
        prefs().putBoolean("firstRun", false);
        LockActivity lock = open();
        appRow(lock, 0, "Maps").performClick();

        ((TabLayout) lock.findViewById(R.id.tabs)).getTabAt(1).select();
        // idle lets the tab switch settle before the Locked list is read.
        idle(100);
        appRow(lock, 1, "Maps").performClick();
        idle(100);
        // findRow returns null here, rather than throwing as appRow does, so the row's removal can
        // be asserted.
        assertNull(findRow(lock, 1, "Maps"));
        assertFalse(prefs().getStringSet("applockedkey").contains("com.example.maps"));
    }

    @Test
    public void recommendedAppsAreOfferedFirstAndOnAnEmptyLockedTab() throws Exception {
        // firstRun is unset here, so the dialog is already showing when start returns.
        LockActivity lock = start(LockActivity.class, new Intent(context, LockActivity.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LockRecommendedDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.noButtonI).performClick();
        // "No" only dismisses the dialog; the list is still loading and must finish before the tab
        // switch.
        waitFor(() -> !lock.loading);

        ((TabLayout) lock.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(100);
        // With nothing locked, selecting the Locked tab shows the recommended dialog a second
        // time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButtonI).performClick();
        // "Yes" stores the recommended packages straight to disk, including the one this check
        // names.
        assertTrue(prefsFromDisk().getStringSet("applockedkey").contains("com.whatsapp"));
    }

    @Test
    public void listsOpenedOnceTheAdsStartedLeadWithANativeAd() throws Exception {
        prefs().putBoolean("firstRun", false);
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        // The ad SDK must be initialised before the list opens, or its first rows hold no native
        // ad.
        waitFor(() -> AdConfig.initialized);
        main.findViewById(R.id.lockAppsI).performClick();
        LockActivity lock = start(LockActivity.class, nextStarted(main));
        waitFor(() -> !lock.loading);
        // Both tabs fill their ad rows asynchronously, so the test polls until each first row has
        // a nativeTitle view.
        waitFor(() -> adTitle(lock, 0) != null && adTitle(lock, 1) != null);
        assertTrue(adTitle(lock, 0).getText().length() > 0);
        assertTrue(adTitle(lock, 1).getText().length() > 0);
    }

    /** The ad title in the first row of this tab, if that row shows an ad. */
    private static TextView adTitle(LockActivity lock, int tab) {
        // Returns null when tab's first row has no nativeTitle view, meaning it shows an app
        // rather than an ad.
        return rows((RecyclerView) lock.pagerAdapter.getFragments().get(tab).getView()
                .findViewById(R.id.my_recycler_view)).get(0).findViewById(R.id.nativeTitle);
    }

    @Test
    public void packagesAddedToAStoredLockedSetReachTheDisk() throws Exception {
        AppListManager manager = AppListManager.getInstance(context);
        manager.addLockedPackage(context, "com.example.notes");
        manager.addLockedPackage(context, "com.example.maps");
        // addDefaultLockedApps merges into the stored set instead of replacing it: both packages
        // added before remain alongside the default one.
        manager.addDefaultLockedApps(context);
        Set<String> stored = prefsFromDisk().getStringSet("applockedkey");
        assertTrue(stored.contains("com.example.notes"));
        assertTrue(stored.contains("com.example.maps"));
        assertTrue(stored.contains("com.whatsapp"));
    }

    private LockActivity open() throws InterruptedException {
        LockActivity lock = start(LockActivity.class, new Intent(context, LockActivity.class));
        waitFor(() -> !lock.loading);
        return lock;
    }

    /**
     * Fails with the label in the message when no row matches. Returns the inner
     * lockAppItemContainerR, the view that takes the click.
     */
    private static View appRow(LockActivity lock, int tab, String label) {
        View row = findRow(lock, tab, label);
        if (row == null) {
            throw new AssertionError("no row " + label);
        }
        return row.findViewById(R.id.lockAppItemContainerR);
    }

    private static View findRow(LockActivity lock, int tab, String label) {
        // Scans only the rows rows() yields for the tab's list; the first row whose text matches
        // wins.
        for (View row : rows((RecyclerView) lock.pagerAdapter.getFragments().get(tab).getView().findViewById(R.id.my_recycler_view))) {
            if (hasText(row, label)) {
                return row;
            }
        }
        return null;
    }
}

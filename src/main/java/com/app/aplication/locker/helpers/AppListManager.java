/*
 * Keeps one shared pair of lists: all lockable installed apps, and the locked subset. Both hold
 * LockItem entries mixed with MixedItemAdapter placeholders. loadApps fills the allowed system
 * package list, then an AsyncTask clears both lists, scans installed apps in label order, skips
 * excluded system apps and this app, marks apps whose package is in the stored applockedkey set,
 * and inserts ad placeholders. toggleLockedApp rewrites the stored set from the in-memory locked
 * list. addLockedPackage and addDefaultLockedApps change only the stored set until the next load.
 * showAds and hideAds swap placeholder kinds in place.
 */
package com.app.aplication.locker.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.app.aplication.locker.adapter.MixedItemAdapter;
import com.app.aplication.locker.model.LockItem;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppListManager {

    /**
     * Single instance shared across the process; created by the first getInstance call and never
     * replaced.
     */
    private static AppListManager instance;
    /**
     * Taken from the Context given to the first getInstance call; Contexts passed to later calls
     * are not used.
     */
    private PackageManager packageManager;
    /**
     * Mixed list of LockItem entries and AdItem or SpacerItem placeholders, handed out live by
     * getAllApps; the load task fills it off the main thread.
     */
    private ArrayList<Object> allApps;
    /**
     * Locked subset, holding the same LockItem objects as allApps plus its own placeholder; it is
     * in label order after a load, and after a toggle that adds an item.
     */
    private ArrayList<Object> lockedApps;
    /**
     * Package names of system apps still offered for locking; it holds entries only between a
     * loadApps call and the end of that load's background pass.
     */
    private ArrayList<String> allowedSystemPackages;
    /**
     * Indices in allApps where ad placeholders sit after insertion; showAds and hideAds swap
     * entries without moving them, so these indices stay correct across both.
     */
    private ArrayList<Integer> appListAdPositions = new ArrayList<>();
    /**
     * Index of the single placeholder in lockedApps after a load with lock-list ads enabled.
     */
    private ArrayList<Integer> lockListAdPositions = new ArrayList<>();

    private AppListManager(Context context) {
        this.allApps = new ArrayList<>();
        this.lockedApps = new ArrayList<>();
        this.allowedSystemPackages = new ArrayList<>();
        this.packageManager = context.getPackageManager();
    }

    /**
     * Counts AdItem entries in each list and compares each count with the number of recorded
     * positions. A list switched to spacers counts zero, so after hideAds this returns false
     * whenever positions were recorded. Example: 40 apps give positions 3, 18 and 33, so three
     * AdItem rows make the app list match.
     */
    public boolean isAdPlaceholderCountValid() {
        int appListAdPlaceholderCount = 0;
        for (int i = 0; i < this.allApps.size(); i++) {
            Object object = this.allApps.get(i);
            if (object instanceof MixedItemAdapter.AdItem) {
                appListAdPlaceholderCount++;
            }
        }
        if (appListAdPlaceholderCount != this.appListAdPositions.size()) {
            return false;
        }
        int lockedAppPlaceholderCount = 0;
        for (int i = 0; i < this.lockedApps.size(); i++) {
            Object object = this.lockedApps.get(i);
            if (object instanceof MixedItemAdapter.AdItem) {
                lockedAppPlaceholderCount++;
            }
        }
        return lockedAppPlaceholderCount == this.lockListAdPositions.size();
    }

    /**
     * Puts a fresh AdItem at the index of each SpacerItem, so list sizes and recorded positions
     * stay valid.
     */
    public void showAds() {
        for (int i = 0; i < this.allApps.size(); i++) {
            Object object = this.allApps.get(i);
            if (object instanceof MixedItemAdapter.SpacerItem) {
                this.allApps.set(i, new MixedItemAdapter.AdItem());
            }
        }
        for (int j = 0; j < this.lockedApps.size(); j++) {
            Object object = this.lockedApps.get(j);
            if (object instanceof MixedItemAdapter.SpacerItem) {
                this.lockedApps.set(j, new MixedItemAdapter.AdItem());
            }
        }
    }

    /**
     * Turns AdItem rows back into SpacerItem rows in both lists without removing any, so indices
     * and sizes do not change.
     */
    public void hideAds() {
        for (int i = 0; i < this.allApps.size(); i++) {
            Object object = this.allApps.get(i);
            if (object instanceof MixedItemAdapter.AdItem) {
                this.allApps.set(i, new MixedItemAdapter.SpacerItem());
            }
        }
        for (int j = 0; j < this.lockedApps.size(); j++) {
            Object object = this.lockedApps.get(j);
            if (object instanceof MixedItemAdapter.AdItem) {
                this.lockedApps.set(j, new MixedItemAdapter.SpacerItem());
            }
        }
    }

    // True for system apps that are not in the list of packages still offered for locking
    private boolean isExcluded(ApplicationInfo applicationInfo) {
        // The package list is filled by loadApps and
        // cleared at the end of each load, so outside a load every system app counts as excluded.
        return !this.allowedSystemPackages.contains(applicationInfo.packageName) && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Creates the singleton lazily under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static synchronized AppListManager getInstance(Context context) {
        AppListManager manager;
        synchronized (AppListManager.class) {
            if (instance == null) {
                instance = new AppListManager(context);
            }
            manager = instance;
        }
        return manager;
    }

    /**
     * allowedSystemPackages must be filled before the task starts, because isExcluded reads it
     * during the background pass and that pass clears it at the end. The task constructor clears
     * both lists right away, so callers see them empty until onComplete.
     */
    public void loadApps(Context context, LoadListener loadListener) {
        initAllowedSystemPackages();
        new AppLoadTask(context, loadListener).execute();
    }

    /**
     * Empties both lists but leaves the recorded ad positions as they were.
     */
    public void clearAll() {
        this.lockedApps.clear();
        this.allApps.clear();
    }

    /**
     * Returns the live list, not a copy; a running load task changes it from a background thread.
     */
    public ArrayList<Object> getAllApps() {
        return this.allApps;
    }

    public ArrayList<Object> getLockedApps() {
        return this.lockedApps;
    }

    /**
     * Builds the set only from LockItem entries, skipping placeholders. It then replaces the whole
     * applockedkey value, so the stored set mirrors lockedApps.
     */
    private void saveLockedKeys(Context context) {
        Set<String> lockedKeySet = new HashSet<>();
        for (int i = 0; i < this.lockedApps.size(); i++) {
            if (this.lockedApps.get(i) instanceof LockItem) {
                lockedKeySet.add(((LockItem) this.lockedApps.get(i)).getPackageName());
            }
        }
        PrefsHelper.getInstance(context).putStringSet("applockedkey", lockedKeySet);
    }

    /**
     * Adds or removes by list membership, so the check relies on LockItem equality. Adding
     * re-sorts by label, while removal keeps the existing order; in both cases the stored key set
     * is rewritten afterwards.
     */
    public void toggleLockedApp(Context context, LockItem lockItem) {
        if (this.lockedApps.contains(lockItem)) {
            this.lockedApps.remove(lockItem);
        } else {
            this.lockedApps.add(lockItem);
            // Any comparison involving an entry that is not a LockItem returns 0, so the ad
            // placeholder is not ordered by label.
            Collections.sort(this.lockedApps, new Comparator<Object>() {
                @Override
                public int compare(Object first, Object second) {
                    if ((first instanceof LockItem) && (second instanceof LockItem)) {
                        return ((LockItem) first).getLabel().compareTo(((LockItem) second).getLabel());
                    }
                    return 0;
                }
            });
        }
        saveLockedKeys(context);
    }

    /**
     * Adds one package name to the stored set and writes only when the name is new. lockedApps in
     * memory is not changed, so the package appears locked only after the next loadApps.
     */
    public void addLockedPackage(Context context, String packageName) {
        Set<String> lockedKeySet = PrefsHelper.getInstance(context).getStringSet("applockedkey");
        // A missing preference yields null; starting from an empty set lets the first locked
        // package create the key.
        if (lockedKeySet == null) {
            lockedKeySet = new HashSet<>();
        }
        if (!lockedKeySet.contains(packageName)) {
            lockedKeySet.add(packageName);
            PrefsHelper.getInstance(context).putStringSet("applockedkey", lockedKeySet);
        }
    }

    /**
     * Called on the main thread from onPostExecute, after both lists are filled.
     */
    public interface LoadListener {
        void onComplete();
    }

    /**
     * Fills the shared lists in three steps: the constructor runs on the calling thread and clears
     * them, doInBackground scans packages and inserts placeholders, and onPostExecute notifies the
     * listener.
     */
    private class AppLoadTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Stored locked package names, read once at construction; a later change to the preference
         * does not affect this pass.
         */
        Set<String> lockedKeys;
        /**
         * Resource flags deciding whether ad placeholders go into the app list and the lock list;
         * both are read in the constructor.
         */
        boolean showNativeAppAds;
        boolean showNativeLockAds;
        /**
         * This app's own package, which is left out of both lists.
         */
        String ownPackage;
        LoadListener listener;

        AppLoadTask(Context context, LoadListener loadListener) {
            this.lockedKeys = PrefsHelper.getInstance(context).getStringSet("applockedkey");
            this.ownPackage = context.getPackageName();
            this.listener = loadListener;
            // Clearing here, before execute, leaves the lists empty while the background pass
            // runs.
            AppListManager.this.lockedApps.clear();
            AppListManager.this.allApps.clear();
            this.showNativeAppAds = context.getResources().getBoolean(R.bool.nativeAppList);
            this.showNativeLockAds = context.getResources().getBoolean(R.bool.nativeLockList);
        }

        @Override
        public Integer doInBackground(Integer... params) {
            // Sorting by display label puts both lists in
            // label order, since locked items are added in the same pass.
            List installedApplications = AppListManager.this.packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            Collections.sort(installedApplications, new ApplicationInfo.DisplayNameComparator(AppListManager.this.packageManager));
            // With no stored set yet, no app starts locked.
            if (this.lockedKeys == null) {
                this.lockedKeys = new HashSet();
            }
            Iterator it = installedApplications.iterator();
            while (it.hasNext()) {
                ApplicationInfo applicationInfo = (ApplicationInfo) it.next();
                // Keeps user apps and allowed system apps, and drops anything from this app's own
                // package; that comparison ignores case.
                if (!(AppListManager.this.isExcluded(applicationInfo) || applicationInfo.packageName.equalsIgnoreCase(this.ownPackage))) {
                    LockItem lockItem = new LockItem(AppListManager.this.packageManager.getApplicationLabel(applicationInfo).toString(), applicationInfo.packageName, applicationInfo.loadIcon(AppListManager.this.packageManager));
                    // A locked app goes into both lists as the same LockItem object, with its
                    // locked flag set.
                    if (this.lockedKeys.contains(applicationInfo.packageName)) {
                        lockItem.setLocked(true);
                        AppListManager.this.lockedApps.add(lockItem);
                    }
                    AppListManager.this.allApps.add(lockItem);
                }
            }
            if (this.showNativeAppAds) {
                // First ad slot at position 3 (or 0 for short lists), then one every 15 items
                AppListManager.this.appListAdPositions.clear();
                // Example: for 40 apps the first slot is 3. index then runs from 4 while it is
                // below 39, and counter reaches 15 at index 18 and 30 at index 33, giving
                // positions 3, 18 and 33. With 4 or fewer apps the only slot is 0, and even an
                // empty list gets one ad.
                int firstAdPosition = AppListManager.this.allApps.size() > 4 ? 3 : 0;
                AppListManager.this.appListAdPositions.add(firstAdPosition);
                int index = firstAdPosition + 1;
                int counter = 1;
                while (index < AppListManager.this.allApps.size() - 1) {
                    if (counter % 15 == 0) {
                        AppListManager.this.appListAdPositions.add(index);
                    }
                    index++;
                    counter++;
                }
                // Inserting in ascending order shifts later items by one each time, so each
                // recorded position is the placeholder's index in the final list, with 14 apps
                // between consecutive slots.
                for (int i = 0; i < AppListManager.this.appListAdPositions.size(); i++) {
                    AppListManager.this.allApps.add(AppListManager.this.appListAdPositions.get(i).intValue(), new MixedItemAdapter.AdItem());
                }
            }
            if (this.showNativeLockAds) {
                AppListManager.this.lockListAdPositions.clear();
                // The lock list gets only one placeholder: at 3 when more than 4 apps are locked,
                // otherwise at 0. With no locked apps, the list holds just that placeholder.
                int lockAdPosition = AppListManager.this.lockedApps.size() > 4 ? 3 : 0;
                AppListManager.this.lockListAdPositions.add(lockAdPosition);
                for (int i = 0; i < AppListManager.this.lockListAdPositions.size(); i++) {
                    AppListManager.this.lockedApps.add(AppListManager.this.lockListAdPositions.get(i).intValue(), new MixedItemAdapter.AdItem());
                }
            }
            // Clearing here ends the window in which isExcluded lets the listed system apps
            // through.
            AppListManager.this.allowedSystemPackages.clear();
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A null listener is allowed; the lists are still filled.
            if (this.listener != null) {
                this.listener.onComplete();
            }
        }
    }

    /**
     * Rebuilt from scratch on each loadApps call; clearing first keeps repeated loads from growing
     * the list.
     */
    private void initAllowedSystemPackages() {
        this.allowedSystemPackages.clear();
        this.allowedSystemPackages.add("com.facebook.orca");
        this.allowedSystemPackages.add("com.facebook.katana");
        this.allowedSystemPackages.add("com.facebook.mlite");
        this.allowedSystemPackages.add("com.facebook.lite");
        this.allowedSystemPackages.add("me.msqrd.android");
        this.allowedSystemPackages.add("com.facebook.moments");
        this.allowedSystemPackages.add("com.facebook.Mentions");
        this.allowedSystemPackages.add("com.facebook.pages.app");
        this.allowedSystemPackages.add("com.facebook.groups");
        this.allowedSystemPackages.add("com.facebook.soundclips");
        this.allowedSystemPackages.add("com.facebook.adsmanager");
        this.allowedSystemPackages.add("com.google.earth");
        this.allowedSystemPackages.add("com.android.chrome");
        this.allowedSystemPackages.add("com.niksoftware.snapseed");
        this.allowedSystemPackages.add("com.google.android.apps.tachyon");
        this.allowedSystemPackages.add("com.google.android.apps.plus");
        this.allowedSystemPackages.add("com.google.android.apps.docs");
        this.allowedSystemPackages.add("com.google.android.apps.docs.editors.docs");
        this.allowedSystemPackages.add("com.google.android.googlequicksearchbox");
        this.allowedSystemPackages.add("com.google.android.music");
        this.allowedSystemPackages.add("com.google.android.apps.pdfviewer");
        this.allowedSystemPackages.add("com.google.android.apps.maps");
        this.allowedSystemPackages.add("com.google.android.calendar");
        this.allowedSystemPackages.add("com.google.android.apps.docs.editors.sheets");
        this.allowedSystemPackages.add("com.google.android.talk");
        this.allowedSystemPackages.add("com.google.android.gm");
        this.allowedSystemPackages.add("com.google.android.street");
        this.allowedSystemPackages.add("com.google.android.apps.docs.editors.slides");
        this.allowedSystemPackages.add("com.google.android.keep");
        this.allowedSystemPackages.add("com.google.android.apps.messaging");
        this.allowedSystemPackages.add("com.google.android.apps.fitness");
        this.allowedSystemPackages.add("com.google.android.apps.inbox");
        this.allowedSystemPackages.add("com.google.android.wearable.app");
        this.allowedSystemPackages.add("com.google.android.deskclock");
        this.allowedSystemPackages.add("com.google.android.apps.hangoutsdialer");
        this.allowedSystemPackages.add("com.google.android.contacts");
        this.allowedSystemPackages.add("com.google.android.apps.meetings");
        this.allowedSystemPackages.add("com.instagram.android");
        this.allowedSystemPackages.add("com.instagram.boomerang");
        this.allowedSystemPackages.add("com.instagram.layout");
        this.allowedSystemPackages.add("com.sec.android.app.camera");
        this.allowedSystemPackages.add("com.android.contacts");
        this.allowedSystemPackages.add("com.android.mms");
        this.allowedSystemPackages.add("com.motorola.blur.conversations");
        this.allowedSystemPackages.add("com.motorola.blur.messaging");
        this.allowedSystemPackages.add("com.sonyericsson.conversations");
        this.allowedSystemPackages.add("com.sonyericsson.conversations");
        this.allowedSystemPackages.add("com.android.htccontacts");
        this.allowedSystemPackages.add("com.android.email");
        this.allowedSystemPackages.add("com.htc.android.mail");
        this.allowedSystemPackages.add("com.com.motorola.blur.email");
        this.allowedSystemPackages.add("com.samsung.android.email.provider");
        this.allowedSystemPackages.add("com.sec.android.app.popupcalculator");
        this.allowedSystemPackages.add("com.sec.android.app.clockpackage");
        this.allowedSystemPackages.add("com.sec.android.app.sbrowser");
        this.allowedSystemPackages.add("com.samsung.android.app.memo");
        this.allowedSystemPackages.add("com.sec.android.app.music");
        this.allowedSystemPackages.add("com.sec.android.app.myfiles");
        this.allowedSystemPackages.add("com.android.calendar");
        this.allowedSystemPackages.add("com.samsung.android.app.watchmanager");
        this.allowedSystemPackages.add("com.sec.android.app.shealth");
        this.allowedSystemPackages.add("com.viber.voip");
        this.allowedSystemPackages.add("com.samsung.android.video");
        this.allowedSystemPackages.add("com.whatsapp");
        this.allowedSystemPackages.add("com.sec.android.gallery3d");
        this.allowedSystemPackages.add("com.htc.album");
        this.allowedSystemPackages.add("com.htc.calendar");
        this.allowedSystemPackages.add("com.htc.sense.mms");
        this.allowedSystemPackages.add("com.htc.contacts");
        this.allowedSystemPackages.add("com.htc.camera");
        this.allowedSystemPackages.add("com.android.settings");
        this.allowedSystemPackages.add("com.android.documentsui");
        this.allowedSystemPackages.add("com.twitter.android");
        this.allowedSystemPackages.add("com.htc.club");
        this.allowedSystemPackages.add("com.lge.camera");
        this.allowedSystemPackages.add("com.lge.filemanager");
        this.allowedSystemPackages.add("com.android.gallery3d");
        this.allowedSystemPackages.add("com.lge.email");
        this.allowedSystemPackages.add("com.android.browser");
        this.allowedSystemPackages.add("com.android.vending");
        this.allowedSystemPackages.add("com.samsung.android.messaging");
        this.allowedSystemPackages.add("com.samsung.android.contacts");
        this.allowedSystemPackages.add("com.samsung.android.snote");
        this.allowedSystemPackages.add("com.samsung.android.calendar");
        this.allowedSystemPackages.add("com.samsung.android.videolist");
        this.allowedSystemPackages.add("com.android.messaging");
        this.allowedSystemPackages.add("com.android.dialer");
    }

    /**
     * Merges a fixed list of package names into the stored applockedkey set without removing
     * anything; repeated names collapse into one set entry. Only the preference changes, and the
     * in-memory lists pick these names up at the next loadApps.
     */
    public void addDefaultLockedApps(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("com.sec.android.gallery3d");
        arrayList.add("com.facebook.orca");
        arrayList.add("com.facebook.katana");
        arrayList.add("com.facebook.mlite");
        arrayList.add("com.facebook.lite");
        arrayList.add("com.android.chrome");
        arrayList.add("com.google.android.apps.plus");
        arrayList.add("com.google.android.apps.docs");
        arrayList.add("com.google.android.apps.docs.editors.docs");
        arrayList.add("com.google.android.calendar");
        arrayList.add("com.google.android.apps.docs.editors.sheets");
        arrayList.add("com.google.android.talk");
        arrayList.add("com.google.android.keep");
        arrayList.add("com.google.android.apps.messaging");
        arrayList.add("com.google.android.apps.inbox");
        arrayList.add("com.google.android.apps.hangoutsdialer");
        arrayList.add("com.google.android.contacts");
        arrayList.add("com.instagram.android");
        arrayList.add("com.instagram.boomerang");
        arrayList.add("com.instagram.layout");
        arrayList.add("com.android.contacts");
        arrayList.add("com.android.mms");
        arrayList.add("com.motorola.blur.conversations");
        arrayList.add("com.motorola.blur.messaging");
        arrayList.add("com.sonyericsson.conversations");
        arrayList.add("com.sonyericsson.conversations");
        arrayList.add("com.android.htccontacts");
        arrayList.add("com.android.email");
        arrayList.add("com.htc.android.mail");
        arrayList.add("com.com.motorola.blur.email");
        arrayList.add("com.samsung.android.email.provider");
        arrayList.add("com.samsung.android.app.memo");
        arrayList.add("com.sec.android.app.myfiles");
        arrayList.add("com.android.calendar");
        arrayList.add("com.viber.voip");
        arrayList.add("com.whatsapp");
        arrayList.add("com.sec.android.gallery3d");
        arrayList.add("com.htc.album");
        arrayList.add("com.htc.calendar");
        arrayList.add("com.htc.sense.mms");
        arrayList.add("com.htc.contacts");
        arrayList.add("com.android.settings");
        arrayList.add("com.android.documentsui");
        arrayList.add("com.twitter.android");
        arrayList.add("com.lge.filemanager");
        arrayList.add("com.android.gallery3d");
        arrayList.add("com.lge.email");
        arrayList.add("com.android.vending");
        arrayList.add("com.google.android.gm");
        arrayList.add("com.samsung.android.messaging");
        arrayList.add("com.samsung.android.contacts");
        arrayList.add("com.samsung.android.snote");
        arrayList.add("com.samsung.android.calendar");
        arrayList.add("com.samsung.android.videolist");
        arrayList.add("com.android.messaging");
        // A null stored set is replaced by an empty one, so the first run still writes the
        // defaults.
        Set<String> stringSet = PrefsHelper.getInstance(context).getStringSet("applockedkey");
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        stringSet.addAll(arrayList);
        PrefsHelper.getInstance(context).putStringSet("applockedkey", stringSet);
        arrayList.clear();
    }
}

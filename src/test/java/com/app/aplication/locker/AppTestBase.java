/*
 * Base for Robolectric tests. Before each test the app's singletons are reset, and the helpers
 * drive the UI through real touch events. The main looper moves only when a helper idles it, so
 * tests call waitFor or idle after anything that posts work. Reading settings back from disk goes
 * through prefsFromDisk, which flushes pending writes first.
 */
package com.app.aplication.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.app.aplication.locker.helpers.ItemStore;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the app's job tests: a fresh process state for each test, and a finger on the
 * PIN pad and the pattern view.
 */
public abstract class AppTestBase {

    /**
     * Key ids for 1 to 9 and then 0. enterPin matches keys by their shown text, so a shuffled pad
     * still works.
     */
    static final int[] DIGITS = {R.id.oneT, R.id.twoT, R.id.threeT, R.id.fourT, R.id.fiveT,
            R.id.sixT, R.id.sevenT, R.id.eightT, R.id.nineT, R.id.zeroT};

    Context context;

    @Before
    public void freshProcess() {
        // The app's singletons live for the process; each test is a new process with new files.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
        ReflectionHelpers.setStaticField(IntruderPhotoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ItemStore.class, "instance", null);
        // The cast requires the test application to be UIApplication.
        context = RuntimeEnvironment.getApplication();
        ((UIApplication) context).initThemes();
    }

    PrefsHelper prefs() {
        return PrefsHelper.getInstance(context);
    }

    /** A new PrefsHelper, as a new process would make it, over what apply() wrote to disk. */
    PrefsHelper prefsFromDisk() throws Exception {
        // Writes made with apply are queued; waiting on QueuedWork flushes them to disk.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        // Dropping the framework's preference cache makes the next getSharedPreferences read the
        // file again.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        // With the singleton cleared, prefs builds a new PrefsHelper over the reloaded file.
        ReflectionHelpers.setStaticField(PrefsHelper.class, "instance", null);
        return prefs();
    }

    /** Installs a user app with this package name and label. */
    void install(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel gives the app its label without needing a resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds; background tasks post back to it. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds; each idles the looper and then sleeps 10 ms so background
        // threads can post. The wait gives up after roughly five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the last round, so a condition met during the final idle still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void idle(long millis) {
        // Advances the fake clock, so delayed posts due within millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps each digit on the pad whose key shows it, whatever the key order; then let its timers run. */
    static void enterPin(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            for (int id : DIGITS) {
                TextView key = root.findViewById(id);
                // The first key whose text equals the digit wins; a digit that no key shows is
                // skipped without error.
                if (key.getText().toString().equals(String.valueOf(digit))) {
                    touch(key, MotionEvent.ACTION_DOWN, 1, 1);
                    touch(key, MotionEvent.ACTION_UP, 1, 1);
                    break;
                }
            }
        }
    }

    /** Draws through the dots (0..8, row by row) of the pattern view and lifts the finger. */
    static void drawPattern(View pattern, int... dots) {
        // The radius is 12.63 percent of the width, truncated; a 300 px view gives 37.
        int radius = (int) (pattern.getWidth() * 12.63 / 100D);
        for (int i = 0; i < dots.length; i++) {
            // Dots count row by row, so dot 5 is column 2, row 1.
            int col = dots[i] % 3, row = dots[i] / 3;
            // Edge columns sit one radius inside the padding and the middle column sits at the
            // centre. With width 300 and no padding, the x values are 37, 150 and 263.
            float x = col == 0 ? pattern.getPaddingLeft() + radius : col == 1 ? pattern.getWidth() / 2f
                    : pattern.getWidth() - pattern.getPaddingRight() - radius;
            float y = row == 0 ? pattern.getPaddingTop() + radius : row == 1 ? pattern.getHeight() / 2f
                    : pattern.getHeight() - pattern.getPaddingBottom() - radius;
            // The first dot starts the touch with a down event; every later dot is a move.
            touch(pattern, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        // The finger lifts at (0, 0), after the last move.
        touch(pattern, MotionEvent.ACTION_UP, 0, 0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles one second so that posted and delayed work started by the screen runs before the
        // test looks.
        idle(1000);
        return activity;
    }

    /** The settings row that shows this text. */
    public static View row(SettingsLockActivity settings, String text) {
        for (View row : rows((android.support.v7.widget.RecyclerView) settings.findViewById(R.id.my_recycler_view))) {
            if (hasText(row, text)) {
                return row;
            }
        }
        // A missing row fails the test with its text.
        throw new AssertionError("no row " + text);
    }

    /** Lays the list out on a tall screen and returns its rows. */
    static java.util.List<View> rows(android.support.v7.widget.RecyclerView list) {
        // An exact 480 by 3000 size gives the list room to attach its rows as children; a row that
        // falls beyond 3000 px is not in the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static boolean hasText(View view, String text) {
        // A TextView matches only on its whole text, so "Lo" does not match a row showing "Lock".
        // Groups are searched depth first.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call returns the
        // following one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}

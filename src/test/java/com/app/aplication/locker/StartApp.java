/*
 * main stores the screenshot path in a system property, runs the nested Launch test through
 * JUnitCore and exits with 0 or 1 according to its result. The property is how the path reaches
 * Launch, since JUnitCore passes no arguments to a test. Launch resolves the manifest's launcher
 * activity, runs its first start on the main looper, prints every visible non-empty text and draws
 * the decor view into a PNG.
 */
package com.app.aplication.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is this app's host here. It creates the Application named in the manifest, launches the
 * activity the manifest names as launcher, prints the texts the screen shows and writes a screenshot PNG.
 * Run it with `mvn -B test-compile exec:exec` (not a test: surefire skips nested classes).
 */
public class StartApp {
    public static void main(String[] args) {
        // The first argument, if given, is the PNG path; otherwise target/start-screen.png is
        // used.
        System.setProperty("start.screenshot", args.length > 0 ? args[0] : "target/start-screen.png");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Any failure exits with 1 after printing its stack trace to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher class is loaded by name from the launch intent, so any activity the
            // manifest names as launcher works here.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // Let the first start run its course: the ad config loads off the main thread behind the loading screen.
            for (int i = 0; i < 100; i++) {
                // The real sleep gives background threads wall-clock time, while idleFor advances
                // the main looper by 250 ms. Over 100 rounds that is about 2 s of real time and 25
                // s of looper time.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            System.out.println("Application: " + context.getClass().getName());
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // setup has already laid out the decor view, so its width and height size the bitmap.
            // NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            String screenshot = System.getProperty("start.screenshot");
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + screenshot);
        }

        private static void printTexts(View view) {
            // A view that is not VISIBLE is skipped with its whole subtree. Text is printed
            // depth-first in child order, and empty TextViews print nothing.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

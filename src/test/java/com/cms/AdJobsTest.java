/*
 * Starts the app's activities under Robolectric with AdConfig running, and records the type of
 * every AdEvent posted to StatusHub into events. The tests then assert the loading overlay, the
 * order of show and close, native and banner views, consent dialogs and provider slots. Config
 * comes from the bundled asset, or from a CmsServer when startServer runs and AdConfig.init(true,
 * true) is called before the activity starts. waitFor and the main-looper idles let background
 * loading and posted UI work finish. start keeps the last ActivityController in main so that close
 * can tear it down.
 */
package com.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.aplication.locker.AppTestBase;
import com.app.aplication.locker.MainActivity;
import com.app.aplication.locker.SettingsLockActivity;
import com.app.aplication.locker.UnlockActivity;
import com.cms.ads2.AdController;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads4.IronSourceAdapter;
import com.cms.events.EventObserver;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;
import com.google.android.gms.ads.AdView;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import cmsserver.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad jobs, from the app's start through AdConfig, the bundled config (or the stand-in CMS
 * server) and the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * The list is synchronized because the recorder may add to it while the test thread reads it.
     * Only the type string is kept, and a non-AdEvent posted to the hub would fail the cast.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final EventObserver recorder = new EventObserver() {
        @Override
        public void onEvent(Object event) {
            events.add(((AdEvent) event).getType());
        }
    };
    /**
     * Holds only the most recently started activity's controller; close tears down that one.
     */
    private ActivityController<? extends Activity> main;
    private CmsServer server;

    @Before
    public void listen() {
        // Registered before each test and removed in close, so the hub never calls a recorder left
        // over from an earlier test.
        StatusHub.getInstance().addObserver(recorder);
    }

    @After
    public void close() {
        StatusHub.getInstance().removeObserver(recorder);
        if (main != null) {
            // lets the loading overlay (one for the app) finish its animations
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The controller is stepped through pause, stop and destroy in lifecycle order.
            main.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startShowsLoadingThenTheStartInterstitial() throws Exception {
        MainActivity activity = startMain();
        // The loading overlay is the last child of the content root, with a ProgressBar as its
        // second child. Once the start ad closes, the overlay is detached and indexOfChild returns
        // -1.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View overlay = root.getChildAt(root.getChildCount() - 1);
        assertTrue(((ViewGroup) overlay).getChildAt(1) instanceof ProgressBar);

        waitFor(() -> AdConfig.initialized);
        // The six action keys are those the bundled config defines.
        assertEquals(new HashSet<>(Arrays.asList("app_start", "back", "change_theme", "app_exit", "native", "banner")),
                AdConfig.parser.getActions().keySet());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Events are searched from startInterstitialReady onward. show must follow it (index above
        // 0), and close must follow show. If startInterstitialReady is missing, indexOf gives -1
        // and subList throws.
        List<String> start = events.subList(events.indexOf("startInterstitialReady"), events.size());
        assertTrue(start.toString(), start.indexOf("show") > 0 && start.indexOf("close") > start.indexOf("show"));
        assertFalse(AdConfig.isAdShowing());
        assertEquals(-1, root.indexOfChild(overlay));
    }

    @Test
    public void aScreenFinishedBeforeItsLoadingFadedLeavesTheNextLoadingFree() throws Exception {
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);
        // the start ad shows at the end of the fill; the overlay fades out 500 ms later
        for (int i = 0; !events.contains("show"); i++) {
            assertTrue("no start ad", i < 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        activity.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A second AdConfig.init and a fresh MainActivity must still get the ProgressBar overlay,
        // so the first screen's unfinished fade left nothing behind.
        AdConfig.init(false, true);
        ViewGroup root = (ViewGroup) ((ViewGroup) startMain().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(1) instanceof ProgressBar);
    }

    @Test
    public void aUsedStartAdGivesWayToTheNextProvider() throws Exception {
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // AdMob's ad was the start ad; Facebook's and then AppLovin's come next
        for (int i = 0; i < 2; i++) {
            events.clear();
            assertTrue(AdConfig.showInterstitial(activity, "app_start"));
            events.retainAll(Arrays.asList("show", "close"));
            assertEquals(Arrays.asList("show", "close"), events);
        }
    }

    @Test
    public void mainShowsANativeAd() throws Exception {
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);
        shadowOf(Looper.getMainLooper()).idle();

        // The native container gets one child with a non-empty title, and logoI is made INVISIBLE
        // while the ad shows.
        ViewGroup container = activity.findViewById(R.id.nativeContainerR);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(((TextView) container.findViewById(R.id.nativeTitle)).getText().length() > 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.logoI).getVisibility());
    }

    @Test
    public void aBannerFillsBannerR() throws Exception {
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup banner = activity.findViewById(R.id.bannerR);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void backShowsAnInterstitialAndFinishesAfterItsClose() throws Exception {
        backShowsAnAdAndFinishesAfterItsClose(MainActivity.class);
    }

    /** Once the start ad is over, Back on this screen shows an ad, and the screen finishes when it closes. */
    private void backShowsAnAdAndFinishesAfterItsClose(Class<? extends Activity> type) throws Exception {
        // The 3 s idle lets the start ad run its course, and clearing events after it leaves only
        // Back's ad. isFinishing stays false until the main looper runs through that ad's close.
        Activity activity = start(type);
        waitFor(() -> AdConfig.initialized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        events.clear();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show", "close"), events);
        assertTrue(activity.isFinishing());
    }

    /** Serves the config with consent="1" from the stand-in server and starts Main until it asks. */
    private void startMainAskingConsent() throws Exception {
        // options.xml in a temporary folder is the bundled asset with its consent attribute
        // flipped from "0" to "1", served by the CmsServer.
        File folder = Files.createTempDirectory("cms").toFile();
        Files.write(new File(folder, "options.xml").toPath(), asset().replace("consent=\"0\"", "consent=\"1\"").getBytes("UTF-8"));
        startServer(folder);
        AdConfig.init(true, true);
        startMain();
        // Returns as soon as any AlertDialog exists, which here is the consent dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void consentIsAskedAndAgreeStartsTheAds() throws Exception {
        startMainAskingConsent();
        // AdConfig stays uninitialized while consent is unanswered. The negative button leaves the
        // dialog showing; only the positive button starts the ads.
        assertFalse(AdConfig.initialized);
        // the policy opens, and the dialog is there for the answer on the way back
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdConfig.initialized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.toString(), events.contains("startInterstitialReady") && events.contains("close"));
    }

    @Test
    public void backOnTheLockScreenShowsTheExitAdAndFinishesAfterItsClose() throws Exception {
        backShowsAnAdAndFinishesAfterItsClose(UnlockActivity.class);
    }

    @Test
    public void settingsWithdrawsConsentAndAsksAgain() throws Exception {
        startMainAskingConsent();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SettingsLockActivity settings = start(SettingsLockActivity.class);
        // Consent lives in the "com.cms.kovacnica" preferences. Withdrawing removes the key
        // entirely rather than setting it false, and the dialog titled ppTitle shows again.
        SharedPreferences prefs = settings.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("com.cms.kovacnica.consent", false));

        AppTestBase.row(settings, settings.getString(R.string.ppWithdrawConsent)).performClick();
        AlertDialog withdraw = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.ppWithdrawConsent), shadowOf(withdraw).getTitle().toString());
        withdraw.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("com.cms.kovacnica.consent"));
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        assertEquals(settings.getString(R.string.ppTitle), shadowOf(privacy).getTitle().toString());
    }

    @Test
    public void remoteConfigComesFromTheStandInServer() throws Exception {
        // The CmsServer serves files from stubs/cmsserver/content and records each request path in
        // requests.
        startServer(new File("stubs/cmsserver/content"));
        AdConfig.init(true, true);
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);

        assertTrue(server.requests.contains("/xml/"));
        SharedPreferences prefs = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        // The fetched country is cached as "US", and the raw XML is cached under "/options.xml".
        // The XML equals the bundled asset text.
        assertEquals("US", prefs.getString("com.cms.kovacnica.country", ""));
        assertEquals(asset(), prefs.getString("/options.xml", ""));
        assertEquals(2, AdConfig.parser.getCrossPromoAds().size());
        // The shown-ad report reaches the server after recordAdShown returns, so the test polls
        // until a request containing /adStat appears.
        AdConfig.recordAdShown(activity, "101");
        waitFor(() -> server.requests.toString().contains("/adStat"));
    }

    @Test
    public void eachNetworkLoadsItsSlotsShowsAndReportsShowAndClose() throws Exception {
        MainActivity activity = startMain();
        waitFor(() -> AdConfig.initialized);
        // The start ad: the first start provider (by weight) shows its one ad, which may already
        // have used up its slot.
        AdNetworkAdapter startProvider = AdConfig.parser.getActions().get("app_start").getProviders().values().iterator().next();
        for (AdController action : AdConfig.parser.getActions().values()) {
            for (AdNetworkAdapter p : action.getProviders().values()) {
                // Before the start ad finishes, every provider of every action has its slot
                // loaded, except the start provider, whose slot may already be used.
                assertTrue(action.getAdType() + " " + p.getClass().getSimpleName(), p == startProvider || p.isSlotLoaded(action.getAdType()));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("show", "close"), events.subList(events.indexOf("show"), events.size()));
        // Once the start ad has closed, the start provider's type-6 slot is empty.
        assertFalse(startProvider.isSlotLoaded(6));
        for (Map.Entry<String, AdController> action : AdConfig.parser.getActions().entrySet()) {
            int type = action.getValue().getAdType();
            boolean usedByStart = type == 6;
            for (AdNetworkAdapter p : action.getValue().getProviders().values()) {
                String what = action.getKey() + " " + p.getClass().getSimpleName();
                // before marks where this provider's own events begin in the shared list.
                int before = events.size();
                // Type 1 is checked by createView, type 4 by getAd, type 2 by showInterstitial,
                // type 6 by showFullscreenAd and any other type by showExitAd. usedByStart skips
                // only the first provider of each type-6 action, because it is cleared after one
                // use.
                if (type == 1) {
                    assertNotNull(what, p.createView(activity, action.getKey()));
                } else if (type == 4) {
                    assertNotNull(what, p.getAd(activity, action.getKey()));
                } else if (usedByStart || p instanceof IronSourceAdapter) {
                    // The start ad above was this provider's; IronSource's listeners, as the
                    // adapter implements them, have no show or close callback.
                    usedByStart = false;
                } else {
                    if (type == 2) {
                        p.showInterstitial(activity, action.getKey());
                    } else if (type == 6) {
                        p.showFullscreenAd(activity, action.getKey());
                    } else {
                        p.showExitAd(activity, action.getKey());
                    }
                    // A used-up start slot also reports its state again; only show and close count here.
                    List<String> shown = new ArrayList<>(events.subList(before, events.size()));
                    shown.retainAll(Arrays.asList("show", "close"));
                    assertEquals(what, Arrays.asList("show", "close"), shown);
                }
            }
        }
    }

    private MainActivity startMain() {
        return start(MainActivity.class);
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup runs the activity through create, start and resume to visible. The controller is
        // then kept for close.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        main = controller;
        return controller.get();
    }

    private void startServer(File folder) throws Exception {
        String setting = RuntimeEnvironment.getApplication().getString(R.string.cms_server);
        // The port is the text after the first ':' in cms_server, so "x:8080" gives 8080. With no
        // colon, indexOf gives -1 and the whole string is parsed.
        server = new CmsServer(folder, Integer.parseInt(setting.substring(setting.indexOf(':') + 1)));
        server.start();
    }

    private static String asset() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("comprivacylockappapplockerhidefileszone.xml")) {
            // The "\\A" delimiter makes the Scanner return the entire stream as one token. An
            // empty asset would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The condition is checked before any sleep, so a condition that already holds returns at
     * once. Otherwise each round sleeps 20 ms and idles the main looper, failing with "timed out"
     * after 500 rounds, about 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

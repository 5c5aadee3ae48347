/*
 * Robolectric tests of the ad rules; each builds its objects, drives them and asserts the outcome.
 * The AdController tests add weighted AdNetworkAdapter providers and mark each one loaded under an
 * ad-type slot. They then check which provider selectProvider returns in each mode, whether show
 * and showExit fire under a frequency or a call sequence, and when a banner view is ready. The
 * AdConfigParser tests feed an XML string through a SAX ParserAdapter and read back actions,
 * shared providers, options and house ads, or call loadAds against the local CmsServer, the
 * SharedPreferences cache and the bundled asset. Parsed or registered actions are unregistered
 * afterwards so their listeners do not reach later tests.
 */
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cms.ads.ServerHost;
import com.cms.ads2.AdController;
import com.cms.ads3.UrlNativeAd;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads5.AdConfigParser;
import com.privacylockapp.applocker.hidefileszone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.ParserAdapter;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import cmsserver.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies Activity, resources and SharedPreferences inside the JVM, so AdController
 * and AdConfigParser run against them here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * A new empty folder for each test, removed afterwards; the config test writes the served
     * options.xml into it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Mode 0 picks at random by weight. With weights 1 and 2, and picks following the weights, the
     * lighter provider is missed in all 200 tries with chance (2/3)^200, so both should appear.
     */
    @Test
    public void weightedRandomPicksEveryLoadedProvider() {
        AdController action = new AdController();
        // No Activity is needed here; the 2 is the ad type, and each provider below is marked
        // loaded under the same slot 2.
        action.init(null, 2);
        action.setMode(0);
        for (int weight = 1; weight <= 2; weight++) {
            AdNetworkAdapter provider = new AdNetworkAdapter();
            provider.setPriority(weight);
            provider.setSlotLoaded(2, true);
            action.addProvider("p" + weight, provider);
        }
        // A set, so only distinct providers count.
        Set<AdNetworkAdapter> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            picked.add(action.selectProvider());
        }
        assertEquals(2, picked.size());
    }

    /**
     * Versions compare by number, part by part: on Android 15, 9 is older and 15.0.1 newer.
     */
    @Config(sdk = 35)
    @Test
    public void houseAdsOutsideTheDevicesOsRangeAreDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfigParser parser = new AdConfigParser(activity);
        // The JAXP factory gives a SAX1 Parser; ParserAdapter wraps it so AdConfigParser can take
        // the events as a SAX2 ContentHandler.
        ParserAdapter sax = new ParserAdapter(SAXParserFactory.newInstance().newSAXParser().getParser());
        sax.setContentHandler(parser);
        // Traced on 15: a (from 9) is kept, b (up to 9) is dropped, c (from 15.0.1) is dropped,
        // and d (4.4 to 15.0) is kept because 15 and 15.0 compare equal, so both bounds are
        // inclusive.
        sax.parse(new InputSource(new StringReader("<ads><crossPromotion>"
                + "<ad id=\"a\" minOs=\"9\"/><ad id=\"b\" maxOs=\"9\"/><ad id=\"c\" minOs=\"15.0.1\"/>"
                + "<ad id=\"d\" minOs=\"4.4\" maxOs=\"15.0\"/></crossPromotion></ads>")));
        List<String> kept = new ArrayList<>();
        for (UrlNativeAd ad : parser.getCrossPromoAds()) {
            kept.add(ad.getAdId());
        }
        // Compared as a list, so the kept ads must also stay in document order.
        assertEquals(Arrays.asList("a", "d"), kept);
    }

    /**
     * Sequence "5, x,,2" (the junk and the empty token dropped, sorted): the 2nd and 5th calls
     * show, then the cycle starts again; the exit counter carries over to the next launch.
     */
    @Test
    public void sequenceShowsOnItsCallsRepeatsAndCarriesAcrossLaunches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One weight-1 provider loaded under type 7, so there is always a provider to pick and the
        // outcome follows the sequence.
        AdController exit = action(activity, 7);
        exit.setSequence("5, x,,2");
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            shown.add(exit.showExit(activity, "exit"));
        }
        // The sorted sequence is 2,5 and a cycle is 5 calls long: calls 2 and 5 show, and call 6
        // is position 1 of the next cycle.
        assertEquals(Arrays.asList(false, true, false, false, true, false), shown);
        AdController nextLaunch = action(activity, 7);
        nextLaunch.setSequence("2,5");
        // The six calls already counted make this the 7th call, position 2, so it shows; a counter
        // starting afresh would be at position 1 and give false.
        assertTrue(nextLaunch.showExit(activity, "exit"));
    }

    /**
     * A frequency is a percent chance: 100 always shows, 50 sometimes.
     */
    @Test
    public void frequencyIsAPercentChance() {
        // A null context is enough for show here; both controllers get one weight-1 provider from
        // action().
        AdController always = action(null, 2);
        always.setFrequency(100);
        AdController half = action(null, 2);
        half.setFrequency(50);
        Set<Boolean> halfShown = new HashSet<>();
        // Over 100 tries, a 50% chance yields only one of true or false with chance 2 × 0.5^100,
        // so the set should hold both.
        for (int i = 0; i < 100; i++) {
            assertTrue(always.show(null, "back"));
            halfShown.add(half.show(null, "back"));
        }
        assertEquals(2, halfShown.size());
    }

    /**
     * Mode 1 takes the heaviest provider that has an ad loaded, whatever order they were added in.
     */
    @Test
    public void orderedModeTakesTheHeaviestLoadedProvider() {
        AdController action = new AdController();
        action.init(null, 2);
        action.setMode(1);
        // p[0], p[1] and p[2] weigh 10, 30 and 20, so the order of adding differs from the order
        // of weight.
        AdNetworkAdapter[] p = providers(action, 10, 30, 20);
        p[1].setSlotLoaded(2, false);
        // With the 30 unloaded, the heaviest loaded provider is the 20.
        assertSame(p[2], action.selectProvider());
        p[1].setSlotLoaded(2, true);
        // Reloading p[1] makes the 30 the heaviest again.
        assertSame(p[1], action.selectProvider());
    }

    /**
     * Mode 2 goes round the providers by weight, skips one with nothing loaded (wrapping to the
     * first), and gives none when none is loaded.
     */
    @Test
    public void rotationModeTakesTheNextLoadedProviderInTurn() {
        AdController action = new AdController();
        action.init(null, 2);
        action.setMode(2);
        // By weight the turn runs p[1] (30), p[0] (20), p[2] (10), and picks 1 to 4 follow it.
        AdNetworkAdapter[] p = providers(action, 20, 30, 10);
        List<AdNetworkAdapter> picked = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Before the 5th pick p[2] loses its ad: pick 5 is p[0], and pick 6 would be p[2],
            // which is skipped, so the turn wraps to p[1].
            if (i == 4) {
                p[2].setSlotLoaded(2, false);
            }
            picked.add(action.selectProvider());
        }
        assertEquals(Arrays.asList(p[1], p[0], p[2], p[1], p[0], p[1]), picked);
        p[0].setSlotLoaded(2, false);
        p[1].setSlotLoaded(2, false);
        // With all three unloaded, nothing can be picked.
        assertNull(action.selectProvider());
    }

    /**
     * A banner shows only once every provider has reported, even when one already has an ad.
     */
    @Test
    public void bannerIsReadyOnlyAfterEveryProviderReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController banner = new AdController();
        // Type 1 is the slot that the adapters report on below through setSlotLoaded(1, ...).
        banner.init(activity, 1);
        banner.setMode(1);
        // Registers the action for the events the adapters send; the unregister in the finally
        // undoes this even when an assert fails.
        banner.register("banner");
        AdNetworkAdapter a = new AdNetworkAdapter();
        AdNetworkAdapter b = new AdNetworkAdapter();
        a.setProviderId("a");
        b.setProviderId("b");
        banner.addProvider("a", a);
        banner.addProvider("b", b);
        try {
            // a has an ad but b has not reported yet, so there is no view.
            a.setSlotLoaded(1, true);
            assertNull(banner.getView(activity, "banner"));
            // b reports a failure; that still counts as reporting, and a's ad can now be shown.
            b.setSlotLoaded(1, false);
            assertNotNull(banner.getView(activity, "banner"));
        } finally {
            banner.unregister();
        }
    }

    /**
     * A provider id starting with "-" is one adapter shared by the actions; others are the
     * action's own, keyed by action id. Option 176 values are collected once each; a house ad for
     * an installed app is dropped.
     */
    @Test
    public void sharedProvidersOptionsAndHouseAdsComeFromOneConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfigParser parser = new AdConfigParser(activity);
        // Traced: "-37" appears in both actions and becomes one adapter under "-37"; "18" becomes
        // "start18" (weight 10) and "back18" (weight 5). Option 176 gives video, then video again
        // and reward, which are kept once each as video, reward. The ad "own" has this app's
        // package as identityID, so it counts as installed and is dropped, leaving x; f goes to
        // the force list.
        parse(parser, "<cms><app consent=\"1\">"
                + "<action id=\"start\" type=\"2\" fire=\"\" frequency=\"100\" order=\"1\" canDisable=\"YES\">"
                + "<provider id=\"-37\" weight=\"40\"/>"
                + "<provider id=\"18\" weight=\"10\"><option id=\"176\" value=\"video\"/></provider></action>"
                + "<action id=\"back\" type=\"2\" fire=\"2,4\" order=\"2\" canDisable=\"NO\">"
                + "<provider id=\"-37\" weight=\"40\"/><provider id=\"18\" weight=\"5\">"
                + "<option id=\"176\" value=\"video\"/><option id=\"176\" value=\"reward\"/></provider></action>"
                + "<appOption orderId=\"1\"><field orderId=\"1\" value=\"on\"/></appOption></app>"
                + "<ads><crossPromotionForce><ad id=\"f\"/></crossPromotionForce><crossPromotion>"
                + "<ad id=\"own\" identityID=\"" + activity.getPackageName() + "\"/><ad id=\"x\"/>"
                + "</crossPromotion></ads></cms>");
        // Unregistered before the asserts, so a failing assert leaves no action listening.
        unregister(parser);
        Map<String, AdNetworkAdapter> start = parser.getActions().get("start").getProviders();
        Map<String, AdNetworkAdapter> back = parser.getActions().get("back").getProviders();
        assertEquals(new HashSet<>(Arrays.asList("-37", "start18")), start.keySet());
        assertSame(start.get("-37"), back.get("-37"));
        assertEquals(10, start.get("start18").getPriority());
        assertEquals(5, back.get("back18").getPriority());
        assertTrue(parser.canDisableAction("start"));
        assertFalse(parser.canDisableAction("back"));
        assertEquals(1, parser.getConsent());
        assertEquals(Arrays.asList("video", "reward"), parser.getZoneIds());
        assertEquals(1, parser.getAppOptionCount());
        assertEquals("f", parser.getForceAds().get(0).getAdId());
        assertEquals(1, parser.getCrossPromoAds().size());
        assertEquals("x", parser.getCrossPromoAds().get(0).getAdId());
    }

    /**
     * With remote on: the server's config wins and is cached; with the server down the cache is
     * used; with neither the bundled asset.
     */
    @Test
    public void configComesFromTheServerElseTheCacheElseTheAsset() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServerHost.init(activity);
        AdConfig.remoteEnabled = true;
        // The preferences file and the "/options.xml" key that the loader caches the config under,
        // as checked after the server run.
        SharedPreferences prefs = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        // commit writes at once, so the cache is in place before loading; the server is not up
        // yet, so this load must come from the cache.
        prefs.edit().putString("/options.xml", config("cached")).commit();
        assertEquals(Collections.singleton("cached"), load(activity));

        File folder = temp.newFolder();
        Files.write(new File(folder, "options.xml").toPath(), config("served").getBytes("UTF-8"));
        // The port is the text after the first ':' of the cms_server string, so that string must
        // end in the port for parseInt to succeed.
        String setting = activity.getString(R.string.cms_server);
        CmsServer server = new CmsServer(folder, Integer.parseInt(setting.substring(setting.indexOf(':') + 1)));
        server.start();
        try {
            assertEquals(Collections.singleton("served"), load(activity));
        } finally {
            server.stop();
        }
        // The served text is what ended up cached, the same string.
        assertEquals(config("served"), prefs.getString("/options.xml", ""));

        // With no cache and the server stopped, the loader falls back to the bundled asset, which
        // holds an app_start action; contains is used because the asset may hold more actions.
        prefs.edit().remove("/options.xml").commit();
        assertTrue(load(activity).contains("app_start"));
    }

    /**
     * A mode-1 controller of the given type with one weight-1 provider loaded, for tests about
     * when a show happens rather than which provider is picked.
     */
    private static AdController action(Activity activity, int type) {
        AdController action = new AdController();
        action.init(activity, type);
        action.setMode(1);
        providers(action, 1);
        return action;
    }

    /**
     * Adds providers keyed "p0", "p1" and so on in argument order, each marked loaded under the
     * controller's own ad type, and returns them in that order so p[i] has weights[i].
     */
    private static AdNetworkAdapter[] providers(AdController action, int... weights) {
        AdNetworkAdapter[] added = new AdNetworkAdapter[weights.length];
        for (int i = 0; i < weights.length; i++) {
            added[i] = new AdNetworkAdapter();
            added[i].setPriority(weights[i]);
            added[i].setSlotLoaded(action.getAdType(), true);
            action.addProvider("p" + i, added[i]);
        }
        return added;
    }

    private static void parse(AdConfigParser parser, String xml) throws Exception {
        ParserAdapter sax = new ParserAdapter(SAXParserFactory.newInstance().newSAXParser().getParser());
        sax.setContentHandler(parser);
        sax.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * A minimal app config whose single action is named by the argument, so the loaded action ids
     * tell which source won.
     */
    private static String config(String action) {
        return "<app consent=\"0\"><action id=\"" + action
                + "\" type=\"2\" fire=\"1\" order=\"1\" canDisable=\"NO\"/></app>";
    }

    /**
     * A new parser on each call, so nothing parsed earlier carries over; only the action ids are
     * returned.
     */
    private static Set<String> load(Activity activity) {
        AdConfigParser parser = new AdConfigParser(activity);
        parser.loadAds();
        unregister(parser);
        return new HashSet<>(parser.getActions().keySet());
    }

    /**
     * The parsed actions listen on AdEventHub; they must not hear later tests' adapters.
     */
    private static void unregister(AdConfigParser parser) {
        for (AdController action : parser.getActions().values()) {
            action.unregister();
        }
    }
}

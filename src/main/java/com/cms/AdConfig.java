/*
 * Runs the ad framework as static state shared across screens. The first resume builds a parser
 * and loads the config on a background thread. The result comes back on the main thread to
 * onConfigLoaded, which either waits for consent or calls startAds. startAds requests every
 * provider of every action. Until started is set, every lookup returns nothing. init must run
 * before the first resume. onLoadingShown must run before a start-ad event if that event is to
 * dismiss the overlay. StatusHub events are posted to the main thread and turned into AdListener
 * calls by onStatus.
 */
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.cms.ads.ServerHost;
import com.cms.ads2.AdController;
import com.cms.ads3.NativeAdBase;
import com.cms.ads3.UrlNativeAd;
import com.cms.ads4.ActivityAdapter;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads4.IronSourceAdapter;
import com.cms.ads4.UnityAdsAdapter;
import com.cms.ads5.AdConfigParser;
import com.cms.ads5.AdStatsTracker;
import com.cms.ads5.CountryParser;
import com.cms.events.EventObserver;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's way into the ad framework. On the first resume it loads the ad config off the main
 * thread, asks for consent when the config wants it, then requests every provider of every
 * action. StatusHub events become AdListener calls on the main thread, and placements are shown
 * through their AdController by the action's type.
 */
public class AdConfig {

    /**
     * Read by load: cross-promotion ads are reloaded only when this flag and remoteEnabled are
     * both set and the first load succeeded.
     */
    public static boolean crossPromotionEnabled;
    /**
     * When set, load runs CountryParser on its thread before loadAds, so the country is stored
     * first.
     */
    public static boolean remoteEnabled;
    /**
     * Set only at the end of the provider requests in startAds; init clears it for a new session.
     */
    public static boolean initialized;
    /**
     * Changes only when show succeeds: true when the shown action is type 3, false for any other
     * type.
     */
    public static boolean rewardPending;
    public static String defaultZone;

    /**
     * The single call that withdrawConsent needs, so that method can take a caller that is not a
     * full AdListener.
     */
    public interface Callback {
        void showPrivacyPolicy();
    }

    /**
     * Calls from onStatus, from the resume post and from onConfigLoaded all arrive on the main
     * thread.
     */
    public interface AdListener extends Callback {
        void showLoading();

        void onLoadingDismissed(String placement);

        void onLoadingDismissedQuietly(String placement);

        void onAdLoaded(String placement);

        void onAdFailed(String placement);

        void onAdClicked(String placement);

        void onAdClosed(String placement);

        void onAdImpression(String placement);

        void onAdRewarded(String placement);

        void onAdError(String placement);

        void onAdNoFill();

        void onBackAdDismissed(String placement);

        void showBanner(String placement);

        void hideBanner(String placement);
    }

    /**
     * This is the same preferences file that DeviceUtils.buildQueryString reads the country from;
     * CONSENT is a boolean key in it.
     */
    private static final String PREFS = "com.cms.kovacnica";
    private static final String CONSENT = "com.cms.kovacnica.consent";

    /**
     * Null before the first resume and after a failed load. Non-null means a load is running or
     * has finished, which is why onActivityResumed checks it before started.
     */
    static AdConfigParser parser;
    /**
     * The last resumed screen and its listener. onActivityPaused does not clear them, so events
     * keep going to the last screen that resumed.
     */
    private static Activity activity;
    private static AdListener listener;
    /**
     * Set by startAds, and guards every provider call and action lookup; init resets it.
     */
    private static boolean started = false;
    /**
     * True while the loading overlay waits. Each path that dismisses the overlay clears this
     * first, so the overlay is dismissed only once.
     */
    private static boolean waitingForStart = false;
    private static boolean adShowing = false;
    private static boolean back = false;
    /**
     * Set by show; the show, close and reward events are reported under this placement instead of
     * under the event's id.
     */
    private static String shownPlacement = "";

    /**
     * Added to StatusHub on each init; any event that is not an AdEvent is ignored.
     */
    private static final EventObserver statusObserver = new EventObserver() {
        @Override
        public void onEvent(final Object event) {
            if (event instanceof AdEvent) {
                // Events come from timer and SDK threads; listeners touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onStatus((AdEvent) event);
                    }
                });
            }
        }
    };

    /**
     * Runs once per process, before the first resume. A later call (a new Application in the
     * same process) starts a new session.
     */
    public static void init(boolean fromServer, boolean crossPromotion) {
        remoteEnabled = fromServer;
        crossPromotionEnabled = crossPromotion;
        // Each controller of the previous session gets unregister before its parser is dropped.
        if (parser != null) {
            for (AdController c : parser.getActions().values()) {
                c.unregister();
            }
        }
        parser = null;
        started = false;
        initialized = false;
        waitingForStart = false;
        adShowing = false;
        StatusHub.getInstance().addObserver(statusObserver);
    }

    public static void onActivityResumed(Activity a, final AdListener l) {
        activity = a;
        listener = l;
        // Runs on the first resume, or the first after a failed load: it resolves the host, shows
        // the loading UI and starts fetching the config.
        if (parser == null) {
            ServerHost.init(a);
            l.showLoading();
            load(a);
        } else if (started) {
            for (AdNetworkAdapter p : providers()) {
                p.onResume(a);
            }
            // A screen opened after an ad loaded gets it once its views stand: a post on the
            // decor view runs after the window's first layout.
            a.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // Ready banners (type 1) are reported with showBanner and ready natives (type
                    // 4) with onAdLoaded, so the new screen catches up on ads that loaded while it
                    // was away.
                    for (Map.Entry<String, AdController> e : parser.getActions().entrySet()) {
                        if (e.getValue().getAdType() == 1 && e.getValue().isReady()) {
                            l.showBanner(e.getKey());
                        } else if (e.getValue().getAdType() == 4 && e.getValue().isReady()) {
                            l.onAdLoaded(e.getKey());
                        }
                    }
                }
            });
        }
        // Asks again on each resume while consent is still missing. During a load, isLoaded is
        // false, so onConfigLoaded asks instead.
        if (parser != null && parser.isLoaded() && consentMissing()) {
            l.showPrivacyPolicy();
        }
    }

    public static void onActivityPaused(Activity a) {
        if (started) {
            for (AdNetworkAdapter p : providers()) {
                p.onPause(a);
            }
        }
    }

    private static void load(final Activity a) {
        // The parser is published before the thread starts, so a resume during the load sees a
        // non-null parser and does not start a second load.
        final AdConfigParser p = new AdConfigParser(a);
        parser = p;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (remoteEnabled) {
                    new CountryParser(a).getCountry();
                }
                p.loadAds();
                if (remoteEnabled && crossPromotionEnabled && p.isLoaded()) {
                    p.reloadAds();
                }
                // Parsing finishes on the worker thread; only the decision step runs on the main
                // thread, where the listeners are.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onConfigLoaded(p);
                    }
                });
            }
        }).start();
    }

    private static void onConfigLoaded(AdConfigParser p) {
        // A stale load from before init, or one superseded by a newer load, does not match parser
        // and its result is dropped.
        if (p != parser) {
            return;
        }
        if (!p.isLoaded()) {
            // No config (offline): the next resume tries again.
            parser = null;
            // No start ad can come, so the waiting overlay is released quietly.
            if (waitingForStart) {
                waitingForStart = false;
                listener.onLoadingDismissedQuietly("");
            }
        } else if (consentMissing()) {
            // Ads stay unstarted until onConsentAgreed, which calls startAds.
            listener.showPrivacyPolicy();
        } else {
            startAds();
        }
    }

    private static boolean consentMissing() {
        // A nonzero consent value in the config means consent is needed; it stays missing until
        // the stored preference is true. Needs parser and activity to be set.
        return parser.getConsent() != 0
                && !activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(CONSENT, false);
    }

    private static void startAds() {
        // Set first, so lookups and resume forwarding work from here on.
        started = true;
        Activity a = activity;
        parser.setActivity(a);
        Set<AdNetworkAdapter> all = providers();
        // IronSource is initialized, and the house adapter gets its cross-promotion ads, before
        // any requestAd. ActivityAdapter decides whether it is loaded from those ads at request
        // time.
        for (AdNetworkAdapter p : all) {
            if (p instanceof IronSourceAdapter) {
                ((IronSourceAdapter) p).initialize(a);
            } else if (p instanceof ActivityAdapter) {
                ((ActivityAdapter) p).setAds(parser.getCrossPromoAds());
            }
        }
        boolean startAd = false;
        for (AdController c : parser.getActions().values()) {
            for (AdNetworkAdapter p : c.getProviders().values()) {
                // Each provider is asked for its own action's type. An adapter shared by two
                // actions is asked once per action.
                p.requestAd(a, c.getAdType());
            }
            // A start ad can come only if some type-6 action has a provider; a type-6 action with
            // an empty provider map leaves this false.
            startAd = startAd || (c.getAdType() == 6 && c.getProviders().size() > 0);
        }
        initialized = true;
        for (AdNetworkAdapter p : all) {
            if (p instanceof UnityAdsAdapter) {
                // Reports every zone to all Unity adapters, so once is enough.
                ((UnityAdsAdapter) p).reportZoneStatus(parser.getZoneIds(), a);
                break;
            }
        }
        // With no start ad to wait for, the overlay is released here instead of by a
        // startInterstitial event.
        if (!startAd && waitingForStart) {
            waitingForStart = false;
            listener.onLoadingDismissedQuietly("");
        }
        // Only a listener that is a CMSActivity hears that initialization finished.
        if (listener instanceof CMSActivity) {
            ((CMSActivity) listener).onAdsInitialized();
        }
    }

    private static Set<AdNetworkAdapter> providers() {
        // LinkedHashSet keeps config order and drops an adapter shared by several actions, so each
        // adapter gets onResume, onPause and initialize once.
        Set<AdNetworkAdapter> all = new LinkedHashSet<>();
        for (AdController c : parser.getActions().values()) {
            all.addAll(c.getProviders().values());
        }
        return all;
    }

    private static void onStatus(AdEvent event) {
        AdListener l = listener;
        // A null ad id becomes the empty string before it reaches the listener.
        String id = event.getAdId() != null ? event.getAdId() : "";
        // Events that come before any resume (no listener) or that have no type are dropped.
        if (l == null || event.getType() == null) {
            return;
        }
        switch (event.getType()) {
            case "bannerReady":
                l.showBanner(id);
                break;
            case "bannerNotReady":
                l.hideBanner(id);
                break;
            case "nativeADAVail":
                l.onAdLoaded(id);
                break;
            case "nativeADunAVail":
                l.onAdFailed(id);
                break;
            case "startInterstitialReady":
                // The start ad is shown only while the loading overlay waits for it.
                if (waitingForStart) {
                    waitingForStart = false;
                    l.onLoadingDismissed(id);
                }
                break;
            case "startInterstitialUNReady":
                if (waitingForStart) {
                    waitingForStart = false;
                    l.onLoadingDismissedQuietly(id);
                }
                break;
            case "videoUNReady":
                l.onAdNoFill();
                break;
            // A show event marks an ad as showing even when the ad was not started through show.
            case "show":
                adShowing = true;
                l.onAdImpression(shownPlacement);
                break;
            case "close":
                adShowing = false;
                l.onAdClosed(shownPlacement);
                // back was set by the call that showed the ad: showAction and showExitAction set
                // it, so their close also reports onBackAdDismissed.
                if (back) {
                    l.onBackAdDismissed(shownPlacement);
                }
                break;
            case "reward":
                l.onAdRewarded(shownPlacement);
                break;
            case "nativeADClick":
                l.onAdClicked(id);
                break;
            default:
                break;
        }
    }

    private static AdController action(String placement, int type) {
        // Nothing is found before startAds. Type 0 accepts any action; otherwise the types must
        // match, so getBanner on a type-4 placement gets null.
        AdController c = started ? parser.getActions().get(placement) : null;
        return c != null && (type == 0 || c.getAdType() == type) ? c : null;
    }

    private static boolean show(Activity a, String placement, boolean isBack) {
        AdController c = action(placement, 0);
        if (c == null) {
            return false;
        }
        // Set before showing, because the show, close and reward events that follow are reported
        // under these values.
        shownPlacement = placement;
        back = isBack;
        boolean shown = false;
        // Only types 2, 3, 6 and 7 can be shown here; a banner or native placement returns false
        // and changes no flag.
        switch (c.getAdType()) {
            case 2:
            case 3:
                shown = c.show(a, placement);
                break;
            case 6:
                shown = c.showFromProviders(a, placement);
                break;
            case 7:
                shown = c.showExit(a, placement);
                break;
            default:
                break;
        }
        // adShowing and rewardPending change only when a provider reports the ad shown.
        if (shown) {
            adShowing = true;
            rewardPending = c.getAdType() == 3;
        }
        return shown;
    }

    /**
     * Shows the placement (back); its close then calls onBackAdDismissed. False if nothing was
     * shown.
     */
    public static boolean showAction(Activity a, String placement) {
        return show(a, placement, true);
    }

    /**
     * Passes back as true, like showAction, so closing the exit ad also reports onBackAdDismissed.
     */
    public static boolean showExitAction(Activity a, String placement) {
        return show(a, placement, true);
    }

    public static boolean showInterstitial(Activity a, String placement) {
        return show(a, placement, false);
    }

    public static void showAfterLoading(Activity a, String placement) {
        show(a, placement, false);
    }

    public static void onEvent(Activity a, String eventName) {
        // The event name is looked up as a placement; an unknown name shows nothing.
        show(a, eventName, false);
    }

    public static ViewGroup getBanner(Activity a, String placement) {
        // Null until ads start, or when the placement is not type 1.
        AdController c = action(placement, 1);
        return c != null ? c.getView(a, placement) : null;
    }

    public static ViewGroup getBannerView(Activity a, String placement) {
        return getBanner(a, placement);
    }

    public static NativeAdBase getNativeAd(Activity a, String placement) {
        // Null until ads start, or when the placement is not type 4.
        AdController c = action(placement, 4);
        return c != null ? c.getAdResult(a, placement) : null;
    }

    public static NativeAdBase loadNativeAd(Activity a, String placement) {
        return getNativeAd(a, placement);
    }

    /**
     * The ad was bound into a list row: its providers drop or rotate it.
     */
    public static void onNativeAdUsed(Activity a, String adId) {
        // Every native action gets removeAd, whichever of them owns the id; before startAds this
        // does nothing.
        if (started) {
            for (AdController c : parser.getActions().values()) {
                if (c.getAdType() == 4) {
                    c.removeAd(a, adId);
                }
            }
        }
    }

    /**
     * Counts the impression of a house ad on the CMS server; other networks count their own.
     */
    public static void recordAdShown(Activity a, String adId) {
        if (parser != null) {
            // Only ids among the config's cross-promotion ads are sent, with type 4; any other id
            // sends nothing.
            for (UrlNativeAd ad : parser.getCrossPromoAds()) {
                if (ad.getAdId().equals(adId)) {
                    new AdStatsTracker(a).recordShown(adId, 4);
                    break;
                }
            }
        }
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static boolean shouldHideAdsOnStop() {
        // Reads the same flag as isAdShowing.
        return adShowing;
    }

    public static boolean isConsentRequired() {
        // Unlike consentMissing, this ignores whether the user has already agreed.
        return parser != null && parser.isLoaded() && parser.getConsent() != 0;
    }

    public static void onConsentAgreed() {
        // apply updates the in-memory preferences at once, so consentMissing sees the new value
        // right away while the disk write is queued.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(CONSENT, true).apply();
        // When ads have already started, for example when consent was asked again on a resume,
        // only the waiting overlay is released.
        if (!started) {
            startAds();
        } else if (waitingForStart) {
            waitingForStart = false;
            listener.onLoadingDismissedQuietly("");
        }
    }

    public static void withdrawConsent(Activity a, Callback callback) {
        // Removing the key makes consentMissing true again on the next resume; started is not
        // reset, so the providers already requested stay as they are.
        a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(CONSENT).apply();
        callback.showPrivacyPolicy();
    }

    /**
     * The loading overlay is up: a start ad that becomes ready now is shown.
     */
    public static void onLoadingShown() {
        waitingForStart = true;
    }

    public static void onLoadingFinished() {
        waitingForStart = false;
    }
}

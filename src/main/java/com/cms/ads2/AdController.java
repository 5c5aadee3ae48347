/*
 * Drives one ad placement across several network adapters. It limits how often an ad may show,
 * chooses an adapter, and turns load reports into readiness events. As an observer on AdEventHub
 * it receives AdConfig reports and records each provider that reports. It then counts the adapters
 * whose slot for this controller's ad type has loaded, and publishes an AdEvent on StatusHub when
 * readiness changes. The ready flag set there gates getView and showFromProviders, while
 * checkFrequency gates the show methods. register reads the type set by init; with the default -1
 * it always subscribes.
 */
package com.cms.ads2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cms.AdOptions;
import com.cms.model.AdConfig;
import com.cms.model.AdEvent;
import com.cms.ads3.NativeAdBase;
import com.cms.ads4.AdMobAds;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads4.FacebookAdapter;
import com.cms.events.AdEventHub;
import com.cms.events.EventObserver;
import com.cms.events.StatusHub;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdController implements EventObserver {

    /**
     * Strategy used by selectProvider: 0 weighted random, 1 first qualifying adapter, 2 rotation.
     * Any other value makes selectProvider return null.
     */
    private int mode;

    /**
     * Ad id set by register and copied into every AdEvent that onEvent publishes.
     */
    private String placement;
    /**
     * Calls to checkFrequency in sequence mode since the last wrap. For types 6 and 7 it is
     * restored from and saved to shared preferences, so it persists across app restarts.
     */
    private int showCount = 0;
    /**
     * Ascending show counts at which an ad is allowed. The largest entry is the point where
     * showCount wraps back to zero.
     */
    private ArrayList<Integer> sequence = new ArrayList<>();
    /**
     * Adapters keyed by provider name. After addProvider this is a LinkedHashMap in descending
     * priority, so every loop over it visits higher priorities first.
     */
    private HashMap<String, AdNetworkAdapter> providers = new HashMap<>();
    /**
     * Names of known providers that have sent an AdConfig for this ad type, each stored once. It
     * is compared with providers.size() to tell when all of them have reported.
     */
    private ArrayList<String> reportedProviders = new ArrayList<>();
    // Ad types: 1 banner, 3 video, 4 native, 6 start interstitial, 7 exit
    private int adType = -1;
    /**
     * Readiness as last computed in onEvent. isReady returns it for every type but 2.
     */
    private boolean ready = false;
    private boolean canDisable = false;
    /**
     * Loaded-adapter count from the previous banner or native evaluation. A change in this count
     * re-sends the ready event.
     */
    private int lastReadyCount = 0;
    /**
     * Position in provider order where the mode 2 rotation resumes.
     */
    private int rotateIndex = 0;
    /**
     * Rotation tries since an adapter was last returned. It bounds the second pass in mode 2.
     */
    private int rotateCount = 0;
    /**
     * Percent chance of showing. Zero or below switches checkFrequency to sequence mode.
     */
    private int frequency = -1;


    public AdController() {
        sequence = new ArrayList<Integer>();
        providers = new HashMap<String, AdNetworkAdapter>();

    }

    /**
     * Types 2 and 7 are not subscribed, and onEvent ignores them as well.
     */
    public void register(String actionId) {
        placement = actionId;
        if (adType != 2 && adType != 7) {
            AdEventHub.getInstance().addObserver(this);
        }
    }

    /**
     * Uses the same type test as register, so the subscribe and unsubscribe calls match only while
     * adType is unchanged.
     */
    public void unregister() {

        if (adType != 2 && adType != 7) {
            AdEventHub.getInstance().removeObserver(this);
        }

    }

    public int getAdType()
    {
        return adType;
    }

    /**
     * For start (6) and exit (7) interstitials, restores the counter that checkFrequency saves
     * under the same keys. Other types keep the in-memory count.
     */
    public void init(Activity activity, int type) {
        adType = type;

        if (adType == 6) {

            showCount = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).getInt("com.cms.kovacnica.startc", 0);
        }
        else if (adType == 7) {

            showCount = activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).getInt("com.cms.kovacnica.exitc", 0);
        }

    }

    public boolean canDisable() {
        return canDisable;
    }

    public void setCanDisable(boolean canDisable) {
        this.canDisable = canDisable;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public HashMap<String, AdNetworkAdapter> getProviders() {
        return providers;
    }

    /**
     * Re-sorts after every insert. A name added twice keeps only the newest adapter.
     */
    public void addProvider(String name, AdNetworkAdapter provider) {
        providers.put(name, provider);
        providers = sortByWeight(providers);
    }

    /**
     * Appends to any existing sequence rather than replacing it. Example: "3, 1,x,5" becomes
     * "3,1,x,5", "x" is dropped, and sorting gives [1,3,5].
     */
    public void setSequence(String sequenceParam) {
        String[] numbers = null;
        sequenceParam = sequenceParam.replace(" ", "");
        // The first replace removes only spaces; this one also removes tabs, newlines and other
        // whitespace.
        sequenceParam = sequenceParam.replaceAll("\\s+","");
        numbers = sequenceParam.split(",");

        for (String s : numbers) {
            if (isNumeric(s)) {
                sequence.add(Integer.valueOf(s));
            }
        }

        // Sorting lets checkFrequency take the last element as the wrap-around point.
        Collections.sort(sequence);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private static boolean isNumeric(String str)
    {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        // Accepts a token only when the locale parser consumes every character of it, and an
        // empty token (an empty setting or two commas in a row) not at all.
        return str.length() > 0 && str.length() == pos.getIndex();
    }


    /**
     * Types 2 and 3 are available once any provider has reported, or when there are no providers.
     * Types 1 and 4 are available only when every provider has reported, which includes having
     * none. Every other type returns false.
     */
    public boolean isAvailable() {
        if (adType == 2 || adType == 3) {
            if (reportedProviders.size() > 0 || providers.size() == 0) {
                return true;
            }
        }
        else if (adType == 1 || adType == 4) {
            if (reportedProviders.size() == providers.size()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 2 receives no events in onEvent, so its readiness is polled from the adapters directly.
     */
    public boolean isReady()
    {
        if (this.getAdType() == 2) {

            Iterator it = this.getProviders().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                AdNetworkAdapter adapter = (AdNetworkAdapter) pair.getValue();
                if (adapter.isSlotLoaded(this.getAdType())) {
                    return true;
                }
            }
        }
        return ready;
    }

    /**
     * Example with sequence [2,5] and frequency 0: calls one to five return false, true, false,
     * false, true, and the fifth resets the count to 0, so the pattern repeats. With an empty
     * sequence the count only grows and every call returns false.
     */
    private boolean checkFrequency(Activity activity) {
        boolean result = true;

        if (frequency <= 0) {
            showCount++;
            result = false;
            // Check if placement is in sequence
            for (int i = 0; i < sequence.size(); i++) {
                // Show ad
                if (showCount == sequence.get(i)) {
                    result = true;
                    break;
                }
            }

            if (sequence.size() > 0) {
                // Reset show count
                if (showCount >= sequence.get(sequence.size() - 1)) {
                    showCount = 0;
                }
            }
            // Saved on every sequence-mode call, so start and exit ads keep their position in the
            // sequence.
            if (adType == 6) {

                activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).edit().putInt("com.cms.kovacnica.startc", showCount).apply();

            } else if (adType == 7) {
                activity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE).edit().putInt("com.cms.kovacnica.exitc", showCount).apply();

            }
        } else {
            // Probability mode
            Random random = new Random();

            // nextInt(100) yields 0 to 99. Frequency 30 therefore passes on 30 of the 100 values,
            // and 100 or more always passes.
            int chance = random.nextInt(100);
            if (chance < frequency) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * checkFrequency runs first, so a call that finds no adapter still uses up a sequence step.
     */
    public boolean show(Activity activity, String placementId) {

        if (checkFrequency(activity)) {
            AdNetworkAdapter provider = selectProvider();
            if (provider != null) {
                provider.showInterstitial(activity, placementId);
                return true;
            }
        }
        return false;
    }

    /**
     * Same gating as show, but the chosen adapter shows its exit ad.
     */
    public boolean showExit(Activity activity, String placementId) {

        if (checkFrequency(activity)) {
            AdNetworkAdapter provider = selectProvider();
            if (provider != null) {
                provider.showExitAd(activity, placementId);
                return true;
            }
        }
        return false;
    }

    /**
     * Skips checkFrequency. Returns null when the activity is null or finishing, when not ready,
     * or when no adapter is chosen.
     */
    public ViewGroup getView(Activity activity, String placementId) {
        ViewGroup result = null;
        if (activity != null) {
            if (ready && !activity.isFinishing()) {
                AdNetworkAdapter provider = selectProvider();
                if (provider != null) {
                    result = provider.createView(activity, placementId);
                }
            }
        }
        return result;
    }

    /**
     * Ignores mode and this controller's type: it shows the first adapter, in priority order,
     * whose type-6 slot is loaded. Because of the && order, checkFrequency runs only after the
     * ready check passes, so calls made while not ready leave the counter unchanged.
     */
    public boolean showFromProviders(Activity activity, String placementId) {

        if (activity != null) {
            if (ready && checkFrequency(activity) && !activity.isFinishing()) {
                Iterator it = getProviders().entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    AdNetworkAdapter adapter = (AdNetworkAdapter) pair.getValue();

                    if (adapter != null) {
                        if (adapter.isSlotLoaded(6))
                        {
                            adapter.showFullscreenAd(activity, placementId);
                            return true;
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Passes the id to every adapter, whichever one showed the ad.
     */
    public void removeAd(Activity activity, String adId) {
        Iterator it = getProviders().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            AdNetworkAdapter adapter = (AdNetworkAdapter) pair.getValue();

            adapter.removeAd(activity, adId);

        }
    }

    /**
     * Returns null when selectProvider finds no adapter.
     */
    public NativeAdBase getAdResult(Activity activity, String placementId) {
        NativeAdBase result = null;
        AdNetworkAdapter provider = selectProvider();
        if (provider != null) {
            result = provider.getAd(activity, placementId);
        }
        return result;
    }

    /**
     * An adapter qualifies when its slot for adType is loaded; type 6 uses its own test on
     * isSlotReady. Every strategy walks the priority order of providers and returns null when
     * nothing qualifies or there are no providers.
     */
    public AdNetworkAdapter selectProvider() {
        if (getProviders().size() > 0) {
            if (mode == 1) {
                // Return first loaded provider
                for (Map.Entry<String, AdNetworkAdapter> entry : getProviders().entrySet()) {
                    AdNetworkAdapter adapter = entry.getValue();
                    if ((adapter.isSlotLoaded(adType) && adType != 6) || (adType == 6 && !adapter.isSlotReady(adType)))
                    {
                        return adapter;
                    }
                }
            }
            else if (mode == 0) {
                // Select with roulette mode
                Random random = new Random();
                // Example: qualifying priorities 5 and 3 give a sum of 8. Draws 0 to 4 pick the
                // first adapter and 5 to 7 the second, because the running sum must exceed the
                // draw. A sum of 0 returns null.
                int sum = 0;
                for (Map.Entry<String, AdNetworkAdapter> entry : getProviders().entrySet()) {
                    AdNetworkAdapter adapter = entry.getValue();
                    if ((adapter.isSlotLoaded(adType) && adType != 6) || (adType == 6 && !adapter.isSlotReady(adType))) {
                        sum += adapter.getPriority();
                    }
                }

                if (sum > 0) {
                    int number = random.nextInt(sum);
                    // Select provider randomly
                    int searchSum = 0;
                    for (Map.Entry<String, AdNetworkAdapter> entry : getProviders().entrySet()) {
                        AdNetworkAdapter adapter = entry.getValue();

                        if ((adapter.isSlotLoaded(adType) && adType != 6) || (adType == 6 && !adapter.isSlotReady(adType))) {
                            searchSum += adapter.getPriority();
                            if (searchSum > number) {
                                return adapter;
                            }
                        }
                    }
                }
            }
            else if (mode == 2) {
                // Rotate through providers, starting after the last one used
                int index = 0;
                // rotateIndex advances in step with index once they meet. Each pass therefore
                // tries every entry from rotateIndex to the end, moving the index whether or not
                // the entry qualifies.
                for (Map.Entry<String, AdNetworkAdapter> entry : getProviders().entrySet()) {
                    if (rotateIndex == index) {
                        rotateCount += 1;
                        rotateIndex = (rotateIndex + 1) % getProviders().size();
                        AdNetworkAdapter adapter = entry.getValue();

                        if ((adapter.isSlotLoaded(adType) && adType != 6) || (adType == 6 && !adapter.isSlotReady(adType))) {
                            rotateCount = 0;
                            return adapter;
                        }
                    }
                    index += 1;
                }
                // If nothing qualified and fewer tries than providers were made, another pass
                // starts from the first entry. Example: with 3 providers, rotateIndex 2 and none
                // loaded, the first pass tries entry 2 and the second tries 0, 1 and 2. The count
                // of 4 then clears and null is returned.
                rotateIndex = 0;
                if (rotateCount < getProviders().size()) {
                    return selectProvider();
                } else {
                    rotateCount = 0;
                }
            }
        }
        return null;
    }

    /**
     * Returns a LinkedHashMap whose insertion order is descending priority. This sets the
     * iteration order for selectProvider, onEvent and showFromProviders.
     */
    private static HashMap<String, AdNetworkAdapter> sortByWeight(HashMap<String, AdNetworkAdapter> adProviders) {

        // Create a list from elements of HashMap
        List<Map.Entry<String, AdNetworkAdapter>> list =
                new LinkedList<Map.Entry<String, AdNetworkAdapter>>(adProviders.entrySet());

        // Sort the list
        Collections.sort(list, new Comparator<Map.Entry<String, AdNetworkAdapter>>() {
            public int compare(Map.Entry<String, AdNetworkAdapter> o1,
                               Map.Entry<String, AdNetworkAdapter> o2) {

                if (o1.getValue().getPriority() < o2.getValue().getPriority())
                    return 1;
                else
                    return -1;
            }
        });

        // put data from sorted list to hashmap
        HashMap<String, AdNetworkAdapter> temp = new LinkedHashMap<String, AdNetworkAdapter>();
        for (Map.Entry<String, AdNetworkAdapter> item : list) {
            temp.put(item.getKey(), item.getValue());
        }
        return temp;
    }

    @Override
    public void onEvent(Object event) {
        // Matches register, which does not subscribe types 2 and 7.
        if (adType == 2 || adType == 7)return;

        if (event != null && event instanceof AdConfig) {
            boolean forceNotify = false;
            AdConfig adConfig = (AdConfig) event;

            // Filter by ad type
            if (adType != adConfig.getAdType()) {
                return;
            }

            String provName = adConfig.getProviderId();

            // Unknown providers and the name "0" are ignored. Others are recorded whether or not
            // their slot loaded.
            if (getProviders().get(provName) != null) {
                if (!provName.equalsIgnoreCase("0")) {
                    if (!reportedProviders.contains(provName)) {
                        reportedProviders.add(provName);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }

            // Send only when all providers are loaded
            if (providers.size() == reportedProviders.size() || adType == 6 || adType == 3) {
                boolean isReady = false;
                int counter = 0;

                Iterator it = getProviders().entrySet().iterator();
                AdNetworkAdapter adapter = null;
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    adapter = (AdNetworkAdapter) pair.getValue();
                    if (adapter.isSlotLoaded(adType)) {
                        // Skip Facebook and AdMob for launch ads
                        if (adType == 6 && AdOptions.skipAdMobAndFacebookForStart) {
                            // A skipped start adapter counts toward neither isReady nor counter.
                            if (adapter instanceof AdMobAds || adapter instanceof FacebookAdapter) {
                                continue;
                            }
                        }
                        isReady = true;
                        counter += 1;
                    }
                }

                // Built on every evaluation but sent only when a case sets forceNotify.
                AdEvent adEvent = new AdEvent();
                adEvent.setAdId(placement);

                switch (adType) {
                    // Banner sends ready when it becomes ready or when the loaded count changes,
                    // and not-ready on every evaluation that finds nothing. Example: counts 1 then
                    // 1 send once; counts 1 then 2 send twice.
                    case 1:
                        if (!ready && isReady) {
                            adEvent.setType("bannerReady");
                            // Force notify
                            forceNotify = true;
                        }
                        else if (isReady && counter != lastReadyCount) {
                            adEvent.setType("bannerReady");
                            // Force notify
                            forceNotify = true;
                        }
                        else if (!isReady) {
                            adEvent.setType("bannerNotReady");
                            // Force notify
                            forceNotify = true;
                        }
                        lastReadyCount = counter;
                        ready = isReady;
                        break;
                    // Start sends ready on every evaluation that finds a loaded adapter. While not
                    // ready, it reports not-ready once all providers have reported, and otherwise
                    // reports that a provider is still loading. A drop from ready sends nothing
                    // but clears ready.
                    case 6:
                        if (isReady) {
                            adEvent.setType("startInterstitialReady");
                            // Force notify
                            forceNotify = true;
                        }
                        else if (!ready) {
                            if (providers.size() == reportedProviders.size()) {
                                adEvent.setType("startInterstitialUNReady");
                            }
                            else {
                                adEvent.setType("startInterstitialProvLoad");
                            }

                            // Force notify
                            forceNotify = true;
                        }
                        ready = isReady;
                        break;
                    // Same rules as the banner case, using the native event names.
                    case 4:
                        if (!ready && isReady) {
                            adEvent.setType("nativeADAVail");
                            // Force notify
                            forceNotify = true;
                        }
                        else if (isReady && counter != lastReadyCount) {
                            adEvent.setType("nativeADAVail");
                            // Force notify
                            forceNotify = true;
                        }
                        else if (!isReady) {
                            adEvent.setType("nativeADunAVail");
                            // Force notify
                            forceNotify = true;
                        }
                        lastReadyCount = counter;
                        ready = isReady;
                        break;
                    // Video sends ready only on the change from not ready. Not-ready is sent on
                    // each empty evaluation once all providers have reported.
                    case 3: {
                        if (isReady) {
                            if (!ready) {
                                adEvent.setType("videoReady");
                                // Force notify
                                forceNotify = true;
                            }
                        }
                        else {
                            if (providers.size() == reportedProviders.size()) {
                                adEvent.setType("videoUNReady");
                                // Force notify
                                forceNotify = true;
                            }
                        }

                        ready = isReady;
                        break;
                    }
                    default:
                        break;
                }

                if (forceNotify) {
                    StatusHub.getInstance().notifyObservers(adEvent);
                }
            } else if (adType == 1 || adType == 4) {
                // Banner and native ads are not ready until all providers have loaded
                ready = false;
            }

        }
    }

    /**
     * Clears providers and reports but leaves ready, the counters and the sequence unchanged.
     */
    public void reset() {
        if (providers != null) providers.clear();
        if (reportedProviders != null) reportedProviders.clear();
    }
}

/*
 * Adapts the Google Mobile Ads SDK to the AdNetworkAdapter slot model. requestAd sends a slot
 * number to a loader for banner (1), interstitial (2), rewarded video (3), native (4) or timed
 * interstitial (6), and each loader reports its outcome through setSlotLoaded. Banner, native and
 * timed loads arm a java.util.Timer that marks the slot failed after 10 seconds unless a load or
 * failure callback cancels it first. Rewarded results travel a loop: the SDK listener posts a
 * Boolean to SessionHub, and this object, registered there in the constructor, turns it into slot
 * 3 state in onEvent. The show methods, createView, getAd and removeAd use what the loaders stored
 * in the fields.
 */
package com.cms.ads4;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.cms.ads3.AdMobNativeAd;
import com.cms.ads3.NativeAdBase;
import com.cms.events.EventObserver;
import com.cms.events.SessionHub;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class AdMobAds extends AdNetworkAdapter implements EventObserver{
    /**
     * Latest loaded native wrapper; the click listener reads its ad id, so a click is reported
     * against the most recent load.
     */
    AdMobNativeAd nativeAd;
    private InterstitialAd interstitialAd;
    private AdView bannerView;
    private RewardedVideoAd rewardedAd;
    /**
     * Each loader cancels and replaces its own timer before a new request, and callbacks set the
     * field to null after cancelling, so the next load always starts from a fresh Timer.
     */
    private Timer bannerTimer;
    private InterstitialAd timedInterstitialAd;
    /**
     * Native ads handed out by getAd from the front; cleared at the start of every native load and
     * shrunk by removeAd.
     */
    private ArrayList<NativeAdBase> nativeAds = new ArrayList<>();
    private Timer nativeTimer;
    private Timer interstitialTimer;

    /**
     * Registers with SessionHub so that Boolean events, including the ones the rewarded listener
     * posts, reach onEvent and set slot 3.
     */
    public AdMobAds() {
        SessionHub.getInstance().addObserver(this);
    }

    @Override
    public  void requestAd(final Activity activity, int slot) {
    	super.requestAd(activity,slot);
        // MobileAds.initialize runs on every request while param 217 is non-empty, and it runs
        // before the loader.
        if(getParam("217").length()!=0) {
            MobileAds.initialize(activity, getParam("217"));
        }
        if(slot == 2) {
            loadInterstitial(activity);
        }else if(slot == 1) {
            loadBanner(activity);
        }else if(slot == 6){
            loadTimedInterstitial(activity);
        }else if(slot == 3){
            loadRewardedAd(activity);
        }else if(slot == 4){
            loadNativeAd(activity);
        }
        // The slot is marked ready as soon as its load has been started, not when it finishes, and
        // this happens for any slot number, including ones no branch handles, such as 5.
        setSlotReady(slot,true);
    }

    /**
     * Starts one native load with param 40 as the ad unit. An empty param marks slot 4 failed and
     * stops. Otherwise the previous ads are dropped, any earlier timer is cancelled, and a fresh
     * timeout is armed once the request is sent.
     */
    private void loadNativeAd(final Activity activity) {
        if(getParam("40").length()==0){
            setSlotLoaded(4,false);
            return;
        }
        this.nativeAd = null;
        nativeAds.clear();
        if(nativeTimer!=null){
            nativeTimer.cancel();
            nativeTimer = null;
        }
        nativeTimer = new Timer();
        // Reports a failed load if no callback arrives within 10 seconds.
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                setSlotLoaded(4,false);
            }
        };
        AdLoader.Builder builder = new AdLoader.Builder(activity, getParam("40"));
        AdLoader adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd admobNativeAd) {
                        // Wraps the SDK ad, appends it to nativeAds, disarms the timeout and marks
                        // slot 4 loaded; a null ad is ignored and leaves the timer running.
                        if(admobNativeAd != null) {
                            nativeAd = new AdMobNativeAd();
                            nativeAd.setAdMobAd(admobNativeAd);
                            nativeAds.add(nativeAd);
                            if(nativeTimer!=null){
                                nativeTimer.cancel();
                                nativeTimer = null;
                            }
                            setSlotLoaded(4,true);
                        }
                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Cancelling here keeps the 10 second task from reporting the failure a second
                // time later.
                if(nativeTimer!=null){
                    nativeTimer.cancel();
                    nativeTimer = null;
                }
                setSlotLoaded(4,false);
            }
            @Override
            public void onAdClicked(){
                super.onAdClicked();
                // Nothing is sent if no native ad has been wrapped yet.
                if(nativeAd!=null){
                    AdEvent event = new AdEvent();
                    event.setType("nativeADClick");
                    event.setAdId(nativeAd.getAdId());
                    StatusHub.getInstance().notifyObservers(event);
                }
            }
        })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
        // Scheduling comes after loadAd; the null check skips it when a callback has already
        // cancelled and cleared the timer.
        if(nativeTimer!=null && timeoutTask != null){
            nativeTimer.schedule(timeoutTask,10000);
        }
    }

    /**
     * Drops every cached native ad whose id equals adId. Example: with ads [a] and adId a, the
     * list empties and isUsed is true, so slot 4 is cleared and a new load starts. With [a, b],
     * nothing reloads until b is also removed, and an unknown id changes nothing.
     */
    @Override
    public void removeAd(Activity activity,String adId){
        super.removeAd(activity,adId);
        boolean isUsed = false;
        Iterator<NativeAdBase> iterator = nativeAds.iterator();
        while(iterator.hasNext()){
            if(iterator.next().getAdId().equals(adId)) {
                isUsed = true;
                iterator.remove();
            }
        }
        // Reload once the last native ad has been consumed.
        if(nativeAds.size() == 0 && isUsed){
            setSlotLoaded(4,false);
            loadNativeAd(activity);
        }
    }

    /**
     * Returns the first cached native ad without removing it, or null when none is loaded; the
     * placement is not used. Callers release an ad with removeAd so the next one, or a reload,
     * follows.
     */
    @Override
    public NativeAdBase getAd(Activity activity, String placement){
        NativeAdBase result = null;
        if(nativeAds.size()>0){
            result = nativeAds.get(0);
        }
        return result;
    }

    /**
     * Loads a rewarded video under param 40 through the SDK's shared rewarded instance. Slot 3 is
     * updated only indirectly, through the Boolean events this listener posts to SessionHub and
     * onEvent reads back.
     */
    private void loadRewardedAd(Activity activity){
        if(getParam("40").length()==0){
            setSlotLoaded(3,false);
            return;
        }
        final AdRequest request = new AdRequest.Builder().build();
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener(){
            @Override
            public void onRewardedVideoAdLoaded() {
                // This true becomes setSlotLoaded(3, true) in onEvent.
                SessionHub.getInstance().notifyObservers(true);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                trackShow();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // After the video closes, slot 3 is marked unloaded through SessionHub and the
                // same request is loaded again, so a fresh video follows each view.
                trackClose();
                SessionHub.getInstance().notifyObservers(false);
                rewardedAd.loadAd(getParam("40"),request);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward notice goes to StatusHub as an AdEvent of type reward, apart from the
                // SessionHub loaded state.
                AdEvent event = new AdEvent();
                event.setType("reward");
                StatusHub.getInstance().notifyObservers(event);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A failed load only clears slot 3; no retry is made here.
                SessionHub.getInstance().notifyObservers(false);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        rewardedAd.loadAd(getParam("40"),request);
    }

    /**
     * Loads a separate InterstitialAd for slot 6 under param 40. The base class timed-out flag
     * decides who reports: whichever of the timeout task, onAdLoaded or onAdFailedToLoad first
     * finds it clear sets it and reports slot 6, and the others stay silent. A null activity
     * starts nothing and reports nothing.
     */
    private void loadTimedInterstitial(Activity activity) {
        if(getParam("40").length()==0){
            setSlotLoaded(6,false);
            return;
        }
        if(activity != null){
            if(interstitialTimer!=null){
                interstitialTimer.cancel();
                interstitialTimer = null;
            }
            interstitialTimer = new Timer();
            // Reports a failed load if no callback arrives within 10 seconds.
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    if(!isTimedOut()){
                        setTimedOut(true);
                        setSlotLoaded(6,false);
                    }
                }
            };
            this.timedInterstitialAd = new InterstitialAd(activity.getApplicationContext());
            this.timedInterstitialAd.setAdUnitId(getParam("40"));
            final AdRequest request = new AdRequest.Builder().build();
            timedInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(!isTimedOut()){
                        setTimedOut(true);
                        setSlotLoaded(6,true);
                    }
                    // The timer is cancelled even when the flag was already set, so a late success
                    // still stops a pending task.
                    if(interstitialTimer!=null){
                        interstitialTimer.cancel();
                        interstitialTimer = null;
                    }

                }

                public void onAdClosed() {
                    trackClose();
                }
                public void onAdOpened() {
                    super.onAdOpened();
                    trackShow();
                }
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if(interstitialTimer!=null){
                        interstitialTimer.cancel();
                        interstitialTimer = null;
                    }
                    if(!isTimedOut()){
                        setTimedOut(true);
                        setSlotLoaded(6,false);
                    }
                }
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            this.timedInterstitialAd.loadAd(request);
            if(interstitialTimer!=null && timeoutTask != null){
                interstitialTimer.schedule(timeoutTask,10000);
            }
        }
    }

    /**
     * Creates a new InterstitialAd and listener for slot 2 on each call, so each call starts with
     * failCount at 0. Success marks slot 2 loaded. Closing the ad reloads it with the same
     * request, which is how the slot refills after showInterstitial.
     */
    private void loadInterstitial(Activity activity) {
        if(getParam("40").length()==0){
            setSlotLoaded(2,false);
            return;
        }
        if(activity != null){
            this.interstitialAd = new InterstitialAd(activity.getApplicationContext());
            this.interstitialAd.setAdUnitId(getParam("40"));
            final AdRequest request = new AdRequest.Builder().build();
            interstitialAd.setAdListener(new AdListener() {
                int failCount = 0;
                public void onAdLoaded() {
                    super.onAdLoaded();
                    setSlotLoaded(2,true);
                }

                public void onAdClosed() {
                    trackClose();
                    failCount = 0;
                    interstitialAd.loadAd(request);
                }
                public void onAdOpened() {
                    super.onAdOpened();
                    trackShow();
                }
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    setSlotLoaded(2,false);
                    // Error code 2 always retries; other errors retry up to five times.
                    if(errorCode == 2) {
                        if (interstitialAd != null && request != null) {
                            interstitialAd.loadAd(request);
                        }
                    }else {
                        // Example: five straight failures with codes other than 2 raise failCount
                        // from 1 to 5; the first four retry and the fifth stops, since 5 is not
                        // below 5. onAdClosed resets the count.
                        failCount++;
                        if (failCount < 5) {
                            if (interstitialAd != null && request != null) {
                                interstitialAd.loadAd(request);
                            }
                        }
                    }
                }
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            this.interstitialAd.loadAd(request);
        }
    }

    /**
     * Builds a new SMART_BANNER AdView under param 40, replacing bannerView, and arms a 10 second
     * timeout that only clears slot 1; unlike the timed interstitial, no timed-out flag guards
     * these reports.
     */
    private void loadBanner(Activity activity) {
        if(getParam("40").length()==0){
            setSlotLoaded(1,false);
            return;
        }
        if(activity != null){
            if(bannerTimer!=null){
                bannerTimer.cancel();
                bannerTimer = null;
            }
            bannerTimer = new Timer();
            // Reports a failed load if no callback arrives within 10 seconds.
            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    setSlotLoaded(1,false);
                }
            };
            this.bannerView = new AdView(activity.getApplicationContext());
            this.bannerView.setAdUnitId(getParam("40"));
            this.bannerView.setAdSize(AdSize.SMART_BANNER);
            if(this.bannerView != null) {
                this.bannerView.setVisibility(View.VISIBLE);
                final AdRequest request = new AdRequest.Builder().build();
                this.bannerView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if(bannerTimer!=null){
                            bannerTimer.cancel();
                            bannerTimer = null;
                        }
                        setSlotLoaded(1,true);
                    }

                    public void onAdClosed() {
                        // Closing clears slot 1 and reloads the same view with the same request.
                        setSlotLoaded(1,false);
                        bannerView.loadAd(request);
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(bannerTimer!=null){
                            bannerTimer.cancel();
                            bannerTimer = null;
                        }
                        setSlotLoaded(1,false);
                    }
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                });
                this.bannerView.loadAd(request);
            }
            if(bannerTimer!=null && timeoutTask != null){
                bannerTimer.schedule(timeoutTask,10000);
            }
        }
    }

    @Override
    public ViewGroup createView(final Activity activity, String placement) {
        if(activity == null || activity.isFinishing()){
            return null;
        }
        if(bannerView != null) {
            // Detach from the previous parent and briefly hide before reuse.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                bannerView.setVisibility(View.INVISIBLE);
                // Shows the view again after 500 ms; onTick, firing every 250 ms, does nothing.
                new CountDownTimer(500, 250) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
            // The existing view is returned even while a reload is under way.
            if(!this.isSlotLoaded(1)){
                loadBanner(activity);
            }
            return bannerView;
        }else{
            // With no view yet, a load is started and null is returned, so callers must ask again
            // once slot 1 reports loaded.
            setSlotLoaded(1,false);
            loadBanner(activity);
        }
        return null;
    }


    @Override
    public void showInterstitial(Activity activity,String placement){
        super.showInterstitial(activity,placement);
        if(this.interstitialAd != null){
           if(this.interstitialAd.isLoaded()){
               setSlotLoaded(2,false);
               this.interstitialAd.show();
           }else{
               loadInterstitial(activity);
           }
        }
    }

    @Override
    public void showFullscreenAd(Activity activity,String placement){
        super.showFullscreenAd(activity,placement);
        // A shown ad is used up, so slot 6 is cleared; no other load is started.
        if(this.timedInterstitialAd != null && this.timedInterstitialAd.isLoaded()){
            setSlotLoaded(6,false);
            this.timedInterstitialAd.show();
        }
    }

    /**
     * After this call, slot 3 no longer follows rewarded load events.
     */
    public void unregister(){
        SessionHub.getInstance().removeObserver(this);
    }

    @Override
    public void onEvent(Object event) {
        if(event instanceof Boolean){
            setSlotLoaded(3,(Boolean)event);
        }
    }

}

/*
 * Adapts the AppLovin SDK to the AdNetworkAdapter slot model. requestAd routes interstitial (2),
 * rewarded (3), native (4), timed interstitial (6) and exit (7) slots to loaders that cache what
 * they receive in fields and report through setSlotLoaded. Every SDK call goes through
 * AppLovinSdk.getInstance with sdkKey and the shared settings, and sdkKey is refreshed in
 * requestAd before the loader runs. Each show method builds a new interstitial dialog, renders a
 * cached ad and uses param 206 as the placement when it is set. Native ads sit in a list that
 * getAd reads from the front and removeAd rotates.
 */
package com.cms.ads4;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import com.cms.ads.DeviceUtils;
import com.cms.ads3.AppLovinAd2;
import com.cms.ads3.NativeAdBase;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter over the AppLovin SDK. sdkKey goes to AppLovinSdk.getInstance with the shared settings.
 * It keeps its previous value, initially null, whenever param 205 is empty.
 */
public class AppLovinAds extends AdNetworkAdapter{
    private String sdkKey = null;
    private AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinAd interstitialAd;
    /**
     * Kept in a field so adHidden can preload the next rewarded ad with the same listener.
     */
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener videoPlaybackListener;
    private AppLovinInterstitialAdDialog interstitialDialog;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    private Timer nativeTimer;
    private Timer interstitialTimer;
    /**
     * Last ad received for slot 6; showFullscreenAd renders it and nothing clears it, so it can be
     * rendered again.
     */
    private AppLovinAd timedAd;
    private AppLovinAd exitAd;
    /**
     * Upper bound on native ads requested and kept; 10 unless param 207 overrides it.
     */
    private int nativeAdCount = 10;
    private ArrayList<NativeAdBase> nativeAds = new ArrayList<>();

    @Override
    public  void requestAd(final Activity activity, int slot) {
        // As in the base flow, the slot is marked ready right after its load starts, for any slot
        // number, including ones no branch handles.
        super.requestAd(activity,slot);
        if(getParam("205").length()>0){
            sdkKey = getParam("205");
        }
        if(slot == 2) {
            loadInterstitialAd(activity);
        }else if(slot == 4) {
            loadNativeAds(activity);
        }else if(slot == 6) {
            loadTimedAd(activity);
        }else if(slot == 3){
            loadIncentivized(activity);
        }else if(slot == 7){
            loadExitAd(activity);
        }
        setSlotReady(slot,true);
    }

    private void loadIncentivized(Activity activity) {
        // Creates the rewarded interstitial and preloads it with adLoadListener, which reports
        // slot 3.
        this.videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                // A reward is reported only when the video was fully watched; percentViewed is not
                // used.
                if(fullyWatched) {
                    AdEvent event = new AdEvent();
                    event.setType("reward");
                    StatusHub.getInstance().notifyObservers(event);
                }
            }
        };

        this.displayListener = new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                trackShow();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                trackClose();
                // Preloads the next ad through the stored load listener, which updates slot 3
                // again.
                incentivizedAd.preload(adLoadListener);
            }
        };

        this.adLoadListener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                setSlotLoaded(3,true);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                setSlotLoaded(3,false);
            }
        };
        this.incentivizedAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(sdkKey,settings,activity));
        this.incentivizedAd.preload(this.adLoadListener);
    }

    /**
     * Loads an interstitial-size ad into timedAd for slot 6. The base class timed-out flag lets
     * only the first of the timeout task, the success callback or the failure callback report; a
     * null ad cancels the timer but reports nothing. A null activity does nothing.
     */
    private void loadTimedAd(Activity activity) {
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
            AppLovinSdk.getInstance(sdkKey,settings,activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if(interstitialTimer!=null){
                        interstitialTimer.cancel();
                        interstitialTimer = null;
                    }
                    if(appLovinAd != null) {
                        timedAd = appLovinAd;
                        if (!isTimedOut()) {
                            setTimedOut(true);
                            setSlotLoaded(6, true);
                        }
                    }
                }
                @Override
                public void failedToReceiveAd(int errorCode) {
                    if(interstitialTimer!=null){
                        interstitialTimer.cancel();
                        interstitialTimer = null;
                    }
                    if(!isTimedOut()){
                        setTimedOut(true);
                        setSlotLoaded(6,false);
                    }
                }
            });
            if(interstitialTimer!=null && timeoutTask != null){
                interstitialTimer.schedule(timeoutTask,10000);
            }
        }
    }

    /**
     * Fills exitAd, which showExitAd renders. The ad is requested with the interstitial size.
     */
    private  void loadExitAd(final Activity activity){
        if(activity != null){
            AppLovinSdk.getInstance(sdkKey,settings ,activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                // failCount belongs to this listener instance; a -102 or -103 retry calls
                // loadExitAd anew with a fresh listener whose count restarts at 0.
                int failCount = 0;
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if(appLovinAd != null) {
                        exitAd = appLovinAd;
                        setSlotLoaded(7,true);
                        failCount = 0;
                    }
                }
                @Override
                public void failedToReceiveAd(int errorCode) {
                    setSlotLoaded(7,false);
                    // Error codes -102 and -103 always retry; others retry up to five times.
                    if(errorCode == -102 || errorCode == -103){
                        loadExitAd(activity);
                    }else {
                        // Example: with other codes, failures raise failCount from 1 to 5; four
                        // retries are sent and the fifth failure stops the chain.
                        failCount++;
                        // The retry goes through this listener, so failCount keeps counting.
                        if (failCount < 5) {
                            AppLovinSdk.getInstance(sdkKey,settings ,activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the next interstitial-size ad into interstitialAd and marks slot 2 loaded. Retries
     * follow loadExitAd: -102 and -103 restart with a fresh listener, and other codes reuse this
     * one until failCount reaches 5. A null activity does nothing.
     */
    private  void loadInterstitialAd(final Activity activity){
        if(activity != null){
            AppLovinSdk.getInstance(sdkKey,settings ,activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                int failCount = 0;
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if(appLovinAd != null) {
                        interstitialAd = appLovinAd;
                        setSlotLoaded(2,true);
                        failCount = 0;
                    }
                }
                @Override
                public void failedToReceiveAd(int errorCode) {
                    setSlotLoaded(2,false);
                    // Error codes -102 and -103 always retry; others retry up to five times.
                    if(errorCode == -102 || errorCode == -103){
                        loadInterstitialAd(activity);
                    }else {
                        failCount++;
                        // The retry goes through this listener, so failCount keeps counting.
                        if (failCount < 5) {
                            AppLovinSdk.getInstance(sdkKey,settings ,activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears cached native ads, arms a 10 second timeout that clears slot 4, and asks the native
     * service for nativeAdCount ads; a null context returns before any of this.
     */
    private void loadNativeAds(final Context context) {
        if(context == null){
            return;
        }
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

        // Optional override of how many native ads to request.
        if(getParam("207").length()!=0 && !getParam("207").equalsIgnoreCase("0")) {
            try{
                // Example: "5" requests five; "abc" throws and resets the count to 10; "0" or
                // empty skips this block and keeps the previous count.
                nativeAdCount = Integer.valueOf(getParam("207"));
            }catch(Exception e){
                nativeAdCount = 10;
            }
        }

       AppLovinSdk.getInstance(sdkKey,settings,context).getNativeAdService().loadNativeAds(nativeAdCount, new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsLoaded(List list) {
                // Keeps at most nativeAdCount items; with a count of 5 and 8 items returned, the
                // first 5 are wrapped with sdkKey and the other 3 are dropped.
                for(Object item : list){
                    if(nativeAds.size()<nativeAdCount) {
                        AppLovinAd2 ad = new AppLovinAd2();
                        ad.setSdkKey(sdkKey);
                        ad.setAppLovinAd((AppLovinNativeAd)item);
                        nativeAds.add(ad);
                    }else{
                        break;
                    }
                }
                if(nativeTimer!=null){
                    nativeTimer.cancel();
                    nativeTimer = null;
                }
                setSlotLoaded(4,true);
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                if(nativeTimer!=null){
                    nativeTimer.cancel();
                    nativeTimer = null;
                }
                setSlotLoaded(4,false);
            }
        });

        if(nativeTimer!=null && timeoutTask != null){
            nativeTimer.schedule(timeoutTask,10000);
        }
    }

    @Override
    public void showInterstitial(Activity activity, String placement) {
        super.showInterstitial(activity, placement);
        // Builds a fresh dialog on each call, so its display listener tracks only this show. With
        // an ad cached, slot 2 is cleared, the ad is rendered and the next load starts at once;
        // interstitialAd keeps the shown ad until a new one arrives.
        interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey,settings,activity),activity);
        interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                trackShow();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                trackClose();
            }
        });
        if(interstitialDialog != null && interstitialAd != null){
            setSlotLoaded(2,false);
            if(getParam("206").length()>0) {
                interstitialDialog.showAndRender(interstitialAd, getParam("206"));
            }else {
                interstitialDialog.showAndRender(interstitialAd);
            }
            loadInterstitialAd(activity);
        }
    }

    @Override
    public void showExitAd(Activity activity, String placement) {
        super.showExitAd(activity, placement);
        interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey,settings,activity),activity);
        interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                trackShow();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                trackClose();
            }
        });
        // Unlike showInterstitial, this leaves slot state alone and does not reload, so exitAd
        // can be shown repeatedly.
        if(interstitialDialog != null && exitAd != null){
            if(getParam("206").length()>0) {
                interstitialDialog.showAndRender(exitAd, getParam("206"));
            }else {
                interstitialDialog.showAndRender(exitAd);
            }
        }
    }

    @Override
    public void showFullscreenAd(Activity activity, String placement) {
        // Renders timedAd without touching slot 6 or starting a reload; a new timed ad needs
        // another requestAd for slot 6.
        super.showFullscreenAd(activity,placement);
        interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(sdkKey,settings,activity),activity);
        interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                trackShow();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                trackClose();
            }
        });
        if(interstitialDialog != null && timedAd != null){
            if(getParam("206").length()>0) {
                interstitialDialog.showAndRender(timedAd, getParam("206"));
            }else {
                interstitialDialog.showAndRender(timedAd);
            }
        }
    }



    @Override
    public NativeAdBase getAd(Activity activity, String placement){
        NativeAdBase result = null;
        if(nativeAds.size()>0){
                result = nativeAds.get(0);
        }
        return result;
    }

    @Override
    public void removeAd(Activity activity,String adId){
        super.removeAd(activity,adId);
        if(nativeAds.size()>0){
            for(int i = 0; i < nativeAds.size(); i++){
                if(nativeAds.get(i).getAdId().equals(adId)){
                    nativeAds = DeviceUtils.rotateList(nativeAds,1);
                    break;
                }
            }
        }
    }

}

/*
 * Loads and shows Audience Network ads for five slot types, all under the placement id held in
 * parameter "120". requestAd dispatches on the type to one loader. Each loader builds an SDK ad
 * object, attaches a listener that reports success or failure through setSlotLoaded, and starts
 * loading. Banner, native and type-6 interstitial loads also start a 10-second Timer that marks
 * the slot unloaded unless a callback cancels it first. The show methods and createView then use
 * the stored ad objects, while loaded native ads sit in a list that getAd and removeAd read.
 */
package com.cms.ads4;

import android.app.Activity;
import android.view.ViewGroup;

import com.cms.ads.DeviceUtils;
import com.cms.ads3.FacebookAd;
import com.cms.ads3.NativeAdBase;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class FacebookAdapter extends AdNetworkAdapter {
	private InterstitialAd interstitialAd;
	private InterstitialAd preloadedAd;
	private RewardedVideoAd rewardedAd;
	private AdView bannerView;
	/**
	 * loadNativeAd clears this list before each load, and each successful load adds one wrapped
	 * ad.
	 */
	private ArrayList<NativeAdBase> nativeAds = new ArrayList<>();
	/**
	 * Each timer guards one pending load and is cancelled and nulled by whichever callback arrives
	 * first; a new load cancels the previous timer before replacing it.
	 */
	private Timer nativeTimer;
	private Timer bannerTimer;
	private Timer interstitialTimer;

	@Override
	public void requestAd(Activity activity, int type) {
		super.requestAd(activity, type);

		// Called on every request, before dispatch. Each branch below marks its slot ready right
		// after starting the load, even when the load fails at once for want of a placement id.
		// Type 7 and any other type are neither loaded nor marked ready.
		AudienceNetworkAds.initialize(activity);

		// 2: preloaded interstitial, 6: interstitial, 1: banner, 4: native, 3: rewarded video
		if (type == 2) {
			loadPreloadedInterstitial(activity);
			setSlotReady(type, true);
		} else if (type == 6) {
			loadInterstitialAd(activity);
			setSlotReady(type, true);
		} else if (type == 1) {
			loadBannerAd(activity);
			setSlotReady(type, true);
		} else if (type == 4) {
			loadNativeAd(activity);
			setSlotReady(type, true);
		} else if(type == 3) {
			loadRewardedAd(activity);
			setSlotReady(type, true);
		}
	}

	private void loadRewardedAd(Activity activity) {
		// With no placement id, the slot is failed at once and no SDK object is created.
		if(getParam("120").length() == 0) {
			setSlotLoaded(3, false);
			return;
		}
		
		if(activity!=null) {
			rewardedAd = new RewardedVideoAd(activity, getParam("120"));
			
			RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {

				@Override
				public void onError(Ad ad, AdError adError) {
					setSlotLoaded(3, false);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					setSlotLoaded(3, true);
				}

				@Override
				public void onAdClicked(Ad ad) {
					
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					trackShow();
				}

				// Reloads straight away so that the next show has a fresh ad; the slot is set
				// loaded again only when onAdLoaded fires.
				@Override
				public void onRewardedVideoClosed() {
					if(rewardedAd!=null) {
						rewardedAd.loadAd();
					}
					
					trackClose();
				}

				@Override
				public void onRewardedVideoCompleted() {
					// Completion is reported apart from the close, as a "reward" event on
					// StatusHub.
					AdEvent adEvent = new AdEvent();
					adEvent.setType("reward");
					
					StatusHub.getInstance().notifyObservers(adEvent);
				}
			};
			
			
			rewardedAd.setAdListener(videoListener);
			rewardedAd.loadAd();
		}
	}
	
	private void loadNativeAd(Activity activity) {
		if(getParam("120").length() == 0) {
			setSlotLoaded(4, false);
			return;
		}
		
		if(activity!=null) {
			// Dropping earlier ads means a new load replaces whatever getAd would have returned.
			nativeAds.clear();
			
			if(nativeTimer!=null) {
				nativeTimer.cancel();
				nativeTimer = null;
			}
			
			// The task runs on the Timer's own thread: after 10000 ms it marks slot 4 unloaded
			// unless onAdLoaded or onError has cancelled the timer first.
			nativeTimer = new Timer();
			TimerTask timedTask = new TimerTask() {
				public void run() {
					setSlotLoaded(4, false);
				};
			};
			
			final NativeAd nativeAd = new NativeAd(activity, getParam("120"));
			NativeAdListener adListener = new NativeAdListener() {
				// Kept so that click events can carry the id of the wrapper made in onAdLoaded; a
				// click before any load publishes nothing.
				private FacebookAd facebookAd;
				
				@Override
				public void onMediaDownloaded(Ad ad) {
					
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					if(nativeTimer!=null) {
						nativeTimer.cancel();
						nativeTimer = null;
					}
					
					setSlotLoaded(4, false);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					if(nativeAd!=null) {
						// Detaches any view bound earlier to this ad before it is wrapped and
						// handed out.
						nativeAd.unregisterView();
						
						facebookAd = new FacebookAd();
						facebookAd.setFacebookAd(nativeAd);
						
						nativeAds.add(facebookAd);
						
						if(nativeTimer!=null) {
							nativeTimer.cancel();
							nativeTimer = null;
						}
						
						setSlotLoaded(4, true);
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
					if(facebookAd!=null) {
						AdEvent adEvent = new AdEvent();
						adEvent.setType("nativeADClick");
						adEvent.setAdId(facebookAd.getAdId());
						
						StatusHub.getInstance().notifyObservers(adEvent);
					}
				}
				
			};
			
			nativeAd.setAdListener(adListener);
			nativeAd.loadAd();
			
			// Scheduled only after loadAd is called, so the 10-second count starts once the
			// request is under way.
			if(nativeTimer!=null && timedTask!=null) {
				nativeTimer.schedule(timedTask, 10000L);
			}
		}
	}

	private void loadInterstitialAd(Activity activity) {
		if(getParam("120").length() == 0) {
			setSlotLoaded(6, false);
			return;
		}
		
		if(activity!=null) {
			if(interstitialTimer!=null) {
				interstitialTimer.cancel();
				interstitialTimer = null;
			}
			
			interstitialTimer = new Timer();
			// The timer, onAdLoaded and onError all check and set the shared timedOut flag, so
			// only the first of them to see it false reports slot 6. For example, a load arriving
			// at 12 s, after the 10 s timeout has fired, leaves slot 6 unloaded.
			TimerTask timedTask = new TimerTask() {
				public void run() {
					if(!isTimedOut()) {
						setTimedOut(true);
						setSlotLoaded(6, false);
					}
				};
			};
			
			interstitialAd = new InterstitialAd(activity, getParam("120"));
			InterstitialAdListener adListener = new InterstitialAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					if (!isTimedOut()) {
						setTimedOut(true);
						setSlotLoaded(6, true);
					}
					
					if(interstitialTimer!=null) {
						interstitialTimer.cancel();
						interstitialTimer = null;
					}
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					if(interstitialTimer!=null) {
						interstitialTimer.cancel();
						interstitialTimer = null;
					}
					
					if(!isTimedOut()) {
						setTimedOut(true);
						setSlotLoaded(6, false);
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
					
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					trackClose();
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
					trackShow();
				}
			};
			
			interstitialAd.setAdListener(adListener);
			interstitialAd.loadAd();
			
			if(interstitialTimer!=null && timedTask!=null) {
				interstitialTimer.schedule(timedTask, 10000L);
			}
		}
	}

	private void loadPreloadedInterstitial(Activity activity) {
		if(getParam("120").length() == 0) {
			setSlotLoaded(2, false);
			return;
		}
		
		if(activity!=null) {
			preloadedAd = new InterstitialAd(activity, getParam("120"));
			InterstitialAdListener adListener = new InterstitialAdListener() {
				// Counts failures other than code 1000 since the last dismissal; code 1000 retries
				// without counting.
				int errorCount = 0;
				
				@Override
				public void onAdLoaded(Ad ad) {
					// Type 2 is silent in setSlotLoaded, so this result is visible only through
					// isSlotLoaded.
					setSlotLoaded(2, true);
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					setSlotLoaded(2 , false);
					
					if(adError!=null && adError.getErrorCode() == 1000) {
						if(preloadedAd!=null) {
							preloadedAd.loadAd();
						}
					} else {
						// Trace: five non-1000 errors in a row raise the count from 1 to 5; the
						// first four retry and the fifth stops, until a dismissal resets the count
						// to 0.
						errorCount++;
						if(errorCount < 5) {
							if(preloadedAd!=null) {
								preloadedAd.loadAd();
							}
						}
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
					
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					// Loads the next ad as soon as the shown one is dismissed, keeping a preloaded
					// ad at hand for showInterstitial.
					if(preloadedAd!=null) {
						preloadedAd.loadAd();
					}
					
					errorCount = 0;
					
					trackClose();
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
					trackShow();
				}
			};
			
			preloadedAd.setAdListener(adListener);
			preloadedAd.loadAd();
		}
	}

	private void loadBannerAd(Activity activity) {
		if(getParam("120").length() == 0) {
			setSlotLoaded(1, false);
			return;
		}
		
		if(activity!=null) {
			if(bannerTimer!=null) {
				bannerTimer.cancel();
				bannerTimer = null;
			}
			
			bannerTimer = new Timer();
			TimerTask timedTask = new TimerTask() {
				public void run() {
					setSlotLoaded(1, false);
				};
			};
			
			// Tablets get the 90-high banner size and every other device the 50-high one; the view
			// is built on the application context, not on the activity.
			if(DeviceUtils.getScreenType(activity).equalsIgnoreCase("tablet")) {
				bannerView = new AdView(activity.getApplicationContext(), getParam("120"), AdSize.BANNER_HEIGHT_90);
			} else {
				bannerView = new AdView(activity.getApplicationContext(), getParam("120"), AdSize.BANNER_HEIGHT_50);
			}

			AdListener adListener = new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					if(bannerTimer!=null) {
						bannerTimer.cancel();
						bannerTimer = null;
					}
					
					setSlotLoaded(1, false);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					if(bannerTimer!=null) {
						bannerTimer.cancel();
						bannerTimer = null;
					}
					
					setSlotLoaded(1, true);
				}

				@Override
				public void onAdClicked(Ad ad) {
					// A click is treated as using up the banner: the slot is cleared and the same
					// view is reloaded, with no new timeout timer.
					setSlotLoaded(1, false);
					
					bannerView.loadAd();
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					
				}

			};

			bannerView.setAdListener(adListener);
			bannerView.loadAd();
			
			if(bannerTimer!=null && timedTask!=null) {
				bannerTimer.schedule(timedTask, 10000L);
			}
		}
	}
	
	@Override
	public void removeAd(Activity activity, String adId) {
		super.removeAd(activity, adId);

		// Removes every entry whose id equals adId, then refills only when that removal has left
		// the list empty; a miss, or a list that still holds ads, leaves slot 4 alone.
		Iterator<NativeAdBase> iterator = nativeAds.iterator();
		
		boolean dirty = false;
		
		while (iterator.hasNext()) {
			if (iterator.next().getAdId().equals(adId)) {
				dirty = true;
				iterator.remove();
			}
		}
		
		if(nativeAds.size() == 0 && dirty) {
			setSlotLoaded(4, false);
			
			loadNativeAd(activity);
		}
	}
	
	/**
	 * Ignores adId and returns the oldest stored ad without removing it, so repeated calls return
	 * the same ad until removeAd drops it.
	 */
	@Override
	public NativeAdBase getAd(Activity activity, String adId) {
		if (nativeAds.size() > 0) {
			return nativeAds.get(0);
		}

		return null;
	}
	
	@Override
	public void showInterstitial(Activity activity, String adUnit) {
		super.showInterstitial(activity, adUnit);

		// Shows nothing when no preloaded ad has loaded; the next ad is loaded only after a
		// dismissal.
		if (preloadedAd!=null && preloadedAd.isAdLoaded()) {
			setSlotLoaded(2, false);
			preloadedAd.show();
		}
	}

	@Override
	public void showFullscreenAd(Activity activity, String adUnit) {
		super.showFullscreenAd(activity, adUnit);

		// When no ad is loaded nothing is shown and slot 6 keeps its state. A shown ad is used up,
		// so slot 6 is cleared before show, as slot 2 is.
		if (interstitialAd!=null && interstitialAd.isAdLoaded()) {
			setSlotLoaded(6, false);
			interstitialAd.show();
		}
	}

	/**
	 * Reuses the single banner view: it is detached from any earlier parent, since an Android view
	 * can have only one parent, and it is returned even while a reload is running. When no banner
	 * exists yet, a load starts and null is returned, as it is for a null or finishing activity.
	 */
	@Override
	public ViewGroup createView(Activity activity, String adUnit) {
		if(activity!=null && !activity.isFinishing()) {
			if(bannerView != null) {
				if(bannerView.getParent() != null) {
					((ViewGroup)bannerView.getParent()).removeView(bannerView);
				}
				
				if(!isSlotLoaded(1)) {
					loadBannerAd(activity);
				}
				
				return bannerView;
			} else {
				setSlotLoaded(1, false);
				loadBannerAd(activity);
			}
		}

		return null;
	}
}

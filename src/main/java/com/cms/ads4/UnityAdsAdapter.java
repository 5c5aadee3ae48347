/*
 * Connects the Unity Ads SDK to the slot model, using parameter "151" for initialization and a
 * zone chosen by getActiveZone. requestAd initializes the SDK with a listener for types 1, 2, 3
 * and 7. That listener and the show methods publish AdStatus objects on StateHub, and this
 * adapter, registered as a StateHub observer, receives them in onEvent. There, a status whose name
 * matches the active zone sets every pending slot to its loaded value, so one ready or error
 * signal updates all requested types at once.
 */
package com.cms.ads4;

import android.app.Activity;
import android.os.CountDownTimer;

import com.cms.AdConfig;
import com.cms.events.EventObserver;
import com.cms.events.StateHub;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;
import com.cms.model.AdStatus;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;

import java.util.ArrayList;

public class UnityAdsAdapter extends AdNetworkAdapter implements EventObserver {
	/**
	 * Each request for type 1, 2, 3 or 7 appends that type, repeats included, so onEvent may set
	 * the same slot more than once per status.
	 */
	private ArrayList<Integer> pendingTypes = new ArrayList<Integer>();
	
	public UnityAdsAdapter() {
		StateHub.getInstance().addObserver(this);
	}
	
	@Override
	public void requestAd(Activity activity, int type) {
		super.requestAd(activity, type);
		
		// Without parameter "151", the slot is failed and, unlike the other paths, never marked
		// ready.
		if(getParam("151").length() == 0) {
			setSlotLoaded(type, false);
			return;
		}

		if((type == 1) || (type == 3) || (type == 2) || (type == 7)) {
			pendingTypes.add(type);
			
			// A new listener is passed on every qualifying request.
			UnityAds.initialize(activity, getParam("151"), new IUnityAdsListener() {

				@Override
				public void onUnityAdsError(UnityAdsError error, String message) {
					// The status is for the active zone, which onEvent matches.
					AdStatus adStatus = new AdStatus();
					adStatus.setName(getActiveZone());
					adStatus.setLoaded(false);
					
					StateHub.getInstance().notifyObservers(adStatus);
				}

				@Override
				public void onUnityAdsFinish(String placementId, FinishState result) {
					// The reward depends on the static com.cms.AdConfig flag, not on the model
					// AdConfig the base class publishes. Both show methods here set the flag false
					// before showing, so a reward is sent only if other code sets it true in
					// between.
					if(result==FinishState.COMPLETED && AdConfig.rewardPending) {
						AdEvent adEvent = new AdEvent();
						adEvent.setType("reward");
						
						StatusHub.getInstance().notifyObservers(adEvent);
					}
					
					trackClose();
				}

				@Override
				public void onUnityAdsReady(String placementId) {
					// When defaultZone is unset, the first ready callback fills it from
					// com.unity3d.services.ads.c.a.c(), and getActiveZone falls back on that
					// value.
					if(AdConfig.defaultZone == null) {
						AdConfig.defaultZone = com.unity3d.services.ads.c.a.c();
					}
					
					AdStatus adStatus = new AdStatus();
					adStatus.setName(placementId);
					adStatus.setLoaded(true);
					
					StateHub.getInstance().notifyObservers(adStatus);
				}

				@Override
				public void onUnityAdsStart(String placementId) {
					trackShow();
				}
			});
		}

		setSlotReady(type, true);
	}

	/**
	 * Runs only once AdConfig.initialized is set. A CountDownTimer waits about one second,
	 * ignoring its ticks, then publishes one status per given zone id from UnityAds.isReady. It
	 * also publishes a status for the value of c.a.c(), when that is non-null, using the
	 * no-argument isReady.
	 */
	public void reportZoneStatus(ArrayList<String> zoneIds, Activity activity) {
		if(AdConfig.initialized) {
			new CountDownTimer(1000L, 500L) {
				
				@Override
				public void onTick(long millis) {
				}
				
				@Override
				public void onFinish() {
					for(int i=0;i<zoneIds.size();i++) {
						AdStatus adStatus = new AdStatus();
						adStatus.setName(zoneIds.get(i));
						adStatus.setLoaded(UnityAds.isReady(zoneIds.get(i)));
						
						StateHub.getInstance().notifyObservers(adStatus);
					}
					
					if(com.unity3d.services.ads.c.a.c()!=null) {
						AdStatus adStatus = new AdStatus();
						adStatus.setName(com.unity3d.services.ads.c.a.c());
						adStatus.setLoaded(UnityAds.isReady());
						
						StateHub.getInstance().notifyObservers(adStatus);
					}
					
				}
			}.start();
		}
	}
	
	/**
	 * After removal, statuses on StateHub no longer update this adapter's slots.
	 */
	public void unregister() {
		StateHub.getInstance().removeObserver(this);
	}
	
	@Override
	public void showInterstitial(Activity activity, String adUnit) {
		super.showInterstitial(activity, adUnit);

		if(getParam("151").length() == 0) {
			return;
		}

		if(activity!=null) {
			// Exceptions from the zone lookup or from show are swallowed, so such a failure
			// publishes nothing.
			try {
				String zoneId = getActiveZone();
				
				if(UnityAds.isReady(zoneId)) {
					AdConfig.rewardPending = false;
					
					UnityAds.show(activity, zoneId);
				} else {
					// A zone that is not ready is reported as unloaded, which onEvent turns into
					// every pending slot being marked unloaded.
					AdStatus adStatus = new AdStatus();
					adStatus.setName(zoneId);
					adStatus.setLoaded(false);
					
					StateHub.getInstance().notifyObservers(adStatus);
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Follows the same steps as showInterstitial, on the same active zone.
	 */
	@Override
	public void showExitAd(Activity activity, String adUnit) {
		super.showExitAd(activity, adUnit);

		if(getParam("151").length() == 0) {
			return;
		}

		if(activity!=null) {
			try {
				String zoneId = getActiveZone();
				
				if(UnityAds.isReady(zoneId)) {
					AdConfig.rewardPending = false;
					
					UnityAds.show(activity, zoneId);
				} else {
					AdStatus adStatus = new AdStatus();
					adStatus.setName(zoneId);
					adStatus.setLoaded(false);
					
					StateHub.getInstance().notifyObservers(adStatus);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The zone is chosen in this order: parameter "176" if set, else AdConfig.defaultZone, else
	 * the literal "rewardedVideoZone". For example, with no "176" and defaultZone "video", the
	 * result is "video".
	 */
	private String getActiveZone() {
		String zoneId;
		
		if(getParam("176").length() == 0) {
			if(AdConfig.defaultZone!=null) {
				zoneId = AdConfig.defaultZone;
			} else {
				zoneId = "rewardedVideoZone";
			}
		} else {
			zoneId = getParam("176");
		}
		
		return zoneId;
	}

	/**
	 * Matching ignores case. Example: with active zone "video", a ready status named "Video" and
	 * pendingTypes [1, 3], the code calls setSlotLoaded(1, true) and setSlotLoaded(3, true), each
	 * publishing on AdEventHub. A status for any other zone changes nothing.
	 */
	@Override
	public void onEvent(Object object) {
		if(object instanceof AdStatus) {
			AdStatus adStatus = (AdStatus) object;
			
			String zoneId = getActiveZone();
			
			if(zoneId.equalsIgnoreCase(adStatus.getName())) {
				for(int i=0;i<pendingTypes.size();i++) {
					setSlotLoaded(pendingTypes.get(i), adStatus.isLoaded());
				}
			}
		}
	}
}

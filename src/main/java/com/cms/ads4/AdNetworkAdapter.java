/*
 * Provides the base that network adapters extend: per-type slot flags, a string parameter map, a
 * shared timed-out flag and a priority. Load, show, view and lifecycle methods do nothing here
 * (getAd returns null, createView an empty RelativeLayout), so subclasses override only what their
 * network supports. Subclasses drive state through setSlotReady and setSlotLoaded. For types other
 * than 2 and 7, setSlotLoaded also publishes a com.cms.model.AdConfig on AdEventHub, which is how
 * load results leave an adapter.
 */
package com.cms.ads4;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.ads3.AdSlotState;
import com.cms.ads3.NativeAdBase;
import com.cms.events.AdEventHub;
import com.cms.events.StatusHub;
import com.cms.model.AdConfig;
import com.cms.model.AdEvent;

import java.util.HashMap;

public class AdNetworkAdapter {
	/**
	 * Keyed by ad type, and only types 1, 2, 3, 4, 6 and 7 get a slot, so reads of any other type
	 * return false and writes to it are ignored.
	 */
	private SparseArray<AdSlotState> slotStates = new SparseArray<>();
	/**
	 * Filled by putParam and read through getParam; subclasses treat a missing value as "not
	 * configured" and skip the network call.
	 */
	private HashMap<String,String> params = new HashMap<>();
	/**
	 * Subclasses use it so that only the first of a load callback or a 10-second timeout reports
	 * slot 6.
	 */
	private boolean timedOut = false;
	private String providerId;
	private int priority = 0;
	
	public AdNetworkAdapter() {
		params = new HashMap<>();
		
		// Every slot starts with both its ready and loaded flags false.
		slotStates.put(1, new AdSlotState(false,  false));
		slotStates.put(2, new AdSlotState(false,  false));
		slotStates.put(3, new AdSlotState(false,  false));
		slotStates.put(4, new AdSlotState(false,  false));
		slotStates.put(6, new AdSlotState(false,  false));
		slotStates.put(7, new AdSlotState(false,  false));
	}
	
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void requestAd(Activity activity, int type) {

	}

	public void removeAd(Activity activity, String adId) {

	}

	public NativeAdBase getAd(Activity activity, String adId) {
		return null;
	}

	public void showInterstitial(Activity activity, String adUnit) {
		
	}
	
	public void showFullscreenAd(Activity activity, String adUnit) {
		
	}
	
	public void showExitAd(Activity activity, String adUnit) {
		
	}
	
	public ViewGroup createView(Activity activity, String adUnit) {
		return new RelativeLayout(activity);
	}
	
	public void putParam(String key, String value) {
		params.put(key, value);
	}
	
	/**
	 * Never returns null: an absent key, or one stored with a null value, yields an empty string,
	 * so callers can test length() without a null check.
	 */
	String getParam(String key) {
		if (params.get(key) != null) {
			return params.get(key);
		}

		return "";
	}
	
	public void onResume(Activity activity) {
		
	}
	
	public void onPause(Activity activity) {
		
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public boolean isSlotLoaded(int type) {
		if(slotStates!=null) {
			if(slotStates.get(type)!=null) {
				return slotStates.get(type).isLoaded();
			}
		}
		
		return false;
	}
	
	/**
	 * Sets the flag even when the value is unchanged, so each call for a publishing type emits a
	 * new event.
	 */
	public void setSlotLoaded(int type, boolean loaded) {
		if(slotStates!=null) {
			if(slotStates.get(type)!=null) {
				slotStates.get(type).setLoaded(loaded);
				
				// Types 7 and 2 change state silently. Every other type publishes an AdConfig
				// carrying the provider id and the slot type.
				if(type == 7 || type == 2) {
					return;
				}
				
				AdConfig loadEvent = new AdConfig();
				loadEvent.setProviderId(providerId);
				loadEvent.setAdType(type);
				
				AdEventHub.getInstance().notifyObservers(loadEvent);
			}
		}
	}
	
	public boolean isSlotReady(int type) {
		if(slotStates!=null) {
			if(slotStates.get(type)!=null) {
				return slotStates.get(type).isReady();
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike setSlotLoaded, this publishes nothing.
	 */
	public void setSlotReady(int type, boolean ready) {
		if(slotStates!=null) {
			if(slotStates.get(type)!=null) {
				slotStates.get(type).setReady(ready);
			}
		}
	}
	
	/**
	 * Publishes a "close" AdEvent on StatusHub; subclasses call it from their dismissal callbacks,
	 * and they call trackShow likewise from display or impression callbacks.
	 */
	public void trackClose() {
		AdEvent event = new AdEvent();
		event.setType("close");
		
		StatusHub.getInstance().notifyObservers(event);
	}
	
	public void trackShow() {
		AdEvent event = new AdEvent();
		event.setType("show");
		
		StatusHub.getInstance().notifyObservers(event);
	}
	
	public boolean isTimedOut() {
		return timedOut;
	}

	public void setTimedOut(boolean timedOut) {
		this.timedOut = timedOut;
	}

	/**
	 * Empties the slot map rather than resetting the flags, and nothing here recreates the slots,
	 * so afterwards every slot getter returns false and every setter does nothing.
	 */
	public void reset() {
		if(slotStates!=null) {
			slotStates.clear();
		}
		
		if(params!=null) {
			params.clear();
		}
	}
}

/*
 * AdConfig.startAds calls setAds before any requestAd, so the loaded flag reflects the ads present
 * at request time. getAd ignores the id it is given and serves the head of the list; removeAd
 * rotates the list so the next getAd serves another ad.
 */
package com.cms.ads4;

import android.app.Activity;

import com.cms.ads.DeviceUtils;
import com.cms.ads3.NativeAdBase;
import com.cms.ads3.UrlNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * House adapter: serves the config's cross-promotion ads as native ads (type 4). It reports every
 * requested type, loaded only for natives it has ads for, so no action waits on it.
 */
public class ActivityAdapter extends AdNetworkAdapter {
	private ArrayList<NativeAdBase> ads = new ArrayList<>();

	public ActivityAdapter(Activity activity) {
		super();
	}

	/**
	 * Keeps the ads meant for natives: those with no type ids or with type 4.
	 */
	public void setAds(List<UrlNativeAd> crossPromoAds) {
		ads = new ArrayList<>();
		for (UrlNativeAd ad : crossPromoAds) {
			if (ad.getTypeIds().isEmpty() || ad.getTypeIds().contains(4)) {
				ads.add(ad);
			}
		}
	}

	@Override
	public void requestAd(Activity activity, int type) {
		super.requestAd(activity, type);

		setSlotReady(type, true);
		// Only a type 4 request with at least one ad is loaded; a type 2 request becomes ready but
		// never loaded.
		setSlotLoaded(type, type == 4 && ads.size() > 0);
	}

	@Override
	public NativeAdBase getAd(Activity activity, String adId) {
		if (ads.size() > 0) {
			return ads.get(0);
		}

		return null;
	}

	/**
	 * A used ad goes to the end of the list, so the next one is served.
	 */
	@Override
	public void removeAd(Activity activity, String adId) {
		super.removeAd(activity, adId);

		for (NativeAdBase ad : ads) {
			if (ad.getAdId().equals(adId)) {
				// Rotates by one wherever the used ad sits, so the old head moves to the end; an
				// unknown id changes nothing.
				ads = DeviceUtils.rotateList(ads, 1);
				break;
			}
		}
	}
}

/*
 * Tracks ad clicks and impressions. It keeps lists of clicked ids, shown banner ids and shown
 * interstitial ids in SharedPreferences as ";"-joined strings and reports each event with an HTTP
 * GET on a background AsyncTask. The constructor loads the three lists and builds the base query
 * and User-Agent. recordClick and recordShown update a list, save it synchronously with commit,
 * and then queue the report. pruneShown removes shown ids of ads that are no longer active.
 */
package com.cms.ads5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cms.ads.DeviceUtils;
import com.cms.ads.ServerHost;
import com.cms.ads3.UrlNativeAd;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class AdStatsTracker {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private ArrayList<String> allAdClicks = new ArrayList<String>();
	private ArrayList<String> bannerShown = new ArrayList<String>();
	private ArrayList<String> interstitialShown = new ArrayList<String>();
	/**
	 * Built once; sendStat copies it on every call, so appended parameters never accumulate.
	 */
	private StringBuilder baseQuery;
	private StringBuilder userAgent;

	public AdStatsTracker(Activity activity) {
		prefs = activity.getSharedPreferences("com.cms.kovacnica",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		loadAllAdClicks();
		bannerShown = loadList(true);
		interstitialShown = loadList(false);
		baseQuery = DeviceUtils.buildQueryString(activity);

		userAgent = new StringBuilder();
		userAgent.append("Kovacnica ");
		userAgent.append("3.7.0");
		userAgent.append(" ");
		userAgent.append(activity.getPackageName());
	}

	/**
	 * Appends adId, type, event (callers pass "1" for a click and "0" for shown) and the current
	 * millisecond time to the base query. A URISyntaxException leaves uri null and nothing is
	 * sent; network errors are swallowed and the response is ignored.
	 */
	private void sendStat(String adId, String adType, String event) {
		StringBuilder query = new StringBuilder(baseQuery);
		query.append("&adId=");
		query.append(adId);
		query.append("&type=");
		query.append(adType);
		query.append("&event=");
		query.append(event);
		query.append("&date=");
		query.append(String.valueOf(System.currentTimeMillis()));

		URI uri = null;
		try {
			uri = new URI("http", ServerHost.getAuthority(), "/adStat"
					+ getExtension(2), query.toString(), "");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (uri != null) {
			BasicHttpParams params = new BasicHttpParams();
			// Allows 7 s to connect and 11 s of socket inactivity.
			HttpConnectionParams.setConnectionTimeout(params, 7000);
			HttpConnectionParams.setSoTimeout(params, 11000);
			try {
				DefaultHttpClient client = new DefaultHttpClient(params);
				HttpGet httpGet = new HttpGet(uri.toString());
				httpGet.setHeader("User-Agent", userAgent.toString());

				client.execute(httpGet);
				client.getConnectionManager().shutdown();
			} catch (Exception e) {

			}
		}
	}

	private void loadAllAdClicks() {
		String savedIds = prefs.getString(
				"com.cms.kovacnica.alladdclick", "");
		// An empty stored string means no clicks; splitting on ";" reverses the join done in
		// saveList.
		if (savedIds.length() > 0) {
			allAdClicks = new ArrayList<String>(Arrays.asList(savedIds
					.split(";")));
		}
	}

	public void recordClick(String adId, int adType) {
		if (adId.length() > 0) {
			// A duplicate id is not added again, but the list is still saved and the click is
			// still reported.
			if (!allAdClicks.contains(adId)) {
				allAdClicks.add(adId);
			}
			saveList("com.cms.kovacnica.alladdclick", allAdClicks);
			new StatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					adId, String.valueOf(adType), "1");
		}
	}

	public void recordShown(String adId, int adType) {
		if (adId.length() > 0) {
			// Type 1 counts as a banner and 2, 6 and 7 as interstitials; any other type is only
			// reported.
			if (adType == 1) {
				if (!bannerShown.contains(adId)) {
					bannerShown.add(adId);
				}
				saveList("com.cms.kovacnica.showallbanner", bannerShown);
			}
			if (adType == 2 || adType == 6
					|| adType == 7) {
				if (!interstitialShown.contains(adId)) {
					interstitialShown.add(adId);
				}
				saveList("com.cms.kovacnica.showallinterst", interstitialShown);
			}
			new StatTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					adId, String.valueOf(adType), "0");
		}
	}

	private void saveList(String tag, ArrayList<String> list) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			builder.append(list.get(i));
			builder.append(";");
		}
		// Drops the trailing separator, so [a, b] is saved as "a;b"; an empty list saves "".
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		prefsEditor.putString(tag, builder.toString()).commit();
	}

	private ArrayList<String> loadList(boolean isBanner) {
		String savedIds = prefs.getString(
				isBanner ? "com.cms.kovacnica.showallbanner"
						: "com.cms.kovacnica.showallinterst", "");
		if (savedIds.length() > 0) {
			return new ArrayList<String>(Arrays.asList(savedIds
					.split(";")));
		} else {
			return new ArrayList<String>();
		}
	}

	class StatTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return trackInBackground(params);
		}

		protected Integer trackInBackground(String... params) {
			// Expects exactly adId, type and event; any other argument count sends nothing.
			if (params.length == 3) {
				sendStat(params[0], params[1], params[2]);
			}
			return 0;
		}
	}

	public ArrayList<String> getAllAdClicks() {
		return allAdClicks;
	}

	public ArrayList<String> getBannerShown() {
		return bannerShown;
	}

	public ArrayList<String> getInterstitialShown() {
		return interstitialShown;
	}

	/**
	 * Removes from the chosen shown list each id that is absent from activeAdIds but matches an ad
	 * in ads (ignoring case); ids matching no ad are kept. For example, shown [a, b], active [b]
	 * and ads containing a gives [b] and returns true. The list is saved only when something
	 * changed.
	 */
	public boolean pruneShown(ArrayList<UrlNativeAd> ads,
			ArrayList<String> activeAdIds, boolean isBanner) {
		Iterator<String> iterator = isBanner ? bannerShown.iterator()
				: interstitialShown.iterator();
		boolean sHasChanged = false;
		while (iterator.hasNext()) {
			String currId = iterator.next();
			if (!activeAdIds.contains(currId)) {
				for (int i = 0; i < ads.size(); i++) {
					if (ads.get(i).getAdId().equalsIgnoreCase(currId)) {
						iterator.remove();
						sHasChanged = true;
						break;
					}
				}
			}
		}
		if (sHasChanged) {
			if (isBanner) {
				saveList("com.cms.kovacnica.showallbanner", bannerShown);
			} else {
				saveList("com.cms.kovacnica.showallinterst", interstitialShown);
			}
		}
		return sHasChanged;
	}

	// Extensions are stored reversed and flipped back here
	String getExtension(int i) {
		// Returns a dot followed by the reversed entry at index i; only indices 0–3 exist, and any
		// other index throws IndexOutOfBoundsException.
		ArrayList<String> extensionArray = new ArrayList<String>();
		extensionArray.add("thp");
		extensionArray.add("mhm");
		extensionArray.add("php");
		extensionArray.add("tht");

		return "."
				+ (new StringBuilder(String.valueOf(extensionArray.get(i))))
						.reverse().toString();
	}
}

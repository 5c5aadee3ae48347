/*
 * Turns an XML ad configuration into runtime objects: actions (AdController) with weighted network
 * adapters, app option maps, a list of zone ids, and three lists of ads filtered by OS version and
 * installed package. As a SAX-style handler, startElement opens a current action, provider or ad
 * and fills it from attributes, and endElement commits that object to its map or list. Nested
 * elements therefore depend on the enclosing element having started first. The state shared
 * between callbacks is currentAction, currentProvider, currentAd, adSection, actionId and
 * providerId. loadAds reads the options path, reloadAds rebuilds only the ad lists from the ads
 * path, and the loaded and adsDone flags signal completion.
 */
package com.cms.ads5;

import android.app.Activity;
import android.os.Build;

import com.cms.AdConfig;
import com.cms.ads.ApiPaths;
import com.cms.ads.DeviceUtils;
import com.cms.ads.Version;
import com.cms.ads2.AdController;
import com.cms.ads3.AdImage;
import com.cms.ads3.UrlNativeAd;
import com.cms.ads4.AdMobAds;
import com.cms.ads4.AdNetworkAdapter;
import com.cms.ads4.AppLovinAds;
import com.cms.ads4.FacebookAdapter;
import com.cms.ads4.FirstAdapter;
import com.cms.ads4.IronSourceAdapter;
import com.cms.ads4.SecondAdapter;
import com.cms.ads4.ThirdAdapter;
import com.cms.ads4.UnityAdsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.Attributes;

public class AdConfigParser extends ContentLoader {

	/**
	 * Holds only adapters whose id starts with "-". Each is stored on its first closing provider
	 * element, and later provider elements with the same id reuse that instance, so one adapter
	 * can serve several actions.
	 */
	private HashMap<String, AdNetworkAdapter> providers = new HashMap<String, AdNetworkAdapter>();
	/**
	 * Keyed by the appOption orderId; each value is a separate copy of the field map taken when
	 * that appOption closes.
	 */
	private HashMap<String, HashMap<String, String>> appOptionsByOrder = new HashMap<String, HashMap<String, String>>();
	/**
	 * Keyed by action id; getActions hands out this live map.
	 */
	private ConcurrentHashMap<String, AdController> actions = new ConcurrentHashMap<String, AdController>();
	private HashMap<String, String> fieldValues = new HashMap<String, String>();
	/**
	 * Distinct values of option id "176" that are longer than one character, kept in document
	 * order.
	 */
	private ArrayList<String> zoneIds = new ArrayList<String>();
	private String zoneId;
	/**
	 * Decides which list a closing ad joins: 0 force, 1 cross-promotion, 2 wb. It starts at 0, so
	 * ads that come before any section element go to forceAds.
	 */
	private int adSection = 0;
	private int consent = 0;
	private boolean adsDone = false;
	private AdController currentAction = new AdController();
	private AdNetworkAdapter currentProvider = new AdNetworkAdapter();
	private UrlNativeAd currentAd;
	private ArrayList<UrlNativeAd> forceAds = new ArrayList<UrlNativeAd>();
	private ArrayList<UrlNativeAd> crossPromoAds = new ArrayList<UrlNativeAd>();
	private ArrayList<UrlNativeAd> wbAds = new ArrayList<UrlNativeAd>();
	/**
	 * When true, providers are not attached to actions that can be disabled (see endElement).
	 */
	private boolean offline;
	private String appOrderId = "";
	private String actionId = "";
	private String providerId = "";

	public void setConsent(int consent) {
		this.consent = consent;
	}

	public int getConsent() {
		return consent;
	}

	public AdConfigParser(Activity activity) {
		super(activity);
	}

	public ConcurrentHashMap<String, AdController> getActions() {
		return actions;
	}

	/**
	 * An unknown action id yields false.
	 */
	public boolean canDisableAction(String actionId) {
		if (actions.get(actionId) != null)
			return actions.get(actionId).canDisable();
		return false;
	}

	public int getActionCount() {
		return actions.size();
	}

	public int getAppOptionCount() {
		return appOptionsByOrder.size();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("app")) {
			// Consent changes only when the attribute is present; a non-numeric value sets it to
			// 0.
			if (attributes.getValue("consent") != null) {
				try {
					consent = Integer.valueOf(attributes.getValue("consent"));
				} catch (NumberFormatException nfe) {
					consent = 0;
				}
			}
		} else if (localName.equalsIgnoreCase("action")) {
			// Without an id attribute, the previous actionId is reused, so the new action replaces
			// the earlier one in actions when it closes.
			if (attributes.getValue("id") != null)
				actionId = attributes.getValue("id");

			currentAction = new AdController();
			currentAction.init(activity,
					Integer.valueOf(attributes.getValue("type")));
			currentAction.register(actionId);

			// A non-empty fire attribute sets a sequence, and frequency is then never read.
			// Otherwise frequency must parse as an integer.
			if (attributes.getValue("fire").length() > 0) {
				currentAction.setSequence(attributes.getValue("fire"));
			} else {
				currentAction.setFrequency(Integer.valueOf(attributes
						.getValue("frequency")));
			}
			currentAction.setMode(Integer.valueOf(attributes.getValue("order")));
			// Only "YES" (in any case) enables disabling; any other value leaves the controller's
			// default.
			if (attributes.getValue("canDisable").equalsIgnoreCase("YES"))
				currentAction.setCanDisable(true);
		} else if (localName.equalsIgnoreCase("provider")) {
			providerId = attributes.getValue("id");

			// Ids starting with "-" are shared providers reused across actions
			if (providerId.startsWith("-") && providers.get(providerId) != null) {
				currentProvider = providers.get(providerId);
			} else {
				// The "-" is stripped before matching, so "-6" and "6" pick the same adapter
				// class. Ids 35, 31 and 29 produce an adapter only when cross-promotion is
				// enabled. Unmatched ids leave currentProvider null, so later options and the
				// provider's end tag skip it.
				if (providerId.replace("-", "").equalsIgnoreCase("6")) {
					currentProvider = new AdMobAds();
				} else if (providerId.replace("-", "").equalsIgnoreCase("35")
						&& AdConfig.crossPromotionEnabled) {
					currentProvider = new SecondAdapter(activity);
				} else if (providerId.replace("-", "").equalsIgnoreCase("31")
						&& AdConfig.crossPromotionEnabled) {
					currentProvider = new FirstAdapter(activity);
				} else if (providerId.replace("-", "").equalsIgnoreCase("29")
						&& AdConfig.crossPromotionEnabled) {
					currentProvider = new ThirdAdapter(activity);
				} else if (providerId.replace("-", "").equalsIgnoreCase("18")) {
					currentProvider = new FacebookAdapter();
				} else if (providerId.replace("-", "").equalsIgnoreCase("24")) {
					currentProvider = new UnityAdsAdapter();
				} else if (providerId.replace("-", "").equalsIgnoreCase("42")) {
					currentProvider = new IronSourceAdapter();
				} else if (providerId.replace("-", "").equalsIgnoreCase("37")) {
					currentProvider = new AppLovinAds();
				} else {
					currentProvider = null;
				}
			}
			// Non-shared ids are prefixed with the action id to keep them distinct across actions,
			// e.g. action "3" with provider "6" becomes "36". Shared ids keep their "-" form,
			// which is the key into providers.
			if (!providerId.startsWith("-"))
				providerId = actionId + providerId;
			if (currentProvider != null) {
				// Weight must parse as an integer, or Integer.valueOf throws.
				currentProvider.setPriority(Integer.valueOf(attributes
						.getValue("weight")));
				currentProvider.setProviderId(providerId);
			}
		} else if (localName.equalsIgnoreCase("option")) {
			// Every option goes to the current provider, whatever its id; id 176 is additionally
			// recorded as a zone id.
			if (currentProvider != null)
				currentProvider.putParam(attributes.getValue("id"),
						attributes.getValue("value"));
			if (attributes.getValue("id") != null
					&& attributes.getValue("value") != null) {
				if (attributes.getValue("id").equalsIgnoreCase("176")
						&& attributes.getValue("value").length() > 1
						&& !zoneIds.contains(attributes.getValue("value"))) {
					zoneIds.add(attributes.getValue("value"));
					// zoneId is updated only while the current action has ad type 1, and only on a
					// value's first appearance, since duplicates are filtered above.
					if (currentAction.getAdType() == 1) {
						zoneId = attributes.getValue("value");
					}
				}
			}
		} else if (localName.equalsIgnoreCase("appOption")) {
			// Starts a new field set; the map is snapshotted when the appOption closes.
			appOrderId = attributes.getValue("orderId");
			fieldValues.clear();
		} else if (localName.equalsIgnoreCase("field")) {
			fieldValues.put(attributes.getValue("orderId"),
					attributes.getValue("value"));
		}

		// This chain is separate from the one above, so section and ad element names are tested
		// independently of the config names.
		if (localName.equalsIgnoreCase("crossPromotionForce")) {
			adSection = 0;
		} else if (localName.equalsIgnoreCase("crossPromotion")) {
			adSection = 1;
		} else if (localName.equalsIgnoreCase("wbAds")) {
			adSection = 2;
		} else if (localName.equalsIgnoreCase("ad")) {
			// The image lists are emptied so that only this ad's creative elements fill them.
			currentAd = new UrlNativeAd();
			currentAd.getIcons().clear();
			currentAd.getSplashHs().clear();
			currentAd.getSplashVs().clear();
			if (attributes.getValue("identityID") != null)
				currentAd.setTargetPackage(attributes.getValue("identityID"));
			if (attributes.getValue("minOs") != null)
				currentAd.setMinOsVersion(attributes.getValue("minOs"));
			if (attributes.getValue("maxOs") != null)
				currentAd.setMaxOsVersion(attributes.getValue("maxOs"));
			if (attributes.getValue("link") != null)
				currentAd.setBaseUrl(attributes.getValue("link"));
			if (attributes.getValue("location") != null)
				currentAd.setMediaType(attributes.getValue("location"));
			if (attributes.getValue("id") != null)
				currentAd.setAdId(attributes.getValue("id"));
			// Names of two characters or fewer become "Ad", e.g. "Go" becomes "Ad"; a missing name
			// leaves the headline unset.
			if (attributes.getValue("name") != null) {
				if (attributes.getValue("name").length() > 2) {
					currentAd.setHeadline(attributes.getValue("name"));
				} else {
					currentAd.setHeadline("Ad");
				}
			}
			// A missing call-to-action, or one of two characters or fewer, falls back to "GET
			// IT!".
			if (attributes.getValue("callToAction") != null) {
				if (attributes.getValue("callToAction").length() > 2) {
					currentAd.setCallToAction(attributes
							.getValue("callToAction"));
				} else {
					currentAd.setCallToAction("GET IT!");
				}
			} else {
				currentAd.setCallToAction("GET IT!");
			}
			if (attributes.getValue("trackingPixel") != null)
				currentAd
						.setTrackingUrl(attributes.getValue("trackingPixel"));
			// The mere presence of this attribute starts a fetch of the device advertising id
			// before the parameter is stored.
			if (attributes.getValue("advertisingID") != null) {
				DeviceUtils.fetchAdvertisingId(activity);
				currentAd.setAdvertisingIdParam(attributes
						.getValue("advertisingID"));
			}
			if (attributes.getValue("uuid") != null)
				currentAd.setUuidParam(attributes.getValue("uuid"));
			if (attributes.getValue("identity") != null)
				currentAd.setPackageParam(attributes.getValue("identity"));
			if (attributes.getValue("placement") != null)
				currentAd.setPlacementParam(attributes.getValue("placement"));
			if (attributes.getValue("SHA1advertisingID") != null)
				currentAd.setSha1AdvertisingIdParam(attributes
						.getValue("SHA1advertisingID"));
			if (attributes.getValue("SHA1uuid") != null)
				currentAd.setSha1UuidParam(attributes.getValue("SHA1uuid"));
			if (attributes.getValue("MD5advertisingID") != null)
				currentAd.setMd5AdvertisingIdParam(attributes
						.getValue("MD5advertisingID"));
			if (attributes.getValue("MD5uuid") != null)
				currentAd.setMd5UuidParam(attributes.getValue("MD5uuid"));
			if (attributes.getValue("Creative") != null)
				currentAd.setCreativeParam(attributes.getValue("Creative"));
			if (attributes.getValue("ad") != null)
				currentAd.setAdIdParam(attributes.getValue("ad"));
			if (attributes.getValue("identityAndAdAndCreative") != null)
				currentAd.setPackageAdIdCreativeParam(attributes
						.getValue("identityAndAdAndCreative"));
			if (attributes.getValue("identityAndAd") != null)
				currentAd.setPackageAdIdParam(attributes
						.getValue("identityAndAd"));
			if (attributes.getValue("adAndCreative") != null)
				currentAd.setAdIdCreativeParam(attributes
						.getValue("adAndCreative"));
		} else if (localName.equalsIgnoreCase("creative")) {
			// A creative needs both a type and a link; creativeID is optional and only selects the
			// AdImage constructor. The type is passed so the ad can file the image.
			if (attributes.getValue("type") != null
					&& attributes.getValue("link") != null) {
				if (attributes.getValue("creativeID") != null) {
					currentAd.addImage(new AdImage(attributes
							.getValue("creativeID"), attributes
							.getValue("link")), attributes.getValue("type"));
				} else {
					currentAd.addImage(
							new AdImage(attributes.getValue("link")),
							attributes.getValue("type"));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("appOption")) {
			// The clone matters because fieldValues is cleared and reused at the next appOption;
			// storing it directly would make every entry share one map.
			appOptionsByOrder.put(appOrderId, (HashMap<String, String>) fieldValues.clone());
		} else if (localName.equalsIgnoreCase("provider")) {
			if (currentProvider != null) {
				// The provider is attached unless the parser is offline and the action can be
				// disabled.
				if (!offline || !currentAction.canDisable())
					currentAction.addProvider(providerId, currentProvider);
				// Only the first adapter seen for a shared id is cached, so later ones reuse it.
				if (providerId.startsWith("-")) {
					if (providers.get(providerId) == null)
						providers.put(providerId, currentProvider);
				}
			}
		} else if (localName.equalsIgnoreCase("action")) {
			// A later action with the same id overwrites the earlier one.
			actions.put(actionId, currentAction);
		} else if (localName.equalsIgnoreCase("app")) {
			// Closing app marks the configuration as loaded; closing ads sets adsDone separately.
			setLoaded(true);
		} else if (localName.equalsIgnoreCase("ads")) {
			adsDone = true;
		}

		if (localName.equalsIgnoreCase("ad")) {
			// Ads whose target package is already installed on the device are dropped.
			if (!DeviceUtils.isPackageInstalled(activity,
					currentAd.getTargetPackage())) {
				// Only keep ads whose OS version range includes this device
				boolean canAdd = true;
				// Both bounds are inclusive and each is checked only if present. For example,
				// device "8.1" with min "7.0" and max "9" keeps the ad, while device "6.0" fails
				// the minimum check.
				if (currentAd.getMinOsVersion() != null) {
					canAdd = canAdd
							&& new Version(Build.VERSION.RELEASE)
									.compareVersions(new Version(currentAd
											.getMinOsVersion())) >= 0;
				}
				if (currentAd.getMaxOsVersion() != null) {
					canAdd = canAdd
							&& new Version(Build.VERSION.RELEASE)
									.compareVersions(new Version(currentAd
											.getMaxOsVersion())) <= 0;
				}
				if (canAdd) {
					// An adSection outside 0–2 drops the ad without notice.
					switch (adSection) {
					case 0:
						forceAds.add(currentAd);
						break;
					case 1:
						crossPromoAds.add(currentAd);
						break;
					case 2:
						wbAds.add(currentAd);
						break;
					}
				}
			}
		} else if (localName.equalsIgnoreCase("type")) {
			// The text of a type element is added as a type id of the current ad; non-numeric text
			// is ignored.
			try {
				currentAd.addTypeId(Integer.valueOf(getTextBuffer().toString()));
			} catch (NumberFormatException nfe) {
			}
		}
	}

	public ArrayList<UrlNativeAd> getWbAds() {
		return wbAds;
	}

	public ArrayList<UrlNativeAd> getForceAds() {
		return forceAds;
	}

	public ArrayList<UrlNativeAd> getCrossPromoAds() {
		return crossPromoAds;
	}

	public void loadAds() {
		// The loaded flag stays false until the closing app element sets it again.
		setLoaded(false);
		load(ApiPaths.getOptionsPath());
	}

	public void reloadAds() {
		// The three ad lists and adsDone are cleared first so the fetch rebuilds them rather than
		// appending; actions, providers and zoneIds are kept.
		adsDone = false;
		forceAds.clear();
		wbAds.clear();
		crossPromoAds.clear();
		fetchAndParse(ApiPaths.getAdsPath());
	}

	public ArrayList<String> getZoneIds() {
		return zoneIds;
	}

	public boolean isAdsDone() {
		return adsDone;
	}

	/**
	 * Clears the configuration maps and lists and resets the current action and provider; the ad
	 * lists and adsDone are left as they are.
	 */
	public void reset() {
		if (providers != null)
			providers.clear();
		if (actions != null)
			actions.clear();
		if (fieldValues != null)
			fieldValues.clear();
		if (appOptionsByOrder != null)
			appOptionsByOrder.clear();
		if (zoneIds != null)
			zoneIds.clear();
		if (currentProvider != null)
			currentProvider.reset();
		if (currentAction != null)
			currentAction.reset();
	}

	/**
	 * This must be set before parsing, because it is read only when provider elements close.
	 */
	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}

/*
 * A native ad with no network SDK: its images come from the base's lists and a click opens a URL
 * built from baseUrl. Each *Param field holds a query parameter name, and buildUrl appends that
 * parameter only when the name is non-empty. Its value comes from the advertising id (raw, SHA-1
 * or MD5), the package name, the placement, the ad id or a creative id. bindViews loads the
 * current icon and horizontal splash with Glide. Each click posts a click event, creates a
 * UrlPinger for trackingUrl, records the click with AdStatsTracker and opens the built URL, with
 * the last shown image's tag as creative id.
 */
package com.cms.ads3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.ads.DeviceUtils;
import com.cms.ads.UrlPinger;
import com.cms.events.StatusHub;
import com.cms.ads5.AdStatsTracker;
import com.cms.model.AdEvent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class UrlNativeAd extends NativeAdBase {

    /**
     * Kept free of duplicates by addTypeId, in insertion order; only addTypeId and getTypeIds
     * touch it here.
     */
    private ArrayList<Integer> typeIds = new ArrayList<>();
    private String baseUrl;

    // tracking parameters
    private String advertisingIdParam;
    private String uuidParam;
    private String creativeParam;
    private String packageParam;
    private String packageAdIdParam;
    private String packageAdIdCreativeParam;
    private String adIdParam;
    private String minOsVersion;
    private String placementParam;
    private String sha1AdvertisingIdParam;
    private String md5AdvertisingIdParam;
    private String sha1UuidParam;
    private String md5UuidParam;
    private String adIdCreativeParam;
    private String maxOsVersion;
    private String mediaType;

    /**
     * A UrlPinger is created for this on every click, before the click URL opens.
     */
    private String trackingUrl;
    private String targetPackage;

    public UrlNativeAd() {

    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    public void setAdIdParam(String adIdParam) { this.adIdParam = adIdParam; }

    public void setAdIdCreativeParam(String adIdCreativeParam) {
        this.adIdCreativeParam = adIdCreativeParam;
    }

    public void setAdvertisingIdParam(String advertisingIdParam) {
        this.advertisingIdParam = advertisingIdParam;
    }

    public void setCreativeParam(String creativeParam) {
        this.creativeParam = creativeParam;
    }

    public void setPackageParam(String packageParam) {
        this.packageParam = packageParam;
    }

    public void setPackageAdIdParam(String packageAdIdParam) {
        this.packageAdIdParam = packageAdIdParam;
    }

    public void setPackageAdIdCreativeParam(String packageAdIdCreativeParam) {
        this.packageAdIdCreativeParam = packageAdIdCreativeParam;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMaxOsVersion() {
        return maxOsVersion;
    }

    public void setMaxOsVersion(String maxOsVersion) {
        this.maxOsVersion = maxOsVersion;
    }

    public void setMd5AdvertisingIdParam(String md5AdvertisingIdParam) {
        this.md5AdvertisingIdParam = md5AdvertisingIdParam;
    }

    public void setMd5UuidParam(String md5UuidParam) {
        this.md5UuidParam = md5UuidParam;
    }

    public String getMinOsVersion() {
        return minOsVersion;
    }

    public void setMinOsVersion(String minOsVersion) {
        this.minOsVersion = minOsVersion;
    }

    public void setPlacementParam(String placementParam) {
        this.placementParam = placementParam;
    }

    public void setSha1AdvertisingIdParam(String sha1AdvertisingIdParam) {
        this.sha1AdvertisingIdParam = sha1AdvertisingIdParam;
    }

    public void setSha1UuidParam(String sha1UuidParam) {
        this.sha1UuidParam = sha1UuidParam;
    }

    public void setUuidParam(String uuidParam) {
        this.uuidParam = uuidParam;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String buildUrl(Context context, String placement, String creativeId) {
        String url = "";
        String baseUrl = this.getBaseUrl();
        if (baseUrl != null && baseUrl.length() > 0) {
            url = baseUrl;
            // A base that already has a query keeps it, and new parameters follow its last value
            // after &.
            if (!url.contains("?")) {
                url += "?";
            }
            if (advertisingIdParam != null && advertisingIdParam.length() > 0) {
                // advertisingIdParam and uuidParam both carry the raw advertising id.
                url += "&" + advertisingIdParam + "=" + DeviceUtils.getAdvertisingId(context);
            }
            if (uuidParam != null && uuidParam.length() > 0) {
                url += "&" + uuidParam + "=" + DeviceUtils.getAdvertisingId(context);
            }
            if (packageParam != null && packageParam.length() > 0) {
                url += "&" + packageParam + "=" + context.getPackageName();
            }
            if (placementParam != null && placementParam.length() > 0) {
                url += "&" + placementParam + "=" + placement;
            }
            // Each hash is taken of the advertising id as looked up here, so the SHA-1 and MD5
            // pairs also repeat the same value under two names.
            if (sha1AdvertisingIdParam != null && sha1AdvertisingIdParam.length() > 0) {
                url += "&" + sha1AdvertisingIdParam + "=" + DeviceUtils.sha1(DeviceUtils.getAdvertisingId(context));
            }
            if (sha1UuidParam != null && sha1UuidParam.length() > 0) {
                url += "&" + sha1UuidParam + "=" + DeviceUtils.sha1(DeviceUtils.getAdvertisingId(context));
            }
            if (md5AdvertisingIdParam != null && md5AdvertisingIdParam.length() > 0) {
                url += "&" + md5AdvertisingIdParam + "=" + DeviceUtils.md5(DeviceUtils.getAdvertisingId(context));
            }
            if (md5UuidParam != null && md5UuidParam.length() > 0) {
                url += "&" + md5UuidParam + "=" + DeviceUtils.md5(DeviceUtils.getAdvertisingId(context));
            }
            // Parameters built from creativeId are skipped when creativeId is null or empty, even if
            // their name is set.
            if (creativeParam != null && creativeParam.length() > 0) {
                if (creativeId != null && creativeId.length() > 0) {
                    url += "&" + creativeParam + "=" + creativeId;
                }
            }
            // Uses the base id, which stays 0 unless setAdId was called.
            if (adIdParam != null && adIdParam.length() > 0) {
                url += "&" + adIdParam + "=" + getAdId();
            }
            if (packageAdIdCreativeParam != null && packageAdIdCreativeParam.length() > 0) {
                if (creativeId != null && creativeId.length() > 0) {
                    // Parts are joined with no separator. Package "com.app", ad id "7" and creative id "x"
                    // give "com.app7x".
                    url += "&" + packageAdIdCreativeParam + "=" + context.getPackageName() + getAdId() + creativeId;
                }
            }
            // Joined the same way as above, without the creative id.
            if (packageAdIdParam != null && packageAdIdParam.length() > 0) {
                url += "&" + packageAdIdParam + "=" + context.getPackageName() + getAdId();
            }

            if (adIdCreativeParam != null && adIdCreativeParam.length() > 0) {
                if (creativeId != null && creativeId.length() > 0) {
                    url += "&" + adIdCreativeParam + "=" + getAdId() + creativeId;
                }
            }

            // Merges the separator after the ? added above; if no parameter was added, url ends in
            // ? and the next step removes it.
            url = url.replace("?&", "?");
            if (url != null) {
                if (url.endsWith("?")) {
                    url = url.substring(0, url.length() - 1);
                }
                if (!url.contains("http://") && !url.contains("https://")) {
                    url = "http://" + url;
                }
            }
        }
        return url;
    }

    /**
     * typeId is boxed to Integer, so contains compares by value and a repeated id is ignored.
     */
    public void addTypeId(int typeId) {
        if (!typeIds.contains(typeId)) {
            typeIds.add(typeId);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void bindViews(final Activity activity,
                          View clickView,
                          ImageView icon,
                          RelativeLayout background,
                          TextView headline,
                          TextView callToAction,
                          RelativeLayout adLabel,
                          RelativeLayout adOptions,
                          List<View> clickViews) {
        super.bindViews(activity, clickView, icon, background, headline,
                callToAction, adLabel, adOptions, clickViews);

        // This check guards only the icon load; the background branch below runs whenever
        // background is non-null.
        boolean canLoadIcon = activity != null
                && !activity.isFinishing()
                && icon != null;
        if (canLoadIcon) {
            // Advances the icon rotation, which also sets lastImageTag to the icon's tag.
            Glide.with(activity).load(advanceIcon()).into(icon);
        }
        if (background != null) {
            // Cleared first, so binding the same container again does not stack images.
            background.removeAllViews();
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Advanced after the icon, so when a splash image exists its tag replaces the icon's
            // in lastImageTag.
            Glide.with(activity).load(advanceSplashH()).into(imageView);
            background.addView(imageView);
        }

        if (clickViews != null) {
            // Captured once per bind, so every click from this bind sends the same creative id
            // even after a later bind moves the rotation.
            final String lastImageTag = getLastImageTag();
            for (int i = 0; i < clickViews.size(); i ++) {
                clickViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdEvent adEvent = new AdEvent();
                        adEvent.setType("nativeADClick");
                        adEvent.setAdId(getAdId());
                        // The event, ping and stats record all happen before the URL is built and
                        // opened, so they run even if no app can open it.
                        StatusHub.getInstance().notifyObservers(adEvent);

                        new UrlPinger(trackingUrl);
                        new AdStatsTracker(activity).recordClick(getAdId(), 4);

                        // The placement value is fixed to native here; with an empty base URL this
                        // yields an empty string.
                        String url = buildUrl(activity, "native", lastImageTag);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // A missing handler for the URL is caught and the click ends there with no
                        // further action.
                        try {
                            activity.startActivityForResult(intent, 1000);
                        } catch (ActivityNotFoundException e) {
                            // do nothing
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<Integer> getTypeIds() {
        return typeIds;
    }
}

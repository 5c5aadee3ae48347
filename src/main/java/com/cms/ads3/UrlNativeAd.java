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

/**
 * Native ad served from a configured URL. Images come from the rotation lists. A click builds a
 * URL from baseUrl plus the configured parameter names and opens it.
 */
public class UrlNativeAd extends NativeAdBase {

    /**
     * Kept free of duplicates by addTypeId.
     */
    private ArrayList<Integer> typeIds = new ArrayList<>();
    private String baseUrl;

    // tracking parameters
    private String deviceIdParam;
    /**
     * Each *Param field holds a query parameter name. A null or empty name leaves that parameter
     * out of buildUrl.
     */
    private String advIdParam;
    private String argParam;
    private String packageParam;
    private String packageAdIdParam;
    private String packageAdIdArgParam;
    private String adIdParam;
    private String placement;
    private String valueParam;
    private String encodedDeviceIdParam;
    private String hashedDeviceIdParam;
    private String encodedAdIdParam;
    private String hashedAdIdParam;
    private String trailingArgParam;
    private String appKey;
    private String mediaType;

    /**
     * Pinged on every click, separately from the URL that buildUrl opens.
     */
    private String trackingUrl;
    private String trackingTag;

    public UrlNativeAd() {

    }

    public String getTrackingTag() {
        return trackingTag;
    }

    public void setTrackingTag(String trackingTag) {
        this.trackingTag = trackingTag;
    }

    public void setAdIdParam(String adIdParam) { this.adIdParam = adIdParam; }

    public void setTrailingArgParam(String param) {
        this.trailingArgParam = param;
    }

    public void setDeviceIdParam(String deviceIdParam) {
        this.deviceIdParam = deviceIdParam;
    }

    public void setArgParam(String argParam) {
        this.argParam = argParam;
    }

    public void setPackageParam(String packageParam) {
        this.packageParam = packageParam;
    }

    public void setPackageAdIdParam(String packageAdIdParam) {
        this.packageAdIdParam = packageAdIdParam;
    }

    public void setPackageAdIdArgParam(String packageAdIdArgParam) {
        this.packageAdIdArgParam = packageAdIdArgParam;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setHashedDeviceIdParam(String hashedDeviceIdParam) {
        this.hashedDeviceIdParam = hashedDeviceIdParam;
    }

    public void setHashedAdIdParam(String hashedAdIdParam) {
        this.hashedAdIdParam = hashedAdIdParam;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setValueParam(String valueParam) {
        this.valueParam = valueParam;
    }

    public void setEncodedDeviceIdParam(String encodedDeviceIdParam) {
        this.encodedDeviceIdParam = encodedDeviceIdParam;
    }

    public void setEncodedAdIdParam(String encodedAdIdParam) {
        this.encodedAdIdParam = encodedAdIdParam;
    }

    public void setAdvIdParam(String advIdParam) {
        this.advIdParam = advIdParam;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public String buildUrl(Context context, String value, String arg) {
        String url = "";
        String baseUrl = this.getBaseUrl();
        if (baseUrl != null && baseUrl.length() > 0) {
            url = baseUrl;
            // A "?" is ensured first so every parameter can start with "&". The "?&" pair is
            // collapsed at the end.
            if (!url.contains("?")) {
                url += "?";
            }
            if (deviceIdParam != null && deviceIdParam.length() > 0) {
                // deviceIdParam and advIdParam both carry the raw advertising id.
                url += "&" + deviceIdParam + "=" + DeviceUtils.getAdvertisingId(context);
            }
            if (advIdParam != null && advIdParam.length() > 0) {
                url += "&" + advIdParam + "=" + DeviceUtils.getAdvertisingId(context);
            }
            if (packageParam != null && packageParam.length() > 0) {
                url += "&" + packageParam + "=" + context.getPackageName();
            }
            if (valueParam != null && valueParam.length() > 0) {
                url += "&" + valueParam + "=" + value;
            }
            // The encoded* names carry a SHA-1 of the advertising id, and the hashed* names an MD5
            // of it.
            if (encodedDeviceIdParam != null && encodedDeviceIdParam.length() > 0) {
                url += "&" + encodedDeviceIdParam + "=" + DeviceUtils.sha1(DeviceUtils.getAdvertisingId(context));
            }
            if (encodedAdIdParam != null && encodedAdIdParam.length() > 0) {
                url += "&" + encodedAdIdParam + "=" + DeviceUtils.sha1(DeviceUtils.getAdvertisingId(context));
            }
            if (hashedDeviceIdParam != null && hashedDeviceIdParam.length() > 0) {
                url += "&" + hashedDeviceIdParam + "=" + DeviceUtils.md5(DeviceUtils.getAdvertisingId(context));
            }
            if (hashedAdIdParam != null && hashedAdIdParam.length() > 0) {
                url += "&" + hashedAdIdParam + "=" + DeviceUtils.md5(DeviceUtils.getAdvertisingId(context));
            }
            // Parameters built from arg are skipped when arg is null or empty, even if their name
            // is set.
            if (argParam != null && argParam.length() > 0) {
                if (arg != null && arg.length() > 0) {
                    url += "&" + argParam + "=" + arg;
                }
            }
            if (adIdParam != null && adIdParam.length() > 0) {
                url += "&" + adIdParam + "=" + getAdId();
            }
            if (packageAdIdArgParam != null && packageAdIdArgParam.length() > 0) {
                if (arg != null && arg.length() > 0) {
                    // Parts are joined with no separator. Package "com.app", ad id "7" and arg "x"
                    // give "com.app7x".
                    url += "&" + packageAdIdArgParam + "=" + context.getPackageName() + getAdId() + arg;
                }
            }
            if (packageAdIdParam != null && packageAdIdParam.length() > 0) {
                url += "&" + packageAdIdParam + "=" + context.getPackageName() + getAdId();
            }

            if (trailingArgParam != null && trailingArgParam.length() > 0) {
                if (arg != null && arg.length() > 0) {
                    url += "&" + trailingArgParam + "=" + getAdId() + arg;
                }
            }

            // Drops the leading "&" of the first parameter when the base had no query.
            url = url.replace("?&", "?");
            if (url != null) {
                // With no parameters added, the bare "?" is removed again.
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
     * Integer equality keeps each type id in the list at most once.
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

        // The icon loads only when the activity is usable and an icon view exists.
        boolean canLoadIcon = activity != null
                && !activity.isFinishing()
                && icon != null;
        if (canLoadIcon) {
            Glide.with(activity).load(advanceIcon()).into(icon);
        }
        if (background != null) {
            // Cleared first, so binding the same container again does not stack images.
            background.removeAllViews();
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(activity).load(advanceSplashH()).into(imageView);
            background.addView(imageView);
        }

        if (clickViews != null) {
            // Captured after the advance calls, so clicks report the tag of the last image shown:
            // the splash when a background is given, otherwise the icon.
            final String lastImageTag = getLastImageTag();
            for (int i = 0; i < clickViews.size(); i ++) {
                clickViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdEvent adEvent = new AdEvent();
                        adEvent.setType("nativeADClick");
                        adEvent.setAdId(getAdId());
                        StatusHub.getInstance().notifyObservers(adEvent);

                        new UrlPinger(trackingUrl);
                        new AdStatsTracker(activity).recordClick(getAdId(), 4);

                        String url = buildUrl(activity, "native", lastImageTag);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // With no app to handle the URL, the click is dropped. The event, ping and
                        // stats above are already recorded.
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

    public ArrayList<Integer> getTypeIds() {
        return typeIds;
    }
}

/*
 * Adapts an AppLovin native ad to the shared base. setAppLovinAd copies the ad id, title, call to
 * action and any non-empty icon and main image URLs into the base, and bindViews renders them and
 * sets click handling. Each bind moves the base's icon and splashH rotation on. It then asks for
 * the impression through the SDK instance for the key given to setSdkKey. Every view in clickViews
 * gets a listener that posts a click event to StatusHub and launches the ad's click target.
 */
package com.cms.ads3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.cms.events.StatusHub;
import com.cms.model.AdEvent;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Wraps an AppLovin native ad. Images load through Glide, the impression is sent as a
 * postback, and clicks are handled by listeners set here.
 */
public class AppLovinAd2 extends NativeAdBase {

    private AppLovinNativeAd appLovinAd;
    private String sdkKey;
    /**
     * Becomes true when the postback is dispatched, so a second bind before it succeeds sends no
     * second one. A failed postback sets it false again, so the next bind tries again.
     */
    private boolean impressionSent;

    public AppLovinAd2() {
        impressionSent = false;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setAppLovinAd(AppLovinNativeAd appLovinAd) {
        this.appLovinAd = appLovinAd;

        // Id is A followed by the AppLovin ad id, e.g. A42.
        setAdId("A" + String.valueOf(appLovinAd.getAdId()));
        setHeadline(appLovinAd.getTitle());
        setCallToAction(appLovinAd.getCtaText());
        // Null or empty URLs are skipped, so a list can stay empty and the matching advance call
        // then returns null.
        if (appLovinAd.getIconUrl() != null && appLovinAd.getIconUrl().length() > 0) {
            addImage(new AdImage(appLovinAd.getIconUrl()), "icon");
        }
        if (appLovinAd.getImageUrl() != null && appLovinAd.getImageUrl().length() > 0) {
            addImage(new AdImage(appLovinAd.getImageUrl()), "splashH");
        }
    }

    private void trackImpression(final Activity activity) {
        if (!impressionSent) {
            // If no SDK instance comes back, nothing is dispatched and the flag stays false, so a
            // later bind tries again.
            AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), activity);
            if (appLovinSdk != null) {
                String impUrl = appLovinAd.getImpressionTrackingUrl();
                impressionSent = true;
                appLovinSdk.getPostbackService().dispatchPostbackAsync(impUrl, new AppLovinPostbackListener() {
                    @Override
                    public void onPostbackSuccess(String url) {
                        impressionSent = true;
                    }

                    @Override
                    public void onPostbackFailure(String url, int errorCode) {
                        impressionSent = false;
                    }
                });
            }
        }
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

        // A null clickViews list stops the bind here, after the base has set the text and the ad
        // label but before any image loads.
        boolean invalidState = activity == null
                || activity.isFinishing()
                || appLovinAd == null
                || clickViews == null;
        if (invalidState) {
            return;
        }

        if (icon != null) {
            // advanceIcon returns the current icon URL and moves the rotation on; with one icon
            // each bind gets the same URL.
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

        // Called on every bind, after the views are set up; trackImpression itself limits this to
        // one postback unless one failed.
        trackImpression(activity);

        // Each listener replaces any earlier one on that view, so rebinding does not add duplicate
        // handlers.
        for (int i = 0; i < clickViews.size(); i ++) {
            clickViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click event reaches observers before the click target opens.
                    if (appLovinAd != null) {
                        AdEvent adEvent = new AdEvent();
                        adEvent.setType("nativeADClick");
                        adEvent.setAdId(getAdId());
                        StatusHub.getInstance().notifyObservers(adEvent);

                        appLovinAd.launchClickTarget(activity);
                    }
                }
            });
        }
    }
}

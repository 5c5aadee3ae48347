/*
 * Adapts a Google Mobile Ads unified native ad to the shared native-ad base. setAdMobAd stores the
 * ad, gives it a random id and copies its headline, call to action, icon URI and first image URI
 * into the base. bindViews first lets the base set the text and the ad label. It then registers
 * the given views and a new MediaView with clickView, which must be a UnifiedNativeAdView, and
 * attaches the ad to it.
 */
package com.cms.ads3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;
import java.util.Random;

public class AdMobNativeAd extends NativeAdBase {

    private UnifiedNativeAd admobAd;

    public AdMobNativeAd() {

    }

    public void setAdMobAd(UnifiedNativeAd admobAd) {
        this.admobAd = admobAd;

        // The id is G followed by a random int, so it changes on every call and may be negative,
        // e.g. G-1532.
        this.setAdId("G" + String.valueOf(new Random().nextInt()));
        this.setHeadline(admobAd.getHeadline());
        this.setCallToAction(admobAd.getCallToAction());
        if (admobAd.getIcon() != null && admobAd.getIcon().getUri() != null) {
            addImage(new AdImage(admobAd.getIcon().getUri().toString()), "icon");
        }
        // Only the first image is used, and only when its URI is set.
        if (admobAd.getImages() != null
                && admobAd.getImages().size() > 0
                && admobAd.getImages().get(0).getUri() != null) {
            addImage(new AdImage(admobAd.getImages().get(0).getUri().toString()), "splashH");
        }
    }

    @Override
    public void bindViews(Activity activity,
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

        // The base has already filled the text views, so they keep their text even when this check
        // ends the bind early.
        boolean invalidState = activity == null
                || activity.isFinishing()
                || admobAd == null
                || !(clickView instanceof UnifiedNativeAdView);
        if (invalidState) {
            return;
        }

        if (headline != null) {
            ((UnifiedNativeAdView) clickView).setHeadlineView(headline);
        }
        if (callToAction != null) {
            ((UnifiedNativeAdView) clickView).setCallToActionView(callToAction);
        }
        if (icon != null) {
            ((UnifiedNativeAdView) clickView).setIconView(icon);
        }
        // The background's old children are removed, so a rebind leaves a single MediaView filling
        // the container.
        if (background != null) {
            MediaView mediaView = new MediaView(activity);
            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            background.removeAllViews();
            background.addView(mediaView);
            ((UnifiedNativeAdView) clickView).setMediaView(mediaView);
        }
        ((UnifiedNativeAdView) clickView).setNativeAd(admobAd);
    }
}

/*
 * Adapts an Audience Network native ad to the shared base. setFacebookAd copies the ad id, the
 * advertiser name as headline and the call to action, but adds no image URLs, so the base's image
 * lists stay empty. bindViews instead adds an AdChoices view and hands a new MediaView, the icon
 * and the click views to the SDK through registerViewForInteraction.
 */
package com.cms.ads3;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.List;

public class FacebookAd extends NativeAdBase {

    private NativeAd facebookAd;

    public FacebookAd() {

    }

    public void setFacebookAd(NativeAd facebookAd) {
        this.facebookAd = facebookAd;

        // Id is F followed by the network's ad id.
        this.setAdId("F" + facebookAd.getId());
        this.setHeadline(facebookAd.getAdvertiserName());
        this.setCallToAction(facebookAd.getAdCallToAction());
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

        boolean invalidState = activity == null
                || activity.isFinishing()
                || facebookAd == null;
        if (invalidState) {
            return;
        }

        // AdChoices is shown only when clickView is a NativeAdLayout and an adOptions container
        // exists; the rest of the binding still goes on.
        if (clickView instanceof NativeAdLayout && adOptions != null) {
            AdOptionsView adChoices = new AdOptionsView(activity, facebookAd, (NativeAdLayout) clickView);
            adChoices.setIconColor(Color.WHITE);
            // Semi-transparent black in ARGB, matching the base's ad label background.
            adChoices.setBackgroundColor(Color.parseColor("#77000000"));

            adOptions.removeAllViews();
            adOptions.addView(adChoices);
        }

        // Registration happens only when background is given, so without it the views are not
        // registered for interaction.
        if (background != null) {
            MediaView mediaView = new MediaView(activity);
            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            background.removeAllViews();
            background.addView(mediaView);
            // The overload taking the icon is used only when an icon view was passed.
            if (icon != null) {
                facebookAd.registerViewForInteraction(clickView, mediaView, icon, clickViews);
            } else {
                facebookAd.registerViewForInteraction(clickView, mediaView, clickViews);
            }
        }
    }
}

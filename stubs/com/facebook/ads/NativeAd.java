// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: an offline ad whose registered views report clicks.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private static int lastId;

    private final String id;
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
        this.id = String.valueOf(++lastId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Calls back before returning, where the real SDK loads over the network; any non-empty
     * placement id loads.
     */
    public void loadAd() {
        if (placementId != null && placementId.length() > 0) {
            listener.onAdLoaded(this);
        } else {
            // 1001: no fill
            listener.onError(this, new AdError(1001));
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Gives the placement id rather than an advertiser's name.
     */
    public String getAdvertiserName() {
        return placementId;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIcon, List<View> clickableViews) {
        registerViewForInteraction(view, mediaView, clickableViews);
    }

    /**
     * mediaView and adIcon are ignored.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        unregisterView();
        registeredViews.addAll(clickableViews != null ? clickableViews : Collections.singletonList(view));
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}

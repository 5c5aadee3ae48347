// Stand-in for AdMob's com.google.android.gms.ads.formats.UnifiedNativeAdView: a plain FrameLayout whose asset views report clicks.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    private View iconView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /**
     * Only routes clicks from asset views set before this call to the ad listener; the real view
     * also records impressions.
     */
    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.performClick();
            }
        };
        for (View asset : new View[] {headlineView, callToActionView, iconView, mediaView}) {
            if (asset != null) {
                asset.setOnClickListener(clickListener);
            }
        }
    }
}

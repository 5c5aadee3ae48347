// Stand-in for Facebook Audience Network's com.facebook.ads.AdOptionsView: a plain FrameLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    /**
     * Ignored here; the SDK tints its icon.
     */
    public void setIconColor(int iconColor) {
    }
}

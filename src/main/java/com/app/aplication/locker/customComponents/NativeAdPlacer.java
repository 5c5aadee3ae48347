/*
 * Fills one container view with a native ad. showAd loads an ad through AdConfig, wraps the
 * inflated native_ad_item layout in a container type matching the ad's class, colors the title and
 * call-to-action from resources, binds the views to the ad and records the display. The adShown
 * flag turns later showAd calls into no-ops until hideAd empties the container and clears the
 * flag, so ads never stack.
 */
package com.app.aplication.locker.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.AdConfig;
import com.cms.ads.DeviceUtils;
import com.cms.ads3.AdMobNativeAd;
import com.cms.ads3.FacebookAd;
import com.cms.ads3.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;
import java.util.List;

public class NativeAdPlacer {

    private RelativeLayout container;
    /**
     * Set only once both an ad and an inflater are available, so a failed load leaves the next
     * showAd free to try again.
     */
    private boolean adShown = false;

    public NativeAdPlacer(View containerRoot){
        this.container = containerRoot.findViewById(R.id.nativeContainerR);
    }

    public void showAd(Activity ctx){
        if(adShown || container == null){
            return;
        }
        // Old views are cleared before loading; if loading then fails, the container stays empty
        // with its visibility unchanged.
        container.removeAllViews();

        NativeAdBase nativeAd = AdConfig.loadNativeAd(ctx, ctx.getString(R.string.cms_native));
        if(nativeAd == null){
            return;
        }

        LayoutInflater inflater = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null){
            return;
        }
        adShown = true;
        container.setVisibility(View.VISIBLE);

        // With a null parent, layout_ attributes on the layout's root are not applied; the view
        // gets default params when added to adContainer.
        View adView = inflater.inflate(R.layout.native_ad_item, null);

        // The wrapper is NativeAdLayout for FacebookAd, UnifiedNativeAdView for AdMobNativeAd and
        // a plain RelativeLayout otherwise; the child views below are found through it.
        ViewGroup adContainer;
        if(nativeAd instanceof FacebookAd){
            adContainer = new NativeAdLayout(ctx);
        } else if (nativeAd instanceof AdMobNativeAd){
            adContainer = new UnifiedNativeAdView(ctx);
        } else {
            adContainer = new RelativeLayout(ctx);
        }
        adContainer.addView(adView);

        RelativeLayout mediaContainer = adContainer.findViewById(R.id.mediaContainer);
        TextView title = adContainer.findViewById(R.id.nativeTitle);
        TextView cta = adContainer.findViewById(R.id.nativeCTA);
        RelativeLayout adChoicesContainer = adContainer.findViewById(R.id.nativeAdLabelContainer);
        RelativeLayout mustInclude = adContainer.findViewById(R.id.nativeMustIncludeContainer);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        if(ctx.getResources().getBoolean(R.bool.nativeCtaRadius)){
            float cornerRadius = DeviceUtils.dpToPx(5, ctx);
            // Eight values are the x and y radii of each of the four corners, so every corner gets
            // a 5 dp radius.
            drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius });
        }
        drawable.setColor(ContextCompat.getColor(ctx, R.color.nativeCtaBgdColor));
        if(ctx.getResources().getBoolean(R.bool.nativeCtaStroke)){
            // The 3 dp stroke width is converted to pixels and truncated to int.
            drawable.setStroke((int) DeviceUtils.dpToPx(3, ctx), ContextCompat.getColor(ctx, R.color.nativeCtaStrokeColor));
        }
        cta.setBackground(drawable);
        cta.setTextColor(ContextCompat.getColor(ctx, R.color.nativeCtaTextColor));
        title.setTextColor(ContextCompat.getColor(ctx, R.color.nativeTitleColor));
        adContainer.setBackgroundColor(ContextCompat.getColor(ctx, R.color.nativeBgdColor));

        List<View> clickables = new ArrayList<>();
        clickables.add(title);
        clickables.add(cta);
        clickables.add(mediaContainer);

        nativeAd.bindViews(ctx, adContainer, null, mediaContainer, title, cta, adChoicesContainer, mustInclude, clickables);
        container.addView(adContainer);
        // Recorded only after the bound ad has been placed in the container.
        AdConfig.recordAdShown(ctx, nativeAd.getAdId());
    }

    public void hideAd(){
        if(container == null){
            return;
        }
        container.removeAllViews();
        // INVISIBLE, unlike GONE, keeps the container's layout space.
        container.setVisibility(View.INVISIBLE);
        adShown = false;
    }

    /**
     * Changes visibility only; adShown and the container's children stay as they are, so showAd
     * still returns early while an ad is in place.
     */
    void setContainerVisibility(int visibility){
        if(container != null){
            container.setVisibility(visibility);
        }
    }


}

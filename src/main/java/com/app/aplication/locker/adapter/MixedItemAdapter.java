/*
 * Base RecyclerView adapter for lists that mix content with two marker types: AdItem rows, filled
 * with a native ad when bound, and SpacerItem rows, left as empty layouts. It sorts each element
 * of the shared items list by class and builds and binds marker rows itself. Every other row goes
 * to createCustomViewHolder and bindCustomViewHolder, which subclasses override, and
 * getCustomViewType lets them add view types. AdStyle holds the colors and border options applied
 * to each ad's call-to-action button, title and background.
 */
package com.app.aplication.locker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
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

public class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marker element: each instance in items becomes an ad row.
     */
    public static class AdItem {
    }

    ;

    /**
     * Marker element: each instance becomes an empty spacer row with nothing bound.
     */
    public static class SpacerItem {
    }

    ;

    /**
     * Mutable styling for ad rows, read on each ad bind, so changes affect ads bound afterwards.
     * By default corners are rounded, the button has a stroke, the background is white, the title
     * black and the button text white. The button and stroke colors are parsed from hex strings.
     */
    public static class AdStyle {

        public boolean isCornerRounded() {
            return cornerRounded;
        }

        public boolean isStrokeEnabled() {
            return strokeEnabled;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getCtaTextColor() {
            return ctaTextColor;
        }

        public int getCtaBackgroundColor() {
            return ctaBackgroundColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public void setCornerRounded(boolean cornerRounded) {
            this.cornerRounded = cornerRounded;
        }

        public void setStrokeEnabled(boolean strokeEnabled) {
            this.strokeEnabled = strokeEnabled;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBackgroundColor(int ctaBackgroundColor) {
            this.ctaBackgroundColor = ctaBackgroundColor;
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        boolean cornerRounded = true;
        boolean strokeEnabled = true;

        int backgroundColor = Color.WHITE;
        int titleColor = Color.BLACK;
        int ctaTextColor = Color.WHITE;
        int ctaBackgroundColor = Color.parseColor("#69b73f");
        int strokeColor = Color.parseColor("#4fa12a");
    }

    ;

    /**
     * View type codes: 0 for content rows unless a subclass returns its own, 1 for ads, 2 for
     * spacers. A subclass type of 1 or 2 would be treated as an ad or spacer.
     */
    private final int defaultType = 0;
    private final int spacerType = 2;
    private final int adType = 1;
    /**
     * Shared with subclasses, which read and change items directly; getItemCount reads its size on
     * each call.
     */
    Activity activity;
    ArrayList<Object> items;
    private AdStyle style;
    private boolean largeLayout;

    MixedItemAdapter(Activity activity, ArrayList<Object> items, AdStyle style, boolean largeLayout) {
        this.activity = activity;
        this.items = items;
        this.style = style;
        this.largeLayout = largeLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // Markers are checked before the subclass hook, so getCustomViewType is never asked about
        // an AdItem or SpacerItem position.
        if (items.get(position) instanceof AdItem) {
            return adType;
        } else if (items.get(position) instanceof SpacerItem) {
            return spacerType;
        }

        return getCustomViewType(position);
    }

    public int getCustomViewType(int position) {
        return defaultType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Marker rows get a bare RelativeLayout built in code. The base createCustomViewHolder
        // returns null, so a subclass with content rows must override it.
        return viewType == adType ? new AdViewHolder(new RelativeLayout(activity)) :
                viewType == spacerType ? new SpacerViewHolder(new RelativeLayout(activity)) :
                        createCustomViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    public RecyclerView.ViewHolder createCustomViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == adType) {
            // A new native ad is requested on every bind of an ad row, including when a recycled
            // row scrolls back into view.
            NativeAdBase nativeAd = AdConfig.getNativeAd(activity, activity.getString(R.string.cms_native));
            RelativeLayout container = (RelativeLayout) holder.itemView;
            // Recycled containers still hold the previous ad and its padding. If no ad is
            // returned, the row stays empty.
            container.removeAllViews();
            container.setPadding(0, 0, 0, 0);
            if (nativeAd != null) {
                // If the inflater service is missing, the row stays empty but the ad is still
                // reported as used below.
                LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View adView = largeLayout ? inflater.inflate(R.layout.native_ad_item, null) : inflater.inflate(R.layout.native_ad_item_small, null);
                    // The wrapper class depends on the ad's class: NativeAdLayout for FacebookAd,
                    // UnifiedNativeAdView for AdMobNativeAd, otherwise a plain RelativeLayout.
                    ViewGroup adContainer = nativeAd instanceof FacebookAd ? new NativeAdLayout(activity) : nativeAd instanceof AdMobNativeAd ? new UnifiedNativeAdView(activity) : new RelativeLayout(activity);
                    adContainer.addView(adView);
                    RelativeLayout mediaContainer = adContainer.findViewById(R.id.mediaContainer);
                    TextView title = adContainer.findViewById(R.id.nativeTitle);
                    TextView cta = adContainer.findViewById(R.id.nativeCTA);
                    RelativeLayout adLabel = adContainer.findViewById(R.id.nativeAdLabelContainer);
                    RelativeLayout mustInclude = adContainer.findViewById(R.id.nativeMustIncludeContainer);

                    GradientDrawable bg = new GradientDrawable();
                    bg.setShape(GradientDrawable.RECTANGLE);
                    if (style.isCornerRounded()) {
                        float radius = DeviceUtils.dpToPx(5.0F, activity);
                        // The eight values are the x and y radii of the four corners, all equal
                        // here.
                        bg.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                    }
                    bg.setColor(style.getCtaBackgroundColor());
                    if (style.isStrokeEnabled())
                        bg.setStroke((int) DeviceUtils.dpToPx(3.0F, activity), style.getStrokeColor());

                    cta.setBackground(bg);
                    cta.setTextColor(style.getCtaTextColor());
                    title.setTextColor(style.getTitleColor());
                    adContainer.setBackgroundColor(style.getBackgroundColor());

                    // The title, the button and the media area are passed to bindViews as the ad's
                    // clickable views.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(title);
                    clickViews.add(cta);
                    clickViews.add(mediaContainer);

                    nativeAd.bindViews(activity, adContainer, null, mediaContainer, title, cta, adLabel, mustInclude, clickViews);
                    // Vertical padding is added only once an ad is attached, so an empty ad row
                    // keeps zero padding.
                    container.setPadding(0, (int) DeviceUtils.dpToPx(10.0F, activity), 0, (int) DeviceUtils.dpToPx(10.0F, activity));
                    container.addView(adContainer);
                }
                // Reported once for each bind that got an ad, even if no view was built.
                AdConfig.onNativeAdUsed(activity, nativeAd.getAdId());
            }
        } else if (getItemViewType(position) != spacerType) {
            bindCustomViewHolder(holder, position);
        }
    }

    /**
     * Hook for content rows. The base does nothing, so without an override those rows stay as
     * inflated.
     */
    public void bindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View view) {
            super(view);
        }
    }

}

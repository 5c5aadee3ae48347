/*
 * Holds the data shared by the native-ad adapters: id, headline, call to action and three image
 * lists (icons, horizontal and vertical splashes). Adapters fill these while loading, then each
 * shown subclass's bindViews calls this bindViews first to set the headline and call-to-action
 * text and build the ad label. The lists are read round-robin: each advance method returns the
 * current image's URL, records its tag in lastImageTag and moves that list's index on, wrapping to
 * the start, while peek methods read without moving.
 */
package com.cms.ads3;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.ads.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdBase {

    /**
     * Default id until an adapter sets one from its network.
     */
    private String adId = "0";
    private String headline;
    private String callToAction;
    /**
     * Shared by all three lists, so whichever advance call ran last decides its value.
     */
    private String lastImageTag;

    private ArrayList<AdImage> icons = new ArrayList<>();
    private ArrayList<AdImage> splashHs = new ArrayList<>();
    private ArrayList<AdImage> splashVs = new ArrayList<>();

    /**
     * Each index starts at 0 and is changed only by its advance method, which keeps it below the
     * list's size.
     */
    private int iconIndex;
    private int splashHIndex;
    private int splashVIndex;

    public NativeAdBase() {

    }

    /**
     * Type must match splashH, splashV or icon exactly; any other string drops the image silently.
     */
    public void addImage(AdImage adImage, String type) {
        switch (type) {
            case "splashH":
                splashHs.add(adImage);
                break;
            case "splashV":
                splashVs.add(adImage);
                break;
            case "icon":
                icons.add(adImage);
                break;
        }
    }

    /**
     * Walks to the entry at splashHIndex without moving it; returns null when the list is empty.
     */
    public AdImage peekSplashH() {
        int c = 0;
        for (int i = 0; i < splashHs.size(); i ++) {
            if (c == splashHIndex) {
                return splashHs.get(i);
            } else {
                c ++;
            }
        }
        return null;
    }

    /**
     * With three images, successive calls return images 0, 1, 2, 0 and so on; on an empty list it
     * returns null and leaves the index and lastImageTag unchanged.
     */
    public String advanceSplashH() {
        AdImage image = peekSplashH();
        String imageUrl = null;
        if (image != null) {
            lastImageTag = image.getTag();
            imageUrl = image.getUrl();
            if (splashHs.size() > 0) {
                splashHIndex = (splashHIndex + 1) % splashHs.size();
            } else {
                splashHIndex = 0;
            }
        }
        return imageUrl;
    }

    public AdImage peekSplashV() {
        int c = 0;
        for (int i = 0; i < splashVs.size(); i ++) {
            if (c == splashVIndex) {
                return splashVs.get(i);
            } else {
                c ++;
            }
        }
        return null;
    }

    public String advanceSplashV() {
        AdImage image = peekSplashV();
        String imageUrl = null;
        if (image != null) {
            lastImageTag = image.getTag();
            imageUrl = image.getUrl();
            if (splashVs.size() > 0) {
                splashVIndex = (splashVIndex + 1) % splashVs.size();
            } else {
                splashVIndex  = 0;
            }
        }
        return imageUrl;
    }

    public AdImage peekIcon() {
        int c = 0;
        for (int i = 0; i < icons.size(); i ++) {
            if (c == iconIndex) {
                return icons.get(i);
            } else {
                c ++;
            }
        }
        return null;
    }

    /**
     * Same rotation over the icons; adapters call it before advanceSplashH, so a bound splash
     * image's tag then overwrites the icon's.
     */
    public String advanceIcon() {
        AdImage image = peekIcon();
        String imageUrl = null;
        if (image != null) {
            lastImageTag = image.getTag();
            imageUrl = image.getUrl();
            if (icons.size() > 0) {
                iconIndex = (iconIndex + 1) % icons.size();
            } else {
                iconIndex = 0;
            }
        }
        return imageUrl;
    }


    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Fills only the text and the ad label; adapters add images, media and clicks after calling
     * it. Null views are skipped, and activity is used to build the label view.
     */
    public void bindViews(Activity activity,
                          View clickView,
                          ImageView icon,
                          RelativeLayout background,
                          TextView headline,
                          TextView callToAction,
                          RelativeLayout adLabel,
                          RelativeLayout adOptions,
                          List<View> clickViews) {
        if (headline != null) {
            headline.setText(getHeadline());
        }

        if (callToAction != null) {
            callToAction.setText(getCallToAction());
        }

        if (adLabel != null) {
            TextView adLabelText = new TextView(activity);
            adLabelText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adLabelText.setText("AD");

            // 5 dp converted to pixels for the device, on all four sides.
            int padding = (int) DeviceUtils.dpToPx(5, activity);
            adLabelText.setPadding(padding, padding, padding, padding);
            adLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            adLabelText.setTypeface(null, Typeface.BOLD);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            // The eight values are x and y radii for four corners; all 0 gives square corners.
            float rounding = 0;
            gd.setCornerRadii(new float[]{
                    rounding, rounding,
                    rounding, rounding,
                    rounding, rounding,
                    rounding, rounding
            });
            gd.setColor(Color.parseColor("#77000000"));
            adLabel.setBackground(gd);

            adLabelText.setTextColor(Color.WHITE);
            // Cleared first so repeated binds leave one label.
            adLabel.removeAllViews();
            adLabel.addView(adLabelText);
        }
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getCallToAction() {
        return this.callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Returns the live list, so callers that change it also change what the rotation sees.
     */
    public ArrayList<AdImage> getIcons() {
        return icons;
    }

    public ArrayList<AdImage> getSplashHs() {
        return splashHs;
    }

    public ArrayList<AdImage> getSplashVs() {
        return splashVs;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public int getSplashHIndex() {
        return splashHIndex;
    }

    public int getSplashVIndex() {
        return splashVIndex;
    }

    /**
     * UrlNativeAd reads this after binding and sends it as the creative id when building the click
     * URL.
     */
    String getLastImageTag() {
        return lastImageTag;
    }
}

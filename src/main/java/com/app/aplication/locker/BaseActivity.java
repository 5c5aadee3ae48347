/*
 * Shared base for the app's screens. It wires the optional header title, back icon and banner
 * container found in each layout, and answers the AdConfig listener callbacks. Back navigation
 * from both the back icon and the system back key goes through AdConfig.showAction. The screen
 * finishes at once when that call returns false, or later in onBackAdDismissed when the dismissed
 * placement matches the back placement string. onResume and onPause report the activity to
 * AdConfig, and the loading callbacks are forwarded to the LoadingOverlay singleton. Subclasses
 * must call setupHeader after setContentView, because the views are looked up by id in the current
 * layout.
 */
package com.app.aplication.locker;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.LoadingOverlay;
import com.cms.AdConfig;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;

public class BaseActivity extends AppCompatActivity implements AdConfig.AdListener {

    CMSAutoResizeTextView titleText;
    ImageView backButton;
    RelativeLayout bannerLayout;

    /**
     * Every view here is optional: a layout without one of these ids yields null and that step is
     * skipped. This is why the banner methods also check bannerLayout for null.
     */
    void setupHeader(){
        titleText = findViewById(R.id.titleT);
        if(titleText != null){
            titleText.setTextColor(ContextCompat.getColor(this,R.color.headerTextColor));
            titleText.setTypeface(FontManager.getInstance(this).getBoldTypeface());
        }

        bannerLayout = findViewById(R.id.bannerR);

        backButton = findViewById(R.id.backI);
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackPress();
                }
            });
        }
    }

    private void handleBackPress(){
        // A false result means no action was shown, so the screen finishes now; a true result
        // leaves finishing to onBackAdDismissed.
        if(!AdConfig.showAction(this, getString(R.string.cms_back))) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdConfig.onActivityResumed(this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdConfig.onActivityPaused(this);
        // Cancels any running loading overlay when the screen leaves the foreground.
        LoadingOverlay.getInstance().cancelLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingOverlay.getInstance().startLoading(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
    }

    @Override
    public void onLoadingDismissed(String placement) {
        LoadingOverlay.getInstance().dismissLoading(this);
    }

    @Override
    public void onLoadingDismissedQuietly(String placement) {
        LoadingOverlay.getInstance().dismissLoadingQuietly(this);
    }

    @Override
    public void showPrivacyPolicy() {
        LoadingOverlay.getInstance().showPrivacyDialog(this, getString(R.string.privacyPoliceURL));
    }

    /**
     * The ad callbacks from here down are empty hooks in this class; subclasses override
     * onAdLoaded and onAdClosed to place or remove their native ads.
     */
    @Override
    public void onAdLoaded(String placement) {

    }

    @Override
    public void onAdFailed(String placement) {

    }

    @Override
    public void onAdClicked(String placement) {

    }

    @Override
    public void onAdClosed(String placement) {

    }

    @Override
    public void onAdImpression(String placement) {

    }

    @Override
    public void onAdRewarded(String placement) {

    }

    @Override
    public void onAdError(String placement) {

    }

    @Override
    public void onAdNoFill() {

    }

    @Override
    public void onBackAdDismissed(String placement) {
        // Only the back placement closes the screen here; UnlockActivity adds its own exit
        // placement on top of this.
        if(placement.equalsIgnoreCase(getString(R.string.cms_back))){
            finish();
        }
    }

    @Override
    public void showBanner(String placement) {
        ViewGroup adView = AdConfig.getBanner(this, placement);
        // Nothing changes when no banner is returned or the layout has no banner container;
        // otherwise any previous banner is removed before the new one is added and shown.
        if(adView != null && bannerLayout != null){
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.addView(adView);
        }
    }

    @Override
    public void hideBanner(String placement) {
        if(bannerLayout != null){
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}

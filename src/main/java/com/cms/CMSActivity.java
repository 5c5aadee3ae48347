/*
 * Acts as both a screen and its own AdConfig listener. Every listener method is empty, so
 * subclasses override only the calls they need. AdConfig calls onAdsInitialized at the end of
 * startAds when this is the current listener.
 */
package com.cms;

import android.app.Activity;

/**
 * Base of the screens outside the app's BaseActivity that show ads: it registers with AdConfig
 * while resumed and turns banner readiness into onBannerReady.
 */
public class CMSActivity extends Activity implements AdConfig.AdListener {

    @Override
    protected void onResume() {
        // super first, so AdConfig is handed a screen that is already resumed.
        super.onResume();
        AdConfig.onActivityResumed(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards to the providers only after ads have started.
        AdConfig.onActivityPaused(this);
    }

    /**
     * Empty hook for subclasses. showBanner calls it both for events and for ads that were already
     * ready when the screen resumed.
     */
    public void onBannerReady(String placement) {

    }

    /**
     * Called once every provider has been requested.
     */
    public void onAdsInitialized() {

    }

    @Override
    public void showBanner(String placement) {
        onBannerReady(placement);
    }

    @Override
    public void hideBanner(String placement) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadingDismissed(String placement) {

    }

    @Override
    public void onLoadingDismissedQuietly(String placement) {

    }

    @Override
    public void showPrivacyPolicy() {

    }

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

    }
}

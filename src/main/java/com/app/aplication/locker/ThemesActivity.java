/*
 * Theme picker with two LockThemeFragment tabs: PIN at index 0 and pattern at index 1, the second
 * marked by a pattern argument. The code relies on that order and reads the fragments by index
 * whenever ads load or close or a theme result comes back. When the stored apinmode flag is false,
 * the pattern tab is selected first.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.app.aplication.locker.fragments.LockThemeFragment;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

public class ThemesActivity extends TabbedActivity {

    @Override
    void setupHeader() {
        super.setupHeader();
        // titleText is used here without a null check, so the themes layout must contain the title
        // view.
        titleText.setText(R.string.themes);
        if(!PrefsHelper.getInstance(this).getBoolean("apinmode",true)){
            // if in pattern mode, select pattern theme tab
            TabLayout.Tab patternTab = tabLayout.getTabAt(1);
            if(patternTab != null)
                patternTab.select();
        }
    }

    @Override
    void addPages() {
        super.addPages();
        pagerAdapter.addFragment(new LockThemeFragment(), getString(R.string.pin));

        Bundle bundle = new Bundle();
        bundle.putBoolean("pattern", true);
        // set Fragmentclass Arguments
        LockThemeFragment patternFragment = new LockThemeFragment();
        patternFragment.setArguments(bundle);

        pagerAdapter.addFragment(patternFragment, getString(R.string.pattern));
    }

    @Override
    public void onAdLoaded(String placement) {
        super.onAdLoaded(placement);
        // Both pages get ads when the nativeThemesList flag is on, but only the PIN page is
        // refreshed here, and only when its ads were not all shown already.
        if(getResources().getBoolean(R.bool.nativeThemesList)){
            LockThemeFragment fragmentPIN = (LockThemeFragment) pagerAdapter.getFragments().get(0);
            LockThemeFragment fragmentPatt = (LockThemeFragment) pagerAdapter.getFragments().get(1);
            if(!fragmentPatt.allAdsShown())
                fragmentPatt.showAds();
            // Refreshing binds the ad rows, which uses up the ad and loads the next one, so the
            // list is refreshed only when this call changed it.
            if(!fragmentPIN.allAdsShown()){
                fragmentPIN.showAds();
                // update fragment
                fragmentPIN.refreshData();
            }
        }
    }

    /**
     * Removes ads from both pages, then refreshes only the PIN page.
     */
    private void refreshThemePages(){
        LockThemeFragment fragmentPIN = (LockThemeFragment) pagerAdapter.getFragments().get(0);
        LockThemeFragment fragmentPatt = (LockThemeFragment) pagerAdapter.getFragments().get(1);
        fragmentPIN.hideAds();
        fragmentPatt.hideAds();
        fragmentPIN.refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1022 is the request code checked for a returned theme choice; both pages are refreshed
        // so each one shows the current selection.
        if(requestCode == 1022){
            // theme was selected, refresh view
            ((LockThemeFragment) pagerAdapter.getFragments().get(0)).refreshData();
            ((LockThemeFragment) pagerAdapter.getFragments().get(1)).refreshData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while an ad is showing, without finishing, removes the native ads so that the
        // next onAdLoaded can place them again.
        if(!isFinishing()){
            if(AdConfig.isAdShowing()) {
                refreshThemePages();
            }
        }
    }

    @Override
    public void onAdClosed(String placement) {
        super.onAdClosed(placement);
        refreshThemePages();
    }
}

/*
 * Lists installed apps for locking on two AppListFragment tabs: all apps (marked with the
 * "allApps" argument) and locked apps. On the very first run a LockRecommendedDialog is shown, and
 * the app list loads only when it is dismissed; otherwise loading starts from setupHeader. Loading
 * clears AppListManager, loads asynchronously and keeps the loading flag true until the callback,
 * which gates the ad refresh and the locked-tab check. requestRefresh defers a redraw to the next
 * tab switch. Ad placeholders live in AppListManager, and both tabs are redrawn whenever they
 * change.
 */
package com.app.aplication.locker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.app.aplication.locker.customComponents.LockRecommendedDialog;
import com.app.aplication.locker.fragments.AppListFragment;
import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.app.aplication.locker.model.LockItem;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LockActivity extends TabbedActivity {

    AVLoadingIndicatorView loadingIndicator;
    /**
     * Set by requestRefresh and consumed by the next onPageSelected, so the tab being switched to
     * redraws once.
     */
    boolean refreshPending=false;
    /**
     * True while AppListManager is loading; it blocks ad refreshes and the empty-locked-list
     * dialog until the data is ready.
     */
    boolean loading=true;

    @Override
    void setupHeader() {
        super.setupHeader();
        titleText.setText(R.string.lock_app);
        loadingIndicator=findViewById(R.id.loadingL);
        // Defaults to true, so the first run shows the dialog, and the flag is cleared at once so
        // the dialog does not show on later visits.
        if(PrefsHelper.getInstance(this).getBoolean("firstRun",true)){
            showRecommendedDialog();
            PrefsHelper.getInstance(this).putBoolean("firstRun",false);
        }else{
           loadAppsAndRefresh();
        }
    }

    private void loadAppsAndRefresh(){
        // Clearing first and redrawing leaves both tabs empty while the indicator spins.
        AppListManager.getInstance(this).clearAll();
        refreshFragments();
        loadingIndicator.show();
        loading=true;
        AppListManager.getInstance(this).loadApps(this, new AppListManager.LoadListener() {
            @Override
            public void onComplete() {
                // Marks loading done before redrawing, so ad and locked-tab checks work from this
                // point on.
                loading=false;
                loadingIndicator.hide();
                refreshFragments();
            }
        });
    }

    private void showRecommendedDialog(){
        LockRecommendedDialog dialog=new LockRecommendedDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, including cancelling, starts the app load, so the lists are
                // filled after the dialog closes.
                loadAppsAndRefresh();
            }
        });
        dialog.show();
        // The window exists once the dialog is shown, and the layout and flags are applied then to
        // make it full screen.
        if(dialog.getWindow()!=null){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Assumes both pages are added: index 0 lists all apps, index 1 lists locked apps.
     */
    void refreshFragments(){
        ((AppListFragment)pagerAdapter.getFragments().get(0)).refreshData();
        ((AppListFragment)pagerAdapter.getFragments().get(1)).refreshData();
    }

    @Override
    void addPages(){
        super.addPages();
        Bundle bundle=new Bundle();
        // Only the first fragment gets the "allApps" argument; the second has none and shows
        // locked apps.
        bundle.putBoolean("allApps",true);
        AppListFragment allAppsFragment=new AppListFragment();
        allAppsFragment.setArguments(bundle);
        pagerAdapter.addFragment(allAppsFragment,getString(R.string.az));
        pagerAdapter.addFragment(new AppListFragment(),getString(R.string.locked));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppListFragment currentFragment=(AppListFragment)pagerAdapter.getFragments().get(position);
                if(refreshPending){
                    currentFragment.refreshData();
                    refreshPending=false;
                }
                // Entries that are not LockItem are skipped when counting, so a locked list
                // holding only other entries still counts as empty, and opening that tab after
                // loading shows the recommended dialog again.
                if(position==1&&!loading){
                    int lockedCount=0;
                    for(Object item:AppListManager.getInstance(LockActivity.this).getLockedApps()){
                        if(item instanceof LockItem) lockedCount++;
                    }
                    if(lockedCount==0){
                        showRecommendedDialog();
                    }
                }
            }
        });
    }

    public void requestRefresh(){
        refreshPending=true;
    }

    private void refreshAds(){
        // Placeholders are added and both tabs redrawn only when AppListManager reports the count
        // as not valid, so repeated ad loads do not keep rebuilding the lists.
        if(!AppListManager.getInstance(this).isAdPlaceholderCountValid()){
            AppListManager.getInstance(this).showAds();
            refreshFragments();
        }
    }

    @Override
    public void onAdLoaded(String placementId){
        super.onAdLoaded(placementId);
        // Ads loaded during the app load are ignored here, because the lists are cleared and
        // rebuilt by loadAppsAndRefresh.
        if(!loading){
            refreshAds();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()&&AdConfig.shouldHideAdsOnStop()){
             // Removes the ad placeholders from the shared lists and redraws both tabs so no empty
             // slots remain.
             AppListManager.getInstance(this).hideAds();
            refreshFragments();
        }
    }

    @Override
    public void onAdFailed(String placementId){
        super.onAdFailed(placementId);
        AppListManager.getInstance(this).hideAds();
        refreshFragments();
    }
}

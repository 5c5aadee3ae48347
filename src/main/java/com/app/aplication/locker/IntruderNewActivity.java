/*
 * Two-tab intruder screen: the first tab configures the intruder detector, the second lists
 * captured intruder photos. setupHeader adds a delete-all icon to the header, and a page listener
 * shows it only while the photos tab is selected. The icon asks for confirmation, then clears all
 * photos through IntruderPhotoManager and reloads the list fragment. Ads go into the setup
 * fragment and the list fragment according to two resource flags, and resetFragments hides them on
 * stop or failure. Every fragment access checks for exactly two pages and relies on their fixed
 * order: index 0 is setup, index 1 is the list.
 */
package com.app.aplication.locker;

import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.aplication.locker.fragments.IntruderListFragment;
import com.app.aplication.locker.fragments.IntruderSetupFragment;
import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.privacylockapp.applocker.hidefileszone.R;

public class IntruderNewActivity extends TabbedActivity {
    /**
     * Created in code rather than in the layout; it starts GONE and only the page listener makes
     * it visible.
     */
    ImageView deleteAllButton;

    @Override
    void setupHeader(){
        super.setupHeader();
        titleText.setText(R.string.intruder_selfie);
        ConstraintLayout constraintLayout=findViewById(R.id.mainContainerC);
        RelativeLayout headerLayout=findViewById(R.id.headerR);
        deleteAllButton=new ImageView(this);
        // ConstraintSet links views by id, so the new view needs a unique generated id before it
        // can be constrained.
        deleteAllButton.setId(View.generateViewId());
        deleteAllButton.setVisibility(View.GONE);
        deleteAllButton.setImageResource(R.drawable.delete_all);
        ConstraintLayout.LayoutParams iconParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintLayout.addView(deleteAllButton,iconParams);
        // Pin the button to the header's top and right edges.
        ConstraintSet set=new ConstraintSet();
        // Cloning copies the constraints of the views already in the layout, so applyTo keeps them
        // and only adds the two new links.
        set.clone(constraintLayout);
        set.connect(deleteAllButton.getId(),ConstraintSet.TOP,headerLayout.getId(),ConstraintSet.TOP,0);
        set.connect(deleteAllButton.getId(),ConstraintSet.RIGHT,headerLayout.getId(),ConstraintSet.RIGHT,0);
        set.applyTo(constraintLayout);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the photo list just to test for emptiness; with no photos a toast replaces
                // the confirmation dialog.
                if(IntruderPhotoManager.getInstance(IntruderNewActivity.this).loadIntruderPhotos(IntruderNewActivity.this).size()==0){
                    Toast.makeText(IntruderNewActivity.this,getString(R.string.intruder_info),Toast.LENGTH_SHORT).show();
                }else{
                    AlertDialog deleteDialog=buildDeleteDialog();
                    deleteDialog.show();
                }

            }
        });
    }

    @Override
    void addPages(){
        super.addPages();
        // Adding order defines the indexes used throughout: the setup fragment at 0, the photo
        // list at 1.
        pagerAdapter.addFragment(new IntruderSetupFragment(),getString(R.string.intruder_detector));
        pagerAdapter.addFragment(new IntruderListFragment(),getString(R.string.intruder_photos));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 1 is the photo list, the only tab where deleting all makes sense.
                if(position==1){
                    deleteAllButton.setVisibility(View.VISIBLE);
                }else{
                    deleteAllButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAdLoaded(String placementId){
        super.onAdLoaded(placementId);
        // The size check keeps the index and cast from failing if an ad loads before both pages
        // are added.
        if(getResources().getBoolean(R.bool.nativeIntruderSetup)&&pagerAdapter.getFragments().size()==2){
            ((IntruderSetupFragment)pagerAdapter.getFragments().get(0)).showAd();
        }

        // Each flag is checked separately, so the setup ad and the list ads can be switched on
        // independently.
        if(getResources().getBoolean(R.bool.nativeIntrudersList)&&pagerAdapter.getFragments().size()==2){
            IntruderListFragment listFragment=(IntruderListFragment)pagerAdapter.getFragments().get(1);
            // The ads are shown and the list refreshed only when not all of them are shown yet.
            if(!listFragment.allAdsShown()){
                listFragment.showAds();
                listFragment.refreshData();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ads come down only when the activity is hidden without finishing and AdConfig asks for
        // it.
        if (!isFinishing() && com.cms.AdConfig.shouldHideAdsOnStop()){
            resetFragments();
        }
    }

    @Override
    public void onAdFailed(String placementId){
        super.onAdFailed(placementId);
        resetFragments();
    }

    /**
     * Undoes what onAdLoaded applies: hides the setup ad and the list ads.
     */
    private void resetFragments(){
        // Same two-page guard as onAdLoaded, so a failure or stop before the pages exist does
        // nothing.
        if(pagerAdapter.getFragments().size()==2){
            ((IntruderSetupFragment)pagerAdapter.getFragments().get(0)).hideAd();
            ((IntruderListFragment)pagerAdapter.getFragments().get(1)).hideAds();
        }
    }

    /**
     * Only builds the dialog; the caller shows it.
     */
    private AlertDialog buildDeleteDialog(){
        return new AlertDialog.Builder(this).setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.delete_intruders_question))
                .setIcon(R.drawable.delete)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Photos are cleared before the list reloads, so reloadIntruders reads the
                        // now-empty store and refreshData redraws it.
                        IntruderPhotoManager.getInstance(IntruderNewActivity.this).clearPhotos();
                        if(pagerAdapter.getFragments().size()==2){
                            IntruderListFragment listFragment=(IntruderListFragment)pagerAdapter.getFragments().get(1);
                            listFragment.reloadIntruders();
                            listFragment.refreshData();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }
}

/*
 * Base screen for pages shown as tabs. Its own setupHeader builds a ViewPager backed by a
 * TabPagerAdapter, lets subclasses add fragments through addPages, links the TabLayout to the
 * pager and styles the tabs. onCreate first calls BaseActivity's setupHeader explicitly and then
 * this override. That order means the title, back button and banner are already found before the
 * tabs are built.
 */
package com.app.aplication.locker;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.aplication.locker.adapter.TabPagerAdapter;
import com.app.aplication.locker.helpers.FontManager;
import com.privacylockapp.applocker.hidefileszone.R;

public class TabbedActivity extends BaseActivity {

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    TabLayout tabLayout;

    @Override
    void setupHeader() {

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Pages are added before the adapter is attached and before setupWithViewPager builds one
        // tab for each page.
        addPages();

        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.tabOptionLineColor));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tabOptionTextColor),
                ContextCompat.getColor(this, R.color.tabSelectedOptionTextColor));

        // apply the light font to every tab title
        ViewGroup tabChild = (ViewGroup)tabLayout.getChildAt(0);
        ViewGroup tabSubChild;
        View view;

        // Walks the tab strip, which is the TabLayout's first child, and in each tab view takes
        // child index 1 as its title. Only TextViews get the light font, so a tab view with a
        // different layout is skipped.
        if(tabChild != null){
            for( int i = 0 ; i < tabChild.getChildCount(); i++) {

                if(tabChild.getChildAt(i) != null && tabChild.getChildAt(i) instanceof ViewGroup) {

                    tabSubChild = (ViewGroup) tabChild.getChildAt(i);
                    if (tabSubChild != null) {
                        view = tabSubChild.getChildAt(1);

                        if(view instanceof TextView)
                            ((TextView) view).setTypeface(FontManager.getInstance(this).getLightTypeface());
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        super.setupHeader();
        setupHeader();
    }

    /**
     * Empty hook; subclasses add their fragments to pagerAdapter here.
     */
    void addPages(){

    }
}

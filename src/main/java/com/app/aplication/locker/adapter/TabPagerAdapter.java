/*
 * Backs a tabbed pager with two parallel lists holding one fragment and one title per page.
 * addFragment appends to both, which keeps them the same length, and the page count is the
 * fragment count.
 */
package com.app.aplication.locker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int index) {
        return titles.get(index);
    }

    /**
     * Returns the adapter's own list, so changes made through it change the pages.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }
}

/*
 * Shows installed apps in the shared list screen, either every app or only the locked ones. A
 * boolean "allApps" argument picks which. The base class calls setupContent while it builds the
 * view. setupContent sets a vertical linear layout, builds a native ad style from colour and
 * boolean resources, and gives the chosen app list to a LockAppAdapter. A click on any item asks
 * the host to refresh, but only when the host is a LockActivity.
 */
package com.app.aplication.locker.fragments;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;

import com.app.aplication.locker.LockActivity;
import com.app.aplication.locker.adapter.LockAppAdapter;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdStyle;
import com.app.aplication.locker.helpers.AppListManager;
import com.privacylockapp.applocker.hidefileszone.R;

public class AppListFragment extends BaseListFragment {

    /**
     * Starts false and is only ever set to true, from the fragment arguments.
     */
    boolean allApps = false;

    @Override
    void setupContent() {
        super.setupContent();
        layoutManager = new LinearLayoutManager(getActivity());

        // If there is no argument bundle, or no "allApps" key, the list shows only locked apps.
        if (getArguments() != null && getArguments().getBoolean("allApps"))
            allApps = true;

        AdStyle adStyle = new AdStyle();
        // While the fragment is detached, the style keeps its default values.
        if (getActivity() != null) {
            adStyle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeBgdColor));
            adStyle.setTitleColor(ContextCompat.getColor(getActivity(), R.color.nativeTitleColor));
            adStyle.setCtaTextColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaTextColor));
            adStyle.setCtaBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaBgdColor));
            adStyle.setCornerRounded(getResources().getBoolean(R.bool.nativeCtaRadius));
            adStyle.setStrokeEnabled(getResources().getBoolean(R.bool.nativeCtaStroke));
            adStyle.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaStrokeColor));
        }

        if (allApps) {
            adapter = new LockAppAdapter(true, AppListManager.getInstance(getActivity()).getAllApps(), getActivity(), new LockAppAdapter.OnLockItemClickListener() {
                @Override
                public void onItemClicked() {
                    // With any other host activity, a click causes no refresh.
                    if (getActivity() != null && getActivity() instanceof LockActivity) {
                        ((LockActivity) getActivity()).requestRefresh();
                    }
                }
            }, adStyle, false);
        } else {
            adapter = new LockAppAdapter(false, AppListManager.getInstance(getActivity()).getLockedApps(), getActivity(), new LockAppAdapter.OnLockItemClickListener() {
                @Override
                public void onItemClicked() {
                    if (getActivity() != null && getActivity() instanceof LockActivity) {
                        ((LockActivity) getActivity()).requestRefresh();
                    }
                }
            }, adStyle, false);
        }
    }
}

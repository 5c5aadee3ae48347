/*
 * Lists intruder photos loaded through IntruderPhotoManager in a vertical list. When there are
 * more than two photos, a placeholder slot is reserved at index 1. showAds and hideAds turn that
 * slot into an AdItem or a SpacerItem, and reloadIntruders refills the photos. These three methods
 * only change items, the list given to the adapter. refreshData then notifies the adapter and
 * updates the empty-state text.
 */
package com.app.aplication.locker.fragments;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.app.aplication.locker.adapter.IntruderAdapter;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdItem;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdStyle;
import com.app.aplication.locker.adapter.MixedItemAdapter.SpacerItem;
import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.app.aplication.locker.model.AppEntry;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

public class IntruderListFragment extends BaseListFragment {


    /**
     * Holds photo entries mixed with SpacerItem or AdItem placeholders.
     */
    ArrayList<Object> items = new ArrayList<>();
    /**
     * Indices in items reserved for ads.
     */
    private ArrayList<Integer> adPositions = new ArrayList<>();

    @Override
    void setupContent() {
        super.setupContent();
        layoutManager = new LinearLayoutManager(getActivity());
        // The fragment and its list outlive a recreated view, so the list is filled afresh.
        items.clear();
        items.addAll(IntruderPhotoManager.getInstance(getActivity()).loadIntruderPhotos(getActivity()));

        adPositions.clear();

        // Example: with 3 photos a spacer is inserted at index 1, giving photo, spacer, photo,
        // photo. With 2 or fewer photos there are no slots.
        if (items.size() > 2) {
            adPositions.add(1);

            for (int i = 0; i < adPositions.size(); i++) {
                items.add(adPositions.get(i), new SpacerItem());
            }
        }

        AdStyle adStyle = new AdStyle();
        if (getActivity() != null){
            adStyle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeBgdColor));
            adStyle.setTitleColor(ContextCompat.getColor(getActivity(), R.color.nativeTitleColor));
            adStyle.setCtaTextColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaTextColor));
            adStyle.setCtaBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaBgdColor));
            adStyle.setCornerRounded(getResources().getBoolean(R.bool.nativeCtaRadius));
            adStyle.setStrokeEnabled(getResources().getBoolean(R.bool.nativeCtaStroke));
            adStyle.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaStrokeColor));
        }

        // Deleting a photo only re-checks the empty-state text.
        adapter = new IntruderAdapter(items, getActivity(), new IntruderAdapter.OnIntruderDeletedListener() {
            @Override
            public void onIntruderDeleted() {
                showEmptyState();
            }
        }, adStyle, true);

        // noItemText was already found by the base onCreateView, which calls this method.
        showEmptyState();
    }

    private void showEmptyState() {

        // Shows the intruder info message when the list is empty and hides it otherwise.
        if (items.size() == 0) {
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText(getString(R.string.intruder_info));
        }
        if (items.size() > 0)
            noItemText.setVisibility(View.GONE);
    }

    /**
     * Refills the list with photos only, without notifying the adapter, so call refreshData
     * afterwards.
     */
    public void reloadIntruders() {

        items.clear();
        items.addAll(IntruderPhotoManager.getInstance(getActivity()).loadIntruderPhotos(getActivity()));
    }

    @Override
    public void refreshData() {
        super.refreshData();
        showEmptyState();
    }

    /**
     * Counts AdItems and compares the count with the number of slots. With no slots, 0 equals 0,
     * so the result is true.
     */
    public boolean allAdsShown() {

        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AdItem)
                count++;
        }

        return count == adPositions.size();
    }

    /**
     * Only the slot item is swapped. A slot position past the end of the list, or holding a photo
     * (after a reload, which leaves the slot out, or after a photo above it was deleted), is
     * skipped.
     */
    public void showAds() {
        for (int i = 0; i < adPositions.size(); i++) {
            if (items.size() > adPositions.get(i) && !(items.get(adPositions.get(i)) instanceof AppEntry))
                items.set(adPositions.get(i), new AdItem());
        }
    }

    /**
     * The reverse of showAds: a non-photo slot inside the list becomes a SpacerItem.
     */
    public void hideAds() {
        for (int i = 0; i < adPositions.size(); i++) {
            if (items.size() > adPositions.get(i) && !(items.get(adPositions.get(i)) instanceof AppEntry))
                items.set(adPositions.get(i), new SpacerItem());
        }
    }
}

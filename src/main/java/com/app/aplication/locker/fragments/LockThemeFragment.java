/*
 * Shows lock-screen themes in a two-column grid, for PIN mode or, with the "pattern" argument,
 * pattern mode. Each theme is a drawable name made of a prefix and a 1-based index, and full-width
 * ad slots are mixed in. The theme stored in "athemeind" is highlighted only when the stored
 * "apinmode" matches this list. Picking a theme in the matching mode saves it. Picking one in the
 * other mode starts SetPasswordActivity with that theme. refreshData works out the highlight again
 * before notifying the adapter.
 */
package com.app.aplication.locker.fragments;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;

import com.app.aplication.locker.SetPasswordActivity;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdItem;
import com.app.aplication.locker.adapter.MixedItemAdapter.AdStyle;
import com.app.aplication.locker.adapter.MixedItemAdapter.SpacerItem;
import com.app.aplication.locker.adapter.ThemeAdapter;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.privacylockapp.applocker.hidefileszone.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LockThemeFragment extends BaseListFragment {

    ArrayList<Object> themeItems = new ArrayList<>();
    ArrayList<Integer> adPositions = new ArrayList<>();
    boolean patternMode = false;

    @Override
    void setupContent() {
        super.setupContent();

        // Each theme takes one of the two columns. The span lookup at the end makes placeholders
        // span both.
        layoutManager = new GridLayoutManager(getActivity(), 2);

        if (getArguments() != null && getArguments().getBoolean("pattern"))
            patternMode = true;

        String drawablePrefix = "app_locker_numbers_";

        // The stored theme is only highlighted when the current lock mode matches this list
        int selectedTheme = PrefsHelper.getInstance(getActivity()).getInt("athemeind", 0);
        // Example: the pattern list while "apinmode" is true gets -1, so no theme is highlighted.
        if (patternMode) {
            drawablePrefix = "app_locker_pattern_";
            if (PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true))
                selectedTheme = -1;
        } else {
            if (!PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true))
                selectedTheme = -1;
        }

        themeItems.clear();

        // The pattern list also takes its count from the numbers drawables. With 3 themes, names
        // end in 1, 2 and 3.
        for (int i = 1; i < countNumberThemes() + 1; i++) {
            themeItems.add(drawablePrefix + String.valueOf(i));
        }

        adPositions.clear();

        // With 2 or fewer themes the only slot is index 0, at the top. With more, the first slot
        // is index 2, after the first grid row.
        int firstAdPosition = 0;

        if (themeItems.size() > 2)
            firstAdPosition = 2;

        adPositions.add(firstAdPosition);

        // Example with 12 themes: i runs from 3 to 10 and counter reaches 7 at i = 9, so the slots
        // are 2 and 9. The loop stops before the last theme.
        int counter = 1;

        // Further ad slots every seventh theme
        for (int i = firstAdPosition + 1; i < themeItems.size() - 1; i++) {

            if (counter % 7 == 0)
                adPositions.add(i);
            counter++;
        }

        // Inserting in ascending order makes each stored index the ad's final position, which
        // showAds and hideAds rely on. With 2 and 9, six themes sit between the two ads.
        for (int i = 0; i < adPositions.size(); i++) {
            themeItems.add(adPositions.get(i), new AdItem());
        }

        AdStyle adStyle = new AdStyle();
        if (getActivity() != null) {
            adStyle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeBgdColor));
            adStyle.setTitleColor(ContextCompat.getColor(getActivity(), R.color.nativeTitleColor));
            adStyle.setCtaTextColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaTextColor));
            adStyle.setCtaBackgroundColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaBgdColor));
            adStyle.setCornerRounded(getResources().getBoolean(R.bool.nativeCtaRadius));
            adStyle.setStrokeEnabled(getResources().getBoolean(R.bool.nativeCtaStroke));
            adStyle.setStrokeColor(ContextCompat.getColor(getActivity(), R.color.nativeCtaStrokeColor));
        }
        adapter = new ThemeAdapter(themeItems, getActivity(), new ThemeAdapter.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(int themeIndex) {

                // True when the stored mode matches this list's mode.
                if (PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true) && !patternMode || !PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true) && patternMode) {
                    PrefsHelper.getInstance(getActivity()).putInt("athemeind", themeIndex);
                } else {
                    // Switching between pin and pattern requires setting a new password first
                    Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                    intent.putExtra("changeMode", true);
                    // From a stored PIN mode this extra is false, and from a stored pattern mode
                    // it is true.
                    intent.putExtra("resetPinMode", !PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true));
                    intent.putExtra("themeID", themeIndex);
                    // Started from the activity, so result code 1022 goes to the activity's
                    // onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 1022);
                }
            }
        }, selectedTheme, adStyle, true);


        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad and spacer items fill both columns.
                if (position < themeItems.size() && (themeItems.get(position) instanceof AdItem || themeItems.get(position) instanceof SpacerItem))
                    return 2;

                return 1;
            }
        });
    }

    /**
     * Counts AdItems against the number of slots, which is always at least one here.
     */
    public boolean allAdsShown() {

        int count = 0;
        for (int i = 0; i < themeItems.size(); i++) {
            if (themeItems.get(i) instanceof AdItem)
                count++;
        }

        return count == adPositions.size();
    }

    /**
     * No type check is made. Each slot index holds only a placeholder, because the positions were
     * fixed when the list was built.
     */
    public void showAds() {
        for (int i = 0; i < adPositions.size(); i++) {
            if (themeItems.size() > adPositions.get(i))
                themeItems.set(adPositions.get(i), new AdItem());
        }
    }

    public void hideAds() {
        for (int i = 0; i < adPositions.size(); i++) {
            if (themeItems.size() > adPositions.get(i))
                themeItems.set(adPositions.get(i), new SpacerItem());
        }
    }

    private int countNumberThemes() {
        int result = 0;

        // Every public field of R.drawable that starts with the numbers prefix counts as one
        // theme.
        Field[] fields = R.drawable.class.getFields();
        for (Field field : fields) {
            if (field.getName().startsWith("app_locker_numbers_"))
                result++;
        }

        return result;
    }

    /**
     * Works out the highlight as setupContent does, then calls the base refreshData to notify the
     * adapter.
     */
    @Override
    public void refreshData() {

        int theme = PrefsHelper.getInstance(getActivity()).getInt("athemeind", 0);
        if (patternMode) {
            if (PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true))
                theme = -1;
        } else {
            if (!PrefsHelper.getInstance(getActivity()).getBoolean("apinmode", true))
                theme = -1;
        }

        ((ThemeAdapter) adapter).setSelectedTheme(theme);

        super.refreshData();
    }
}

/*
 * Shows theme previews as image rows among ad and spacer rows, and marks the selected theme with a
 * shared bordered drawable. Each bind finds the row's drawable by name. A tap reports the theme
 * index to the listener and moves the border when a selection is tracked. It also logs a
 * change-theme event through AdConfig.
 */
package com.app.aplication.locker.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.aplication.locker.helpers.DimenUtils;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

/**
 * Apart from markers, items are Strings naming fields of R.drawable.
 * selectedTheme is an index among theme rows, not an adapter position.
 */
public class ThemeAdapter extends MixedItemAdapter {
    private int selectedTheme;
    private OnThemeSelectedListener listener;
    /**
     * A single drawable with a 2 dp stroke, set up in the constructor and used as the background
     * of whichever row is selected.
     */
    private GradientDrawable selectedBorder = new GradientDrawable();

    public ThemeAdapter(ArrayList<Object> items, Activity activity, OnThemeSelectedListener listener, int selectedTheme, AdStyle style, boolean largeLayout) {
        super(activity, items, style, largeLayout);
        selectedBorder.setShape(GradientDrawable.RECTANGLE);
        selectedBorder.setStroke(DimenUtils.dpToPx(activity, 2), ContextCompat.getColor(activity, R.color.tabOptionLineColor));
        this.listener = listener;
        this.selectedTheme = selectedTheme;
    }

    @Override
    public RecyclerView.ViewHolder createCustomViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        return new ThemeViewHolder(from.inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void bindCustomViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        // The image and background are cleared first, so a recycled row shows neither the previous
        // theme's image nor its border.
        viewHolder.icon.setImageResource(0);
        int id = 0;
        // The item is a field name; its resource id is looked up by reflection.
        try {
            // If no field has that name, the exception is dropped, id stays 0 and the image stays
            // cleared.
            id = R.drawable.class.getField((String) items.get(position)).getInt(null);
        } catch (java.lang.Exception e) {
        }
        if (id > 0)
            viewHolder.icon.setImageResource(id);

        viewHolder.icon.setBackgroundResource(0);

        if (getThemeIndex(position) == selectedTheme)
            viewHolder.icon.setBackground(selectedBorder);

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selectedTheme of -1 is never replaced by a tap, so no border appears, but the
                // listener is still called. Otherwise the border moves only when a different theme
                // is chosen, and all rows are redrawn.
                if (selectedTheme != -1 && selectedTheme != getThemeIndex(position)) {
                    selectedTheme = getThemeIndex(position);
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onThemeSelected(getThemeIndex(position));
                }
                AdConfig.onEvent(activity, activity.getString(R.string.cms_change_theme));
            }
        });
    }

    /**
     * Does not redraw; the caller must refresh the list for the border to move.
     */
    public void setSelectedTheme(int selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    // Index among theme items only, skipping ad and spacer rows.
    private int getThemeIndex(int position) {
        // Example: for items [a, b, AdItem, c], position 3 gives 2, and position 2 gives 1, the
        // last theme before the ad. A position past the end gives -1.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof AdItem) && !(items.get(i) instanceof SpacerItem)) {
                index++;
            }
            if (i == position) return index;
        }

        return -1;
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ConstraintLayout container;

        ThemeViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.themeI);
            container = itemView.findViewById(R.id.themeContainerC);
        }
    }

    public interface OnThemeSelectedListener {
        void onThemeSelected(int theme);
    }
}

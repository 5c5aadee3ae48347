/*
 * Shows settings in which Setting elements become switch rows and String elements become arrow
 * rows, beside the base class's ad and spacer rows. Switching a toggle stores the new state on the
 * Setting and in PrefsHelper under the Setting's key. Tapping an arrow row passes its text to
 * OnSettingSelectedListener. SwitchViewHolder extends ArrowViewHolder, so both kinds share the
 * title view and binding ends with one common setText.
 */
package com.app.aplication.locker.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.app.aplication.locker.model.Setting;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SettingsAdapter extends MixedItemAdapter {

    /**
     * View type for Setting rows, distinct from the base class's 0, 1 and 2.
     */
    private final int switchViewType = 3;
    private OnSettingSelectedListener listener;

    public SettingsAdapter(ArrayList<Object> items, Activity activity, OnSettingSelectedListener listener, AdStyle style, boolean largeLayout) {
        super(activity, items, style, largeLayout);
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder createCustomViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        // Any type other than 3 gets an arrow row, in practice type 0 for String items.
        return viewType == switchViewType ? new SwitchViewHolder(from.inflate(R.layout.item_settings_switch, parent, false))
                : new ArrowViewHolder(from.inflate(R.layout.item_settings_arrow, parent, false));
    }

    @Override
    public void bindCustomViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ArrowViewHolder viewHolder;
        final String selected;

        // holder.getItemViewType() is the type the row was created with, which getCustomViewType
        // chose for this position.
        if (holder.getItemViewType() == switchViewType) {
            final SwitchViewHolder switchHolder = (SwitchViewHolder) holder;
            // The listener is attached before setChecked. If binding changes the checked state,
            // the listener runs, sets the thumb drawable and writes the item's own value back to
            // preferences.
            switchHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        switchHolder.toggle.setThumbResource(R.drawable.switch_tumb_active);
                    } else {
                        switchHolder.toggle.setThumbResource(R.drawable.switch_tumb_inactive);
                    }
                    ((Setting) items.get(position)).setEnabled(isChecked);
                    PrefsHelper.getInstance(activity).putBoolean(((Setting) items.get(position)).getKey(), isChecked);
                }
            });

            switchHolder.toggle.setChecked(((Setting) items.get(position)).isEnabled());
            // A switch row's title is the Setting's value, not its key.
            selected = ((Setting) items.get(position)).getValue();
            viewHolder = switchHolder;
        } else {
            ArrowViewHolder arrowHolder = (ArrowViewHolder) holder;
            // An arrow row's item is its title text, and the same text goes to the listener.
            selected = (String) items.get(position);
            arrowHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onSettingSelected(selected);
                }
            });
            viewHolder = arrowHolder;
        }

        viewHolder.title.setText(selected);

    }

    @Override
    public int getCustomViewType(int position) {
        // Only Setting items get the switch type; Strings and anything else fall back to the
        // default content type.
        if (items.get(position) instanceof Setting)
            return switchViewType;

        return super.getCustomViewType(position);
    }

    private class ArrowViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        AutofitTextView title;

        ArrowViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.settingsContainerR);
            title = itemView.findViewById(R.id.settingsTitleT);

            title.setTypeface(FontManager.getInstance(activity).getLightTypeface());
            title.setTextColor(ContextCompat.getColor(activity, R.color.settingsItemTextColor));
        }
    }

    /**
     * Takes container and title lookup and styling from ArrowViewHolder, so the switch layout must
     * also contain those ids.
     */
    private class SwitchViewHolder extends ArrowViewHolder {

        SwitchCompat toggle;

        SwitchViewHolder(View itemView) {
            super(itemView);
            toggle = itemView.findViewById(R.id.enableS);
            toggle.setTrackDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.switch_track_selector, null));
        }
    }

    public interface OnSettingSelectedListener {
        void onSettingSelected(String selected);
    }

}

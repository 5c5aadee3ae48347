/*
 * Lists apps as LockItem rows, each with a label, an optional icon and a lock or unlock status
 * image, beside the base class's ad and spacer rows. A tap first notifies the host and then
 * changes the item's locked flag. It then passes the item to AppListManager.toggleLockedApp. With
 * instantToggle the row flips in place; without it the tap always unlocks and the whole list is
 * redrawn.
 */
package com.app.aplication.locker.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.model.LockItem;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class LockAppAdapter extends MixedItemAdapter {

    private OnLockItemClickListener listener;
    /**
     * Sets the tap behaviour for the whole adapter; it is fixed at construction.
     */
    private boolean instantToggle;

    public LockAppAdapter(boolean instantToggle, ArrayList<Object> items, Activity activity, OnLockItemClickListener listener, AdStyle style, boolean largeLayout) {
        super(activity, items, style, largeLayout);
        this.listener = listener;
        this.instantToggle = instantToggle;
    }

    @Override
    public RecyclerView.ViewHolder createCustomViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        return new LockAppViewHolder(from.inflate(R.layout.item_lock_app, parent, false));
    }

    @Override
    public void bindCustomViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final LockAppViewHolder viewHolder = (LockAppViewHolder) holder;
        final LockItem item = (LockItem) items.get(position);

        viewHolder.name.setText(item.getLabel());

        if (item.getIcon() != null)
            viewHolder.icon.setImageDrawable(item.getIcon());

        // The status image is set on every bind, so a recycled row matches the current item's
        // flag.
        if (item.isLocked())
            viewHolder.statusIcon.setImageResource(R.drawable.lock);
        else
            viewHolder.statusIcon.setImageResource(R.drawable.unlock);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClicked();

                // Flips the flag and updates only this row's image: a locked item becomes unlocked
                // and shows the unlock drawable, and the reverse. The flag has already changed
                // when toggleLockedApp receives the item.
                if (instantToggle) {
                    if (item.isLocked()) {
                        item.setLocked(false);
                        viewHolder.statusIcon.setImageResource(R.drawable.unlock);
                    } else {
                        item.setLocked(true);
                        viewHolder.statusIcon.setImageResource(R.drawable.lock);
                    }
                    AppListManager.getInstance(activity).toggleLockedApp(activity, item);
                } else {
                    // This branch never locks. It marks the item unlocked, hands it to
                    // AppListManager and refreshes every row. The adapter itself does not remove
                    // the item from items.
                    item.setLocked(false);
                    AppListManager.getInstance(activity).toggleLockedApp(activity, item);
                    notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Finds the row views once and sets the name's color and light typeface at creation rather
     * than on each bind.
     */
    private class LockAppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView statusIcon;
        AutofitTextView name;
        RelativeLayout container;

        LockAppViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.lockAppItemContainerR);
            icon = itemView.findViewById(R.id.lockAppItemIconI);
            statusIcon = itemView.findViewById(R.id.lockAppItemStatusI);
            name = itemView.findViewById(R.id.lockAppNameT);

            name.setTextColor(ContextCompat.getColor(activity, R.color.lockAppListAppName));
            name.setTypeface(FontManager.getInstance(activity).getLightTypeface());
        }
    }

    public interface OnLockItemClickListener {
        void onItemClicked();
    }
}

/*
 * Shows captured intruder photos as AppEntry rows, each with app name, capture time, app icon and
 * photo, alongside the ad and spacer rows that MixedItemAdapter handles. Each row gets two tap
 * handlers. Tapping the photo opens it in an outside viewer through a FileProvider URI. Tapping
 * the delete icon shows a confirmation dialog. Confirming deletes the file through
 * IntruderPhotoManager, removes the entry from the shared items list, redraws the list and then
 * calls OnIntruderDeletedListener.
 */
package com.app.aplication.locker.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.IntruderPhotoManager;
import com.app.aplication.locker.model.AppEntry;
import com.privacylockapp.applocker.hidefileszone.R;

import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class IntruderAdapter extends MixedItemAdapter {

    /**
     * Optional callback run after each confirmed deletion; when null, deletions still happen
     * without it.
     */
    private OnIntruderDeletedListener listener;

    public IntruderAdapter(ArrayList<Object> items, final Activity activity, OnIntruderDeletedListener listener, AdStyle style, boolean largeLayout) {
        super(activity, items, style, largeLayout);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createCustomViewHolder(LayoutInflater from, ViewGroup parent, int viewType) {
        return new IntruderViewHolder(from.inflate(R.layout.item_intruder, parent, false));
    }

    @Override
    public void bindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntruderViewHolder viewHolder = (IntruderViewHolder) holder;
        // Ad and spacer rows are bound by the base class, so only content positions reach this
        // cast.
        final AppEntry entry = (AppEntry) items.get(position);

        // Listeners are set again on every bind, so a recycled holder acts on the entry it now
        // shows rather than the one it held before.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildDeleteDialog(entry).show();
            }
        });

        viewHolder.appName.setText(entry.getName());
        viewHolder.date.setText(entry.getCaptureTime());
        viewHolder.appIcon.setImageDrawable(entry.getIcon());
        viewHolder.intruderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // The photo file must sit under a path set up for the FileProvider whose authority
                // is the app's package name.
                Uri fileUri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(entry
                        .getPhotoPath()));

                // The read grant lets the receiving viewer open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "image/*");

                // The chooser starts only when some activity resolves the plain view intent. Any
                // exception thrown while building or starting it is dropped, and the tap then does
                // nothing.
                try {
                    Intent shareIntent = Intent.createChooser(intent, activity.getString
                            (R.string.share));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(shareIntent);
                    }
                } catch (java.lang.Exception ignore) {
                }
            }
        });

        // Glide loads the file off the main thread and replaces any earlier request on this
        // recycled ImageView.
        Glide.with(activity)
                .load(entry.getPhotoPath())
                .into(viewHolder.intruderImage);
    }

    /**
     * Builds the dialog for one entry without showing it; the caller shows it. The cancel button
     * only dismisses.
     */
    private AlertDialog buildDeleteDialog(final AppEntry entry) {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete))
                .setMessage(activity.getString(R.string.delete_intruder_question))
                .setIcon(R.drawable.delete)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The file is deleted first, then items.remove drops the first element
                        // equal to this entry. The whole list is redrawn because every later
                        // position shifts.
                        IntruderPhotoManager.getInstance(activity).deletePhoto(entry.getPhotoPath());
                        items.remove(entry);
                        IntruderAdapter.this.notifyDataSetChanged();
                        dialogInterface.dismiss();
                        // The listener runs last, so the list already reflects the deletion when
                        // the host reacts.
                        if (listener != null) listener.onIntruderDeleted();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Finds the row views once per inflation and gives both text views the light typeface and list
     * color, so binding only sets content.
     */
    private class IntruderViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        ImageView intruderImage;
        ImageView deleteButton;
        AutofitTextView appName;
        AutofitTextView date;
        ConstraintLayout container;

        IntruderViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIconI);
            intruderImage = itemView.findViewById(R.id.intruderImageI);
            appName = itemView.findViewById(R.id.appNameT);
            date = itemView.findViewById(R.id.dateT);

            appName.setTextColor(ContextCompat.getColor(activity, R.color.lockAppListAppName));
            appName.setTypeface(FontManager.getInstance(activity).getLightTypeface());
            date.setTextColor(ContextCompat.getColor(activity, R.color.lockAppListAppName));
            date.setTypeface(FontManager.getInstance(activity).getLightTypeface());

            container = itemView.findViewById(R.id.intruderConstraintContainer);
            deleteButton = itemView.findViewById(R.id.deleteI);
        }
    }

    public interface OnIntruderDeletedListener {
        void onIntruderDeleted();
    }
}

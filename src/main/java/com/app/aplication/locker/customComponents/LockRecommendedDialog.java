/*
 * A yes/no dialog offering to lock a default set of apps. Yes asks AppListManager to add its
 * default locked apps and then closes; no just closes. In onCreate the title and message get the
 * light typeface and the dialog colours after the layout is set.
 */
package com.app.aplication.locker.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.app.aplication.locker.helpers.AppListManager;
import com.app.aplication.locker.helpers.FontManager;
import com.privacylockapp.applocker.hidefileszone.R;

import me.grantland.widget.AutofitTextView;

public class LockRecommendedDialog extends Dialog {


    public LockRecommendedDialog(Context context) {
        super(context, R.style.Dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_recommended);

        AutofitTextView titleT = findViewById(R.id.titleT);
        AutofitTextView messageT = findViewById(R.id.messageT);

        // The views must be looked up after setContentView above, or findViewById finds nothing to
        // style.
        titleT.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());
        messageT.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());

        titleT.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogTitle));
        messageT.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogMessage));


        ImageView yesButtonI = findViewById(R.id.yesButtonI);
        ImageView noButtonI = findViewById(R.id.noButtonI);


        noButtonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The no button closes the dialog and changes nothing in the app list.
                LockRecommendedDialog.this.dismiss();

            }
        });


        yesButtonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The apps are added before dismiss runs, so the dialog's context is still the one
                // passed to AppListManager.
                AppListManager.getInstance(getContext()).addDefaultLockedApps(getContext());

                LockRecommendedDialog.this.dismiss();

            }
        });

    }


}

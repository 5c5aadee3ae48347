/*
 * A themed dialog where the user chooses to set a new PIN or a new pattern; each choice starts
 * SetPasswordActivity in change mode and then closes the dialog.
 */
package com.app.aplication.locker.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.app.aplication.locker.SetPasswordActivity;
import com.app.aplication.locker.helpers.FontManager;
import com.privacylockapp.applocker.hidefileszone.R;

import me.grantland.widget.AutofitTextView;

public class ChangePasswordDialog extends Dialog {


    public ChangePasswordDialog(Context context) {
        super(context, R.style.Dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_password);

        AutofitTextView titleT = findViewById(R.id.titleT);
        // The title gets its colour and light typeface in code, after setContentView, since
        // findViewById only finds views once the layout is set.
        titleT.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogTitle));
        titleT.setTypeface(FontManager.getInstance(getContext()).getLightTypeface());

        View pinI = findViewById(R.id.pinI);
        pinI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSetPassword(true);
            }
        });

        View patternI = findViewById(R.id.patternI);
        patternI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSetPassword(false);
            }
        });

    }


    /**
     * Both tap targets share this path and differ only in pinMode. The PIN item passes true and
     * the pattern item false as resetPinMode, and changeMode is always true.
     */
    private void launchSetPassword(boolean pinMode) {

        Intent intent = new Intent(getContext(), SetPasswordActivity.class);
        intent.putExtra("changeMode", true);
        intent.putExtra("resetPinMode", pinMode);
        getContext().startActivity(intent);

        // The dialog is dismissed only after startActivity is called through its context, so
        // either choice both opens the activity and closes the dialog.
        dismiss();

    }


}

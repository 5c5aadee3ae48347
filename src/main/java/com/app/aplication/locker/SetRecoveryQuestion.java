/*
 * Collects a recovery question and answer and completes first-time setup. The secret chosen in
 * SetPasswordActivity arrives in the "apass" and "apinmode" extras. It is written to preferences
 * only here, together with the question and answer, once both fields are non-empty. The flow then
 * continues to EnablePermissionActivity with "fromInstall" set, and this screen finishes.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;

public class SetRecoveryQuestion extends BaseActivity {

    EditText questionField;
    EditText answerField;
    ImageView saveButton;
    /**
     * Stays false when "apinmode" is not passed, and false marks the secret as a pattern.
     */
    boolean pinMode = false;
    /**
     * Stays null when no "apass" extra was passed; in that case only the question and answer are
     * saved.
     */
    String pendingPassword;
    CMSAutoResizeTextView recoveryLabel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_recovery_question);

        super.setupHeader();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("apass"))
                pendingPassword = extras.getString("apass");
            if(extras.containsKey("apinmode"))
                pinMode = extras.getBoolean("apinmode");
        }

        recoveryLabel = findViewById(R.id.createRecoveryLabelT);
        recoveryLabel.setTypeface(FontManager.getInstance(this).getLightTypeface());

        recoveryLabel.setTextColor(ContextCompat.getColor(this,
                R.color.setRecoveryTextColor));

        questionField = findViewById(R.id.questionE);
        answerField = findViewById(R.id.answE);

        questionField.setTypeface(FontManager.getInstance(this).getLightTypeface());
        answerField.setTypeface(FontManager.getInstance(this).getLightTypeface());

        questionField.setTextColor(ContextCompat.getColor(this, R.color.upperFieldTextColor));
        answerField.setTextColor(ContextCompat.getColor(this, R.color.lowerFieldTextColor));

        questionField.setHintTextColor(ContextCompat.getColor(this, R.color.upperFieldPlaceHolderColor));
        answerField.setHintTextColor(ContextCompat.getColor(this, R.color.lowerFieldPlaceholderColor));

        saveButton = findViewById(R.id.saveI);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question is checked before the answer, so when both are empty only the
                // question toast appears.
                if (questionField.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(SetRecoveryQuestion.this, getString(R.string.please_enter_question), Toast.LENGTH_LONG);
                    toast.show();
                } else if (answerField.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(SetRecoveryQuestion.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // The secret and its mode are written together, and only for a non-empty
                    // value. Opening this screen without extras therefore leaves any stored secret
                    // untouched.
                    if (pendingPassword != null && pendingPassword.length() > 0) {
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putString
                                ("apass", pendingPassword);
                        PrefsHelper.getInstance(SetRecoveryQuestion.this).putBoolean
                                ("apinmode", pinMode);
                    }

                    // The question and answer are stored exactly as typed. ResetPasswordActivity
                    // later compares the answer with equals, so case and spaces must match.
                    PrefsHelper.getInstance(SetRecoveryQuestion.this).
                            putString("arecquest", questionField.getText().toString());
                    PrefsHelper.getInstance(SetRecoveryQuestion.this).putString
                            ("arecansw", answerField.getText().toString());



                    // Finishing right after starting the permission screen means the back button
                    // there does not return here.
                    Intent intent = new Intent(SetRecoveryQuestion.this, EnablePermissionActivity.class);
                    intent.putExtra("fromInstall", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}

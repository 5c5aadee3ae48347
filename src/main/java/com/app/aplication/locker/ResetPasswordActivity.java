/*
 * Lets the user regain access by answering the recovery question saved during setup. The question
 * is read from the "arecquest" preference and shown. On tap, a non-empty answer is compared with
 * the "arecansw" preference. Only an exact match opens the lock settings screen and finishes this
 * one.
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

public class ResetPasswordActivity extends BaseActivity {

    ImageView resetButton;
    CMSAutoResizeTextView recoveryLabel;
    CMSAutoResizeTextView questionText;
    EditText answerField;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        super.setupHeader();

        questionText = findViewById(R.id.questionT);
        answerField = findViewById(R.id.answE);

        questionText.setTypeface(FontManager.getInstance(this).getLightTypeface());
        answerField.setTypeface(FontManager.getInstance(this).getLightTypeface());

        answerField.setTextColor(ContextCompat.getColor(this, R.color.lowerFieldTextColor));
        answerField.setHintTextColor(ContextCompat.getColor(this, R.color.lowerFieldPlaceholderColor));

        recoveryLabel = findViewById(R.id.createRecoveryLabelT);
        recoveryLabel.setTypeface(FontManager.getInstance(this).getLightTypeface());

        recoveryLabel.setTextColor(ContextCompat.getColor(this,
                R.color.setRecoveryTextColor));
        questionText.setTextColor(ContextCompat.getColor(this,
                R.color.userQuestionTextColor));

        // Defaults to an empty string when no question has been saved, so the label then shows
        // nothing.
        String question = PrefsHelper.getInstance(this).getString("arecquest", "");
        questionText.setText(question);

        resetButton = findViewById(R.id.resetI);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is rejected before any comparison; the user sees a toast and
                // stays on this screen.
                if (answerField.getText().toString().length() == 0) {
                    Toast toast = Toast.makeText(ResetPasswordActivity.this, getString(R.string.please_enter_answer), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String answer = answerField.getText().toString();
                    String correctAnswer = PrefsHelper.getInstance(ResetPasswordActivity.this).getString("arecansw", "");
                    // String.equals is case- and whitespace-sensitive: a stored "Rex" does not
                    // match a typed "rex" or "Rex ". Neither side is trimmed or lower-cased before
                    // the comparison.
                    if (answer.equals(correctAnswer)) {
                        // open the lock settings in reset-password mode
                        Intent intent = new Intent(ResetPasswordActivity.this, SettingsLockActivity.class);
                        intent.putExtra("resetpassword", true);
                        startActivity(intent);
                        // Finishing keeps the back button from returning to the question after a
                        // correct answer.
                        finish();
                    } else {
                        // A wrong answer only shows a toast; the field keeps its text so the user
                        // can edit it.
                        Toast toast = Toast.makeText(ResetPasswordActivity.this, getString(R.string.incorrect_answer), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });


    }
}

/*
 * Lets the user edit the recovery question and answer kept in PrefsHelper under the keys
 * "arecquest" and "arecansw". onCreate styles the labels and fields and prefills them with the
 * stored values. The save button checks both fields, writes them back and closes the screen. A
 * native ad is placed in the master layout on the first onAdLoaded if the nativeChangeRecovery
 * flag allows it. The ad is hidden when the activity goes to the background (if AdConfig asks for
 * that) or when an ad fails.
 */
package com.app.aplication.locker;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.aplication.locker.customComponents.NativeAdPlacer;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.AdConfig;
import com.privacylockapp.applocker.hidefileszone.R;

public class ChangeRecoveryQuestion extends BaseActivity {

    TextView questionTitle;
    TextView answerTitle;
    EditText questionField;
    EditText answerField;
    ImageView saveButton;
    ConstraintLayout masterLayout;
    NativeAdPlacer nativeAdPlacer;
    /**
     * Set on the first qualifying onAdLoaded, so the ad is placed at most once per activity
     * instance even if further loads are reported.
     */
    boolean adRequested=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_question);
        super.setupHeader();
        questionTitle=findViewById(R.id.questionT);
        answerTitle=findViewById(R.id.answT);
        questionTitle.setTypeface(FontManager.getInstance(this).getLightTypeface());
        answerTitle.setTypeface(FontManager.getInstance(this).getLightTypeface());
        questionTitle.setTextColor(ContextCompat.getColor(this,R.color.setRecoveryTextColor));
        answerTitle.setTextColor(ContextCompat.getColor(this,R.color.setRecoveryTextColor));
        questionField=findViewById(R.id.questionE);
        answerField=findViewById(R.id.answE);
        questionField.setTypeface(FontManager.getInstance(this).getLightTypeface());
        answerField.setTypeface(FontManager.getInstance(this).getLightTypeface());
        questionField.setTextColor(ContextCompat.getColor(this,R.color.upperFieldTextColor));
        answerField.setTextColor(ContextCompat.getColor(this,R.color.lowerFieldTextColor));
        questionField.setHintTextColor(ContextCompat.getColor(this,R.color.upperFieldPlaceHolderColor));
        answerField.setHintTextColor(ContextCompat.getColor(this,R.color.lowerFieldPlaceholderColor));
        // An empty-string default leaves the field empty when nothing is stored yet, so its hint
        // text shows instead.
        questionField.setText(PrefsHelper.getInstance(this).getString("arecquest",""));
        answerField.setText(PrefsHelper.getInstance(this).getString("arecansw",""));
        masterLayout=findViewById(R.id.constraintMasterC);

        saveButton=findViewById(R.id.saveI);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question is checked first, so with both fields empty only the question toast
                // appears and the answer is not checked.
                if(questionField.getText().toString().length()==0){
                    Toast.makeText(ChangeRecoveryQuestion.this,getString(R.string.please_enter_question),Toast.LENGTH_LONG).show();
                }else{
                    if(answerField.getText().toString().length()==0){
                        Toast.makeText(ChangeRecoveryQuestion.this,getString(R.string.please_enter_answer),Toast.LENGTH_LONG).show();
                    }else{
                        // getCurrentFocus returns null when no view has focus, and the keyboard is
                        // then left alone.
                        View view = getCurrentFocus();

                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Both values are stored exactly as typed, with no trimming, so a single
                        // space counts as a valid question or answer.
                        PrefsHelper.getInstance(ChangeRecoveryQuestion.this).putString("arecquest",questionField.getText().toString());
                        PrefsHelper.getInstance(ChangeRecoveryQuestion.this).putString("arecansw",answerField.getText().toString());
                        Toast.makeText(ChangeRecoveryQuestion.this,getString(R.string.recovery_changed),Toast.LENGTH_SHORT).show();
                        // Closing the screen returns the user to whatever screen launched it.
                        finish();
                    }
                }
            }
        });


    }

    @Override
    public void onAdLoaded(String placementId){
        super.onAdLoaded(placementId);
        // The resource flag can switch this ad off per build, and adRequested keeps later load
        // callbacks from placing it again.
        if(getResources().getBoolean(R.bool.nativeChangeRecovery)&&!adRequested){
            adRequested=true;
            // The placer is created lazily here, so nativeAdPlacer is null until the first
            // qualifying load; onStop and onAdFailed check for that.
            if(nativeAdPlacer==null){
                nativeAdPlacer=new NativeAdPlacer(masterLayout);
            }
            nativeAdPlacer.showAd(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing is false when the activity is only being hidden rather than closed, and only
        // then does AdConfig decide whether the ad comes down.
        if (!isFinishing()&&AdConfig.shouldHideAdsOnStop()){
            if(nativeAdPlacer!=null){
                nativeAdPlacer.hideAd();
            }

        }
    }

    @Override
    public void onAdFailed(String placementId){
        super.onAdFailed(placementId);
        // An ad failure can arrive before any placer exists, hence the null check.
        if(nativeAdPlacer!=null){
            nativeAdPlacer.hideAd();
        }
    }
}

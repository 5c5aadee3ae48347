/*
 * Creates or changes the app's unlock secret as either a PIN or a pattern, and each must be
 * entered twice to confirm it. In first-time setup the confirmed value is handed to
 * SetRecoveryQuestion, which stores it; in change mode it is written straight to the "apass" and
 * "apinmode" preferences. The fields pinMode, confirmMode and changeMode together decide which
 * input is shown, what the title and message say, and whether the change button switches between
 * PIN and pattern or cancels the confirm step. If a secret already exists and change mode was not
 * requested, the screen hands off to UnlockActivity before building any views.
 */
package com.app.aplication.locker;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;

import com.app.aplication.locker.customComponents.ConnectPatternView;
import com.app.aplication.locker.customComponents.CreatePinPad;
import com.app.aplication.locker.customComponents.PinPad;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.ItemStore;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.AdConfig;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;

public class SetPasswordActivity extends BaseActivity {

    /**
     * Read from the "changeThemeMode" extra and forwarded to UnlockActivity when this screen
     * redirects; nothing else here reads it.
     */
    boolean changeThemeMode = false;
    boolean changeMode = false;
    /**
     * -1 means no theme was passed in; only other values are saved to "athemeind" when a new
     * secret is accepted in change mode.
     */
    int themeId = -1;
    ConnectPatternView patternView;
    CreatePinPad pinView;
    ConstraintLayout masterLayout;
    Guideline pinTopGuideline;
    Guideline pinBottomGuideline;

    ImageView changeButton;
    CMSAutoResizeTextView messageText;

    /**
     * true shows the PIN pad and false the pattern grid; the "resetPinMode" extra overrides this
     * default.
     */
    boolean pinMode = true;

    /**
     * Set once a valid first entry has been made and a matching second entry is awaited. It is
     * cleared on a pattern mismatch, on cancel, and when the PIN pad is cleared.
     */
    boolean confirmMode = false;
    /**
     * Holds the first pattern while confirmMode is true; it is cleared and refilled on every new
     * first entry.
     */
    ArrayList<Integer> firstPattern = new ArrayList<>();

    /**
     * Set when onCreate forwards to UnlockActivity; the resume and pause overrides check it
     * because no views were set up in that case.
     */
    boolean redirectedToUnlock = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        masterLayout = findViewById(R.id.constraintMasterC);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("changeMode")) {
                changeMode = extras.getBoolean("changeMode");
            }
            if(extras.containsKey("themeID")){
                themeId = extras.getInt("themeID");
            }
            if(extras.containsKey("resetPinMode")) {
                pinMode = extras.getBoolean("resetPinMode");
            }
            if(extras.containsKey("changeThemeMode")) {
                changeThemeMode = extras.getBoolean("changeThemeMode");
            }
        }

        String pass = PrefsHelper.getInstance(this).getString("apass", null);
        // An existing secret means setup has already happened, so unless change mode was asked
        // for, the user must unlock instead. finish removes this screen from the back stack.
        if(pass != null && !changeMode) {
            redirectedToUnlock = true;
            Intent intent = new Intent(this, UnlockActivity.class);
            intent.putExtra("changeThemeMode", changeThemeMode);
            startActivity(intent);
            finish();
        } else {
            super.setupHeader();

            // The listeners built here and in initPatternView use changeButton and messageText,
            // which are looked up just below. This only works because those listeners run later,
            // when input arrives.
            initPinView();

            initPatternView();

            changeButton = findViewById(R.id.changeI);

            messageText = findViewById(R.id.messageT);


            if(changeMode) {
                // In change mode the button starts hidden because switching type is not offered;
                // it reappears only as a cancel button during the confirm step.
                changeButton.setVisibility(View.GONE);

                if (pinMode) {
                    patternView.setVisibility(View.GONE);
                    messageText.setText(R.string.set_new_pin);

                    titleText.setText(R.string.change_pin);
                } else {
                    // Moves the PIN area's guidelines off the layout and leaves the pattern view
                    // visible, so only the grid shows.
                    setGuidelineBias(View.GONE);
                    messageText.setText(R.string.set_new_pattern);

                    titleText.setText(R.string.change_pattern);
                }
            } else {
                // The grid is hidden first so the PIN branch shows only the pad; the pattern
                // branch below makes it visible again.
                patternView.setVisibility(View.GONE);

                if (pinMode) {
                    titleText.setText(R.string.step1_pin);
                    messageText.setText(R.string.set_new_pin);
                } else {
                    setGuidelineBias(View.GONE);
                    patternView.setVisibility(View.VISIBLE);
                    titleText.setText(R.string.step1_pattern);
                    messageText.setText(R.string.set_new_pattern);
                }
            }

            messageText.setTypeface(FontManager.getInstance(this).getLightTypeface());
            // The color comes from the first ItemStore entry, so that list must already be
            // non-empty at this point.
            messageText.setTextColor(ItemStore.getInstance().getItems().get(0).
                    getPrimaryColor());


            changeButton.setImageResource(R.drawable.
                    change_to_pattern_btn);

            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // During confirmation the button works as cancel: it returns to the
                    // first-entry step of the current type without switching type.
                    if (confirmMode) {
                        //reset to normal mode
                        confirmMode = false;
                        if (pinMode) {
                            pinView.setConfirmMode(false);
                            // Only the PIN pad needs a reset here. In pattern mode, clearing
                            // confirmMode is enough, because the next pattern is treated as a
                            // first entry and replaces firstPattern.
                            pinView.reset();

                            changeButton.setImageResource(R.drawable.change_to_pattern_btn);

                            if(!changeMode)
                                titleText.setText(R.string.step1_pin);
                            else
                                titleText.setText(R.string.change_pin);
                        } else {
                            changeButton.setImageResource(R.drawable.change_to_pin_btn);

                            if(!changeMode)
                                titleText.setText(R.string.step1_pattern);
                            else
                                titleText.setText(R.string.change_pattern);
                        }
                        // Change mode overrides the titles set above and hides the button again,
                        // since it was only shown for the confirm step.
                        if(changeMode) {
                            changeButton.setVisibility(View.GONE);
                            if (pinMode) {
                                titleText.setText(R.string.change_pin);
                            } else {
                                titleText.setText(R.string.change_pattern);
                            }
                        }

                    } else {
                        // Outside confirmation the button toggles the type. Going from PIN to
                        // pattern moves the pad's guidelines away and shows the grid; going back
                        // restores them and hides the grid.
                        if (pinMode) {
                            pinMode = false;

                            setGuidelineBias(View.GONE);
                            patternView.setVisibility(View.VISIBLE);

                            changeButton.setImageResource(R.drawable.change_to_pin_btn);

                            titleText.setText(R.string.step1_pattern);
                        } else {
                            pinMode = true;

                            setGuidelineBias(View.VISIBLE);
                            patternView.setVisibility(View.GONE);

                            changeButton.setImageResource(R.drawable.change_to_pattern_btn);

                            titleText.setText(R.string.step1_pin);
                        }
                        if(changeMode) {
                            changeButton.setVisibility(View.GONE);
                            if (pinMode) {
                                titleText.setText(R.string.change_pin);
                            } else {
                                titleText.setText(R.string.change_pattern);
                            }
                        }
                    }

                    // Both branches set the same text, so after any tap the prompt matches the
                    // current type.
                    if(changeMode) {
                        if (pinMode) {
                            messageText.setText(R.string.set_new_pin);
                        } else {
                            messageText.setText(R.string.set_new_pattern);
                        }
                    } else {
                        if (pinMode) {
                            messageText.setText(R.string.set_new_pin);
                        } else {
                            messageText.setText(R.string.set_new_pattern);
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the pattern grid's skins and colors and installs its listener, which drives the
     * two-step entry. A first pattern of at least four points is kept in firstPattern, and a
     * second one is checked against it.
     */
    private void initPatternView() {
        patternView = findViewById(R.id.connect);

        patternView.setDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.skin_1_pattern_active, null));
        patternView.setDrawableSelect(ResourcesCompat.getDrawable(getResources(),
                R.drawable.skin_1_pattern_inactive, null));
        patternView.setDrawableError(ResourcesCompat.getDrawable(getResources(),
                R.drawable.skin_1_pattern_mistake, null));

        patternView.setLineColor(ItemStore.getInstance().getItems().get(0).
                getPrimaryColor());
        // Error lines use the accent color of the same ItemStore entry whose primary color draws
        // normal lines.
        patternView.setLineErrorColor(ItemStore.getInstance().getItems().get(0).
                getAccentColor());
        patternView.setOnConnectPatternListener(new ConnectPatternView.PatternListener() {
            @Override
            public void onPatternStarted() {
                messageText.setText(R.string.on_pattern_down);
            }

            @Override
            public void onPatternDetected(ArrayList<Integer> pattern) {
                // This is the second entry: only an exact match in length and order commits the
                // pattern.
                if(confirmMode) {
                    if (patternsMatch(firstPattern, pattern)) {
                        // The pattern is stored as the decimal text of each point joined with no
                        // separator; for example, [1, 5, 9, 6] becomes "1596".
                        StringBuilder patternValue = new StringBuilder();
                        for(int i=0;i<firstPattern.size();i++) {
                            patternValue.append(firstPattern.get(i));
                        }


                        if(changeMode) {
                            // The theme is saved only when one was passed in, next to the new
                            // pattern.
                            if(themeId != -1)
                                PrefsHelper.getInstance(SetPasswordActivity.this).putInt("athemeind", themeId);
                            PrefsHelper.getInstance(SetPasswordActivity.this).putString("apass", patternValue.toString());
                            PrefsHelper.getInstance(SetPasswordActivity.this).putBoolean("apinmode", false);
                        } else {
                            // In first-time setup nothing is saved here. SetRecoveryQuestion
                            // receives the value and its mode as extras and writes them after its
                            // own checks.
                            Intent intent = new Intent(SetPasswordActivity.this,
                                    SetRecoveryQuestion.class);
                            intent.putExtra("apass", patternValue.toString());
                            intent.putExtra("apinmode", false);
                            startActivity(intent);
                        }

                        // Both paths end this screen once a pattern is confirmed.
                        finish();
                    } else {
                        messageText.setText(R.string.on_pattern_not_match);
                        patternView.setError(true);
                        // A mismatch drops back to the first-entry step, so the next pattern
                        // starts a new pair instead of being compared again.
                        confirmMode = false;

                        // The cancel image is swapped for the switch-to-PIN image; in change mode
                        // the button is hidden again.
                        changeButton.setImageResource(R.drawable.change_to_pin_btn);
                        if(changeMode) {
                            changeButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A first pattern shorter than four points is rejected. With three points, for
                    // example, the error is shown and confirmMode stays false.
                    if (pattern.size() < 4) {
                        messageText.setText(R.string.on_min_pattern);
                        patternView.setError(true);
                    } else {
                        confirmMode = true;
                        firstPattern.clear();
                        // The points are copied into firstPattern instead of keeping a reference
                        // to the list passed in.
                        firstPattern.addAll(pattern);

                        messageText.setText(R.string.confirm_pattern);
                        // The button is shown even in change mode, where it now serves only to
                        // cancel the confirm step.
                        changeButton.setVisibility(View.VISIBLE);

                        changeButton.setImageResource(R.drawable.reset_passcode_btn);
                    }
                }
            }

            @Override
            public void onPatternCleared() {
                // After the grid is cleared, the prompt for the current step is shown again.
                if(confirmMode) {
                    messageText.setText(R.string.confirm_pattern);
                } else {
                    messageText.setText(R.string.set_new_pattern);
                }
            }
        });
    }

    /**
     * Finds the PIN area's guidelines and builds the CreatePinPad inside masterLayout with the
     * "skin_1" skin. Its listener follows the same flow as the pattern grid: confirmMode is set
     * when a second entry is requested and cleared when the pad is cleared.
     */
    private void initPinView() {
        pinTopGuideline = findViewById(R.id.guidelinePinTop);
        pinBottomGuideline = findViewById(R.id.guidelinePinBootom);

        pinView = new CreatePinPad(this, masterLayout, "skin_1", 0, new PinPad.PinPadListener() {
            @Override
            public void onPinCleared() {
                // Clearing the pad always returns to the first-entry step. It restores the switch
                // image and, in change mode, hides the button.
                confirmMode = false;
                messageText.setText(R.string.set_new_pin);
                changeButton.setImageResource(R.drawable.
                        change_to_pattern_btn);

                if(changeMode) {
                    changeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPinMismatch() {
                // Only the message changes here; confirmMode is left as it is.
                messageText.setText(R.string.on_pins_not_match);
            }

            @Override
            public void onPinConfirmNeeded() {
                confirmMode = true;
                messageText.setText(R.string.confirm_pin);

                changeButton.setVisibility(View.VISIBLE);

                changeButton.setImageResource(R.drawable.reset_passcode_btn);
            }

            @Override
            public void onPinAccepted() {
                // Uses the same storage rule as the pattern path, but with the PIN text from
                // pinView and "apinmode" set to true.
                if(changeMode) {
                    if(themeId != -1)
                        PrefsHelper.getInstance(SetPasswordActivity.this).putInt("athemeind", themeId);
                    PrefsHelper.getInstance(SetPasswordActivity.this).putString("apass",
                            pinView.getPin());
                    PrefsHelper.getInstance(SetPasswordActivity.this).putBoolean("apinmode", true);
                } else {
                    Intent intent = new Intent(SetPasswordActivity.this,
                            SetRecoveryQuestion.class);
                    intent.putExtra("apass", pinView.getPin());
                    intent.putExtra("apinmode", true);
                    startActivity(intent);
                }

                finish();
            }
        });
    }

    /**
     * Any value other than View.GONE restores the PIN area's guidelines to their shown positions.
     */
    private void setGuidelineBias(int visibility) {
        if(visibility == View.GONE) {
            ConstraintLayout.LayoutParams layoutParamsPinTop = (ConstraintLayout.LayoutParams) pinTopGuideline.getLayoutParams();
            // A negative percent places the guideline above the layout's top edge. Both guidelines
            // are moved so that the band between them leaves the screen.
            layoutParamsPinTop.guidePercent = -0.1f;
            pinTopGuideline.setLayoutParams(layoutParamsPinTop);

            ConstraintLayout.LayoutParams layoutParamsPinBottom = (ConstraintLayout.LayoutParams) pinBottomGuideline.getLayoutParams();
            layoutParamsPinBottom.guidePercent = -0.1f;
            pinBottomGuideline.setLayoutParams(layoutParamsPinBottom);
        } else {
            ConstraintLayout.LayoutParams layoutParamsPinTop = (ConstraintLayout.LayoutParams) pinTopGuideline.getLayoutParams();
            // These two percents are the guideline positions used while the PIN pad is shown.
            layoutParamsPinTop.guidePercent = 0.38f;
            pinTopGuideline.setLayoutParams(layoutParamsPinTop);

            ConstraintLayout.LayoutParams layoutParamsPinBottom = (ConstraintLayout.LayoutParams) pinBottomGuideline.getLayoutParams();
            layoutParamsPinBottom.guidePercent = 0.7995312f;
            pinBottomGuideline.setLayoutParams(layoutParamsPinBottom);
        }
    }

    /**
     * Compares the sizes first, then each position using intValue, so equal values match even when
     * they are separate Integer objects. For example, [1, 2, 3, 4] against [1, 2, 4, 3] fails at
     * index 2.
     */
    boolean patternsMatch(ArrayList<Integer> firstPattern, ArrayList<Integer> secondPattern) {
        if(firstPattern.size() != secondPattern.size())
            return false;

        for(int i=0;i<secondPattern.size();i++) {
            if(firstPattern.get(i).intValue() != secondPattern.get(i).intValue()) return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // When the screen has redirected, BaseActivity's resume handling is skipped for a screen
        // that is already finishing.
        if(!redirectedToUnlock) {
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        // Pausing is guarded the same way as resuming, so a redirected screen skips the base pause
        // handling too.
        if(!redirectedToUnlock) {
            super.onPause();
        }
    }

    @Override
    public void onAdClosed(String placement) {
        super.onAdClosed(placement);
        // Closing the exit interstitial finishes the screen and so completes the back press that
        // showed it; other placements are ignored here.
        if(placement.equalsIgnoreCase(getString
                (R.string.cms_app_exit))){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // If showInterstitial returns false, no ad was shown and the screen finishes at once;
        // otherwise finishing waits for onAdClosed.
        if(!AdConfig.showInterstitial(this,
                getString
                        (R.string.cms_app_exit))) {
            finish();
        }
    }
}

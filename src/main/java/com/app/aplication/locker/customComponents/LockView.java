/*
 * Builds the themed lock screen over an inflated layout and turns user input into unlock or
 * wrong-attempt events for a LockViewListener. The constructor reads the saved theme index and
 * derives the skin resource prefix from it. It styles the message, app name and logo views from
 * the matching ItemStore theme, then sets up either a PIN pad or a pattern pad, depending on the
 * saved mode. Both pads report through the same listener and show their prompts in the same
 * message view. refreshSettings re-applies preference changes to whichever pad exists.
 */
package com.app.aplication.locker.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aplication.locker.helpers.DimenUtils;
import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.ItemStore;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class LockView {
    private ConstraintLayout mainLayout;

    private TextView messageView;
    private AVLoadingIndicatorView loadingView;
    private CMSAutoResizeTextView appNameView;
    private ImageView logoView;
    private ImageView iconView;

    /**
     * Stays null until the PIN pad timer finishes, and stays null for good in pattern mode.
     */
    private UnlockPinPad pinView;
    /**
     * Set only in pattern mode, and only when the saved theme index has a loaded theme.
     */
    private ConnectPatternView patternView;

    private MorePopupMenu menu;

    private NativeAdPlacer adPlacer;

    /**
     * Prefix for per-theme drawables: index 0 gives "skin_1", so the background looked up is
     * "skin_1_bg".
     */
    private String skinName;
    /**
     * Position in the ItemStore theme list, read from the "athemeind" preference with 0 as the
     * default.
     */
    private int themeIndex;

    private LockViewListener listener;

    public LockView(Context context, ViewGroup view, LockViewListener viewListener, boolean restrictedMenu) {
        this.listener = viewListener;

        PrefsHelper prefs = PrefsHelper.getInstance(context);
        themeIndex = prefs.getInt("athemeind", 0);
        skinName = "skin_" + String.valueOf(themeIndex + 1);

        //init views
        //Init custom views
        mainLayout = view.findViewById(R.id.constraintMainR);
        // getIdentifier returns 0 when no drawable has this name, so a skin without a background
        // keeps the layout's own.
        int id = context.getResources().getIdentifier(skinName + "_bg", "drawable", context.getPackageName());
        if(id > 0) {
            mainLayout.setBackgroundResource(id);
        }

        // Themed views are looked up only when the saved index has a loaded theme; otherwise these
        // fields stay null.
        if(themeIndex < ItemStore.getInstance().getItems().size()) {
            //custom message view
            messageView = view.findViewById(R.id.messageT);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ItemStore.getInstance().getItems().get(themeIndex).getBackgroundColor());
            shape.setShape(GradientDrawable.RECTANGLE);
            // A 25dp radius gives the message its rounded background, converted to pixels for this
            // screen's density.
            shape.setCornerRadius(DimenUtils.dpToPx(context, 25));
            messageView.setBackground(shape);
            messageView.setTypeface(FontManager.getInstance(context).getLightTypeface());
            messageView.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getPrimaryColor());

            //init custom app name
            appNameView = view.findViewById(R.id.appNameT);
            appNameView.setTypeface(FontManager.getInstance(context).getLightTypeface());
            appNameView.setTextColor(ContextCompat.getColor(context, R.color.appNameTextColor));

            logoView = view.findViewById(R.id.logoI);
            logoView.setVisibility(View.VISIBLE);

            iconView = view.findViewById(R.id.iconI);

            //init pin pad or pattern pad
            if(PrefsHelper.getInstance(context).getBoolean("apinmode", true)) {
                loadingView = view.findViewById(R.id.numberLoadingL);
                showPinPad(context);
            } else {
                //init pattern pad
                patternView = view.findViewById(R.id.connect);
                showPatternPad(context);
            }
        }

        // The ad placer and the menu are created whatever the theme, so the ad methods work
        // even when the themed views are null.
        adPlacer = new NativeAdPlacer(view);

        menu = new MorePopupMenu(context, view, restrictedMenu, new MorePopupMenu.OnPopupActionListener() {
            @Override
            public void onAction() {
                if(listener != null) {
                    listener.onMenuAction();
                }
            }
        });
        // The menu starts hidden; the more button toggles it.
        menu.hide();

        view.findViewById(R.id.moreI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggleVisibility();
            }
        });
    }
    /**
     * Relies on messageView being found in the themed branch of the constructor; every pad prompt
     * is routed through here.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * This is the only setter that checks whether its view was found.
     */
    public void setAppName(String appName) {
        if(appNameView != null) appNameView.setText(appName);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setIconResource(int resource) {
        iconView.setImageResource(resource);
    }

    public void setLogoVisibility(int visibility) {
        logoView.setVisibility(visibility);
    }

    public void setAdContainerVisibility(int visibility) {
        adPlacer.setContainerVisibility(visibility);
    }

    /**
     * The logo is hidden while the ad shows. hideAd undoes both steps.
     */
    public void showAd(Activity activity) {
        logoView.setVisibility(View.GONE);
        adPlacer.showAd(activity);
    }

    public void hideAd() {
        logoView.setVisibility(View.VISIBLE);
        adPlacer.hideAd();
    }

    public ConstraintLayout getMainLayout() {
        return mainLayout;
    }

    private void showPinPad(final Context context) {
        setMessage(context.getString(R.string.enter_pin));

        //PIN Mode
        new CountDownTimer(200, 100) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                loadingView.setVisibility(View.GONE);

                // The pad is attached to the main layout and styled from the same skin prefix and
                // theme index as this view.
                pinView = new UnlockPinPad(context, getMainLayout(), skinName, themeIndex, new PinPad.PinPadListener() {
                    @Override
                    public void onPinCleared() {
                        setMessage(context.getString(R.string.enter_pin));
                    }

                    @Override
                    public void onPinMismatch() {
                        setMessage(context.getString(R.string.on_wrong_pin));
                        if(listener != null) {
                            listener.onWrongAttempt();
                        }
                    }

                    @Override
                    public void onPinConfirmNeeded() {
                    }

                    @Override
                    public void onPinAccepted() {
                        // Once the listener returns, the success text is replaced by the PIN
                        // prompt, so the pad is ready for the next unlock.
                        setMessage(context.getString(R.string.on_success_pass));
                        if (listener != null) {
                            listener.onUnlocked();
                        }
                        setMessage(context.getString(R.string.enter_pin));
                    }
                });
            }
        }.start();
    }

    /**
     * Prepares the pattern pad: prompt, line visibility, per-skin point drawables and line
     * colours, then the listener that checks each finished pattern.
     */
    private void showPatternPad(final Context context) {
        //Draw pattern mode
        setMessage(context.getString(R.string.draw_pattern));
        patternView.setShowPatternLine(PrefsHelper.getInstance(context).getBoolean("showPatt", true));
        // Each of the three point drawables is looked up by skin name, such as
        // "skin_1_pattern_active", and applied only if it exists; a missing one leaves the view's
        // default.
        int id = context.getResources().getIdentifier(skinName + "_pattern_active", "drawable", context.getPackageName());
        if(id > 0) {
            patternView.setDrawable(ResourcesCompat.getDrawable(context.getResources(), id, null));
        }
        id = context.getResources().getIdentifier(skinName + "_pattern_inactive", "drawable", context.getPackageName());
        if(id > 0) {
            patternView.setDrawableSelect(ResourcesCompat.getDrawable(context.getResources(), id, null));
        }
        id = context.getResources().getIdentifier(skinName + "_pattern_mistake", "drawable", context.getPackageName());
        if(id > 0) {
            patternView.setDrawableError(ResourcesCompat.getDrawable(context.getResources(), id, null));
        }
        // Same bound check as in the constructor, so the theme lookup cannot go past the loaded
        // list.
        if(themeIndex < ItemStore.getInstance().getItems().size()) {
            patternView.setLineColor(ItemStore.getInstance().getItems().get(themeIndex).getPrimaryColor());
            patternView.setLineErrorColor(ItemStore.getInstance().getItems().get(themeIndex).getAccentColor());
        }
        patternView.setOnConnectPatternListener(new ConnectPatternView.PatternListener() {
            @Override
            public void onPatternStarted() {
                setMessage(context.getString(R.string.on_pattern_down));
            }

            @Override
            public void onPatternDetected(ArrayList<Integer> pattern) {
                // Cell indices are joined in drawing order, so [1, 2, 5] gives "125", which is
                // compared with the stored "apass" value.
                String pass = "";
                for (int i = 0; i < pattern.size(); i++) {
                    pass += pattern.get(i);
                }
                if(pass.equalsIgnoreCase(PrefsHelper.getInstance(context).getString("apass", ""))) {
                    if(listener != null) {
                        listener.onUnlocked();
                    }
                } else {
                    // A wrong pattern updates the prompt, flags the view and reports to the
                    // listener; a match only reports, leaving the message as it was.
                    setMessage(context.getString(R.string.on_wrong_pattern));
                    patternView.setError(true);
                    if(listener != null) {
                        listener.onWrongAttempt();
                    }
                }
            }

            @Override
            public void onPatternCleared() {
                setMessage(context.getString(R.string.draw_pattern));
            }
        });
    }

    /**
     * Re-reads preferences that can change while the screen is shown. Each pad is touched only if
     * it has been created, so a call before the PIN timer fires leaves the PIN pad out.
     */
    public void refreshSettings(Context context) {
        //refresh views with settings
        if(patternView != null) {
            patternView.setShowPatternLine(PrefsHelper.getInstance(context).getBoolean("showPatt", true));
        }

        if(pinView != null) pinView.refreshSettings(context);
    }

    /**
     * Callbacks from the lock screen. Every call site checks the listener for null, so a null
     * listener only silences the events.
     */
    public interface LockViewListener {
        void onMenuAction();
        void onUnlocked();
        void onWrongAttempt();
    }
}

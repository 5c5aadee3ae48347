/*
 * Wires the popup's text items to navigation and tracks whether the popup is shown. Each item
 * click may first send the user to the home screen, then calls OnPopupActionListener.onAction,
 * then starts ResetPasswordActivity or SetPasswordActivity. The restricted flag, fixed at
 * construction, decides whether the forgot-password item goes home first and whether the target
 * intents get FLAG_ACTIVITY_NEW_TASK. hide, show and toggleVisibility share the visible flag,
 * which starts false whatever the layout's initial state.
 */
package com.app.aplication.locker.customComponents;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.aplication.locker.ResetPasswordActivity;
import com.app.aplication.locker.SetPasswordActivity;
import com.app.aplication.locker.helpers.FontManager;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.privacylockapp.applocker.hidefileszone.R;

/**
 * Controls a popup of three layouts and three text items inside root. In restricted
 * mode, show() makes only the top layout and the forgot-password item visible.
 */
public class MorePopupMenu {

    private boolean restricted;
    private boolean visible = false;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout centerLayout;
    private CMSAutoResizeTextView forgotPasswordText;
    private CMSAutoResizeTextView changeThemeText;
    private CMSAutoResizeTextView openAppLockerText;

    public MorePopupMenu(final Context context,
                         ViewGroup root,
                         final boolean restricted,
                         final OnPopupActionListener listener
    )
    {
        this.restricted = restricted;

        topLayout = root.findViewById(R.id.popupTopR);
        bottomLayout = root.findViewById(R.id.popupBotomR);
        centerLayout = root.findViewById(R.id.popupCenterR);

        forgotPasswordText = root.findViewById(R.id.forgotPasswordT);
        changeThemeText = root.findViewById(R.id.changeThemeT);
        openAppLockerText = root.findViewById(R.id.openAppLockerT);

        forgotPasswordText.setTypeface(FontManager.getInstance(context).getLightTypeface());
        changeThemeText.setTypeface(FontManager.getInstance(context).getLightTypeface());
        openAppLockerText.setTypeface(FontManager.getInstance(context).getLightTypeface());

        forgotPasswordText.setTextColor(ContextCompat.getColor(context, R.color.morePopAppTextColor));
        changeThemeText.setTextColor(ContextCompat.getColor(context, R.color.morePopAppTextColor));
        openAppLockerText.setTextColor(ContextCompat.getColor(context, R.color.morePopAppTextColor));


        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the unrestricted menu goes home before opening the reset screen; the
                // restricted one opens it from the current screen.
                if(!restricted) {
                    startHomeLauncher(context);
                }

                if(listener != null)
                    listener.onAction();

                Intent intent = new Intent(context, ResetPasswordActivity.class);

                // Without FLAG_ACTIVITY_NEW_TASK the launch relies on context being an Activity,
                // as Android requires when starting an activity without that flag.
                if(!restricted)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);

            }
        });


        changeThemeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike forgot-password, this item goes home even when the menu is restricted.
                startHomeLauncher(context);

                if(listener != null)
                    listener.onAction();

                Intent intent = new Intent(context, SetPasswordActivity.class);

                if(!restricted)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The changeThemeMode extra is the only difference from the open-app-locker item
                // below, which starts the same activity without it.
                intent.putExtra("changeThemeMode", true);

                context.startActivity(intent);

            }
        });



        openAppLockerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startHomeLauncher(context);

                if(listener != null)
                    listener.onAction();

                Intent intent = new Intent(context, SetPasswordActivity.class);

                if(!restricted)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);

            }
        });


    }


    /**
     * Starts the launcher in a new task; the item handlers call it before the listener and before
     * starting their own target activity.
     */
    void startHomeLauncher(Context context)
    {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(startMain);
    }



    /**
     * Hides every part, including those that show never reveals when restricted.
     */
    public void hide()
    {
        visible = false;

        topLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(View.INVISIBLE);
        forgotPasswordText.setVisibility(View.INVISIBLE);
        changeThemeText.setVisibility(View.INVISIBLE);
        openAppLockerText.setVisibility(View.INVISIBLE);
    }


    public void show()
    {
        visible = true;

        topLayout.setVisibility(View.VISIBLE);
        forgotPasswordText.setVisibility(View.VISIBLE);

        // When restricted, the other four parts are left as they are, so they stay hidden only if
        // hide ran or the layout starts them hidden.
        if(!restricted) {
            bottomLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.VISIBLE);
            changeThemeText.setVisibility(View.VISIBLE);
            openAppLockerText.setVisibility(View.VISIBLE);
        }

    }


    public void toggleVisibility()
    {
        // Decides by the visible flag, not by the views' real visibility, so the first call always
        // shows.
        if(visible)
            hide();
        else
            show();
    }


    /**
     * Called on each item click, after any home-screen launch and before the target activity
     * starts.
     */
    public interface OnPopupActionListener
    {
        void onAction();
    }


}

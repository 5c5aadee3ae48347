/*
 * A FrameLayout that removes itself from the WindowManager and sends the user to the home screen
 * when back, home or recent apps is pressed. Back arrives through dispatchKeyEvent. Home and
 * recents are detected by a receiver for ACTION_CLOSE_SYSTEM_DIALOGS, which exists only after
 * registerHomeKeyReceiver is called. Both paths start the launcher first and then call
 * removeOverlay, which unregisters the receiver and detaches the view.
 */
package com.app.aplication.locker.customComponents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class HomeKeyOverlay extends FrameLayout {

    WindowManager windowManager;
    HomeKeyReceiver receiver;
    Context context;

    public HomeKeyOverlay(Context context) {
        super(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public void registerHomeKeyReceiver()
    {
        IntentFilter filter= new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new HomeKeyReceiver();
        context.registerReceiver(receiver, filter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key code is checked, so any back key event starts the home screen, removes the
        // overlay and is consumed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(intent);

            removeOverlay();

            return true;
        }
        else
            return super.dispatchKeyEvent(event);
    }

    public void removeOverlay()
    {
        // Nulling the field makes a repeat call skip unregistering, which would throw for a
        // receiver that is no longer registered.
        if(receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // removeView throws IllegalArgumentException when this view is not attached, e.g. on a
        // second removeOverlay call, and that case is ignored.
        try {

            windowManager.removeView(this);

        } catch (IllegalArgumentException e) {}

    }



    private class HomeKeyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason=intent.getStringExtra("reason");

                // Only the home and recent-apps reasons react; other system-dialog closes, or a
                // missing reason extra, do nothing.
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps")))
                {

                    Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launcherIntent.addCategory(Intent.CATEGORY_HOME);
                    getContext().startActivity(launcherIntent);
                    removeOverlay();


                }
            }

        }
    }

}

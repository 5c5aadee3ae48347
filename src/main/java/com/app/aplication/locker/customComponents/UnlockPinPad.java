/*
 * Checks a completed four-digit entry against the pass stored under "apass" in PrefsHelper, which
 * is read at construction. A match clears the pad and reports acceptance; a mismatch shows the
 * mistake dots, reports it, and after 500 ms clears the pad and reports onPinCleared.
 */
package com.app.aplication.locker.customComponents;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import com.app.aplication.locker.helpers.PrefsHelper;

class UnlockPinPad extends PinPad {

    private String savedPass;

    UnlockPinPad(Context context, ViewGroup root, String skin, int themeIndex, PinPadListener l) {
        super(context, root, skin, themeIndex, l);
        savedPass = PrefsHelper.getInstance(context).getString("apass", "");
    }

    /**
     * Rereads the stored pass and rebuilds the digit layout, so a changed pass or randomKey
     * setting takes effect without creating a new pad.
     */
    void refreshSettings(Context context) {
        savedPass = PrefsHelper.getInstance(context).getString("apass", "");
        setupDigits(context);
    }

    @Override
    void onPinComplete() {
        super.onPinComplete();

        if(pin.equalsIgnoreCase(savedPass)){
            // Resetting before the callback leaves the pad empty and input unlocked by the time
            // the listener runs.
            reset();
            if(listener != null){
                listener.onPinAccepted();
            }
        } else {
            showMistake();
            if(listener != null) {
                listener.onPinMismatch();
            }
            // Input stays locked until this timer's reset runs.
            new CountDownTimer(500, 500) {
                @Override
                public void onFinish() {
                    reset();
                    refreshDots();
                    if(listener != null) {
                        listener.onPinCleared();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }

    }
}

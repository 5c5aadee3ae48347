/*
 * Runs two-pass PIN setup over PinPad: the first four-digit entry is stored and the pad cleared
 * for a confirming entry, which is compared with it; a mismatch flashes the mistake dots and
 * restarts from the first entry.
 */
package com.app.aplication.locker.customComponents;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;

public class CreatePinPad extends PinPad {

    private String firstPin = "";
    private boolean confirming = false;

    public CreatePinPad(Context context, ViewGroup root, String skin, int themeIndex, PinPadListener l) {
        super(context, root, skin, themeIndex, l);
    }

    @Override
    void onPinComplete() {
        super.onPinComplete();

        int countdownTime = 100;

        if(confirming){
            if(pin.equalsIgnoreCase(firstPin)){
                if(listener != null){
                    listener.onPinAccepted();
                }
                // On a match the pad is left full and input stays disabled; clearing it is left to
                // the caller.
                return;
            } else {
                showMistake();
                if(listener != null) {
                    listener.onPinMismatch();
                }
                // A mismatch holds the mistake dots for 800 ms instead of 100 ms before clearing,
                // and the timer callback then reports onPinCleared rather than onPinConfirmNeeded.
                countdownTime = 800;
                confirming = false;
            }
        }
        else {
            confirming = true;
            firstPin = pin;
        }

        new CountDownTimer(countdownTime, 500) {
            @Override
            public void onFinish() {
                reset();
                refreshDots();
                if(listener != null){
                    if(confirming){
                        listener.onPinConfirmNeeded();
                    } else {
                        listener.onPinCleared();
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();

    }

    public void setConfirmMode(boolean confirm){
        confirming = confirm;
    }
}

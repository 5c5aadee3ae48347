package com.app.aplication.locker.helpers;

import android.content.Context;

public class DimenUtils {

    /**
     * Rounds dp times the display density: at density 2 (320 dpi), 10 dp gives 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * getDensityScale(context));
    }

    private static float getDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


}

package com.prinono.netcam.util;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class PxUtils {

    /**
     * Rounds to the nearest pixel; 320 dp at density 3.0 gives 960.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

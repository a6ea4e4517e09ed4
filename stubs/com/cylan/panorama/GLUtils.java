// Stand-in for the vendor SDK's com.cylan.panorama.GLUtils (no registry serves it): the clock and
// the log line the app uses from it.
package com.cylan.panorama;

import android.util.Log;

public class GLUtils {
    private static final String TAG = "GLUtils";

    /** Current time in milliseconds, the unit of data-point versions. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static void Loge(String msg) {
        Log.e(TAG, msg);
    }
}

package com.telberix.agreement.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Custom usage events (which button, which dialog). They are only logged; no analytics service
 * is used.
 */
public class MtaManager {
    private static final String TAG = "MtaManager";

    /** Logs event with its values, e.g. ("CloudStorage_Video", "Cloudstorage_Screenshot"). */
    public static void trackCustomEvent(Context ctx, String event, String... values) {
        String text = values == null || values.length == 0 ? "" : " " + TextUtils.join(" | ", values);
        Log.i(TAG, "event " + event + text);
    }
}

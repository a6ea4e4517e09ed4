package com.telberix.agreement.utils;

import android.os.Build;

/**
 * OS level checks. "Over" means this level or newer.
 */
public class AndroidVersionUtils {

    /** Android 9 (API 28) or newer. */
    public static boolean isOverAndroid9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Android 10 (API 29) or newer. */
    public static boolean isOverAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}

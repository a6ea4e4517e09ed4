package com.ys.module.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class SoftkeyboardUtils {

    /** Hides the soft keyboard of the activity's window, if it is shown. */
    public static void closeInoutDecorView(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        View decorView = activity.getWindow().peekDecorView();
        if (decorView == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }
}

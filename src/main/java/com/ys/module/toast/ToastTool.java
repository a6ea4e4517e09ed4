/*
 * Shows short toasts on the main thread. Calls made on the main looper run at once; others are
 * posted to a Handler on that looper. The static current toast is read and replaced only inside
 * show, which runs on the main thread, so cancelling the previous toast needs no locking.
 */
package com.ys.module.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread. A new toast replaces the one still on screen.
 */
public class ToastTool {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void showNormalShort(Context context, int resId) {
        showNormalShort(context, context.getString(resId));
    }

    public static void showNormalShort(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        if (current != null) current.cancel();
        // The application context keeps the toast from holding the caller's activity, and the
        // caller's context is the fallback when it is null.
        Context app = context.getApplicationContext();
        current = Toast.makeText(app != null ? app : context, msg, Toast.LENGTH_SHORT);
        current.show();
    }
}

package com.telberix.res.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts from any thread: plain ones at the default place, success and failure ones in the
 * middle of the screen. A new toast replaces the one still on screen.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void showToast(Context context, String msg, int duration) {
        show(context, msg, duration, 0);
    }

    /** durationMs above 2000 gives a long toast, anything else a short one. */
    public static void showToast(Context context, String msg, int gravity, int durationMs) {
        show(context, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, gravity);
    }

    public static void showSuccessToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showFailToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void show(final Context context, final String msg, final int duration, final int gravity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, msg, duration, gravity);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(context, msg, duration, gravity);
                }
            });
        }
    }

    private static void showNow(Context context, String msg, int duration, int gravity) {
        if (current != null) current.cancel();
        Context app = context.getApplicationContext();
        current = Toast.makeText(app != null ? app : context, msg, duration);
        if (gravity != 0) current.setGravity(gravity, 0, 0);
        current.show();
    }
}

/*
 * Both cancel methods get the NotificationManager through manager and do nothing when it is null.
 */
package com.telberix.agreement.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Removes the app's notifications from the status bar.
 */
public class NotificationUtil {

    public static void cancelAllNotifycation(Context ctx) {
        NotificationManager nm = manager(ctx);
        if (nm != null) nm.cancelAll();
    }

    public static void cancelNotifycationById(Context ctx, int id) {
        NotificationManager nm = manager(ctx);
        if (nm != null) nm.cancel(id);
    }

    /**
     * Gives null for a null context, so the callers skip the cancel.
     */
    private static NotificationManager manager(Context ctx) {
        return ctx == null ? null : (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

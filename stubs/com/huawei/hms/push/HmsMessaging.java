// Stand-in for com.huawei.hms.push.HmsMessaging (Huawei push), which no package registry this
// build uses serves. It keeps the auto-init setting in the app's preferences and registers nothing
// remotely. Only the members the app calls.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

public class HmsMessaging {

    private static final String PREFS = "hms_messaging";
    private static final String KEY_AUTO_INIT = "auto_init";
    private static HmsMessaging instance;

    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging(context);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        prefs.edit().putBoolean(KEY_AUTO_INIT, enable).apply();
    }

    public boolean isAutoInitEnabled() {
        return prefs.getBoolean(KEY_AUTO_INIT, false);
    }
}

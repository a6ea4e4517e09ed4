package com.prinono.netcam.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.msgpack.response.MsgCidSetToken;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

/**
 * Registers the phone's push token with the cloud server (MsgCidSetToken, msgId 1046), so that
 * the server's pushes reach this phone. The Firebase token is used when there is one, else the
 * Huawei token.
 */
public class PushServerUtils {
    private static final String TAG = "PushServerUtils";

    private static final String PREFS = "push_token";
    private static final String KEY_HMS_TOKEN = "hms_token";

    /**
     * Sends the current token for the logged-in account. Without a session nothing is sent:
     * the token is registered after the next login.
     */
    public static void setupToken(Context context) {
        String token = getPushToken(context);
        if (TextUtils.isEmpty(token)) {
            LogUtils.i(TAG + " no push token yet");
            return;
        }
        if (!AppConnector.getInstance().isSessionAvailable()) {
            LogUtils.i(TAG + " not logged in, token registered after login");
            return;
        }
        MsgCidSetToken msg = new MsgCidSetToken();
        msg.token = token;
        ContextUtils.getContext().wsRequest(msg.toBytes());
        LogUtils.i(TAG + " token sent");
    }

    /**
     * The token this phone receives pushes with, or "" if it has none yet.
     */
    static String getPushToken(Context context) {
        String token = PreferenceUtil.getGoogleFcmToken(context);
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        String hmsToken = prefs(context).getString(KEY_HMS_TOKEN, "");
        return hmsToken == null ? "" : hmsToken;
    }

    static void setHmsToken(Context context, String token) {
        prefs(context).edit().putString(KEY_HMS_TOKEN, token).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

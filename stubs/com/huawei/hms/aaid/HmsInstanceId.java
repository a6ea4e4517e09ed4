// Stand-in for com.huawei.hms.aaid.HmsInstanceId (Huawei push token), which no package registry
// this build uses serves. No token is fetched from a server: one is made here on first use and
// kept in the app's preferences. Only the members the app calls.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final String PREFS = "hms_instance_id";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private HmsInstanceId(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Throws for an empty scope, as there is then no token to give; appId may be empty.
     */
    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(scope)) {
            throw new ApiException(ApiException.ARGUMENTS_INVALID, "scope is empty");
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "local-hms-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}

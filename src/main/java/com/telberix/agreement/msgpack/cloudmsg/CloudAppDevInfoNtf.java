/*
 * Builds the JSON for the device info notification. It holds a timestamp in seconds, the login
 * account placed under phone or email depending on whether the account is an email, and one entry
 * per serial with an AES-encrypted password and empty placeholder fields.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAppDevInfoNtf {

    public static String getAppDevInfoNtf(Context ctx, ArrayList<String> name) {
        JSONObject paramjson = new JSONObject();
        try {
            // Epoch seconds sent as a string; for example, 1234567 ms becomes "1234".
            paramjson.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            paramjson.put("name", "");
            String loginAccount = PreferenceUtil.getLoginAccount(ctx);
            // Exactly one of phone and email holds the account, and the other is an empty string.
            paramjson.put("phone", StringUtils.isEmail(loginAccount) ? "" : loginAccount);
            paramjson.put("email", StringUtils.isEmail(loginAccount) ? loginAccount : "");
            JSONArray devices = new JSONArray();
            // An empty list still yields a devices key, holding an empty array.
            for (String sn : name) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sn", sn);
                // CloudUtil.getNewPwd is called once per device, so each entry can carry a
                // different encrypted value.
                jsonObject.put("pwd", CloudUtil.encrypt_AES("YOUR_AES_KEY", CloudUtil.getNewPwd()));
                jsonObject.put("imei1", "");
                jsonObject.put("imei2", "");
                jsonObject.put("action", "");
                devices.put(jsonObject);
            }
            paramjson.put("devices", devices);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }
}

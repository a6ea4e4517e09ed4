package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;
import android.text.TextUtils;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudToken;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginRx {

    /**
     * loginData is the signed login JSON that Oss builds; it goes whole into aesResult. The
     * account (the login account when loginData has none) goes to email or phone, and each
     * sn_country entry becomes a device {sn, alias, country}.
     */
    public static String convertSendMsg(JSONObject loginData, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(loginData.toString()));
            String account = loginData.optString("account");
            if (TextUtils.isEmpty(account)) {
                account = PreferenceUtil.getLoginAccount(ctx);
            }
            paramjson.put("phone", StringUtils.isEmail(account) ? "" : account);
            paramjson.put("email", StringUtils.isEmail(account) ? account : "");
            JSONArray devices = new JSONArray();
            JSONArray snCountry = loginData.optJSONArray("sn_country");
            if (snCountry != null) {
                for (int i = 0; i < snCountry.length(); i++) {
                    JSONObject dev = snCountry.optJSONObject(i);
                    if (dev == null) continue;
                    JSONObject device = new JSONObject();
                    device.put("sn", dev.optString("sn"));
                    device.put("alias", dev.optString("alias"));
                    device.put("country", dev.optInt("country"));
                    devices.put(device);
                }
            }
            paramjson.put("devices", devices);
            paramjson.put("lang", loginData.optString("lang"));
            paramjson.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * Success needs code 200 and a token in data; the token is stamped with the current time.
     */
    public static ApiResult<CloudToken> convertReceiveMsg(ApiResultV2<String> msg) {
        ApiResult<CloudToken> apiResult = new ApiResult<>();
        boolean ok = msg.valid() && !TextUtils.isEmpty(msg.data);
        apiResult.ret = ok ? 0 : 1;
        apiResult.msg = msg.msg;
        if (ok) {
            CloudToken token = new CloudToken();
            token.token = msg.data;
            token.time = System.currentTimeMillis();
            apiResult.data = token;
        }
        return apiResult;
    }
}

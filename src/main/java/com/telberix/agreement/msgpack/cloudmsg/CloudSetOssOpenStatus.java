/*
 * Builds the request that changes a device's cloud-storage state, and reduces the V2 reply to a
 * result code and message.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a device's cloud-storage state; ntype is the state asked for (2: activate the trial).
 */
public class CloudSetOssOpenStatus {

    /**
     * Sends alias and finalAlias as given, next to sn, the requested type and the login account as
     * phone or email.
     */
    public static String convertSendMsg(String plainText, String sn, int ntype, String alias, String finalAlias, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("sn", sn);
            paramjson.put("type", ntype);
            paramjson.put("alias", alias);
            paramjson.put("finalAlias", finalAlias);
            String loginAccount = PreferenceUtil.getLoginAccount(ctx);
            paramjson.put("phone", StringUtils.isEmail(loginAccount) ? "" : loginAccount);
            paramjson.put("email", StringUtils.isEmail(loginAccount) ? loginAccount : "");
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * Code 200 maps to ret 0 and any other code to 1.
     */
    public static ApiResult convertReceiveMsg(ApiResultV2 msg) {
        // Only ret and msg are set; data stays null whatever the reply carried.
        ApiResult apiResult = new ApiResult<>();
        // valid() alone decides ret, so the caller tests ret == 0 for success.
        apiResult.ret = msg.valid() ? 0 : 1;
        apiResult.msg = msg.msg;
        return apiResult;
    }
}

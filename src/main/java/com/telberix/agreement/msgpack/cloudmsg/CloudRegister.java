package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRegister {

    /**
     * Registers the login account with the V2 service: plainText goes into aesResult, url is the
     * page the service sends the user back to.
     */
    public static String convertSendMsg(String plainText, String url, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("url", url);
            String loginAccount = PreferenceUtil.getLoginAccount(ctx);
            paramjson.put("phone", StringUtils.isEmail(loginAccount) ? "" : loginAccount);
            paramjson.put("email", StringUtils.isEmail(loginAccount) ? loginAccount : "");
            paramjson.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * Code 200 maps to ret 0, anything else to 1; data is the token the service answered.
     */
    public static ApiResult convertReceiveMsg(ApiResultV2<String> msg) {
        ApiResult<String> apiResult = new ApiResult<>();
        apiResult.ret = msg.valid() ? 0 : 1;
        apiResult.msg = msg.msg;
        apiResult.data = msg.data;
        return apiResult;
    }
}

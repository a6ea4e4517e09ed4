/*
 * Builds the JSON request for a device's cloud-storage state and turns the V2 reply into the
 * ApiResult form, with a CloudStatus for the rest of the app.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud-storage state of one device.
 */
public class CloudGetOssOpenStatus {

    /**
     * Wraps plainText in aesResult and adds the device's sn and alias and the login account.
     */
    public static String convertSendMsg(String plainText, String sn, String alias, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("sn", sn);
            paramjson.put("alias", alias);
            String loginAccount = PreferenceUtil.getLoginAccount(ctx);
            // Exactly one of phone and email carries the login account, as StringUtils.isEmail
            // decides; the other is sent as an empty string.
            paramjson.put("phone", StringUtils.isEmail(loginAccount) ? "" : loginAccount);
            paramjson.put("email", StringUtils.isEmail(loginAccount) ? loginAccount : "");
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers handle no checked exception.
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * Status becomes service_status (0 trial can be activated, 1 not purchased, 2 open, 3
     * expired) and EndTime (Unix seconds) expire_time. Code 200 maps to ret 0, anything else or a
     * reply without data to 1.
     */
    public static ApiResult<CloudStatus> convertReceiveMsg(ApiResultV2<ApiDeviceSwitch> msg) {
        ApiResult<CloudStatus> apiResult = new ApiResult<>();
        apiResult.msg = msg.msg;
        if (msg.valid() && msg.data != null) {
            CloudStatus status = new CloudStatus((int) msg.data.getStatus());
            status.expire_time = msg.data.getEndTime();
            apiResult.ret = 0;
            apiResult.data = status;
        } else {
            // data stays null here, so callers must check ret before reading it.
            apiResult.ret = 1;
        }
        return apiResult;
    }
}

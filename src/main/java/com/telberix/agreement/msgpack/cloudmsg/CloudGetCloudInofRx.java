/*
 * Builds the V2 request for the account's cloud storage info and maps the reply into a CloudInfo.
 * The mapping gives one SnCountry per returned device, carrying its serial, an ossType derived
 * from the service type, and the time remaining until its end time.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;
import android.util.Pair;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudInfo;
import com.telberix.agreement.oss.SnCountry;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGetCloudInofRx {

    /**
     * The request comes from the stored login account alone, with an empty username and deviceId
     * and zeros for times and paging.
     */
    public static String convertSendMsg(ArrayList<Pair<String, String>> jsonData, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("username", "");
            String loginAccount = PreferenceUtil.getLoginAccount(ctx);
            paramjson.put("phone", StringUtils.isEmail(loginAccount) ? "" : loginAccount);
            paramjson.put("email", StringUtils.isEmail(loginAccount) ? loginAccount : "");
            paramjson.put("deviceId", "");
            paramjson.put("startTime", 0);
            paramjson.put("endTime", 0);
            paramjson.put("pageIndex", 0);
            paramjson.put("pageSize", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    public static ApiResult<CloudInfo> convertReceiveMsg(ApiResultV2<ApiDeviceInfoArray> msg) {
        ApiResult apiResult = new ApiResult<>();
        apiResult.ret = msg.valid() ? 0 : 1;
        apiResult.msg = msg.msg;
        CloudInfo cloudInfo = new CloudInfo();
        cloudInfo.snCountry = new ArrayList<>();
        // A null payload still yields a CloudInfo with an empty list, so callers can iterate
        // without null checks.
        if (msg.data == null) {
            apiResult.data = cloudInfo;
            return apiResult;
        }
        // When data is present, its getList() must not be null, or this loop throws.
        for (ApiDeviceInfo apiInfo : msg.data.getList()) {
            // account is overwritten on each entry, so the last device's account is the one kept.
            cloudInfo.account = apiInfo.getAccount();
            SnCountry snCountry = new SnCountry();
            snCountry.sn = apiInfo.getDeviceId();
            // Service type 1 maps to ossType 2, and 2 maps to 3. Any other value, including 0,
            // maps to 1.
            snCountry.ossType = apiInfo.getServicetype() == 1 ? 2 : apiInfo.getServicetype() == 2 ? 3 : 1;
            // End time minus the current epoch second; for example, an end of 90000 checked at
            // 3600 gives 86400. An end time already passed gives a negative value.
            snCountry.days = apiInfo.getEndtime() - (System.currentTimeMillis() / 1000);
            cloudInfo.snCountry.add(snCountry);
        }
        apiResult.data = cloudInfo;
        return apiResult;
    }
}

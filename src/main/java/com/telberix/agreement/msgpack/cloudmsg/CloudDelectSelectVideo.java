/*
 * Converts a delete request for a span of recordings into V2 JSON, and maps the V2 reply back into
 * an ApiResult that carries only a status and a message.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.oss.ApiResult;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDelectSelectVideo {
    public static String convertSendMsg(String jsonData, String sn, String finalAlias, long startTime, long endTime, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(jsonData));
            // Times arrive in seconds. The day string is formatted in the device's default time
            // zone.
            Date date = new Date(startTime * 1000L);
            SimpleDateFormat sdf_days = new SimpleDateFormat("yyyyMMdd");
            paramjson.put("dateTime", sdf_days.format(date));
            paramjson.put("startTime", startTime * 1000L);
            // endTime is widened to the last millisecond of its second so the whole second is
            // covered; for example, 100 s becomes 100999 ms.
            paramjson.put("endTime", (endTime * 1000L) + 999);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    public static ApiResult convertReceiveMsg(ApiResultV2 msg) {
        ApiResult apiResult = new ApiResult<>();
        // Any non-200 code maps to ret 1, and the reply payload is not copied.
        apiResult.ret = msg.valid() ? 0 : 1;
        apiResult.msg = msg.msg;
        return apiResult;
    }
}

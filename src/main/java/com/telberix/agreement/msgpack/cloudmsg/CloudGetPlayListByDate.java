package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;
import android.text.TextUtils;

import com.telberix.agreement.oss.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play list (m3u8 address) of a span of cloud video.
 */
public class CloudGetPlayListByDate {

    /**
     * Times arrive in seconds and are sent in ms, the end +999 so its last second is covered. An
     * endTime of 0 is sent as 0: the service then answers the recording that holds startTime.
     */
    public static String convertSendMsg(String plainText, String sn, String alias, long startTime, long endTime, int timeZone, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("sn", sn);
            paramjson.put("alias", alias);
            paramjson.put("startTime", startTime * 1000L);
            paramjson.put("endTime", endTime == 0 ? 0 : endTime * 1000L + 999);
            paramjson.put("timeZone", timeZone);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * data is the videoM3u8 of the first entry that has one. A reply without such an entry is
     * ret 1 (no video), as is any code other than 200.
     */
    public static ApiResult<String> convertReceiveMsg(ApiResultV2<ApiVideoList> msg) {
        ApiResult<String> apiResult = new ApiResult<>();
        apiResult.ret = 1;
        apiResult.msg = msg.msg;
        if (msg.valid() && msg.data != null && msg.data.getList() != null) {
            for (ApiVideoData video : msg.data.getList()) {
                if (video != null && !TextUtils.isEmpty(video.getVideoM3u8())) {
                    apiResult.ret = 0;
                    apiResult.data = video.getVideoM3u8();
                    break;
                }
            }
        }
        return apiResult;
    }
}

package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;

import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.Oss;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which days of a range hold cloud video. The service answers an ApiVideoList with one entry per
 * recording; an entry's timeSlot holds its begin and end in ms as text.
 */
public class CloudGetVideoDasRx {

    /**
     * Times arrive in seconds and are sent in ms, the end +999 so its last second is covered.
     */
    public static String convertSendMsg(String plainText, String sn, String alias, long startTime, long endTime, Context ctx) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("sn", sn);
            paramjson.put("alias", alias);
            paramjson.put("startTime", startTime * 1000L);
            paramjson.put("endTime", endTime * 1000L + 999);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return paramjson.toString();
    }

    /**
     * One VideoDay per local day from the day of startTime to the day of endTime (seconds); index
     * counts days from the first. A day exists when some entry's span reaches into it. Code 200
     * maps to ret 0, anything else to 1 with an empty list.
     */
    public static ApiResult<List<Oss.VideoDay>> convertReceiveMsg(ApiResultV2<ApiVideoList> msg, long startTime, long endTime) {
        ApiResult<List<Oss.VideoDay>> apiResult = new ApiResult<>();
        apiResult.ret = msg.valid() ? 0 : 1;
        apiResult.msg = msg.msg;
        List<Oss.VideoDay> days = new ArrayList<>();
        apiResult.data = days;
        if (!msg.valid()) {
            return apiResult;
        }
        List<long[]> spans = new ArrayList<>();
        if (msg.data != null && msg.data.getList() != null) {
            for (ApiVideoData video : msg.data.getList()) {
                if (video == null || video.getTimeSlot() == null || video.getTimeSlot().isEmpty()) continue;
                try {
                    long begin = Long.parseLong(video.getTimeSlot().get(0).trim());
                    // a recording over midnight marks the next day too
                    long end = video.getTimeSlot().size() > 1 ? Long.parseLong(video.getTimeSlot().get(1).trim()) : begin;
                    spans.add(new long[]{begin, Math.max(begin + 1, end)});
                } catch (NumberFormatException ignore) {
                    // an entry without a readable span marks no day
                }
            }
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startTime * 1000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long end = endTime * 1000L;
        int index = 0;
        while (day.getTimeInMillis() <= end) {
            long dayStart = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            long dayEnd = day.getTimeInMillis();
            Oss.VideoDay videoDay = new Oss.VideoDay();
            videoDay.index = index++;
            for (long[] span : spans) {
                if (span[0] < dayEnd && span[1] > dayStart) {
                    videoDay.exist = true;
                    break;
                }
            }
            days.add(videoDay);
        }
        return apiResult;
    }
}

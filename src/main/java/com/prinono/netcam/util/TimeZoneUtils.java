/*
 * Looks up time zone entries that are parsed once from the R.xml.timezones resource and cached in
 * a static list shared by all lookups. Callers can search by zone id or by zone value. The name
 * lookups fall back to the input string when nothing matches.
 */
package com.prinono.netcam.util;

import android.content.Context;
import android.text.TextUtils;

import com.prinono.netcam.R;
import com.prinono.netcam.entity.TimeZoneBean;

import java.util.ArrayList;

public class TimeZoneUtils {

    private static ArrayList<TimeZoneBean> timeZoneBeans;

    /**
     * Parses the XML only on the first call; later calls return the same cached list.
     */
    public static ArrayList<TimeZoneBean> getTimeZoneBeans(Context context) {
        if (timeZoneBeans == null) {
            timeZoneBeans = (ArrayList<TimeZoneBean>) TimeZoneBean.parseXml(context.getResources().getXml(R.xml.timezones));
        }
        return timeZoneBeans;
    }

    public static TimeZoneBean getLocalTimeZoneByid(Context context, String timezoneid) {
        if (timeZoneBeans == null) {
            getTimeZoneBeans(context);
        }
        // An empty id or an empty table returns null; otherwise the first entry with an equal id
        // wins.
        if (TextUtils.isEmpty(timezoneid) || timeZoneBeans.size() == 0) {
            return null;
        }
        for (TimeZoneBean timeZoneBean : timeZoneBeans) {
            if (timeZoneBean.getTimezoneid().equals(timezoneid)) {
                return timeZoneBean;
            }
        }
        return null;
    }

    public static String getLocalTimeZoneName(Context context, String timezoneid) {
        TimeZoneBean timeZoneBeanByid = getLocalTimeZoneByid(context, timezoneid);
        if (timeZoneBeanByid != null) {
            return timeZoneBeanByid.getTimezonename();
        } else {
            // Falls back to the id itself, so callers always get something to show.
            return timezoneid;
        }
    }

    public static String getLocalTimeZoneNameByZone(Context context, String timezone) {
        if (timeZoneBeans == null) {
            getTimeZoneBeans(context);
        }
        if (TextUtils.isEmpty(timezone) || timeZoneBeans.size() == 0) {
            return timezone;
        }
        TimeZoneBean bean = null;
        for (TimeZoneBean timeZoneBean : timeZoneBeans) {
            // The first entry whose timezone equals the input is used; if none matches, the input
            // comes back unchanged.
            if (timeZoneBean.getTimezone().equals(timezone)) {
                bean = timeZoneBean;
                break;
            }
        }
        if (bean != null) {
            return bean.getTimezonename();
        } else {
            return timezone;
        }
    }


}

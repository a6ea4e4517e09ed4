package com.prinono.netcam.entity;

import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry of R.xml.timezones: the zone id (e.g. "Asia/Shanghai"), its display name and its
 * offset text (e.g. "GMT+08:00"). Sorted by offset, then by name.
 */
public class TimeZoneBean implements Serializable, Comparable<TimeZoneBean> {
    private static final String TAG = "TimeZoneBean";

    private String timezoneid;
    private String timezonename;
    private String timezone;
    /**
     * Standard offset from UTC in milliseconds, used for sorting.
     */
    private int offset;
    private boolean isChecked;

    public String getTimezoneid() {
        return timezoneid;
    }

    public String getTimezonename() {
        return timezonename;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Reads elements of the form {@code <timezone id="Asia/Shanghai">Beijing</timezone>}. An
     * optional "zone" attribute gives the offset text; without it the text is worked out from the
     * id's standard offset. Elements without an id are skipped.
     */
    public static List<TimeZoneBean> parseXml(XmlPullParser parser) {
        ArrayList<TimeZoneBean> list = new ArrayList<>();
        if (parser == null) return list;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "timezone".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    String zone = parser.getAttributeValue(null, "zone");
                    String name = parser.nextText();
                    if (id != null && id.length() > 0) {
                        list.add(create(id, name, zone));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "parseXml: " + e.getMessage());
        } finally {
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
        return list;
    }

    private static TimeZoneBean create(String id, String name, String zone) {
        TimeZoneBean bean = new TimeZoneBean();
        bean.timezoneid = id;
        bean.offset = TimeZone.getTimeZone(id).getRawOffset();
        bean.timezone = (zone == null || zone.length() == 0) ? offsetText(bean.offset) : zone;
        bean.timezonename = (name == null || name.trim().length() == 0) ? id : name.trim();
        return bean;
    }

    /**
     * 28800000 gives "GMT+08:00", -12600000 gives "GMT-03:30".
     */
    private static String offsetText(int offsetMillis) {
        int minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", offsetMillis < 0 ? '-' : '+', minutes / 60, minutes % 60);
    }

    @Override
    public int compareTo(TimeZoneBean other) {
        if (offset != other.offset) {
            return offset < other.offset ? -1 : 1;
        }
        return timezonename.compareTo(other.timezonename);
    }

    @Override
    public String toString() {
        return "TimeZoneBean{" + timezoneid + ", " + timezonename + ", " + timezone + '}';
    }
}

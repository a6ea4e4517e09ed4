package com.telberix.agreement.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the cloud player. Times are in the phone's time zone.
 */
public class TimeUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Full date and time for logs, e.g. "2024-05-01 08:30:15". */
    public static String getTestTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** Title of a cloud clip, e.g. "2024-05-01 08:30:15". */
    public static String format2time(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** Time of day, e.g. "08:30:15". */
    public static String getHMSTime(long millis) {
        return format("HH:mm:ss", millis);
    }

    /**
     * Title of a downloaded clip from its begin and end in milliseconds, e.g.
     * "2024-05-01 08:30:15-08:31:15"; an end on another day shows its date too.
     */
    public static String getCloudDownloadTime(long beginMillis, long endMillis) {
        String beginDay = format("yyyy-MM-dd", beginMillis);
        String endDay = format("yyyy-MM-dd", endMillis);
        String endText = beginDay.equals(endDay) ? format("HH:mm:ss", endMillis) : format("yyyy-MM-dd HH:mm:ss", endMillis);
        return format("yyyy-MM-dd HH:mm:ss", beginMillis) + "-" + endText;
    }
}

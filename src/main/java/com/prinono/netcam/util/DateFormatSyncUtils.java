package com.prinono.netcam.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date formatting that is safe to call from several threads: each thread keeps its own
 * SimpleDateFormat per pattern.
 */
public class DateFormatSyncUtils {

    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS =
            new ThreadLocal<Map<String, SimpleDateFormat>>() {
                @Override
                protected Map<String, SimpleDateFormat> initialValue() {
                    return new HashMap<>();
                }
            };

    /**
     * Formats in the default time zone, e.g. pattern "yyyy-MM-dd" gives "2024-05-01".
     */
    public static String format(Date date, String pattern) {
        Map<String, SimpleDateFormat> map = FORMATS.get();
        SimpleDateFormat format = map.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
            map.put(pattern, format);
        }
        return format.format(date);
    }
}

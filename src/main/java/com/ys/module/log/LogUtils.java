package com.ys.module.log;

import android.util.Log;

/**
 * Logging facade: each line goes to logcat and to the per-account log file of LogFileUtils
 * (which drops lines until its init has run).
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /** Set while a line is being written to the file, so a write error logged by LogFileUtils is not written again. */
    private static final ThreadLocal<Boolean> writing = new ThreadLocal<>();

    public static void d(String msg) {
        Log.d(TAG, text(msg));
        toFile("D", msg);
    }

    public static void i(String msg) {
        Log.i(TAG, text(msg));
        toFile("I", msg);
    }

    public static void w(String msg) {
        Log.w(TAG, text(msg));
        toFile("W", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, text(msg));
        toFile("E", msg);
    }

    // Log.x throws on a null message, and callers pass e.getMessage().
    private static String text(String msg) {
        return String.valueOf(msg);
    }

    private static void toFile(String level, String msg) {
        if (Boolean.TRUE.equals(writing.get())) return;
        writing.set(Boolean.TRUE);
        try {
            LogFileUtils.getInstance().writeLog(level + "/" + text(msg));
        } finally {
            writing.set(Boolean.FALSE);
        }
    }
}

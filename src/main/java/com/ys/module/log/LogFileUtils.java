/*
 * Per-account file logger kept as a lazily created singleton. init must run first: it builds
 * files/log/<account>log/, deletes files not named for the kept days, and picks the file to append
 * to, moving to a numbered file when today's has reached maxSize. writeLog appends timestamped
 * lines to that file, and packZip compresses the directory through LogZip. Both do nothing useful
 * until init has set an account.
 */
package com.ys.module.log;

import android.content.Context;

import com.ys.module.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class LogFileUtils {
    private static final String TAG = "LogFileUtils";
    private String LOG_FILEPATH = "";
    private String LOGZIP_PATH = "";
    /**
     * Number of days of logs kept: today plus the two days before it.
     */
    private int saveDays = 3;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private static LogFileUtils instance;

    private List<String> logList = new ArrayList<>();
    /**
     * Size limit of 2 MiB, checked only in init when the file is chosen; writeLog never checks it.
     */
    private long maxSize = 2 * 1024 * 1024;
    private String writeLogFileName = "";
    private String s_account = "";
    private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss.SSS");

    public static LogFileUtils getInstance() {
        if (instance == null)
            instance = new LogFileUtils();
        return instance;
    }

    public void init(String account, Context context) {
        // A repeated call for the same account returns at once, keeping the chosen file and
        // skipping cleanup.
        if (Objects.equals(s_account, account)) return;
        s_account = account;
        //log file path
        LOG_FILEPATH = context.getFilesDir().getAbsolutePath();
        if (LOG_FILEPATH.lastIndexOf("/") != LOG_FILEPATH.length() - 1) {
            LOG_FILEPATH += "/";
        }
        LOG_FILEPATH += "log/";
        File f = new File(LOG_FILEPATH);
        f.mkdirs();

        // The zip sits beside the account directory, not inside the directory being packed.
        LOGZIP_PATH = LOG_FILEPATH + account + "log.zip";
        LOG_FILEPATH += account + "log/";
        f = new File(LOG_FILEPATH);
        f.mkdirs();

        File[] files = new File(LOG_FILEPATH).listFiles();
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String nowDay = sdf.format(calendar.getTime());

        //delete unnecessary log files
        days.add(nowDay);
        // With saveDays 3 the list holds today, yesterday and the day before, as yyyyMMdd strings.
        for (int i = 1; i < saveDays; i++) {
            calendar.add(Calendar.DATE, -1);
            days.add(sdf.format(calendar.getTime()));
        }

        logList.clear();
        for (File file : files) {
            String fileName = file.getName();
            boolean exist = false;
            for (String d : days) {
                // A file is kept if its name contains any kept day; every other file is deleted.
                if (fileName.contains(d)) {
                    logList.add(fileName);
                    exist = true;
                    break;
                }
            }
            if (!exist)
                file.delete();
        }

        if (logList.size() > 0) {
            // Sorted by day, then by the number after '-' ("<day>.log" first), so the last one is
            // the newest.
            Collections.sort(logList, (x, y) -> sortKey(x).compareTo(sortKey(y)));
            String lastFileName = logList.get(logList.size() - 1);
            // Only a file from today is reused or followed by a numbered file; if the newest file
            // is older, today's plain <day>.log is chosen below.
            if (lastFileName.contains(nowDay)) {
                File f1 = new File(LOG_FILEPATH + lastFileName);
                if (f1.exists()) {
                    if (f1.length() < maxSize) {
                        writeLogFileName = LOG_FILEPATH + lastFileName;
                        return;
                    } else {
                        // <day>-3.log splits into <day>, 3 and log, giving <day>-4.log; a plain
                        // <day>.log splits into two parts, giving <day>-1.log; an unparsable index
                        // falls through to <day>.log.
                        String[] nameParts = lastFileName.split("[-.]");
                        if (nameParts.length > 2) {
                            try {
                                int lastIndex = Integer.parseInt(nameParts[1]);
                                writeLogFileName = LOG_FILEPATH + nowDay + "-" + (lastIndex + 1) + ".log";
                                return;
                            } catch (Exception e) {
                            }
                        } else if (nameParts.length > 1) {
                            writeLogFileName = LOG_FILEPATH + nowDay + "-" + 1 + ".log";
                            return;
                        }
                    }
                }
            }
        }
        writeLogFileName = LOG_FILEPATH + nowDay + ".log";
    }

    /** "<day>-N.log" gives "<day>-" and N padded to ten places; "<day>.log" counts as N 0. */
    private static String sortKey(String name) {
        // %10s pads with leading spaces, and a space sorts before any digit, so index 2 sorts
        // before 10 just as the numbers do.
        String[] parts = name.split("[-.]");
        return parts[0] + "-" + String.format("%10s", parts.length > 2 ? parts[1] : "0");
    }

    public void writeLog(String log) {
        // Does nothing until init has set both the account and the target file.
        if (StringUtils.isEmpty(s_account)) return;
        if (StringUtils.isEmpty(writeLogFileName)) return;
        log = sdf1.format(new Date()) + ":::" + log + "\r\n";
        FileWriter fileWriter = null;
        try {
            // The file is opened in append mode on each call and closed straight after, so each
            // line reaches the file before writeLog returns.
            fileWriter = new FileWriter(writeLogFileName, true);
            fileWriter.write(log);
            fileWriter.close();
        } catch (IOException e) {
            LogUtils.e("IOException occurred. " + e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    LogUtils.e("IOException occurred. " + e);
                }
            }
        }
    }

    public String packZip() {
        // Returns an empty string before init; otherwise it runs LogZip.packZip and returns
        // LOGZIP_PATH.
        if (StringUtils.isEmpty(s_account)) return "";
        if (StringUtils.isEmpty(LOG_FILEPATH)) return "";
        LogZip.packZip(LOG_FILEPATH, LOGZIP_PATH);
        return LOGZIP_PATH;
    }
}

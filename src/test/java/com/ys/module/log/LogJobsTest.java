/*
 * Checks that the log helper keeps one log folder per account under files/log and drops old day
 * files on init. It also checks that a new day file is started when the existing ones are full,
 * and that packing a folder gives a zip holding that account's logs only. The helper is a
 * singleton re-pointed by init, so each account's writes depend on the latest init call.
 */
package com.ys.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Job I1: per-account log files, packed into one zip per account for upload. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

    @Test
    public void eachAccountKeepsItsOwnRecentLogsAndPacksThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A log dated 20000101 in account a's folder, which init must delete.
        File old = new File(app.getFilesDir(), "log/a@example.comlog/20000101.log");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        LogFileUtils logs = LogFileUtils.getInstance();
        logs.init("a@example.com", app);
        assertFalse(old.exists());
        logs.writeLog("first of a");
        Map<String, String> a = unzip(logs.packZip());
        assertEquals(1, a.size());
        // A written line ends with ":::" then the message, then CRLF.
        assertTrue(a.values().iterator().next().endsWith(":::first of a\r\n"));

        logs.init("b@example.com", app);
        logs.writeLog("first of b");
        String zipB = logs.packZip();
        // Each account's zip sits next to its folder, named after it with ".zip".
        assertTrue(zipB.endsWith("/log/b@example.comlog.zip"));
        Map<String, String> b = unzip(zipB);
        assertFalse(b.values().iterator().next().contains("of a"));
        // Both zips hold the same entry names, since both accounts wrote today's file; the
        // contents differ.
        assertEquals(a.keySet(), b.keySet());
    }

    /** A full day file rolls over to the next number, counted as a number ("-10" after "-9"). */
    @Test
    public void aFullLogRollsOverToTheNextNumber() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Day files are named by today's date in yyyyMMdd form.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File dir = new File(app.getFilesDir(), "log/c@example.comlog");
        dir.mkdirs();
        for (String name : new String[]{day + ".log", day + "-1.log", day + "-9.log"}) {
            try (RandomAccessFile full = new RandomAccessFile(new File(dir, name), "rw")) {
                // Sets each file to 2 MiB, which the helper treats as full; with "-9" as the
                // highest number, the next file must be "-10".
                full.setLength(2 * 1024 * 1024);
            }
        }
        LogFileUtils logs = LogFileUtils.getInstance();
        logs.init("c@example.com", app);
        logs.writeLog("next");
        assertTrue(new File(dir, day + "-10.log").exists());
    }

    /** Entry name -> text of each file in the zip. */
    private static Map<String, String> unzip(String path) throws Exception {
        // Reads each entry's bytes in full and decodes them as UTF-8 text.
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                files.put(e.getName(), out.toString("UTF-8"));
            }
        }
        return files;
    }
}

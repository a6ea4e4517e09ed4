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
        File old = new File(app.getFilesDir(), "log/a@example.comlog/20000101.log");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        LogFileUtils logs = LogFileUtils.getInstance();
        logs.init("a@example.com", app);
        assertFalse(old.exists());
        logs.writeLog("first of a");
        Map<String, String> a = unzip(logs.packZip());
        assertEquals(1, a.size());
        assertTrue(a.values().iterator().next().endsWith(":::first of a\r\n"));

        logs.init("b@example.com", app);
        logs.writeLog("first of b");
        String zipB = logs.packZip();
        assertTrue(zipB.endsWith("/log/b@example.comlog.zip"));
        Map<String, String> b = unzip(zipB);
        assertFalse(b.values().iterator().next().contains("of a"));
        assertEquals(a.keySet(), b.keySet());
    }

    /** Entry name -> text of each file in the zip. */
    private static Map<String, String> unzip(String path) throws Exception {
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

/*
 * Writes a directory tree into one zip file. packZip opens the output, addDir walks the tree
 * recursively and streams each file into its own entry, and packZip then finishes and closes the
 * stream. Failures are written to LogUtils instead of being thrown, so callers get no exception.
 */
package com.ys.module.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files of a log directory into one zip file.
 */
public class LogZip {

    /**
     * Writes every file under srcDir into zipPath (replacing an older zip), with entry names
     * relative to srcDir. A missing directory gives an empty zip.
     */
    public static void packZip(String srcDir, String zipPath) {
        File dir = new File(srcDir);
        File zipFile = new File(zipPath);
        // A bare file name has no parent, so there is no directory to create.
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        ZipOutputStream out = null;
        try {
            // Append false truncates an older zip at the same path.
            out = new ZipOutputStream(new FileOutputStream(zipFile, false));
            // An empty prefix keeps names relative; srcDir/a/b.log becomes entry "a/b.log".
            addDir(out, dir, "");
            out.finish();
        } catch (IOException e) {
            LogUtils.e("packZip failed " + e);
        } finally {
            // out is still null when opening the file failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e("packZip close failed " + e);
                }
            }
        }
    }

    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles is null when dir is missing or not a directory, which leaves the zip with no
        // entries.
        if (files == null) return;
        byte[] buf = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                // Directories get no entry of their own, so an empty subdirectory leaves no trace
                // in the zip.
                addDir(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            InputStream in = new FileInputStream(f);
            try {
                int n;
                // read returns -1 at end of file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Closed in finally so a failed read or write still releases the file, while the
                // exception goes on to packZip.
                in.close();
            }
            out.closeEntry();
        }
    }
}

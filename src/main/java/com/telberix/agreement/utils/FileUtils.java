package com.telberix.agreement.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for downloads and snapshots.
 */
public class FileUtils {

    /** True when path names an existing file (not a folder). */
    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /** Deletes a file, or a folder with everything in it. True when nothing is left at path. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return true;
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) return true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Creates the folders above the file at filePath, e.g. "/a/b/c.mp4" makes "/a/b". True when
     * they exist afterwards.
     */
    public static boolean makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File parent = new File(filePath).getParentFile();
        if (parent == null) return true;
        return parent.isDirectory() || parent.mkdirs();
    }

    /**
     * Writes the bitmap to path as PNG, creating the folders above it. False when there is no
     * bitmap or it could not be encoded; a write error is thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) return false;
        if (!makeDirs(path)) {
            throw new IOException("cannot create the folder for " + path);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } finally {
            out.close();
        }
    }
}

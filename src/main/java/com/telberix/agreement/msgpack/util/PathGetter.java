package com.telberix.agreement.msgpack.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telberix.agreement.utils.ContextUtils;

import java.io.File;

/**
 * Folders of the app's files, each ending in a separator and created on first use. They lie
 * under the app's external files folder (its internal one when there is no external storage).
 */
public class PathGetter {
    private static final String TAG = "PathGetter";

    private static String dir(String name) {
        File base = null;
        Context ctx = ContextUtils.getContext();
        if (ctx != null) {
            base = ctx.getExternalFilesDir(null);
            if (base == null) {
                base = ctx.getFilesDir();
            }
        }
        if (base == null) {
            base = Environment.getExternalStorageDirectory();
        }
        File dir = new File(base, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Working folder of the native call library (logs, caches).
     */
    public static String getSmartCallPath() {
        return dir("smartcall");
    }

    /**
     * Snapshots taken from live and recorded video.
     */
    public static String getJiaFeiGouPhotos() {
        return dir("photos");
    }

    /**
     * Cloud videos merged into mp4 files.
     */
    public static String getVideoPath() {
        return dir("video");
    }

    /**
     * Downloaded .ts parts of cloud videos.
     */
    public static String getTsPath() {
        return dir("ts");
    }

    /**
     * Recordings downloaded from a camera's SD card, one folder per name (the app passes "s" +
     * cid).
     */
    public static String getSDDownloadPath(String name) {
        return dir("sddownload" + File.separator + name);
    }
}

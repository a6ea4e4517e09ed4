package com.telberix.agreement.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Assorted app helpers: build variant, hashing, versions, language and saving media to the
 * gallery.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** The OEM variant value that hides cloud storage. */
    public static final int g_oem_conring = 1;

    /** The OEM variant of this build (the plain app, not g_oem_conring). */
    public static int g_current_oem = 0;

    /** Folder for downloaded videos, ending in a separator; it exists once this class is loaded. */
    public static final String ROOT_PATH = initRootPath();

    private static final Random RANDOM = new Random();

    private static String initRootPath() {
        File base = null;
        Context ctx = ContextUtils.getContext();
        if (ctx != null) {
            base = ctx.getExternalFilesDir(null);
            if (base == null) base = ctx.getFilesDir();
        }
        if (base == null) base = Environment.getExternalStorageDirectory();
        File dir = new File(base, "download");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** KB per GB: the devices report SD sizes in KB. */
    public static float getGBUnit() {
        return 1024f * 1024f;
    }

    /** Lower-case hex MD5 of the bytes, e.g. for the password sent at login. */
    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random number from min up to, not including, max. */
    public static int getRandom(int min, int max) {
        if (max <= min) return min;
        return min + RANDOM.nextInt(max - min);
    }

    /** Language of texts the server sends (e.g. the verification code message): 0 Chinese, 1 English. */
    public static int getLanguageType(Context ctx) {
        return LanguageUtils.isChinese() ? 0 : 1;
    }

    /** Country of the phone's locale, e.g. "CN" or "US"; the language code when no country is set. */
    public static String getShortCountryName(Context ctx) {
        Locale locale = ctx != null ? ctx.getResources().getConfiguration().locale : Locale.getDefault();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : country;
    }

    /** versionName of the app, "" when it cannot be read. */
    public static String getVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** True in the app's main process (the one named like the package). */
    public static boolean isInMainProcess(Context ctx) {
        if (ctx == null) return false;
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = android.app.Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        // Without a name there is no second process to tell apart.
        return TextUtils.isEmpty(name) || ctx.getPackageName().equals(name);
    }

    /**
     * Copies a picture (isPicture true) or a video into the gallery's DCIM/Camera. False when the
     * copy failed.
     */
    public static boolean saveFileToDCIMCamera(Context ctx, File file, boolean isPicture) {
        if (ctx == null || file == null || !file.isFile()) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = ctx.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName(), isPicture));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri collection = isPicture ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                Uri uri = resolver.insert(collection, values);
                if (uri == null) return false;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) return false;
                    copy(file, out);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return true;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                if (!dir.isDirectory() && !dir.mkdirs()) return false;
                File target = new File(dir, file.getName());
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(file, out);
                }
                sendBroad2System(ctx, target.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "saveFileToDCIMCamera " + file + ": " + e);
            return false;
        }
    }

    /** Asks the media scanner to index the file at path so the gallery shows it. */
    public static void sendBroad2System(Context ctx, String path) {
        if (ctx == null || TextUtils.isEmpty(path)) return;
        MediaScannerConnection.scanFile(ctx, new String[]{path}, null, null);
    }

    private static String mimeType(String name, boolean isPicture) {
        String lower = name.toLowerCase(Locale.US);
        if (isPicture) {
            return lower.endsWith(".png") ? "image/png" : "image/jpeg";
        }
        return "video/mp4";
    }

    private static void copy(File src, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }
}

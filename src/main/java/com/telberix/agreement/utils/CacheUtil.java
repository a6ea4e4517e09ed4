package com.telberix.agreement.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps serializable objects in files under the app's files folder, one file per key. Keys of
 * account data start with the login account, so accounts do not see each other's cache.
 */
public class CacheUtil {
    private static final String TAG = "CacheUtil";
    private static final String DIR = "object_cache";
    private static final String VIDEO_PREVIEW = "video_preview_";

    // ---- keys ----

    private static String account() {
        Context ctx = ContextUtils.getContext();
        return ctx == null ? "" : PreferenceUtil.getLoginAccount(ctx);
    }

    /** Account info of the logged-in account. */
    public static String getMSG_ACCOUNT_KEY() {
        return account() + "_msg_account";
    }

    /** The message center's list of devices with messages. */
    public static String getMSG_CENTER_KEY() {
        return account() + "_msg_center";
    }

    /** Messages of one device. */
    public static String getMSG_DETAIL_KEY(String cid) {
        return account() + "_msg_detail_" + cid;
    }

    /** Last settings reply of one device. */
    public static String getMSG_VIDEO_CONFIG_KEY(String cid) {
        return account() + "_video_config_" + cid;
    }

    /** Relay mask info of one device. */
    public static String getCID_RELAYMASKINFO_KEY(String cid) {
        return account() + "_relay_mask_info_" + cid;
    }

    /** Last bind request of the AP add flow. */
    public static String getADD_DEVICE_CACHE() {
        return account() + "_add_device";
    }

    /** Last bind request of the new add flow. */
    public static String getADD_DEVICE_CACHE_NEW() {
        return account() + "_add_device_new";
    }

    /** A live-view setting shared by all devices, e.g. "streamMode"; null when none is stored. */
    public static String getVideoPreviewKey(String name) {
        Object value = readObject(VIDEO_PREVIEW + name);
        return value instanceof String ? (String) value : null;
    }

    public static void setVideoPreviewKey(String name, String value) {
        if (value == null) {
            remove(VIDEO_PREVIEW + name);
        } else {
            saveObject(value, VIDEO_PREVIEW + name);
        }
    }

    // ---- files ----

    private static File fileOf(String key) {
        Context ctx = ContextUtils.getContext();
        if (ctx == null || key == null) return null;
        File dir = new File(ctx.getFilesDir(), DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Writes obj under key, replacing what was there. False when it could not be written. */
    public static synchronized boolean saveObject(Serializable obj, String key) {
        File file = fileOf(key);
        if (file == null) return false;
        if (obj == null) {
            return !file.exists() || file.delete();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e(TAG, "saveObject " + key + ": " + e);
            tmp.delete();
            return false;
        }
        if (file.exists() && !file.delete()) {
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    /** The object stored under key, or null when there is none or it cannot be read. */
    public static synchronized Object readObject(String key) {
        File file = fileOf(key);
        if (file == null || !file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // A file from an older class version cannot be read; drop it.
            Log.e(TAG, "readObject " + key + ": " + e);
            file.delete();
            return null;
        }
    }

    public static synchronized void remove(String key) {
        File file = fileOf(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}

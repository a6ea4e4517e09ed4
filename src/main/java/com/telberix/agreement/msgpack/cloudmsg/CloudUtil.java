package com.telberix.agreement.msgpack.cloudmsg;

import android.text.TextUtils;
import android.util.Base64;

import com.telberix.agreement.Config;
import com.ys.module.log.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the V2 cloud-storage requests: the service address, the AES form of the values the
 * service reads ("aesResult"), and per-device passwords.
 */
public class CloudUtil {
    private static final String TAG = "CloudUtil";
    /**
     * Key of the "aesResult" values.
     */
    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final String PWD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final int PWD_LENGTH = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Host of the V2 service; register refreshes it from Config. Empty means the area's server
     * host (Config.getServerAddr()).
     */
    public static String CLOUD_ADDR = "";

    /**
     * "http://host[:port]" of the V2 service, on the app's web port (Config.WEB_PORT).
     */
    static String getBaseUrl() {
        String host = TextUtils.isEmpty(CLOUD_ADDR) ? Config.getServerAddr() : CLOUD_ADDR;
        return "http://" + host + (Config.WEB_PORT == 80 ? "" : ":" + Config.WEB_PORT);
    }

    /**
     * The cloud-storage web pages of the V2 service; getOssUrl adds the page route after "#".
     */
    public static String getOssH5Url() {
        return getBaseUrl() + "/h5/cloud/index.html";
    }

    /**
     * plainText AES-encrypted with the service key, as standard Base64 on one line.
     */
    public static String getAesString(String plainText) {
        return encrypt_AES(AES_KEY, plainText);
    }

    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes cut or zero-padded to 16, as standard Base64
     * on one line. A null text is encrypted as "".
     */
    public static String encrypt_AES(String key, String text) {
        try {
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] out = cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * A new random password of PWD_LENGTH letters and digits (no look-alike characters).
     */
    public static String getNewPwd() {
        StringBuilder sb = new StringBuilder(PWD_LENGTH);
        for (int i = 0; i < PWD_LENGTH; i++) {
            sb.append(PWD_CHARS.charAt(RANDOM.nextInt(PWD_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The body read as a JSON object; a body that is not one gives an empty object.
     */
    public static JSONObject readJson(RequestBody body) {
        if (body == null) {
            return new JSONObject();
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return new JSONObject(buffer.readUtf8());
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG + " body is not JSON: " + e.getMessage());
            return new JSONObject();
        }
    }
}

package com.telberix.agreement.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telberix.agreement.Config;

/**
 * The app's settings in one SharedPreferences file: account and session, server address and
 * port, and per-device view settings (keys ending in the device cid).
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "app_settings";

    /** Port of the cloud server when none is stored under KEY_PORT. */
    private static final int DEFAULT_PORT = 8443;

    private static final String KEY_PORT = "server_port";
    private static final String KEY_IP = "server_ip";
    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_AREA_EXCHANGE_COUNT = "area_exchange_count";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_BINDING_PHONE = "binding_phone";
    private static final String KEY_PSW = "psw";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_IS_LOGOUT = "is_logout";
    private static final String KEY_IS_LOGIN_TYPE = "is_login_type";
    private static final String KEY_IS_OTHER_LOGIN_TYPE = "is_other_login_type";
    private static final String KEY_OTHER_LOGIN_TYPE = "other_login_type";
    private static final String KEY_IS_SAFE_LOGIN = "is_safe_login";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_THIRD_LOGIN_PIC_URL = "third_login_pic_url";
    private static final String KEY_UPGRADE = "is_upgrade";
    private static final String KEY_UPDATE_URL = "update_url";
    private static final String KEY_MSG_COUNT = "msg_count";
    private static final String KEY_SET_IS_OPEN_VOICE = "set_is_open_voice";
    private static final String KEY_SET_IS_OPEN_VIBRATE = "set_is_open_vibrate";
    private static final String KEY_GOOGLE_FCM_TOKEN = "google_fcm_token";
    private static final String KEY_OSS_STATUS = "oss_status";
    private static final String KEY_OSS_LOGIN_RESULT = "oss_login_result";
    private static final String KEY_CLICK_IN_SET = "click_in_set";
    private static final String KEY_LOCATION_IS_CHANGE = "location_is_change";
    private static final String KEY_FIRST_IN_HOME = "first_in_home";
    private static final String KEY_FIRST_VERTICAL_SCREEN = "first_vertical_screen";
    private static final String KEY_FIRST_INFRARED = "first_infrared";
    private static final String KEY_TEMPERATURE_FAHRENHEIT = "temperature_fahrenheit";
    private static final String KEY_RENEW_DIALOG = "renew_dialog_";
    private static final String KEY_ICCID = "iccid_";
    private static final String KEY_STREAM_MODE = "stream_mode_";
    private static final String KEY_RESOLUTION = "resolution_";
    private static final String KEY_PERSPECTIVE_MODE = "perspective_mode_";
    private static final String KEY_ROUND_CONFIG = "round_config_";
    private static final String KEY_HAS_NEW_REGISTER = "has_new_register_";

    private static SharedPreferences sp(Context ctx) {
        Context c = ctx != null ? ctx : ContextUtils.getContext();
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context ctx, String key) {
        return sp(ctx).getString(key, "");
    }

    private static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).apply();
    }

    // ---- server ----

    /** Port of the cloud server, DEFAULT_PORT unless one is stored. */
    public static int getPort(Context ctx) {
        return sp(ctx).getInt(KEY_PORT, DEFAULT_PORT);
    }

    /** Server host for help pages and OSS keys; the area's server address until the server sends one. */
    public static String getIP(Context ctx) {
        String ip = sp(ctx).getString(KEY_IP, "");
        return ip == null || ip.isEmpty() ? Config.getServerAddr() : ip;
    }

    public static void setIP(Context ctx, String ip) {
        putString(ctx, KEY_IP, ip);
    }

    /** Area code such as "CN"; "" until the server has sent one. */
    public static String getAreaCode() {
        return getString(null, KEY_AREA_CODE);
    }

    public static void setAreaCode(String areaCode) {
        putString(null, KEY_AREA_CODE, areaCode);
    }

    /** How many times the area may still be changed; -1 when unknown. */
    public static void setAreaExchangeCount(int count) {
        putInt(null, KEY_AREA_EXCHANGE_COUNT, count);
    }

    // ---- account ----

    public static String getLoginAccount(Context ctx) {
        return getString(ctx, KEY_LOGIN_ACCOUNT);
    }

    public static void setLoginAccount(Context ctx, String account) {
        putString(ctx, KEY_LOGIN_ACCOUNT, account);
    }

    public static String getBindingPhone(Context ctx) {
        return getString(ctx, KEY_BINDING_PHONE);
    }

    public static void setBindingPhone(Context ctx, String account) {
        putString(ctx, KEY_BINDING_PHONE, account);
    }

    /** The password as sent to the server (MD5). */
    public static String getPSW(Context ctx) {
        return getString(ctx, KEY_PSW);
    }

    public static void setPSW(Context ctx, String psw) {
        putString(ctx, KEY_PSW, psw);
    }

    public static String getSessionId(Context ctx) {
        return getString(ctx, KEY_SESSION_ID);
    }

    public static void setSessionId(Context ctx, String sessionId) {
        putString(ctx, KEY_SESSION_ID, sessionId);
    }

    /** True after the user logged out or the server ended the session; false on a new install. */
    public static boolean getIsLogout(Context ctx) {
        return sp(ctx).getBoolean(KEY_IS_LOGOUT, false);
    }

    public static void setIsLogout(Context ctx, boolean isLogout) {
        putBoolean(ctx, KEY_IS_LOGOUT, isLogout);
    }

    public static boolean getIsLoginType(Context ctx) {
        return sp(ctx).getBoolean(KEY_IS_LOGIN_TYPE, false);
    }

    public static void setIsLoginType(Context ctx, boolean value) {
        putBoolean(ctx, KEY_IS_LOGIN_TYPE, value);
    }

    /** True when logged in through a third-party account. */
    public static boolean getIsOtherLoginType(Context ctx) {
        return sp(ctx).getBoolean(KEY_IS_OTHER_LOGIN_TYPE, false);
    }

    public static void setIsOtherLoginType(Context ctx, boolean value) {
        putBoolean(ctx, KEY_IS_OTHER_LOGIN_TYPE, value);
    }

    /** Which third-party login was used, -1 for none. */
    public static void setOtherLoginType(Context ctx, int type) {
        putInt(ctx, KEY_OTHER_LOGIN_TYPE, type);
    }

    public static boolean getIsSafeLogin(Context ctx) {
        return sp(ctx).getBoolean(KEY_IS_SAFE_LOGIN, false);
    }

    public static void setIsSafeLogin(Context ctx, boolean value) {
        putBoolean(ctx, KEY_IS_SAFE_LOGIN, value);
    }

    public static String getOpenId(Context ctx) {
        return getString(ctx, KEY_OPEN_ID);
    }

    public static void setOpenId(Context ctx, String openId) {
        putString(ctx, KEY_OPEN_ID, openId);
    }

    public static void setThirDswLoginPicUrl(Context ctx, String url) {
        putString(ctx, KEY_THIRD_LOGIN_PIC_URL, url);
    }

    /** The login reply's upgrade flag; non-zero means the newer app must be installed. */
    public static void setForceUpgrade(Context ctx, int isUpgrade) {
        putInt(ctx, KEY_UPGRADE, isUpgrade);
    }

    public static boolean getIsForceUpgrade(Context ctx) {
        return sp(ctx).getInt(KEY_UPGRADE, 0) != 0;
    }

    /** A newer app is out: forced, or its download address is known. */
    public static boolean getIsNeedUpgrade(Context ctx) {
        return getIsForceUpgrade(ctx) || !getUpdateUrl(ctx).isEmpty();
    }

    /** Download address of the latest app (login reply, msg 1068); "" for none. */
    public static String getUpdateUrl(Context ctx) {
        return getString(ctx, KEY_UPDATE_URL);
    }

    public static void setUpdateUrl(Context ctx, String url) {
        putString(ctx, KEY_UPDATE_URL, url == null ? "" : url);
    }

    /** Unread message count; 0 for none. */
    public static void setKeyMsgCount(Context ctx, int count) {
        putInt(ctx, KEY_MSG_COUNT, count);
    }

    public static void setKeySetIsOpenVoice(Context ctx, boolean open) {
        putBoolean(ctx, KEY_SET_IS_OPEN_VOICE, open);
    }

    public static void setKeySetIsOpenVibrate(Context ctx, boolean open) {
        putBoolean(ctx, KEY_SET_IS_OPEN_VIBRATE, open);
    }

    public static String getGoogleFcmToken(Context ctx) {
        return getString(ctx, KEY_GOOGLE_FCM_TOKEN);
    }

    public static void setGoogleFcmToken(Context ctx, String token) {
        putString(ctx, KEY_GOOGLE_FCM_TOKEN, token);
    }

    // ---- cloud storage (keys are built by the callers, per server) ----

    public static void setOssStatus(Context ctx, String status) {
        putString(ctx, KEY_OSS_STATUS, status);
    }

    public static void setOssLoginResult(Context ctx, String result) {
        putString(ctx, KEY_OSS_LOGIN_RESULT, result);
    }

    public static String getOssVid(Context ctx, String key) {
        return getString(ctx, key);
    }

    public static void setOssVid(Context ctx, String key, String vid) {
        putString(ctx, key, vid);
    }

    public static String getOssKey(Context ctx, String key) {
        return getString(ctx, key);
    }

    public static void setOssKey(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }

    public static String getOssSecret(Context ctx, String key) {
        return getString(ctx, key);
    }

    public static void setOssSecret(Context ctx, String key, String secret) {
        putString(ctx, key, secret);
    }

    public static String getVidInfo(Context ctx, String key) {
        return getString(ctx, key);
    }

    public static void setVidInfo(Context ctx, String key, String vidInfo) {
        putString(ctx, key, vidInfo);
    }

    public static String getProductSecrect(Context ctx, String key) {
        return getString(ctx, key);
    }

    public static void setProductSecrect(Context ctx, String key, String json) {
        putString(ctx, key, json);
    }

    /** JSON array of the cids whose settings were opened; "" when none. */
    public static String getClickInSet(Context ctx) {
        return getString(ctx, KEY_CLICK_IN_SET);
    }

    public static void setClickInSet(Context ctx, String json) {
        putString(ctx, KEY_CLICK_IN_SET, json);
    }

    /** True once the renew dialog for this key (device plus day) was shown. */
    public static boolean isTodayShowRenewDialog(Context ctx, String key) {
        return sp(ctx).getBoolean(KEY_RENEW_DIALOG + key, false);
    }

    public static void setTodayShowRenewDialog(Context ctx, String key, boolean shown) {
        putBoolean(ctx, KEY_RENEW_DIALOG + key, shown);
    }

    // ---- screens ----

    /** True when a device location changed and the device list must be reloaded. */
    public static boolean getLocationisChange(Context ctx) {
        return sp(ctx).getBoolean(KEY_LOCATION_IS_CHANGE, false);
    }

    public static void setLocationisChange(Context ctx, boolean changed) {
        putBoolean(ctx, KEY_LOCATION_IS_CHANGE, changed);
    }

    /** True until setIsFirstInHome is called. */
    public static boolean getIsFirstInHome(Context ctx) {
        return sp(ctx).getBoolean(KEY_FIRST_IN_HOME, true);
    }

    public static void setIsFirstInHome(Context ctx) {
        putBoolean(ctx, KEY_FIRST_IN_HOME, false);
    }

    /** True until the first live view in portrait has been seen. */
    public static boolean getIsFirstVerticalScreen(Context ctx) {
        return sp(ctx).getBoolean(KEY_FIRST_VERTICAL_SCREEN, true);
    }

    public static void setIsFirstVerticalScreen(Context ctx, boolean first) {
        putBoolean(ctx, KEY_FIRST_VERTICAL_SCREEN, first);
    }

    public static void setFirstInfrared(Context ctx, boolean first) {
        putBoolean(ctx, KEY_FIRST_INFRARED, first);
    }

    /** True to show temperatures in Fahrenheit; Celsius by default. */
    public static boolean getTempeartureUnit() {
        return sp(null).getBoolean(KEY_TEMPERATURE_FAHRENHEIT, false);
    }

    public static boolean getBoolean(String key) {
        return sp(null).getBoolean(key, false);
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(null, key, value);
    }

    // ---- per device ----

    public static String getICCID(Context ctx, String cid) {
        return getString(ctx, KEY_ICCID + cid);
    }

    public static void setICCID(Context ctx, String cid, String iccid) {
        putString(ctx, KEY_ICCID + cid, iccid);
    }

    /** Stream quality chosen for the device, -1 when none was chosen. */
    public static int getStreamMode(Context ctx, String cid) {
        return sp(ctx).getInt(KEY_STREAM_MODE + cid, -1);
    }

    public static void setStreamMode(Context ctx, String cid, int mode) {
        putInt(ctx, KEY_STREAM_MODE + cid, mode);
    }

    /** Video size the device reported, "WxH" or "prefix,WxH"; "" when unknown. */
    public static String getResolution(Context ctx, String cid) {
        return getString(ctx, KEY_RESOLUTION + cid);
    }

    public static void setResolution(Context ctx, String cid, String resolution) {
        putString(ctx, KEY_RESOLUTION + cid, resolution);
    }

    /** Mount mode of a panoramic device: 0 ceiling (default), 1 wall. */
    public static int getPerspectiveMode(Context ctx, String cid) {
        return sp(ctx).getInt(KEY_PERSPECTIVE_MODE + cid, 0);
    }

    public static void setPerspectiveMode(Context ctx, String cid, int mode) {
        putInt(ctx, KEY_PERSPECTIVE_MODE + cid, mode);
    }

    /** Lens configuration JSON of a panoramic device; "" when none is stored. */
    public static String getRoundConfig(Context ctx, String cid) {
        return getString(ctx, KEY_ROUND_CONFIG + cid);
    }

    public static void setRoundConfig(Context ctx, String cid, String config) {
        putString(ctx, KEY_ROUND_CONFIG + cid, config);
    }

    public static void setHasNewRegister(Context ctx, String cid, boolean value) {
        putBoolean(ctx, KEY_HAS_NEW_REGISTER + cid, value);
    }
}

/*
 * Holds the app-wide cloud-service session as a lazily created singleton: two login tokens, two
 * device maps keyed by cid, and a per-serial status cache. login and loginAi run on a thread pool
 * under a lock on Oss.class. Each waits for the device list, rebuilds its device map and resolves
 * every device's region, either from the local CountryForOss table or through a DP request. It
 * then builds a JSON login payload, signed with HMAC-SHA1 over an endpoint path and a seconds
 * timestamp, and passes it with the caller's callback to CloudAPI. Credentials live in preferences
 * under keys prefixed by getIP(), so each server has its own vid, key and secret. Status queries
 * log in first when needed and store successful results in ossStatusMap, which
 * isOssNeedPayFromCache reads without any network call.
 */
package com.telberix.agreement.oss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telberix.agreement.R;
import com.telberix.agreement.alexa.AlexaToken;
import com.telberix.agreement.config.OEMConf;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.liteOrm.entity.CountryForOss;
import com.telberix.agreement.liteOrm.util.CountryForOssServiceImp;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgSceneData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.dp.RobotAddressV2;
import com.telberix.agreement.msgpack.response.VidInfoRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.LanguageUtils;
import com.telberix.agreement.utils.NetUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.ThreadPoolUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.log.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.NotNullable;
import org.msgpack.template.Templates;

/**
 * Reached through get() or getInstance(); the constructor is private, so callers share the one
 * instance and every field below.
 */
public class Oss {
    public final static String TAG = "Oss";
    public static final String action = "ossLogin.broadcast.action";
    /**
     * Created on the first getInstance() call, with no locking around the null check.
     */
    private static Oss instance;
    private Context ctx;
    /**
     * Devices that pass the cloud-storage checks in updateCidList; login() reads this map to build
     * its payload and its region lookup.
     */
    private HashMap<String,OssDev> ossDevs = new HashMap<>();
    /**
     * Every non-shared device, filled by updateCidDevList; loginAi() and the per-product payloads
     * read this map instead of ossDevs.
     */
    private HashMap<String ,OssDev> cidDevs = new HashMap<>();
    /**
     * Set by initCloudToken and cleared by exit(); isLogin() and the status calls depend on it.
     */
    public CloudToken cloudToken;
    /**
     * Token of the AI-service login; checked by isAiLogin() and cleared on its own by
     * clearAiToken().
     */
    public CloudToken totalToken;
    public AlexaToken alexaToken;
    public CloudInfo cloudInfo;
    public String sessionStr = "";
    /**
     * Zero until the first getInverterTime() call, which stores the start time; exit() leaves it
     * untouched.
     */
    private long startTime = 0;
    /**
     * Keyed by device serial; written only when a status call succeeds, and read by
     * isOssNeedPayFromCache.
     */
    public HashMap<String, CloudStatus> ossStatusMap = new HashMap<>();


    /**
     * Takes the context once, so every preference read below uses the same context.
     */
    private Oss() {
        ctx = ContextUtils.getContext();
    }

    /**
     * False while no cloud token exists; otherwise CloudToken.valid decides, given the current
     * login account and the time in milliseconds.
     */
    public boolean isLogin() {
        if (cloudToken == null) {
            return false;
        }
        return cloudToken.valid(PreferenceUtil.getLoginAccount(ctx), System.currentTimeMillis());
    }

    /**
     * Same check as isLogin(), applied to the AI token.
     */
    public boolean isAiLogin() {
        if (totalToken == null) {
            return false;
        }
        return totalToken.valid(PreferenceUtil.getLoginAccount(ctx), System.currentTimeMillis());
    }

    /**
     * 直接进入产品，不用进列表
     */
    public void getToken() {
        Log.i("RobotAddress","loginAi");
        // Delegates to OssHelper.getVidInfo with the stored context; nothing in this class changes
        // here.
        OssHelper.getVidInfo(ctx);
    }

    /**
     * Drops both tokens, both device maps and cloudInfo; alexaToken, sessionStr and ossStatusMap
     * keep their values.
     */
    public void exit() {
        cloudToken = null;
        ossDevs.clear();
        totalToken = null;
        cidDevs.clear();
        cloudInfo = null;
    }

    /**
     * Clears only the AI token, so isAiLogin() returns false while isLogin() is unaffected.
     */
    public void clearAiToken(){
        totalToken = null;
    }

    public static Oss get() {
        return getInstance();
    }

    /**
     * Lazy creation: the first call builds the instance, later calls return the same one.
     */
    public static Oss getInstance() {
        if (instance == null) {
            instance = new Oss();
        }
        return instance;
    }

    /**
     * Records the token with the current time in milliseconds and the current login account, which
     * isLogin() later passes to CloudToken.valid.
     */
    public void initCloudToken(String token) {
        cloudToken = new CloudToken();
        cloudToken.token = token;
        cloudToken.time = System.currentTimeMillis();
        cloudToken.account = PreferenceUtil.getLoginAccount(ctx);
    }

    /**
     * Same as initCloudToken but fills totalToken, the token checked by isAiLogin().
     */
    public void initTotalToken(String token) {
        Log.d(TAG,"qwe   initTotalToken() 登录成功");
        totalToken = new CloudToken();
        totalToken.token = token;
        totalToken.time = System.currentTimeMillis();
        totalToken.account = PreferenceUtil.getLoginAccount(ctx);
    }


    /**
     * Reduces the stored server address to a short label that prefixes the preference keys used
     * for credentials.
     */
    public static String getIP() {
        String ip = PreferenceUtil.getIP(ContextUtils.getContext());
        // The checks run in this order, so a value containing both "yf" and "test" gives "yf".
        if (ip.contains("yf")){
            return "yf";
        }else if (ip.contains("test")){
            return "test";
        }else if (ip.contains("yun")){
            return "yun";
        }
        // Otherwise the label is everything before the first dot, e.g. "eu.host" gives "eu"; the
        // value must contain a dot or substring throws.
        return ip.substring(0, ip.indexOf("."));
    }



    /**
     * Network type 0 counts as offline: a toast is shown and the method returns false.
     */
    public boolean hasNetWord() {
        if (NetUtils.getJfgNetType(ctx) == 0) {
            ToastUtil.showToast(ctx, ctx.getString(R.string.OFFLINE_ERR_1));
            return false;
        }
        return true;
    }

    /**
     * The cid must already be a key in ossDevs; get() returns null otherwise and the call throws.
     */
    public void setAlias(String alias, String cid) {
        ossDevs.get(cid).setAlias(alias);
    }

    /**
     * Rebuilds ossDevs from the device list, keeping only non-shared devices whose os supports
     * cloud storage at or above the minimum version.
     */
    public void updateCidList() {
        if (!DeviceParamUtil.isEnableCloudStorage()) return;
        // Only starts a fetch of the vid, key and secret when one is missing, and does not wait
        // for its result before the loop below runs.
        getVidInfo();
        List<? extends MsgSceneData> devs = JFGDevices.getInstance().getDevs();
        for (int i = 0; i < devs.size(); i++) {
            List<MsgCidData> dataList = devs.get(i).getCidDataCompat();
            for (int j = 0; j < dataList.size(); j++) {
                MsgCidData data = dataList.get(j);
                if (!DeviceParamUtil.isShareDev(data.share_account, data.os)
                        && DeviceParamUtil.hasCloudStorage(data.os)
                        && DeviceParamUtil.overMinCloudStorageVersion(data.os, data.version)) {
                    OssDev ossDev = ossDevs.get(data.cid);
                    // An existing OssDev is updated in place, so a region set earlier with
                    // setRegion survives the refresh; devices that left the list are never
                    // removed.
                    if (ossDev == null) {
                        ossDev = new OssDev(data.cid, data.alias, data.os);
                    } else {
                        ossDev.cid = data.cid;
                        ossDev.alias = data.alias;
                        ossDev.os = data.os;
                    }
                    ossDevs.put(ossDev.cid, ossDev);
                }
            }
        }
    }

    /**
     * Same walk as updateCidList, but the only filter is the shared-device check, so cidDevs can
     * hold devices without cloud storage.
     */
    public void updateCidDevList() {
        if (!DeviceParamUtil.isEnableCloudStorage()) return;
        List<? extends MsgSceneData> devs = JFGDevices.getInstance().getDevs();
        for (int i = 0; i < devs.size(); i++) {
            List<MsgCidData> dataList = devs.get(i).getCidDataCompat();
            for (int j = 0; j < dataList.size(); j++) {
                MsgCidData data = dataList.get(j);
                if (!DeviceParamUtil.isShareDev(data.share_account, data.os)) {
                    OssDev ossDev = cidDevs.get(data.cid);
                    if (ossDev == null) {
                        ossDev = new OssDev(data.cid, data.alias, data.os);
                    } else {
                        ossDev.cid = data.cid;
                        ossDev.alias = data.alias;
                        ossDev.os = data.os;
                    }
                    cidDevs.put(ossDev.cid, ossDev);
                }
            }
        }
    }


    /**
     * Builds the JSON body for the cloud-storage login from ossDevs and the per-server
     * credentials.
     */
    private String getLoginData() {
        String ossSecret = PreferenceUtil.getOssSecret(ctx, getIP()+"_oss_secret");
        // Seconds since the epoch; the same string is signed below and sent as "timestamp", so
        // both must come from this one value.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);

        String signature = "";
        try {
            byte[] key_bytes = ossSecret.getBytes("utf-8");
            SecretKeySpec keySpec = new SecretKeySpec(key_bytes, "HmacSHA1");
            Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            // The signed text is the endpoint path, a newline, then the timestamp, with the stored
            // secret as the HMAC-SHA1 key.
            byte[] signature_nospace = mac.doFinal(("/oss/v2/login_with_sign"+"\n"+timestamp).getBytes("utf-8"));
            StringBuffer hexString = new StringBuffer(signature_nospace.length*2);
            String aString = "0123456789abcdef";
            for (int i = 0; i < signature_nospace.length; ++i) {
                // Lowercase hex, two characters per byte: high nibble, then low nibble; byte 0xA7
                // becomes 167/16=10 -> 'a', 167&15=7 -> '7'.
                hexString.append(aString.charAt((signature_nospace[i] & 0xFF)/16));
                hexString.append(aString.charAt(signature_nospace[i] & 0x0F));
            }
            // The 20-byte MAC gives 40 hex characters, which Base64.DEFAULT turns into 56
            // characters ending in "==", plus a trailing newline.
            signature = Base64.encodeToString(hexString.toString().getBytes(), Base64.DEFAULT);
            signature = URLEncoder.encode(signature, "UTF-8");
            // URL-encoding turns that newline into "%0A", the last three characters, which this
            // removes; the "==" stays as "%3D%3D".
            signature = signature.substring(0, signature.length()-3);
        } catch(Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // One entry per device, with cid as "sn" and its area code as "country"; an empty
            // ossDevs gives an empty array.
            Iterator<String> iterator = ossDevs.keySet().iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                OssDev ossDev = ossDevs.get(next);
                JSONObject object = new JSONObject();
                object.put("sn",ossDev.cid);
                object.put("alias",ossDev.alias);
                object.put("country",ossDev.getAreaCode());
                jsonArray.put(object);
            }
            jsonObject.put("sn_country",jsonArray);
            // vid and service_key come from the preference keys getVidInfo() writes for the
            // current server label.
            jsonObject.put("vid",PreferenceUtil.getOssVid(ctx,getIP()+"_oss_vid"));
            jsonObject.put("service_key",PreferenceUtil.getOssKey(ctx,getIP()+"_oss_key"));
            jsonObject.put("account",PreferenceUtil.getLoginAccount(ctx));
            jsonObject.put("access_token",PreferenceUtil.getSessionId(ctx));
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("signature",signature);
            jsonObject.put("lang", LanguageUtils.getLanguageForOss());
            jsonObject.put("show_nav", false);
            jsonObject.put("phone_type", Build.BRAND);
            jsonObject.put("pay_country", Locale.getDefault().getCountry());
            jsonObject.put("app_version", Utils.getVersion(ctx));
            jsonObject.put("productpage", "oss");
            // The "oem" field is present only when OEMConf.isGecurity() is true; otherwise it is
            // omitted.
            if (OEMConf.isGecurity()) {
                jsonObject.put("oem", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG,"qwe...getLoginData()...");
        return jsonObject.toString();
    }

    /**
     * Builds one login object per stored product entry under "ai_login", or returns "" when
     * nothing is stored.
     */
    private String getAiLoginData() {
        Gson gson = new Gson();
        // The stored value is a JSON list of TokenInfo; Gson returns null for an empty string,
        // which the check below treats like an empty list.
        List<MessageMapper.TokenInfo> list = gson.fromJson(PreferenceUtil.getProductSecrect(ctx,getIP()+"_product_secrect"),new TypeToken<List<MessageMapper.TokenInfo>>(){}.getType());
        if (list == null || list.size() == 0) {
            return "";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                MessageMapper.TokenInfo tokenInfo = list.get(i);
                // Each entry brings its own page name, service key and secret, so each object gets
                // its own signature and device list.
                JSONObject object = getLoginDataByProduct(tokenInfo.getProduct_page(),tokenInfo.getService_key(),tokenInfo.getService_key_seceret());
                array.put(object);
            }
            jsonObject.put("ai_login",array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Same signing steps as getLoginData, but the key is this product's secret and the device list
     * comes from cidDevs, filtered by product_page.
     */
    private JSONObject getLoginDataByProduct(String product_page,String serviceKey,String serviceKeySecret) {
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);

        String signature = "";
        try {
            byte[] key_bytes = serviceKeySecret.getBytes("utf-8");
            SecretKeySpec keySpec = new SecretKeySpec(key_bytes, "HmacSHA1");
            Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            // The signed path differs from the storage login, so a signature made for one endpoint
            // does not match the other.
            byte[] signature_nospace = mac.doFinal(("/oss/v2/ai_service_login"+"\n"+timestamp).getBytes("utf-8"));
            StringBuffer hexString = new StringBuffer(signature_nospace.length*2);
            String aString = "0123456789abcdef";
            for (int i = 0; i < signature_nospace.length; ++i) {
                hexString.append(aString.charAt((signature_nospace[i] & 0xFF)/16));
                hexString.append(aString.charAt(signature_nospace[i] & 0x0F));
            }
            signature = Base64.encodeToString(hexString.toString().getBytes(), Base64.DEFAULT);
            signature = URLEncoder.encode(signature, "UTF-8");
            signature = signature.substring(0, signature.length()-3);
        } catch(Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<String> iterator = cidDevs.keySet().iterator();

            while (iterator.hasNext()) {
                String next = iterator.next();
                OssDev ossDev = cidDevs.get(next);
                // Each page name selects one filter; the first two use capability checks on os and
                // cid, the rest look for substrings in the device's message type.
                if ("alexa".equals(product_page)) {
                    if (DeviceParamUtil.hasAlexa(ossDev.os, ossDev.cid)) {
                        JSONObject object = new JSONObject();
                        object.put("sn",ossDev.cid);
                        object.put("alias",ossDev.alias);
                        object.put("country",ossDev.getAreaCode());
                        jsonArray.put(object);
                    }
                } else if ("oss".equals(product_page)) {
                    if (DeviceParamUtil.hasOss(ossDev.os, ossDev.cid)) {
                        JSONObject object = new JSONObject();
                        object.put("sn",ossDev.cid);
                        object.put("alias",ossDev.alias);
                        object.put("country",ossDev.getAreaCode());
                        jsonArray.put(object);
                    }
                } else if ("vd".equals(product_page)) {
                    String messageType = DeviceParamUtil.getMessageType(ossDev.os);
                    if (messageType != null) {
                        if (messageType.contains("3") || messageType.contains("4")) {
                            JSONObject object = new JSONObject();
                            object.put("sn",ossDev.cid);
                            object.put("alias",ossDev.alias);
                            object.put("country",ossDev.getAreaCode());
                            jsonArray.put(object);
                        }
                    }
                } else if ("hsd".equals(product_page)) {
                    String messageType = DeviceParamUtil.getMessageType(ossDev.os);
                    if (messageType != null) {
                        if (messageType.contains("2")) {
                            JSONObject object = new JSONObject();
                            object.put("sn",ossDev.cid);
                            object.put("alias",ossDev.alias);
                            object.put("country",ossDev.getAreaCode());
                            jsonArray.put(object);
                        }
                    }
                } else if ("helmet".equals(product_page)) {
                    String messageType = DeviceParamUtil.getMessageType(ossDev.os);
                    if (messageType != null) {
                        if (messageType.contains("10")) {
                            JSONObject object = new JSONObject();
                            object.put("sn",ossDev.cid);
                            object.put("alias",ossDev.alias);
                            object.put("country",ossDev.getAreaCode());
                            jsonArray.put(object);
                        }
                    }
                } else if ("animal".equals(product_page)) {
                    String messageType = DeviceParamUtil.getMessageType(ossDev.os);
                    if (messageType != null) {
                        if (messageType.contains("9")) {
                            JSONObject object = new JSONObject();
                            object.put("sn",ossDev.cid);
                            object.put("alias",ossDev.alias);
                            object.put("country",ossDev.getAreaCode());
                            jsonArray.put(object);
                        }
                    }
                } else if ("use_phone".equals(product_page)) {
                    String messageType = DeviceParamUtil.getMessageType(ossDev.os);
                    if (messageType != null) {
                        if (messageType.contains("11")) {
                            JSONObject object = new JSONObject();
                            object.put("sn",ossDev.cid);
                            object.put("alias",ossDev.alias);
                            object.put("country",ossDev.getAreaCode());
                            jsonArray.put(object);
                        }
                    }
                }
            }
            // An unrecognised product_page matches no branch, so "sn_country" is sent as an empty
            // array.
            jsonObject.put("sn_country",jsonArray);
            // The vid here is read from the "_vid_info" key, not from the "_oss_vid" key
            // getLoginData uses.
            jsonObject.put("vid",PreferenceUtil.getVidInfo(ctx,getIP()+"_vid_info"));
            jsonObject.put("access_token", PreferenceUtil.getSessionId(ctx));
            jsonObject.put("service_key",serviceKey);
            // Accounts from another login type send their open id in place of the login account.
            if (PreferenceUtil.getIsOtherLoginType(ctx)) {
                jsonObject.put("account", PreferenceUtil.getOpenId(ctx));
            }else {
                jsonObject.put("account",PreferenceUtil.getLoginAccount(ctx));
            }
            jsonObject.put("timestamp",timestamp);
            jsonObject.put("signature",signature);
            jsonObject.put("lang", LanguageUtils.getLanguageForOss());
            jsonObject.put("show_nav", false);
            jsonObject.put("phone_type", Build.BRAND);
            jsonObject.put("pay_country", Locale.getDefault().getCountry());
            jsonObject.put("app_version", Utils.getVersion(ctx));
            jsonObject.put("productpage", product_page);
            if (OEMConf.isGecurity()) {
                jsonObject.put("oem", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Raw result delivered as a string by CloudAPI.getState.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Queries status with the stored vid and account and no login step; the result goes straight
     * to callback.
     */
    public void getOssStatus(String sn, ResultCallback callback) {
        String vid = PreferenceUtil.getOssVid(ctx, getIP()+"_oss_vid");
        String account = PreferenceUtil.getLoginAccount(ctx);

        String finalAddress = RobotAddressV2.get().getFinalAddress();
        Log.i("RobotAddress","Oss get ossStatuss old 505 ");
        // When no server address is resolved yet, it is requested first and the query runs in that
        // request's callback.
        if (TextUtils.isEmpty(finalAddress)) {
            RobotAddressV2.get().requestAddress(curAddress -> {
                CloudAPI.getInstance().getState(vid, account, sn, callback);
            });
        }else {
            CloudAPI.getInstance().getState(vid, account, sn, callback);
        }
    }

    /**
     * 未登录时先登录，成功获取到的状态会缓存到ossStatusMap
     * @param sn
     * @param resultCallback2
     */
    public void getOssStatus(String sn, ResultCallback2<CloudStatus> resultCallback2) {
        if (!isLogin()) {
            login(new LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken token) {
                    if (token != null) {
                        // After a successful login this calls itself again; isLogin() is now true,
                        // so the second pass goes to the query.
                        getOssStatus(sn, resultCallback2);
                    } else {
                        // A failed login is reported on the main thread with a fixed error text
                        // and a null status.
                        new Handler(Looper.getMainLooper()).post(() -> resultCallback2.onResult(false, null, "cloud login failed"));
                    }
                }
            });
            return;
        }
        String account = PreferenceUtil.getLoginAccount(ctx);
        String finalAddress = RobotAddressV2.get().getFinalAddress();
        // Same address check as the other overload; both branches wrap the callback so the cache
        // is updated before the caller hears back.
        if (TextUtils.isEmpty(finalAddress)) {
            RobotAddressV2.get().requestAddress(curAddress -> {
                CloudAPI.getInstance().getState(account, sn, cloudToken.token, new ResultCallback2<CloudStatus>() {
                    @Override
                    public void onResult(boolean isSuccess, CloudStatus cloudStatus, String errorJson) {
                        if (isSuccess) {
                            // Only successful results are cached; a failure leaves any earlier
                            // entry for this serial in place.
                            ossStatusMap.put(sn, cloudStatus);
                        }
                        resultCallback2.onResult(isSuccess, cloudStatus, errorJson);
                    }
                });
            });


        }else {
            CloudAPI.getInstance().getState(account, sn, cloudToken.token, new ResultCallback2<CloudStatus>() {
                @Override
                public void onResult(boolean isSuccess, CloudStatus cloudStatus, String errorJson) {
                    if (isSuccess) {
                        ossStatusMap.put(sn, cloudStatus);
                    }
                    resultCallback2.onResult(isSuccess, cloudStatus, errorJson);
                }
            });
        }

    }

    /**
     * Sets the service status of sn to 2; cloudToken must already be set, since its token is read
     * here without a login step.
     */
    public void activityOssStatus(String sn,ResultCallback2<String> resultCallback2) {
        String account = PreferenceUtil.getLoginAccount(ctx);
        CloudAPI.getInstance().setOssStatus(account, sn, 2, cloudToken.token, new ResultCallback2<String>() {
            @Override
            public void onResult(boolean isSuccess, String userJson, String errorJson) {
                if (isSuccess) {
                    // On success the cache gets a CloudStatus holding only status 2, so
                    // isOssNeedPayFromCache then compares against whatever expire_time that
                    // constructor leaves.
                    ossStatusMap.put(sn, new CloudStatus(2));
                }
                resultCallback2.onResult(isSuccess, userJson, errorJson);
            }
        });

    }

    /**
     * Returns null for a serial that was never cached.
     */
    private CloudStatus getOssStatusBySN(@NotNullable String sn) {
        if (!ossStatusMap.keySet().contains(sn)) {
            return null;
        }
        return ossStatusMap.get(sn);
    }



    /**
     * True unless a cached status exists, equals 2 and has not yet expired.
     */
    public boolean isOssNeedPayFromCache(String sn) {
        CloudStatus cloudStatus = getOssStatusBySN(sn);
        if (cloudStatus == null) {
            return true;
        }
        if (cloudStatus.service_status != 2) {
            return true;
        }
        // expire_time is compared in seconds and counts as expired at equality: with expire_time
        // 1000, a current time of 1000 returns true.
        long unixTimestamp = System.currentTimeMillis()/1000;
        return unixTimestamp >= cloudStatus.expire_time;
    }

    /**
     * 获取oss活动列表
     * @param resultCallback2
     */
    public void getActivityList(ResultCallback2<OssActivityInfo> resultCallback2) {
        Log.d(TAG,"qwe....getActivityList()... ");
        // When not logged in, logs in first. If that login yields no token, resultCallback2 reports
        // failure.
        if (isLogin()) {
            CloudAPI.getInstance().getActivityList(cloudToken.token, resultCallback2);
        }else {
            login(new LoginCallback<CloudToken>() {
                @Override
                public void onLogin(CloudToken token) {
                    if (token != null) {
                        CloudAPI.getInstance().getActivityList(token.token, resultCallback2);
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> resultCallback2.onResult(false, null, "cloud login failed"));
                    }
                }
            });
        }
    }

    /**
     * isSuccess tells which of objJson or errData carries the outcome.
     */
    public interface ResultCallback2<T> {
        void onResult(boolean isSuccess, T objJson, String errData);
    }

    public interface LoginCallback<T> {
        void onLogin(T cloudToken);
    }

    /**
     * Runs on a pool thread; the callback may be null and is then skipped.
     */
    public void login(final LoginCallback<CloudToken> loginCallback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the class lock keeps this from interleaving with loginAi or another
                // login on the device maps and the country table.
                synchronized (Oss.class){
                    // A valid token is handed back at once, without a network call.
                    if (isLogin()) {
                        if (loginCallback != null) {
                            loginCallback.onLogin(cloudToken);
                        }
                        return;
                    }
                    try {
                        LogUtils.d("DHG run: 等首页列表的数据－－－－－"+getInverterTime());
                        // Waits up to 20 seconds for the device list; a timeout is not checked,
                        // and the login continues with whatever list exists.
                        DevicePropsManager.getInstance().countDownLatch.await(20,TimeUnit.SECONDS);
                        updateCidList();

                        List<String> cids = new ArrayList<>();
                        Iterator<String> iterator = ossDevs.keySet().iterator();
                        while (iterator.hasNext()){
                            String next = iterator.next();
                            cids.add(next);
                        }
                        boolean isNeedDpRequest = false;
                        List<CountryForOss> all = CountryForOssServiceImp.getInstance().findAll();
                        if (all == null) {
                            all = new ArrayList<>();
                        }
                        // A request is needed when cids outnumber cached rows, or when not every
                        // cid has a row; e.g. cids [A,B] and rows [A,C] give count 1, not 2.
                        if (cids.size() > all.size()) {
                            isNeedDpRequest = true;
                        }else {
                            int count = 0;
                            Iterator<CountryForOss> countryIterator = all.iterator();
                            while (countryIterator.hasNext()){
                                CountryForOss next = countryIterator.next();
                                if (cids.contains(next.cid)) {
                                    count ++;
                                }
                            }
                            if (count != cids.size()) {
                                isNeedDpRequest = true;
                            }
                        }

                        LogUtils.d("DHG run: 是否需要请求country　："+isNeedDpRequest+" "+getInverterTime());

                        if (isNeedDpRequest) {
                            // Message type 3 carries the msgpack list of cids; the reply is
                            // matched to this request by the returned id.
                            long msg2 = DPManager.get().sendUniversalMsg("", 3, MsgPackUtils.pack(cids));
                            DPManager.get().getTargetObservable(msg2)
                                    .map(new Function<DP.MHeader, String>() {
                                        @Override
                                        public String apply(DP.MHeader mHeader) throws Exception {
                                            LogUtils.d("DHG run: 拿到country : "+getInverterTime());
                                            UniversalMsg.Respone respone = MsgPackUtils.unpack(mHeader.source, UniversalMsg.Respone.class);
                                            MessagePack messagePack = new MessagePack();
                                            // The reply body is a map of cid to region number.
                                            Map<String,Integer> map = messagePack.createBufferUnpacker(respone.rsp).read(Templates.tMap(Templates.TString,Templates.TInteger));
                                            // With no map the payload is still built, and devices
                                            // keep whatever region they had.
                                            if (map == null) {
                                                return getLoginData();
                                            }

                                            // OssHelper.setOssType is called once for each matched
                                            // device, in HashMap order.
                                            Iterator<String> iterator = ossDevs.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String cid = iterator.next();
                                                if (map.containsKey(cid)) {
                                                    ossDevs.get(cid).setRegion(map.get(cid));
                                                    int region = map.get(cid);
                                                    LogUtils.d("Oss login Region:"+region);
                                                    OssHelper.setOssType(region);
                                                    /**
                                                     * 缓存cid 和country 的对应
                                                     */
                                                    List<CountryForOss> all = CountryForOssServiceImp.getInstance().findForEntity("cid", new String[]{cid});
                                                    // A row is stored only when none exists for this
                                                    // cid, so a region already cached is never
                                                    // overwritten here.
                                                    if (all.isEmpty()) {
                                                        CountryForOssServiceImp.getInstance().save(new CountryForOss(cid, map.get(cid)));
                                                    }

                                                }

                                            }

                                            return getLoginData();
                                        }
                                    })
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String loginData) throws Exception {
                                            CloudAPI.getInstance().login(loginData, loginCallback);
                                        }
                                    }, new Consumer<Throwable>() {
                                        // A failed request or parse reports null to the callback,
                                        // and no login is sent.
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtils.d("get country error:"+throwable.toString());
                                            if (loginCallback != null) loginCallback.onLogin(null);
                                        }
                                    });
                        }else {
                            // Every cid already has a row, so regions come from the table and no
                            // request is sent.
                            Iterator<CountryForOss> iterator1 = all.iterator();
                            while (iterator1.hasNext()) {
                                CountryForOss next = iterator1.next();
                                OssDev ossDev = ossDevs.get(next.cid);
                                if (ossDev != null) {
                                    ossDev.setRegion(next.region);
                                    int region = next.region;
                                    LogUtils.d("Oss login Region"+region);
                                    OssHelper.setOssType(region);
                                }
                            }
                            CloudAPI.getInstance().login(getLoginData(), loginCallback);
                        }
                    }catch (Exception e) {
                        LogUtils.d("oss Login error :"+e.toString());
                        if (loginCallback != null) loginCallback.onLogin(null);
                    }

                }
            }
        });
    }

    /**
     * 登录所有的ai服务
     * @param loginCallback
     */
    public void loginAi(final LoginCallback<CloudToken> loginCallback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (Oss.class) {
                    try {
                        LogUtils.d("login Ai begin---------"+getInverterTime());
                        // The same 20-second wait on the device list as in login(), and a timeout
                        // is likewise ignored.
                        DevicePropsManager.getInstance().countDownLatch.await(20,TimeUnit.SECONDS);
                        updateCidDevList();

                        List<String> cids = new ArrayList<>();
                        // The cid list and the cache check here read cidDevs, the same set that
                        // regions below are applied to.
                        Iterator<String> iterator = cidDevs.keySet().iterator();
                        while (iterator.hasNext()){
                            String next = iterator.next();
                            cids.add(next);
                        }
                        // Same rule as login(): a request is needed unless every cid in the list
                        // has a cached row.
                        boolean isNeedDpRequest = false;
                        List<CountryForOss> all = CountryForOssServiceImp.getInstance().findAll();
                        if (all == null) {
                            all = new ArrayList<>();
                        }
                        if (cids.size() > all.size()) {
                            isNeedDpRequest = true;
                        }else {
                            int count = 0;
                            Iterator<CountryForOss> countryIterator = all.iterator();
                            while (countryIterator.hasNext()){
                                CountryForOss next = countryIterator.next();
                                if (cids.contains(next.cid)) {
                                    count ++;
                                }
                            }
                            if (count != cids.size()) {
                                isNeedDpRequest = true;
                            }
                        }

                        LogUtils.d("DHG run: ailogin是否需要请求country　："+isNeedDpRequest+" "+getInverterTime());

                        if (isNeedDpRequest) {
                            // Same type-3 request as login(), sent with the cids of cidDevs.
                            long msg2 = DPManager.get().sendUniversalMsg("", 3, MsgPackUtils.pack(cids));
                            DPManager.get().getTargetObservable(msg2)
                                    .map(new Function<DP.MHeader, String>() {
                                        @Override
                                        public String apply(DP.MHeader mHeader) throws Exception {
                                            LogUtils.d("DHG ailogin run: 拿到country : "+getInverterTime());
                                            UniversalMsg.Respone respone = MsgPackUtils.unpack(mHeader.source, UniversalMsg.Respone.class);
                                            MessagePack messagePack = new MessagePack();
                                            Map<String,Integer> map = messagePack.createBufferUnpacker(respone.rsp).read(Templates.tMap(Templates.TString,Templates.TInteger));
                                            if (map == null) {
                                                return getAiLoginData();
                                            }

                                            // Regions are applied to cidDevs here, and each new
                                            // cid-to-region pair is cached as in login().
                                            Iterator<String> iterator = cidDevs.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String cid = iterator.next();
                                                if (map.containsKey(cid)) {
                                                    cidDevs.get(cid).setRegion(map.get(cid));
                                                    int region = map.get(cid);
                                                    LogUtils.d("Oss ailogin Region:"+region);
                                                    OssHelper.setOssType(region);
                                                    /**
                                                     * 缓存cid 和country 的对应
                                                     */
                                                    List<CountryForOss> all = CountryForOssServiceImp.getInstance().findForEntity("cid", new String[]{cid});
                                                    if (all.isEmpty()) {
                                                        CountryForOssServiceImp.getInstance().save(new CountryForOss(cid, map.get(cid)));
                                                    }

                                                }

                                            }

                                            // When getAiLoginData finds no stored products it
                                            // returns "", and that empty string is still sent to
                                            // loginAiService.
                                            return getAiLoginData();
                                        }
                                    })
                                    .subscribe(new Consumer<String>() {
                                        @Override
                                        public void accept(String loginData) throws Exception {
                                            LogUtils.d("DHG run: ailogin开始登录"+getInverterTime());
                                            CloudAPI.getInstance().loginAiService(loginData, loginCallback);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtils.d("get country ailogin error:"+throwable.toString());
                                            if (loginCallback != null) loginCallback.onLogin(null);
                                        }
                                    });
                        }else {
                            // Every cid is cached, so regions come from the table and the login is
                            // sent at once.
                            Iterator<CountryForOss> iterator1 = all.iterator();
                            while (iterator1.hasNext()) {
                                CountryForOss next = iterator1.next();
                                OssDev ossDev = cidDevs.get(next.cid);
                                if (ossDev != null) {
                                    ossDev.setRegion(next.region);
                                    int region = next.region;
                                    LogUtils.d(" ai login  Region"+region);
                                    OssHelper.setOssType(region);
                                }
                            }
                            // The result of the AI login reaches the caller only through
                            // loginCallback.
                            CloudAPI.getInstance().loginAiService(getAiLoginData(), loginCallback);
                        }
                    }catch (Exception e) {
                        LogUtils.d("ai Login error :"+e.toString());
                        if (loginCallback != null) loginCallback.onLogin(null);
                    }
                }
            }
        });

    }

    /**
     * A day slot with an index and a flag for whether it has video; sorting a list of these uses
     * compareTo below.
     */
    public static class VideoDay implements Comparable<VideoDay> {
        public boolean exist;
        public int index;

        public VideoDay() {
        }

        @Override
        public int compareTo(VideoDay thatOne) {
            // Sorts by descending index. Equal indices return 0.
            return Integer.compare(thatOne.index, this.index);
        }

        @Override
        public String toString() {
            return "VideoDay{" +
                    "index=" + index +
                    ", exist=" + exist +
                    '}';
        }
    }


    @SuppressLint("CheckResult")
    private void getVidInfo() {
        try {
            String ip = getIP();
            String vid = PreferenceUtil.getOssVid(ctx, ip+"_oss_vid");
            String key = PreferenceUtil.getOssKey(ctx, ip+"_oss_key");
            String secrect = PreferenceUtil.getOssSecret(ctx, ip+"_oss_secret");
            // All three values must be non-empty to skip the request; one empty value sends the
            // request again.
            if (!"".equals(vid) && !"".equals(key) && !"".equals(secrect)) {
                return;
            }
            // Message type 2 with a fixed packed argument; the reply is handled asynchronously,
            // after this method has returned.
            DPManager.get().getTargetObservable(DPManager.get().sendUniversalMsg("", 2, MsgPackUtils.pack("0001")))
                    .subscribe(new Consumer<DP.MHeader>() {
                        @Override
                        public void accept(DP.MHeader mHeader) throws Exception {
                            UniversalMsg.Respone respone = MsgPackUtils.unpack(mHeader.source, UniversalMsg.Respone.class);
                            VidInfoRsp vidInfoRsp = MsgPackUtils.unpack(respone.rsp, VidInfoRsp.class);
                            // Storage keys are built from getIP() at reply time, so they follow
                            // the server label in effect then.
                            PreferenceUtil.setOssVid(ctx, getIP()+"_oss_vid", vidInfoRsp.vid);
                            PreferenceUtil.setOssKey(ctx, getIP()+"_oss_key", vidInfoRsp.key);
                            PreferenceUtil.setOssSecret(ctx, getIP()+"_oss_secret", vidInfoRsp.seceret);
                            LogUtils.i(vidInfoRsp.vid);

                        }
                    });


        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds cid to the stored JSON array of cids if absent, and writes the array back only when
     * action is "set".
     */
    public void setClick(String cid, String action) {
        String clickInSet = PreferenceUtil.getClickInSet(ctx);
        // An empty stored value starts from an empty array.
        if ("".equals(clickInSet)) {
            clickInSet = "[]";
        }
        JSONArray set = new JSONArray();
        try {
            set = new JSONArray(clickInSet);
            boolean isContain = false;
            // Compares each element with equals, so a cid stored as a number never matches a
            // string cid.
            for (int i = 0; i < set.length(); i++) {
                if (set.get(i).equals(cid)) {
                    isContain = true;
                }
            }
            if (!isContain) {
                set.put(cid);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        if ("set".equals(action)) {
            PreferenceUtil.setClickInSet(ctx, set.toString());
        }
    }

    /**
     * The first call stores the start and returns the absolute time; later calls return time
     * elapsed since then, e.g. 5000 first, then 300 at 5300.
     */
    public long getInverterTime(){
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return startTime;
        }
        return System.currentTimeMillis()-startTime;
    }

    /**
     * Inner, non-static holder for one token string per product page; creating one needs an Oss
     * instance.
     */
    public class Tokens {
        String oss;
        String alexa;
        String hsd;
        String vd;

        public String getAlexa() {
            return alexa;
        }

        public void setAlexa(String alexa) {
            this.alexa = alexa;
        }

        public String getHsd() {
            return hsd;
        }

        public void setHsd(String hsd) {
            this.hsd = hsd;
        }

        public String getOss() {
            return oss;
        }

        public void setOss(String oss) {
            this.oss = oss;
        }

        public String getVd() {
            return vd;
        }

        public void setVd(String vd) {
            this.vd = vd;
        }
    }
}

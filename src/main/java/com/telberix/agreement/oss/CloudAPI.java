package com.telberix.agreement.oss;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telberix.agreement.alexa.AlexaToken;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.cloudmsg.CloudAPIV2;
import com.telberix.agreement.msgpack.cloudmsg.CloudStorageClient;
import com.telberix.agreement.msgpack.dp.RobotAddressV2;
import com.telberix.agreement.utils.ContextUtils;
import com.ys.module.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's cloud-storage calls. Login, device list, video days, play lists, service state,
 * activation and deleting go to CloudAPIV2; the values the service reads from "aesResult" are the
 * JSON {"account","token","sn"} of the caller. The AI-service login and the promotion list are
 * calls of the web-service address (RobotAddressV2), which answer
 * {"ret":0,"msg":"...","data":...}. Callbacks of the state, activation and list calls run on the
 * main thread, login callbacks on a background thread.
 */
public class CloudAPI {
    private static final String TAG = "CloudAPI";
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String PATH_AI_LOGIN = "/oss/v2/ai_service_login";
    private static final String PATH_ACTIVITY_LIST = "/oss/v1/oss_activity_list";

    private static volatile CloudAPI instance;

    private final Gson gson = new Gson();

    public interface OperatorListener {
        void operatorResult(boolean result);
    }

    public static CloudAPI getInstance() {
        if (instance == null) {
            synchronized (CloudAPI.class) {
                if (instance == null) {
                    instance = new CloudAPI();
                }
            }
        }
        return instance;
    }

    private CloudAPI() {
        // No service is injected, so CloudAPIV2 sends its own V2 requests; they read this context.
        CloudAPIV2.getInstance().setCyCloudService(null, ContextUtils.getContext());
    }

    private OkHttpClient http() {
        return CloudStorageClient.getInstance().getHttpClient();
    }

    /**
     * What the service reads from aesResult: who asks, with which login, for which device.
     */
    private static String plainText(String account, String token, String sn) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account == null ? "" : account);
            json.put("token", token == null ? "" : token);
            json.put("sn", sn == null ? "" : sn);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    private static MsgCidData device(String sn) {
        return DevicePropsManager.getInstance().getCidDataByCid(sn);
    }

    private static String alias(String sn) {
        MsgCidData dev = device(sn);
        return dev == null || dev.alias == null ? "" : dev.alias;
    }

    private static String finalAlias(String sn) {
        MsgCidData dev = device(sn);
        return dev == null ? sn : dev.getFinalAlias();
    }

    /**
     * Logs in with the signed login data of Oss. On success the token becomes Oss's cloud token
     * and is handed to callback; on any failure callback gets null.
     */
    public void login(String loginData, final Oss.LoginCallback<CloudToken> callback) {
        RequestBody body = RequestBody.create(JSON, loginData == null ? "{}" : loginData);
        CloudAPIV2.getInstance().loginRx(body).subscribe(result -> {
            CloudToken token = null;
            if (result.ret == 0 && result.data != null && !TextUtils.isEmpty(result.data.token)) {
                Oss.get().initCloudToken(result.data.token);
                token = Oss.get().cloudToken;
            } else {
                LogUtils.e(TAG + " login refused: " + result.msg);
            }
            if (callback != null) callback.onLogin(token);
        }, error -> {
            LogUtils.e(TAG + " login failed: " + error.getMessage());
            if (callback != null) callback.onLogin(null);
        });
    }

    /**
     * Logs in to the AI services with the data of Oss.getAiLoginData, POSTed as JSON to the
     * web-service address. The reply's data holds the total token ("token") and one token per
     * product page ("oss", "alexa", "hsd", "vd"); the total token becomes Oss's, the Alexa one
     * Oss.alexaToken. callback (may be null) gets the total token, or null. Empty login data
     * (no product secrets) asks nothing.
     */
    public void loginAiService(final String loginData, final Oss.LoginCallback<CloudToken> callback) {
        if (TextUtils.isEmpty(loginData)) {
            if (callback != null) callback.onLogin(null);
            return;
        }
        withAddress(address -> webCall(new Request.Builder()
                .url(address + PATH_AI_LOGIN)
                .post(RequestBody.create(JSON, loginData))
                .build())
                .subscribe(reply -> {
                    CloudToken token = null;
                    JSONObject data = reply.optJSONObject("data");
                    if (reply.optInt("ret", -1) == 0 && data != null && !TextUtils.isEmpty(data.optString("token"))) {
                        Oss oss = Oss.get();
                        Oss.Tokens tokens = oss.new Tokens();
                        tokens.setOss(data.optString("oss"));
                        tokens.setAlexa(data.optString("alexa"));
                        tokens.setHsd(data.optString("hsd"));
                        tokens.setVd(data.optString("vd"));
                        oss.initTotalToken(data.optString("token"));
                        oss.alexaToken = TextUtils.isEmpty(tokens.getAlexa()) ? null : new AlexaToken(tokens.getAlexa());
                        token = oss.totalToken;
                    } else {
                        LogUtils.e(TAG + " ai login refused: " + reply.optString("msg"));
                    }
                    if (callback != null) callback.onLogin(token);
                }, error -> {
                    LogUtils.e(TAG + " ai login failed: " + error.getMessage());
                    if (callback != null) callback.onLogin(null);
                }));
    }

    /**
     * The service state of sn asked with the account's vid instead of a cloud token. callback gets
     * the CloudStatus as JSON, or null when the query failed.
     */
    public void getState(String vid, String account, String sn, final Oss.ResultCallback callback) {
        JSONObject plain = new JSONObject();
        try {
            plain.put("vid", vid == null ? "" : vid);
            plain.put("account", account == null ? "" : account);
            plain.put("sn", sn);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        CloudAPIV2.getInstance().getOssOpenStatus(plain.toString(), sn, alias(sn))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (callback != null) {
                        callback.onResult(result.ret == 0 && result.data != null ? gson.toJson(result.data) : null);
                    }
                }, error -> {
                    LogUtils.e(TAG + " state of " + sn + " failed: " + error.getMessage());
                    if (callback != null) callback.onResult(null);
                });
    }

    /**
     * The service state of sn. callback: success, the state, and the server's text on failure.
     */
    public void getState(String account, String sn, String token, final Oss.ResultCallback2<CloudStatus> callback) {
        CloudAPIV2.getInstance().getOssOpenStatus(plainText(account, token, sn), sn, alias(sn))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    boolean ok = result.ret == 0 && result.data != null;
                    callback.onResult(ok, result.data, ok ? null : result.msg);
                }, error -> {
                    LogUtils.e(TAG + " state of " + sn + " failed: " + error.getMessage());
                    callback.onResult(false, null, error.getMessage());
                });
    }

    /**
     * Asks the service to put sn into state type (2: activate the free trial). callback:
     * success, the reply as JSON, and the server's text on failure.
     */
    public void setOssStatus(String account, String sn, int type, String token, final Oss.ResultCallback2<String> callback) {
        CloudAPIV2.getInstance().setOssStatus(plainText(account, token, sn), sn, type, alias(sn), finalAlias(sn))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    boolean ok = result.ret == 0;
                    callback.onResult(ok, gson.toJson(result), ok ? null : result.msg);
                }, error -> {
                    LogUtils.e(TAG + " set state of " + sn + " failed: " + error.getMessage());
                    callback.onResult(false, null, error.getMessage());
                });
    }

    /**
     * The promotions running for the account, from the web-service address
     * (GET .../oss/v1/oss_activity_list?act=get&token=...).
     */
    public void getActivityList(final String token, final Oss.ResultCallback2<OssActivityInfo> callback) {
        withAddress(address -> {
            String url;
            try {
                url = address + PATH_ACTIVITY_LIST + "?act=get&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            webCall(new Request.Builder().url(url).get().build())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(reply -> {
                        Type type = new TypeToken<ApiResult<OssActivityInfo>>() {
                        }.getType();
                        ApiResult<OssActivityInfo> result = gson.fromJson(reply.toString(), type);
                        boolean ok = result != null && result.ret == 0 && result.data != null;
                        callback.onResult(ok, ok ? result.data : null, ok ? null : reply.optString("msg"));
                    }, error -> {
                        LogUtils.e(TAG + " activity list failed: " + error.getMessage());
                        callback.onResult(false, null, error.getMessage());
                    });
        });
    }

    /**
     * The account's cloud devices. params carries the token ("token"); the reply also becomes
     * Oss.cloudInfo. A refused request ends in an error.
     */
    public Observable<List<SnCountry>> getCloudInofRx(ArrayList<Pair<String, String>> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Pair<String, String> pair : params) {
            form.add(pair.first, pair.second == null ? "" : pair.second);
        }
        return CloudAPIV2.getInstance().getCloudInofRx(form.build()).map(result -> {
            if (result.ret != 0 || result.data == null) {
                throw new IOException("cloud info refused: " + result.msg);
            }
            Oss.get().cloudInfo = result.data;
            List<SnCountry> list = result.data.snCountry;
            return list == null ? new ArrayList<SnCountry>() : list;
        });
    }

    /**
     * Which days from startTime to endTime (seconds) hold video of sn. A refused request ends in
     * an error.
     */
    public Observable<ApiResult<List<Oss.VideoDay>>> getVideoDasRx(String sn, String account, String token, long startTime, long endTime) {
        return CloudAPIV2.getInstance().getVideoDasRx(plainText(account, token, sn), sn, alias(sn), startTime, endTime)
                .map(result -> {
                    if (result.ret != 0 || result.data == null) {
                        throw new IOException("video days refused: " + result.msg);
                    }
                    return result;
                });
    }

    /**
     * The play list address of sn's video from startTime to endTime (seconds). A span without
     * video ends in an error.
     */
    public Observable<String> getPlayListByDate(String sn, String account, String token, long startTime, long endTime, int timeZone) {
        return CloudAPIV2.getInstance().getPlayListByDate(plainText(account, token, sn), sn, alias(sn), startTime, endTime, timeZone)
                .map(result -> playList(result));
    }

    /**
     * The play list address of the recording of sn that holds time (seconds), e.g. an alarm.
     */
    public Observable<String> getPlayListByDate(String sn, String account, String token, long time, int timeZone) {
        return CloudAPIV2.getInstance().getPlayListByDate(plainText(account, token, sn), sn, alias(sn), time, timeZone)
                .map(result -> playList(result));
    }

    private static String playList(ApiResult<String> result) throws IOException {
        if (result.ret != 0 || TextUtils.isEmpty(result.data)) {
            throw new IOException("no play list: " + result.msg);
        }
        return result.data;
    }

    /**
     * Deletes sn's video from startTime to endTime (seconds); listener hears the outcome on the
     * main thread.
     */
    public Disposable delectSelectVideo(String sn, String account, String token, long startTime, long endTime, final OperatorListener listener) {
        return CloudAPIV2.getInstance().delectSelectVideo(plainText(account, token, sn), sn, alias(sn), startTime, endTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> listener.operatorResult(result.ret == 0), error -> {
                    LogUtils.e(TAG + " delete failed: " + error.getMessage());
                    listener.operatorResult(false);
                });
    }

    /**
     * GETs url (a play list) on the io scheduler; the caller reads and closes the body.
     */
    public Observable<ResponseBody> downByUrl(final String url) {
        return Observable.fromCallable(() -> {
            Response response = http().newCall(new Request.Builder().url(url).get().build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return body;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads url into the file path, on the calling thread. False (and no file) on failure.
     */
    public boolean loadUrlToFile(String url, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (Response response = http().newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                LogUtils.e(TAG + " HTTP " + response.code() + " from " + url);
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG + " download of " + url + " failed: " + e.getMessage());
            file.delete();
            return false;
        }
    }

    /**
     * Runs callback with the web-service address, asking the server for it first when none is
     * known.
     */
    private static void withAddress(RobotAddressV2.AddressCallback callback) {
        String address = RobotAddressV2.get().getFinalAddress();
        if (TextUtils.isEmpty(address)) {
            RobotAddressV2.get().requestAddress(callback);
        } else {
            callback.onAddress(address);
        }
    }

    /**
     * Sends request on the io scheduler and reads the reply as a JSON object.
     */
    private Observable<JSONObject> webCall(final Request request) {
        return Observable.fromCallable(() -> {
            try (Response response = http().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " from " + request.url());
                }
                return new JSONObject(body.string());
            }
        }).subscribeOn(Schedulers.io());
    }
}

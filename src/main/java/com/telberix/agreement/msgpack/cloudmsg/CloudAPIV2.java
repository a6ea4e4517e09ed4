/*
 * Lazily created singleton that serves cloud storage calls in two modes. When an injected service
 * is set through setCyCloudService, the dual-mode calls pass straight to it. Otherwise each call's
 * arguments go to a per-operation converter that builds JSON; the JSON is logged and posted
 * through the V2 client, and the V2 response is mapped back into the older ApiResult shape. The
 * payment and STS methods always use the V2 client and return its envelope as is. appDevInfoNtf
 * subscribes on the IO scheduler itself, while the other methods return observables the caller
 * must subscribe to.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.telberix.agreement.Config;
import com.telberix.agreement.oss.ApiResult;
import com.telberix.agreement.oss.CloudInfo;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.CloudToken;
import com.telberix.agreement.oss.CyCloudService;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogFileUtils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAPIV2 {
    private static final String TAG = "CloudAPIV2";
    /**
     * Shared instance, built on the first getInstance call.
     */
    private static CloudAPIV2 instance;
    /**
     * When null, every operation takes the JSON fallback path; when set, the dual-mode operations
     * delegate to it. Without a setCyCloudService call, ctx also stays null, and that null is what
     * the converters and URL building receive.
     */
    private CyCloudService cloudService;
    private Context ctx;

    public static CloudAPIV2 getInstance() {
        if (null == instance) {
            instance = new CloudAPIV2();
        }
        return instance;
    }

    /**
     * Passing a null service forces the V2 fallback. The context is kept for reading the login
     * account in converters and when building the URL.
     */
    public void setCyCloudService(CyCloudService cloudService, Context ctx) {
        this.cloudService = cloudService;
        this.ctx = ctx;
    }


    /**
     * With an injected service, the input text is returned unchanged. Otherwise a page URL is
     * built from CloudUtil's H5 address, fixed company and app values, the login account, the
     * alias and the encrypted serial.
     */
    public String getOssUrl(String plainText, String sn, String finalAlias) {
        String url = plainText;
        if (null == cloudService) {
            // A + in the encrypted text is escaped as %2B so that a query parser does not turn it
            // into a space.
            String cappedKeyPre = CloudUtil.getAesString(sn).replace("+", "%2B");
            url = CloudUtil.getOssH5Url() + String.format("#/baseInfo?COMPANY_ID=%s&APP_ID=%s&USER_ID=%s" + "&FINAL_ALIAS=%s&aesResult=%s", "Netcam用户", "YOUR_APP_ID", PreferenceUtil.getLoginAccount(ctx), finalAlias, cappedKeyPre);
        }
        return url;
    }

    /**
     * Always uses the V2 client, whatever service is injected. The login endpoint is reused for
     * this call, and its response is converted by CloudRegister.
     */
    public Observable<ApiResult> register(String plainText, String url) {
        // Overwrites a static field on every call, so every other reader of CloudUtil.CLOUD_ADDR
        // sees the configured server from then on.
        CloudUtil.CLOUD_ADDR = Config.getServerAddr();
        String jsonData = CloudRegister.convertSendMsg(plainText, url, ctx);
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 register send:  %s ", jsonData));
        RequestBody jsonRB = getJsonRB(jsonData);
        return CloudStorageClient.getInstance().getCloudServiceV2().loginRx(jsonRB).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 register receive:  %s ", v.toString()));
            return CloudRegister.convertReceiveMsg(v);
        });
    }

    /**
     * Last device list sent, kept so that repeated notifications can be skipped.
     */
    private ArrayList<String> oldList = new ArrayList<>();

    /**
     * Fire and forget: subscribes on the IO scheduler itself and only logs the outcome, so the
     * caller receives no result.
     */
    public void appDevInfoNtf(ArrayList<String> plainText) {
        // Equal size plus equal sets counts as unchanged. For example, [a,b] after [b,a] is
        // skipped, and [a,a,b] after [a,b,b] also matches because duplicates collapse in the sets.
        if (oldList.size() == plainText.size() && new HashSet<>(oldList).equals(new HashSet<>(plainText))) {
            return;
        }
        // Stored before the request is sent and kept even if the request fails, so a later call
        // with the same list is skipped. The caller's list reference is kept, not a copy, so later
        // changes to that list shift the comparison baseline.
        oldList = plainText;
        String jsonData = CloudAppDevInfoNtf.getAppDevInfoNtf(ctx, plainText);
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 appDevInfoNtf send:  %s ", jsonData));
        CloudStorageClient.getInstance().getCloudServiceV2().appDevInfoNtf(getJsonRB(jsonData)).subscribeOn(Schedulers.io()).subscribe(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 appDevInfoNtf receive:  %s ", v.toString()));
            // An invalid response is logged to file only, and nothing is retried.
            if (v.valid()) {
                Log.d(TAG, v.toString());
            }
        }, e -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 appDevInfoNtf error:  %s ", e.toString()));
            Log.e(TAG, "appDevInfoNtf", e);
        });
    }

    /**
     * The fallback pulls the JSON out of the given body with CloudUtil.readJson before converting,
     * and the response is mapped by CloudLoginRx.
     */
    public Observable<ApiResult<CloudToken>> loginRx(RequestBody body) {
        if (null != cloudService) {
            return cloudService.loginRx(body);
        } else {
            String jsonData = CloudLoginRx.convertSendMsg(CloudUtil.readJson(body), ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 loginRx send:  %s ", jsonData));
            RequestBody jsonRB = getJsonRB(jsonData);
            return CloudStorageClient.getInstance().getCloudServiceV2().loginRx(jsonRB).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 loginRx receive:  %s ", v.toString()));
                return CloudLoginRx.convertReceiveMsg(v);
            });
        }
    }

    /**
     * The fallback expects a FormBody, because getFormBody casts the body to one. The request JSON
     * itself is filled from the stored login account by CloudGetCloudInofRx.
     */
    public Observable<ApiResult<CloudInfo>> getCloudInofRx(RequestBody body) {
        if (null != cloudService) {
            return cloudService.getCloudInofRx(body);
        } else {
            String jsonData = CloudGetCloudInofRx.convertSendMsg(getFormBody(body), ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getCloudInofRx send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().getCloudInofRx(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getCloudInofRx receive:  %s ", v.toString()));
                return CloudGetCloudInofRx.convertReceiveMsg(v);
            });
        }
    }

    /**
     * In the fallback, startTime and endTime go both to the request converter and to the response
     * converter.
     */
    public Observable<ApiResult<List<Oss.VideoDay>>> getVideoDasRx(String plainText, String sn, String alias, long startTime, long endTime) {
        if (null != cloudService) {
            return cloudService.getVideoDasRx(plainText, sn, alias, startTime, endTime);
        } else {
            String jsonData = CloudGetVideoDasRx.convertSendMsg(plainText, sn, alias, startTime, endTime, ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getVideoDasRx send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().getVideoDasRx(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getVideoDasRx receive:  %s ", v.toString()));
                return CloudGetVideoDasRx.convertReceiveMsg(v, startTime, endTime);
            });
        }
    }

    /**
     * The fallback also passes timeZone into the request JSON, and CloudGetPlayListByDate maps the
     * response.
     */
    public Observable<ApiResult<String>> getPlayListByDate(String plainText, String sn, String alias, long startTime, long endTime, int timeZone) {
        if (null != cloudService) {
            return cloudService.getPlayListByDate(plainText, sn, alias, startTime, endTime, timeZone);
        } else {
            String jsonData = CloudGetPlayListByDate.convertSendMsg(plainText, sn, alias, startTime, endTime, timeZone, ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getPlayListByDate send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().getPlayListByDate(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getPlayListByDate receive:  %s ", v.toString()));
                return CloudGetPlayListByDate.convertReceiveMsg(v);
            });
        }
    }

    /**
     * Five-argument form. It uses the service's own overload when a service is set, and otherwise
     * reuses the six-argument form.
     */
    public Observable<ApiResult<String>> getPlayListByDate(String plainText, String sn, String alias, long startTime, int timeZone) {
        if (null != cloudService) {
            return cloudService.getPlayListByDate(plainText, sn, alias, startTime, timeZone);
        } else {
            LogFileUtils.getInstance().writeLog("CloudAPIV2 getPlayListByDate params.size 5");
            // Calls the six-argument method with an endTime of 0. Its service check fails again,
            // so the call goes straight to the fallback converter.
            return getPlayListByDate(plainText, sn, alias, startTime, 0L, timeZone);
        }
    }

    /**
     * Same dual-mode pattern as the others, with CloudGetOssOpenStatus building the request and
     * mapping the response.
     */
    public Observable<ApiResult<CloudStatus>> getOssOpenStatus(String plainText, String sn, String alias) {
        if (null != cloudService) {
            return cloudService.getOssOpenStatus(plainText, sn, alias);
        } else {
            String jsonData = CloudGetOssOpenStatus.convertSendMsg(plainText, sn, alias, ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getOssOpenStatus send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().getOssOpenStatus(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 getOssOpenStatus receive:  %s ", v.toString()));
                return CloudGetOssOpenStatus.convertReceiveMsg(v);
            });
        }
    }

    /**
     * ntype and both aliases are forwarded unchanged to whichever path handles the call.
     */
    public Observable<ApiResult> setOssStatus(String plainText, String sn, int ntype, String alias, String finalAlias) {
        if (null != cloudService) {
            return cloudService.setOssStatus(plainText, sn, ntype, alias, finalAlias);
        } else {
            String jsonData = CloudSetOssOpenStatus.convertSendMsg(plainText, sn, ntype, alias, finalAlias, ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 setOssStatus send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().setOssStatus(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 setOssStatus receive:  %s ", v.toString()));
                return CloudSetOssOpenStatus.convertReceiveMsg(v);
            });
        }
    }

    /**
     * In the fallback, CloudDelectSelectVideo takes the times in seconds and sends them in
     * milliseconds.
     */
    public Observable<ApiResult> delectSelectVideo(String plainText, String sn, String alias, long startTime, long endTime) {
        if (null != cloudService) {
            return cloudService.delectSelectVideo(plainText, sn, alias, startTime, endTime);
        } else {
            String jsonData = CloudDelectSelectVideo.convertSendMsg(plainText, sn, alias, startTime, endTime, ctx);
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 delectSelectVideo send:  %s ", jsonData));
            return CloudStorageClient.getInstance().getCloudServiceV2().delectSelectVideo(getJsonRB(jsonData)).map(v -> {
                LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 delectSelectVideo receive:  %s ", v.toString()));
                return CloudDelectSelectVideo.convertReceiveMsg(v);
            });
        }
    }

    /**
     * The payment calls from here to creatPaypal take ready-built JSON and ignore the injected
     * service. Each logs the V2 envelope and returns it unchanged.
     */
    public Observable<ApiResultV2<String>> creatAliAuto(String jsonData) {
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatAliAuto send:  %s ", jsonData));
        return CloudStorageClient.getInstance().getCloudServiceV2().aliAuto(getJsonRB(jsonData)).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatAliAuto receive:  %s ", v.toString()));
            return v;
        });
    }

    public Observable<ApiResultV2<String>> creatAliPay(String jsonData) {
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatAliPay send:  %s ", jsonData));
        return CloudStorageClient.getInstance().getCloudServiceV2().aliPay(getJsonRB(jsonData)).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatAliPay receive:  %s ", v.toString()));
            return v;
        });
    }

    public Observable<ApiResultV2<PayWxPay>> creatWxPay(String jsonData) {
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatWxPay send:  %s ", jsonData));
        return CloudStorageClient.getInstance().getCloudServiceV2().wxPay(getJsonRB(jsonData)).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatWxPay receive:  %s ", v.toString()));
            return v;
        });
    }

    public Observable<ApiResultV2> waitForPaid(String jsonData) {
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 waitForPaid send:  %s ", jsonData));
        return CloudStorageClient.getInstance().getCloudServiceV2().waitForPaid(getJsonRB(jsonData)).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 waitForPaid receive:  %s ", v.toString()));
            return v;
        });
    }

    /**
     * Logs under the creatWxPay label, so PayPal traffic appears under that name in the log file.
     */
    public Observable<ApiResultV2<PaypalData>> creatPaypal(String jsonData) {
        LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatWxPay send:  %s ", jsonData));
        return CloudStorageClient.getInstance().getCloudServiceV2().submitPaypal(getJsonRB(jsonData)).map(v -> {
            LogFileUtils.getInstance().writeLog(String.format("CloudAPIV2 creatWxPay receive:  %s ", v.toString()));
            return v;
        });
    }

    /**
     * Builds its request inline with operate and flag fixed at 1, returns the call without any
     * logging, and rethrows a JSONException wrapped in a RuntimeException.
     */
    public Observable<ApiResultV2<ApiOssSTS>> getOSSSTS(String plainText) {
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("aesResult", CloudUtil.getAesString(plainText));
            paramjson.put("operate", 1);
            paramjson.put("flag", 1);
            return CloudStorageClient.getInstance().getCloudServiceV2().getOSSSTS(getJsonRB(paramjson.toString()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * okhttp's create with a String body encodes the text as UTF-8 unless the media type names
     * another charset.
     */
    private RequestBody getJsonRB(String jsonData) {
        return RequestBody.create(MediaType.parse("application/json"), jsonData);
    }


    /**
     * Flattens a form body into name/value pairs in field order. A body that is not a FormBody
     * throws ClassCastException.
     */
    private ArrayList<Pair<String, String>> getFormBody(RequestBody body) {
        FormBody formBody = (FormBody) body;
        ArrayList list = new ArrayList();
        for (int i = 0; i < formBody.size(); i++) {
            list.add(new Pair<>(formBody.name(i), formBody.value(i)));
        }
        return list;
    }

}

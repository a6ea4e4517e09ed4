/*
 * Sends the V2 cloud-storage requests over one shared OkHttp client and turns each reply into a
 * typed ApiResultV2. Callers get the CloudServiceV2 from the singleton, and each of its methods
 * passes its path and expected data class to post. post defers the blocking HTTP call until
 * subscription and parses the reply with Gson. The service address is read on each call, so a
 * changed CloudUtil.CLOUD_ADDR takes effect for later requests.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.module.log.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the V2 cloud-storage service at CloudUtil.getBaseUrl(). Every call POSTs the
 * given JSON body to its path below and reads the reply as an ApiResultV2 JSON object
 * {"code":200,"msg":"...","data":...}; code 200 is success. The Observables run on the io
 * scheduler and fail with an IOException on a network error, a non-2xx status or an empty reply.
 */
public class CloudStorageClient {
    private static final String TAG = "CloudStorageClient";

    /**
     * Each path is appended to CloudUtil.getBaseUrl() and is used by exactly one ServiceV2 method.
     */
    public static final String PATH_LOGIN = "/api/v2/app/login";
    public static final String PATH_DEVICE_NOTIFY = "/api/v2/app/device_notify";
    public static final String PATH_DEVICE_LIST = "/api/v2/device/list";
    public static final String PATH_VIDEO_DAYS = "/api/v2/video/days";
    public static final String PATH_PLAY_LIST = "/api/v2/video/playlist";
    public static final String PATH_VIDEO_DELETE = "/api/v2/video/delete";
    public static final String PATH_SERVICE_STATUS = "/api/v2/service/status";
    public static final String PATH_SERVICE_ACTIVATE = "/api/v2/service/activate";
    public static final String PATH_PAY_ALI_AUTO = "/api/v2/pay/ali_auto";
    public static final String PATH_PAY_ALI = "/api/v2/pay/ali";
    public static final String PATH_PAY_WX = "/api/v2/pay/wx";
    public static final String PATH_PAY_PAYPAL = "/api/v2/pay/paypal";
    public static final String PATH_PAY_RESULT = "/api/v2/pay/result";
    public static final String PATH_OSS_STS = "/api/v2/oss/sts";

    /**
     * volatile makes the double-checked creation in getInstance hand a fully built client to other
     * threads.
     */
    private static volatile CloudStorageClient instance;

    private final OkHttpClient httpClient;
    private final Gson gson = new Gson();
    /**
     * This is created before the constructor assigns httpClient, which works because ServiceV2
     * only reads httpClient when a request is subscribed, not when it is built.
     */
    private final CloudServiceV2 serviceV2 = new ServiceV2();

    /**
     * The calls of the V2 service; the data type of each reply is in its signature.
     */
    public interface CloudServiceV2 {
        /** Data: the login token. */
        Observable<ApiResultV2<String>> loginRx(RequestBody body);

        /**
         * data is read as Object, so Gson fills it with its default maps, lists, numbers or
         * strings.
         */
        Observable<ApiResultV2<Object>> appDevInfoNtf(RequestBody body);

        /**
         * Reply of PATH_DEVICE_LIST; data is the device list with plan types and end times.
         */
        Observable<ApiResultV2<ApiDeviceInfoArray>> getCloudInofRx(RequestBody body);

        Observable<ApiResultV2<ApiVideoList>> getVideoDasRx(RequestBody body);

        Observable<ApiResultV2<ApiVideoList>> getPlayListByDate(RequestBody body);

        Observable<ApiResultV2<ApiDeviceSwitch>> getOssOpenStatus(RequestBody body);

        Observable<ApiResultV2<Object>> setOssStatus(RequestBody body);

        Observable<ApiResultV2<Object>> delectSelectVideo(RequestBody body);

        /** Data: the Alipay agreement-signing string. */
        Observable<ApiResultV2<String>> aliAuto(RequestBody body);

        /** Data: the Alipay order string. */
        Observable<ApiResultV2<String>> aliPay(RequestBody body);

        Observable<ApiResultV2<PayWxPay>> wxPay(RequestBody body);

        Observable<ApiResultV2<Object>> waitForPaid(RequestBody body);

        Observable<ApiResultV2<PaypalData>> submitPaypal(RequestBody body);

        Observable<ApiResultV2<ApiOssSTS>> getOSSSTS(RequestBody body);
    }

    /**
     * In this double-checked locking, the unlocked check skips the lock once the client exists,
     * and the locked check stops two threads from each building one.
     */
    public static CloudStorageClient getInstance() {
        if (instance == null) {
            synchronized (CloudStorageClient.class) {
                if (instance == null) {
                    instance = new CloudStorageClient();
                }
            }
        }
        return instance;
    }

    /**
     * Calls get 10 s to connect and 30 s for each read and write; a slower server fails the call
     * with a SocketTimeoutException, which is an IOException.
     */
    private CloudStorageClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public CloudServiceV2 getCloudServiceV2() {
        return serviceV2;
    }

    /**
     * The HTTP client the cloud-storage calls share, also for play lists and video segments.
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Returns a cold Observable: nothing is sent until subscription, and each new subscription
     * posts the same body again.
     */
    private <T> Observable<ApiResultV2<T>> post(final String path, final RequestBody body, final Type dataType) {
        return Observable.fromCallable(() -> {
            // The base URL is computed inside the callable, so it reflects CloudUtil.CLOUD_ADDR at
            // subscription time.
            String url = CloudUtil.getBaseUrl() + path;
            Request request = new Request.Builder().url(url).post(body).build();
            // try-with-resources closes the response on every path, including the errors thrown
            // below.
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                // A non-2xx status fails the call before the body is read; for example, status 500
                // gives "HTTP 500 from" followed by the url.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                // A missing body reads as "", which Gson parses to null, so it ends in the
                // empty-reply error.
                String text = responseBody == null ? "" : responseBody.string();
                // Builds ApiResultV2<dataType> at runtime, for example ApiResultV2<ApiVideoList>
                // for the video calls, so Gson fills data with that class instead of a map.
                Type type = TypeToken.getParameterized(ApiResultV2.class, dataType).getType();
                ApiResultV2<T> result = gson.fromJson(text, type);
                if (result == null) {
                    throw new IOException("empty reply from " + url);
                }
                return result;
            } catch (IOException e) {
                LogUtils.e(TAG + " " + path + " failed: " + e.getMessage());
                throw e;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * ServiceV2 is a non-static inner class, so its methods reach the enclosing client's post and
     * its shared httpClient.
     */
    private class ServiceV2 implements CloudServiceV2 {
        @Override
        public Observable<ApiResultV2<String>> loginRx(RequestBody body) {
            // The token arrives as a JSON string in data, and String.class keeps it as text.
            return post(PATH_LOGIN, body, String.class);
        }

        @Override
        public Observable<ApiResultV2<Object>> appDevInfoNtf(RequestBody body) {
            return post(PATH_DEVICE_NOTIFY, body, Object.class);
        }

        @Override
        public Observable<ApiResultV2<ApiDeviceInfoArray>> getCloudInofRx(RequestBody body) {
            return post(PATH_DEVICE_LIST, body, ApiDeviceInfoArray.class);
        }

        @Override
        public Observable<ApiResultV2<ApiVideoList>> getVideoDasRx(RequestBody body) {
            return post(PATH_VIDEO_DAYS, body, ApiVideoList.class);
        }

        @Override
        public Observable<ApiResultV2<ApiVideoList>> getPlayListByDate(RequestBody body) {
            return post(PATH_PLAY_LIST, body, ApiVideoList.class);
        }

        @Override
        public Observable<ApiResultV2<ApiDeviceSwitch>> getOssOpenStatus(RequestBody body) {
            return post(PATH_SERVICE_STATUS, body, ApiDeviceSwitch.class);
        }

        @Override
        public Observable<ApiResultV2<Object>> setOssStatus(RequestBody body) {
            return post(PATH_SERVICE_ACTIVATE, body, Object.class);
        }

        @Override
        public Observable<ApiResultV2<Object>> delectSelectVideo(RequestBody body) {
            return post(PATH_VIDEO_DELETE, body, Object.class);
        }

        @Override
        public Observable<ApiResultV2<String>> aliAuto(RequestBody body) {
            return post(PATH_PAY_ALI_AUTO, body, String.class);
        }

        @Override
        public Observable<ApiResultV2<String>> aliPay(RequestBody body) {
            return post(PATH_PAY_ALI, body, String.class);
        }

        @Override
        public Observable<ApiResultV2<PayWxPay>> wxPay(RequestBody body) {
            return post(PATH_PAY_WX, body, PayWxPay.class);
        }

        @Override
        public Observable<ApiResultV2<Object>> waitForPaid(RequestBody body) {
            return post(PATH_PAY_RESULT, body, Object.class);
        }

        @Override
        public Observable<ApiResultV2<PaypalData>> submitPaypal(RequestBody body) {
            return post(PATH_PAY_PAYPAL, body, PaypalData.class);
        }

        @Override
        public Observable<ApiResultV2<ApiOssSTS>> getOSSSTS(RequestBody body) {
            return post(PATH_OSS_STS, body, ApiOssSTS.class);
        }
    }
}

/*
 * Keeps per-region object-storage state: bucket configs pushed by the server, one OSSClient per
 * region type, and the temporary credentials returned for each region. A static listener,
 * registered when the class loads, routes incoming msgpack notifications. A config push stores the
 * configs, creates clients and asks for credentials. A credentials response stores the token,
 * installs a credential provider on that region's client and creates the client if it is missing.
 * Callers then use signer or applySinger to turn object keys into presigned URLs for Glide, and
 * putFileToCloud to upload; until a region's config and client exist, these give a fallback URL or
 * a failure callback.
 */
package com.telberix.agreement.oss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.load.model.GlideUrl;
import com.cylan.publicApi.JniPlay;
import com.google.gson.Gson;
import com.telberix.agreement.BaseApp;
import com.telberix.agreement.entity.ClientPushOSSConfig;
import com.telberix.agreement.manage.AppMsgManager;
import com.telberix.agreement.manage.MsgpackNotificationHelper;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.ClientGetAWSCredentialsReq;
import com.telberix.agreement.msgpack.bean.ClientGetAWSCredentialsRsp;
import com.telberix.agreement.msgpack.bean.ClientPushOSSConfigRsp;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.ThreadPoolUtils;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.type.Value;

public class OssHelper {
    private static final String TAG = OssHelper.class.getName();
    /**
     * Holds the type of the first config in the last pushed list, or the current type when a
     * bucket is set by name; putFileToCloud uses it when no region is given.
     */
    private static int primaryRegionType;
    /**
     * Changed only through setOssType; initBucketAndGetSts reads it to choose which pushed
     * config's bucket becomes currentBucket.
     */
    private static int currentRegionType;
    public static String currentBucket;
    /**
     * Seconds, not milliseconds: 3 * 60 * 60 = 10800. signer() asks for presigned URLs that stay
     * valid this long from now.
     */
    private static final long OSS_EXPIRED_TIME = 3 * 60 * 60;//3小时，单位秒
    private static AppMsgManager.MsgpackNotificationListener sMsgpackNotificationListener;
    /**
     * Keyed by region type; a later config with the same type replaces the earlier one.
     */
    private static SparseArray<ClientPushOSSConfig> pushOSSConfigs = new SparseArray<>();
    /**
     * Holds one OSSClient per region type, created by initOssClient and never replaced once
     * present; updateOssCredentialProvider also locks on this map.
     */
    private static SparseArray<OSSClient> ossCredentialProviderMap = new SparseArray<>();
    /**
     * Holds the latest credentials response per region type, which the per-client providers read
     * lazily.
     */
    private static SparseArray<ClientGetAWSCredentialsRsp> stsMap = new SparseArray<>();
    /**
     * Every OSSClient is built with this provider, and every credentials response refreshes it, so
     * presigned URLs are signed with the newest token.
     */
    private static OssCredentialProvider emptyProvider;

    //向服务器订阅我们的OSS Bucket及 STS
    static {
        // The listener is registered once, on class initialization, so these handlers run only
        // after some code has touched OssHelper.
        sMsgpackNotificationListener = new AppMsgManager.MsgpackNotificationListener() {
            @Override
            public void handleMsgpackNotification(AppMsgManager.MsgpackNotification msgpackNotification) {

                // Notifications that fail the helper's check are dropped before any cast is
                // attempted.
                if (!MsgpackNotificationHelper.isSafe(msgpackNotification)) {
                    return;
                }
                int msgId = msgpackNotification.msgId();
                // Each message id is tied to the response type it is cast to: 16307 to a
                // credentials response, 129 to a config push, 20261 to a universal response.
                if (msgId == 16307) {
                    initSts((ClientGetAWSCredentialsRsp) msgpackNotification.getNotification());

                } else if (msgId == 129) {
                    initBucketAndGetSts((ClientPushOSSConfigRsp) msgpackNotification.getNotification());

                } else if(msgId == 20261){
                    UniversalMsg.Respone rsp = (UniversalMsg.Respone) msgpackNotification.getNotification();
                    // Only universal responses of type 26 are handled here; other types on this id
                    // are ignored.
                    if (rsp.typeID == 26) {
                        handleVidMsg(rsp);
                    }
                }

            }
        };

        AppMsgManager.getInstance().addListener(sMsgpackNotificationListener);

        /* 空的证书提供者，所有OSSClient共用 */
        emptyProvider = new OssCredentialProvider();
    }


    /*
     * 保存收到的vid信息，解析出子账号口令后保存，再登录AI
     */
    private static void handleVidMsg(UniversalMsg.Respone rsp) {
        // Any exception is printed and swallowed; if it occurs after the first store, the raw vid
        // string stays saved without the token list.
        try {
            BaseApp context = ContextUtils.getContext();
            if (rsp.rsp == null) return;
            Value value = MsgPackUtils.unpackValue(rsp.rsp);
            if (value == null) return;
            if (value.isArrayValue()
                    && value.asArrayValue().size() > 0
                    && value.asArrayValue().get(0) != null) {
                // The first array element is stored raw, keyed by the server IP plus a suffix,
                // before the whole array is unpacked into token entries.
                String vidInfo = value.asArrayValue().get(0).asRawValue().getString();
                PreferenceUtil.setVidInfo(context,Oss.getIP() + "_vid_info", vidInfo);
                MessageMapper.TokenInfo tk = new MessageMapper.TokenInfo();
                List<MessageMapper.TokenInfo> tks = new ArrayList<>();
                tk.unpack(value, tks);
                // The token list is saved as JSON, and the AI login is triggered, only when the
                // list is not empty.
                if(tks.size() > 0) {
                    String vidInfoJson = new Gson().toJson(tks);
                    PreferenceUtil.setProductSecrect(context,Oss.getIP() + "_product_secrect", vidInfoJson);
                    Oss.get().loginAi(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getVidInfo(Context context) {
        // Packs a universal request of type 26 whose body is a packed string; the reply arrives
        // later through the listener's 20261 branch and handleVidMsg.
        byte[] content = MsgPackUtils.packNoThrow(new UniversalMsg.Request(26, MsgPackUtils.packNoThrow("0001")));
        if (content != null ) {
            Log.e("dhg","getVidInfo started");
            ContextUtils.getContext().wsRequest(content);
        }else {
            Log.e("dhg","getVidInfo error,pack bytes is null!");
        }
    }

    /**
     * Synchronized on the class, like the other mutators, so signer and putFileToCloud never read
     * the maps halfway through an update.
     */
    public static synchronized void initBucketAndGetSts(ClientPushOSSConfigRsp rsp) {
        // A missing or empty config list leaves all state unchanged.
        if (rsp == null || rsp.ossConfigs == null || rsp.ossConfigs.size() == 0) return;

        primaryRegionType = rsp.ossConfigs.get(0).type;
        for (ClientPushOSSConfig ossConfig : rsp.ossConfigs) {
            // currentBucket follows the config whose type equals the type set by setOssType; with
            // no match it keeps its old value.
            if (getOssType() == ossConfig.type) {
                currentBucket = ossConfig.bucket;
            }
            pushOSSConfigs.put(ossConfig.type, ossConfig);

            //开线程获取STS信息
            ThreadPoolUtils.execute(() -> {
                initOssClient(ossConfig.type);
                ClientGetAWSCredentialsReq cmd =  new ClientGetAWSCredentialsReq(ossConfig.type);
                LogUtils.i("server ossConfig.type" + ossConfig.type+"seq is:"+cmd.seq);
                JniPlay.kx_sendBytes(cmd.toByte());
            });
        }
    }

    /**
     * @param newOssType bucket
     */
    public static synchronized void initBucketAndGetSts(String newOssType) {
        LogUtils.e("current bucket:"+newOssType);
        if (newOssType == null || newOssType.isEmpty()) return;

        // Both the default region and the new config use the current type, so the given bucket
        // name replaces the config for that type only.
        primaryRegionType = getOssType();
        ClientPushOSSConfig newOssConfig = new ClientPushOSSConfig();
        // Only bucket and type are set on this config before it replaces any pushed config of the
        // same type.
        newOssConfig.bucket = newOssType;
        newOssConfig.type = getOssType();
        pushOSSConfigs.put(newOssConfig.type, newOssConfig);
        //开线程获取STS信息
        ThreadPoolUtils.execute(() -> {
            initOssClient(newOssConfig.type);
            ClientGetAWSCredentialsReq cmd =  new ClientGetAWSCredentialsReq(newOssConfig.type);
            LogUtils.i("bind success server ossConfig.type" + newOssConfig.type+"seq is:"+cmd.seq);
            JniPlay.kx_sendBytes(cmd.toByte());
        });
    }

    /**
     * rsp must be non-null. The token also goes to emptyProvider at once, which presigned URLs
     * are signed with.
     */
    public static synchronized void initSts(ClientGetAWSCredentialsRsp rsp) {
        // The response is stored first because the provider installed below reads stsMap lazily.
        stsMap.put(rsp.regionType, rsp);
        emptyProvider.setFederationToken(new OSSFederationToken(rsp.accessKeyId, rsp.secretAccessKey, rsp.sessionToken, rsp.expiration));
        // Installs a fresh provider on an existing client; when no client exists yet this does
        // nothing, and the client created next uses emptyProvider, which already holds this token.
        updateOssCredentialProvider(rsp.regionType);
        initOssClient(rsp.regionType);
    }



    private static synchronized void updateOssCredentialProvider(int regionType) {
        synchronized (ossCredentialProviderMap) {

            OSSClient ossClient = ossCredentialProviderMap.get(regionType);
            if(ossClient == null) {
                return;
            }
            // Each call replaces the client's provider with a new one whose cached token and
            // update flag start empty.
            ossClient.updateCredentialProvider(new OSSFederationCredentialProvider() {

                private OSSFederationToken federationToken = null;
                private boolean isUpdating = false;

                @Override
                public OSSFederationToken getFederationToken() throws ClientException {

                    // On first use the token is built from the stored response; if none is stored
                    // yet, null is returned and the next call tries again.
                    if (federationToken == null) {
                        ClientGetAWSCredentialsRsp rsp = stsMap.get(regionType);
                        if (rsp != null) {
                            federationToken = new OSSFederationToken(rsp.accessKeyId, rsp.secretAccessKey, rsp.sessionToken, rsp.expiration);
                            LogUtils.i(" new federationToken + 获取的seq is:" + rsp.seq);
                        }
                    } else {
                        // Once a token is cached it keeps being returned, and each provider sends
                        // at most one new credentials request; the reply reaches initSts, which
                        // installs a new provider.
                        if (!isUpdating) {
                            isUpdating = true;
                            ThreadPoolUtils.execute(() -> {
                                JniPlay.kx_sendBytes(new ClientGetAWSCredentialsReq(regionType).toByte());
                            });
                        }
                    }
                    // Every token handed out is also copied to emptyProvider, so presigning uses
                    // the same token.
                    if (federationToken != null) {
                        emptyProvider.setFederationToken(federationToken);
                        LogUtils.i(" emptyProvider set  federationToken");
                    }

                    return federationToken;
                }
            });
        }

    }

    /**
     * A client is created only when none exists and a config for the type is known; existing
     * clients keep their original hostname even if a later push changes it.
     */
    private static synchronized void initOssClient(int regionType) {
        OSSClient ossClient = ossCredentialProviderMap.get(regionType);
        ClientPushOSSConfig pushOSSConfig = pushOSSConfigs.get(regionType);
        if (ossClient == null && pushOSSConfig != null) {
            // New clients start with emptyProvider; a per-region provider appears only through
            // later credential updates.
            ossClient = new OSSClient(ContextUtils.getContext(), pushOSSConfig.hostname, emptyProvider);
            ossCredentialProviderMap.put(regionType, ossClient);
        }
    }

    public static String signer(int regionType, String objectKey) {
        OSSClient ossClient;
        ClientPushOSSConfig pushOSSConfig;
        // Only the map lookups hold the class lock; the signing call runs outside it.
        synchronized (OssHelper.class) {
            ossClient = ossCredentialProviderMap.get(regionType);
            pushOSSConfig = pushOSSConfigs.get(regionType);
        }

        // Signing needs a client, a bucket and a key; if any is missing, the fallback URL is
        // returned.
        if (ossClient != null && !TextUtils.isEmpty(pushOSSConfig.bucket) && !TextUtils.isEmpty(objectKey)) {
            try {
                /***
                 *  objectKey以"/"开头时，截取掉
                 */
                if(objectKey.startsWith("/")){
                    objectKey = objectKey.substring(1);
                }
                if(TextUtils.isEmpty(objectKey)) {
                    Log.e(TAG,"qwe...无法签名,regionType is:"+regionType+",objectKey is:"+objectKey);
                    return "http://www.placeholder.example";
                }
                Log.e(TAG,"qwe...signer()...bucket=" + pushOSSConfig.bucket + " objectKey=" + objectKey);
                // The SDK takes the validity in seconds from now.
                return ossClient.presignConstrainedObjectURL(pushOSSConfig.bucket, objectKey,
                        OSS_EXPIRED_TIME);
            } catch (Exception e) {
                // Any SDK failure, such as having no token yet, is logged and turned into the
                // fallback URL instead of being thrown.
                Log.e(TAG,"qwe...face ｏｓｓ签名失败，objectKey:"+objectKey);
                Log.e(TAG,"qwe...face ｏｓｓ签名失败，exception:"+e.getCause());
                e.printStackTrace();
                return "http://www.placeholder.example";
            }
        }
        Log.d(TAG,"qwe...无法签名,regionType is:"+regionType+",objectKey is:"+objectKey);
        return "http://www.placeholder.example";
    }

    /**
     * 判断是否为绝对地址
     */
    public static boolean isAbsoluteUri(String mUri) {
        Uri uri = Uri.parse(mUri);
        return uri.isAbsolute();
    }

    public static GlideUrl applySinger(int regionType, String objectKey) {
        Log.e(TAG,"qwe..applySinger() objectKey="+objectKey+" regionType="+regionType);
        // Only region -1 combined with an absolute URI is used as-is; any other input, including
        // an absolute URI with a real region, is treated as an object key and signed.
        if(regionType == -1 && isAbsoluteUri(objectKey)) {
            return new StringKeyGlideUrl(objectKey);
        } else {
            return new ObjectKeyGlideUrl(regionType, objectKey);
        }
    }

    /****
     * 截取到".jpg"为止，去掉后面的参数；不含".jpg?"时返回空串
     */
    public static String modifyUrl(String url) {
        String after = "";
        // Example: "x/a.jpg?t=1" gives index 3, plus 4 gives 7, so the result is "x/a.jpg";
        // "a.png?x" returns "".
        int i = url.indexOf(".jpg?");
        //判断.jpg?index等于-1，表示字符串中不存在.jpg?
        if (i!=-1) {
            //后缀长度
            int endsuffix=".jpg".length();
            int results = i+endsuffix;
            after = url.substring(0,results);
        }
        Log.i(TAG, "after deleteAppend:" + after);
        return after;
    }

    /**
     * Signs the key at construction, so the URL carries a token valid for three hours, while the
     * cache key uses only region and key, letting Glide reuse cached images across re-signed URLs.
     */
    private static class ObjectKeyGlideUrl extends GlideUrl {

        private int regionType;
        private String objectKey;

        ObjectKeyGlideUrl(int regionType, String objectKey) {
            super(signer(regionType, objectKey));
            String url = signer(regionType, objectKey);
            Log.e(TAG,"qwe...ObjectKeyGlideUrl()...url="+url);
            this.regionType = regionType;
            this.objectKey = objectKey;
        }

        @Override
        public String getCacheKey() {
            // Example: region 2 with key "a.jpg" gives the cache key "2a.jpg".
            return regionType + objectKey;
        }
    }

    private static class StringKeyGlideUrl extends GlideUrl {

        private String objectKey;

        public StringKeyGlideUrl(String url) {
            super(url);
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // The path serves as the cache key, so the same image under different query strings
            // shares a cache entry; a URI without a path falls back to the whole string.
            objectKey = !TextUtils.isEmpty(path) ? path : url;
        }

        @Override
        public String getCacheKey() {
            return "STRING-KEY-" + objectKey;
        }
    }

    public static void putFileToCloud(String objectKey, String filePath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // primaryRegionType stays 0 until a config push or a bucket name sets it.
        putFileToCloud(primaryRegionType, objectKey, filePath, completedCallback);
    }

    public static void putFileToCloud(int regionType, String objectKey, String filePath, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        OSSClient ossClient;
        ClientPushOSSConfig pushOSSConfig;
        synchronized (OssHelper.class) {
            ossClient = ossCredentialProviderMap.get(regionType);
            pushOSSConfig = pushOSSConfigs.get(regionType);
        }

        // With no client or config for the region, the callback fails at once on the calling
        // thread with a null request; otherwise the SDK runs the upload and its callback
        // asynchronously.
        if(ossClient != null && pushOSSConfig != null) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(pushOSSConfig.bucket,
                    objectKey, filePath);
            ossClient.asyncPutObject(putObjectRequest, completedCallback);
        } else {
            completedCallback.onFailure(null, new ClientException(),null);
        }
    }

    public static int getPrimaryRegionType() {
        return primaryRegionType;
    }

    public static void ensureLoaded() {

    }

    public static void loadFileFromCloud(String objectKey) {

    }

    /**
     * Get the IP of the oss server
     */
    public static String getServerAddress(){
        return PreferenceUtil.getIP(ContextUtils.getContext());
    }


    public static int getOssType() {
        return currentRegionType;
    }

    public static void setOssType(int regionType) {
        // Affects only later config handling; currentBucket is not recomputed here.
        currentRegionType = regionType;
    }
}

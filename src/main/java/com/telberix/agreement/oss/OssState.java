package com.telberix.agreement.oss;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;

/**
 * The object storage token of the logged-in account (universal message type 14) and the camera
 * whose pictures are being shown. A token is kept with the server and account it was issued for
 * and is given out only while it is valid for them.
 */
public class OssState {
    private static volatile OssState sInstance;

    /** Server and account the token belongs to. */
    public volatile String server;
    public volatile String account;

    private volatile String cid;
    private volatile String ossToken;
    private volatile long expireAt;

    public static OssState getInstance() {
        if (sInstance == null) {
            synchronized (OssState.class) {
                if (sInstance == null) {
                    sInstance = new OssState();
                }
            }
        }
        return sInstance;
    }

    private OssState() {
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Keeps the token for the current server and account; expireTime is its lifetime in seconds.
     */
    public synchronized void saveOssToken(String token, int expireTime) {
        Context ctx = ContextUtils.getContext();
        server = PreferenceUtil.getIP(ctx);
        account = PreferenceUtil.getLoginAccount(ctx);
        ossToken = token;
        expireAt = SystemClock.elapsedRealtime() + expireTime * 1000L;
    }

    /**
     * The token, or "" when there is none, it has expired or it belongs to another server or
     * account.
     */
    public synchronized String getOssToken() {
        if (TextUtils.isEmpty(ossToken) || SystemClock.elapsedRealtime() >= expireAt) {
            return "";
        }
        Context ctx = ContextUtils.getContext();
        if (!TextUtils.equals(server, PreferenceUtil.getIP(ctx))
                || !TextUtils.equals(account, PreferenceUtil.getLoginAccount(ctx))) {
            return "";
        }
        return ossToken;
    }

    /**
     * Forgets the token and camera, as on logout.
     */
    public synchronized void clearOssState() {
        ossToken = null;
        expireAt = 0;
        server = null;
        account = null;
        cid = null;
    }
}

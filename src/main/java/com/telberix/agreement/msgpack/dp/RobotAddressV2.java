package com.telberix.agreement.msgpack.dp;

import android.text.TextUtils;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.rxUtils.RxBus;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.util.concurrent.TimeUnit;
/**
 * Base address (such as "http://host:port") of the web services of the account's area: cloud
 * storage pages, service lists, AI pages. It is asked of the server with universal message type
 * 1 (argument: the area code; answer: the address as a packed string). Without an answer within
 * REQUEST_TIMEOUT the area's server host is used.
 */
public class RobotAddressV2 {
    private static final String TAG = "RobotAddress";
    private static final int TYPE_ADDRESS = 1;
    private static final long REQUEST_TIMEOUT = 10;

    private static volatile RobotAddressV2 sInstance;

    private volatile String mAddress = "";

    public interface AddressCallback {
        void onAddress(String address);
    }

    public static RobotAddressV2 get() {
        if (sInstance == null) {
            synchronized (RobotAddressV2.class) {
                if (sInstance == null) {
                    sInstance = new RobotAddressV2();
                }
            }
        }
        return sInstance;
    }

    private RobotAddressV2() {
    }

    /**
     * The address last received, "" before any.
     */
    public String getFinalAddress() {
        return mAddress;
    }

    /**
     * Asks the server for the address; callback (may be null) gets it, or the fallback, once.
     */
    public void requestAddress(final AddressCallback callback) {
        String area = PreferenceUtil.getAreaCode();
        final UniversalMsg.Request request = new UniversalMsg.Request(TYPE_ADDRESS, MsgPackUtils.packNoThrow(area == null ? "" : area));
        // subscribed before sending, so a quick answer is not missed
        RxBus.get().toObservable(DP.MHeader.class)
                .filter(header -> header.seq == request.seq && header.mId == UniversalMsg.ID_RESPONE)
                .firstElement()
                .timeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(header -> {
                    String address = null;
                    UniversalMsg.Respone respone = MsgPackUtils.unpackNoThrow(header.source, UniversalMsg.Respone.class);
                    if (respone != null && respone.rsp != null) {
                        address = MsgPackUtils.unpackNoThrow(respone.rsp, String.class);
                    }
                    onAddress(address, callback);
                }, error -> {
                    LogUtils.w(TAG + " no address from the server: " + error);
                    onAddress(null, callback);
                });
        JniPlay.kx_sendBytes(request.toBytes());
    }

    private void onAddress(String address, AddressCallback callback) {
        if (TextUtils.isEmpty(address)) {
            address = "http://" + PreferenceUtil.getIP(ContextUtils.getContext());
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        mAddress = address;
        LogUtils.i(TAG + " address " + address);
        if (callback != null) {
            callback.onAddress(address);
        }
    }
}

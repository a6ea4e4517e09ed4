/*
 * Drives the device-binding step: it builds a bind request from a cached or passed-in device
 * record, sends it over the app's websocket, then waits on its own handler thread for a server
 * reply, a device-list match or a timeout. startAction picks one of four paths from its arguments
 * (none, a cid string, the integer 1, or anything else), and each path arms a timeout message.
 * Server replies arrive through handleMsg, and a DevicePropsManager listener fires once the bound
 * cid is found; both report success to the action listener, while the timeout and error replies
 * report failure. The shared field object must be set before sendParameters, recoverPreWifi or
 * getDeviceName run.
 */
package com.prinono.netcam.bind;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgClientPost;
import com.telberix.agreement.msgpack.request.ClientBindCidReq;
import com.telberix.agreement.msgpack.request.MIDClientSetCidAliasReq;
import com.telberix.agreement.msgpack.response.BindingDevNewRsp;
import com.telberix.agreement.msgpack.response.BindingDevRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.CacheUtil;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.MtaManager;
import com.telberix.agreement.utils.WifiUtils;
import com.prinono.netcam.engine.ClientUDP;
import com.prinono.netcam.engine.MyService;
import com.prinono.netcam.util.ErrorCodeUtils;
import com.ys.module.log.LogUtils;

/**
 * 绑定设备
 */

public class BindingState extends ABindState implements Handler.Callback {
    private static final String TAG = "BindingState";
    /**
     * Ping results for the device being bound, read from the context at each startAction; onPong
     * compares incoming UDP headers against its pong cid.
     */
    private AContext.CidPingInfo cidPingInfo;

    public final static int MSG_DEVICE_BINDING = -1; //设备绑定操作
    public final static int MSG_DEVICE_BINDING_CID_NOT_EXIST = 3;//cid不存在
    public final static int MSG_DEVICE_BIND_FAILED_OVER_TIME = 4;//绑定超时
    private final static int MSG_DEVICE_E_BINDING = 8;//执行异常
    public final static int REFEASH_HOME_DEVICE_LIST = 5;

    public final static int MSG_DEVICE_BIND_SUCCESSFULLY = 2;
    /**
     * Timeout in milliseconds: 370000 ms is 370 s, a little over six minutes, before handleMessage
     * reports failure code 4.
     */
    public final static long BIND_TIME_OUT_DELAY = 370000L;

    /**
     * Device record shared by every path: startAction fills or replaces it, sendParameters reads
     * cid and mac from it, recoverPreWifi reads the Wi-Fi credentials, and getDeviceName reads
     * alias and cid.
     */
    private MsgClientPost.ArrayObject object;

    /**
     * Set only on the cid-string path; it decides which handleMsg branch accepts a reply, since
     * the 1017 branch needs it false and the first 16201 branch needs it true.
     */
    private boolean isScanBinding = false;

    private static final String BINDING_S = "bindSuccess";
    private static final String BINDING_F = "bindFailed";
    private static final String BINDING_R = "reBind";

    private Handler handler;

    /**
     * handleMessage runs on this dedicated thread rather than on the main thread, so the timeout
     * and refresh work happen off the UI.
     */
    public BindingState() {
        HandlerThread handlerThread = new HandlerThread("binding_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public void startAction(Object... args) {
        // Must be non-null, because the log call right after dereferences it.
        cidPingInfo = getAContext().getCidPingInfo();
        Log.e(TAG, "qwe...startAction() cidPingInfo=" + cidPingInfo.toString());
        // No-argument path: the record is built from the ping replies (cid from jfgPong, mac and
        // alias from jfgFPong) and cached under key_submit_object so later calls with arguments
        // can merge it. The UDP listener is added so onPong can resend the request.
        if (args == null || args.length == 0) {
            Log.e(TAG, "qwe...startAction()  err happened,may be binding 3g-dog");
            getAContext().getClientUdp().addIUdpListener(this);
            getAContext().getActionListener().onActionStart(this);
            BindUtilsChild.setupDevicesServer();
            getAContext().getClientUdp().toSendWifi((short) 0, "", "");
            object = new MsgClientPost.ArrayObject();
            object.cid = cidPingInfo.jfgPong.mCid;
            object.mac = cidPingInfo.jfgFPong.mac;
            object.alias = cidPingInfo.jfgFPong.mCid;
            getAContext().putCache("key_submit_object", object);
            sendParameters(0);
            handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
        } else {
            Object cache = getAContext().getCache("key_submit_object");
            // Merge step: each empty field of the current record is filled from the cached copy,
            // and a null record simply takes the cache. For example, an empty cid with a cached
            // cid of "abc" becomes "abc", while a non-empty field is kept.
            if (cache != null && cache instanceof MsgClientPost.ArrayObject) {
                MsgClientPost.ArrayObject temp = (MsgClientPost.ArrayObject) cache;
                if (object != null) {
                    object.alias = TextUtils.isEmpty(object.alias) ? temp.alias : object.alias;
                    object.cid = TextUtils.isEmpty(object.cid) ? temp.cid : object.cid;
                    object.frequency = TextUtils.isEmpty(object.frequency) ? temp.frequency : object.frequency;
                    object.mac = TextUtils.isEmpty(object.mac) ? temp.mac : object.mac;
                    object.pwd = TextUtils.isEmpty(object.pwd) ? temp.pwd : object.pwd;
                    object.sn = TextUtils.isEmpty(object.sn) ? temp.sn : object.sn;
                    object.ssid = TextUtils.isEmpty(object.ssid) ? temp.ssid : object.ssid;
                } else {
                    object = temp;
                }
            }
            Log.e(TAG, "qwe...startAction() 111111");
            getAContext().getDevType();
            // Scan path: a fresh record holding only the given cid replaces the merged one, and no
            // request is sent here; only the binding flag and the timeout are set.
            if (args[0] instanceof String) {
                Log.e(TAG, "qwe...startAction() 2222 cid="+args[0]);
                isScanBinding = true;
                getAContext().getActionListener().onActionStart(this);
                getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
                object = new MsgClientPost.ArrayObject();
                object.cid = (String) args[0];
                // Clears any earlier timeout or refresh first, so only one timeout is pending.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
            } else if (args[0] instanceof Integer && (int) args[0] == 1) { //re-bind
                Log.e(TAG, "qwe...startAction() 3333");
                MyService.addObserver(this);
                getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
                sendParameters(0);
                handler.removeCallbacksAndMessages(null);
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);
                MtaManager.trackCustomEvent(getAContext().getContext(), BINDING_R);
            } else {
                Log.e(TAG, "qwe...startAction() 44444");
                if (object != null) {
                    Log.e(TAG, "qwe...startAction() 55555");
                    getAContext().getActionListener().onActionStart(this);
                    getAContext().putCache("key_binding", MSG_DEVICE_BINDING);
                    // The serial number is copied from the argument only when the merged record
                    // still lacks one and the argument is a device record.
                    if (TextUtils.isEmpty(object.sn) && args[0] instanceof MsgClientPost.ArrayObject) {
                        object.sn = ((MsgClientPost.ArrayObject) args[0]).sn;
                    }
                    String bindCid = sendParameters(0);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, BIND_TIME_OUT_DELAY);

                    LogUtils.d("DeviceListener start wait: " + bindCid);
                    // This listener is set after the one in sendParameters and captures the same
                    // cid. onFound reports success and calls stopAction to cancel the pending
                    // timeout.
                    DevicePropsManager.getInstance().setDeviceListener(new DevicePropsManager.DeviceAddListener() {
                        @Override
                        public String getCid() {
                            LogUtils.d("DeviceListener getCid: " + bindCid);
                            Log.e(TAG, "qwe...startAction() getCid");
                            return bindCid;
                        }

                        @Override
                        public void onFound() {
                            LogUtils.d("DeviceListener onFound: ");
                            Log.e(TAG, "qwe...startAction() 6666");
                            getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
                            stopAction();
                        }
                    });

                    // Reconnects the phone to its earlier Wi-Fi using the ssid, pwd and security
                    // kept in the record.
                    recoverPreWifi();
                } else {
                    LogUtils.d("object is null");
                }
            }
        }
    }

    /**
     * Returns null without sending when no record exists. Otherwise it returns the cid it sent,
     * which the callers hand to their own listeners.
     */
    private String sendParameters(int devType) {
        if (object == null) {
            LogUtils.e("发送配置的时候，object 对象为空？");
            return null;
        }
        String bindCid = object.cid;
        Log.d(TAG, "qwe...sendParameters() start bindCid: " + bindCid+" t="+Thread.currentThread());
        ClientBindCidReq clientBindCidReq = new ClientBindCidReq();
        // callee and sn both carry the cid, rebind is fixed at 0, and a null mac is sent as an
        // empty string.
        clientBindCidReq.callee = bindCid;
        clientBindCidReq.rebind = 0;
        clientBindCidReq.mac = object.mac;
        clientBindCidReq.vid="0001";
        if (clientBindCidReq.mac == null) {
            clientBindCidReq.mac = "";
        }
        // The random value is the session text followed by the current thread's CPU time in
        // milliseconds. For example, session "S1" and 42 ms give "S142".
        final String random = (AppConnector.getInstance().getSession() + SystemClock.currentThreadTimeMillis());
        clientBindCidReq.random = random;
        LogUtils.e("clientBindCidReq.random::" + clientBindCidReq.random);
        clientBindCidReq.sn = bindCid;
        LogUtils.e("clientBindCidReq.sn::" + clientBindCidReq.sn);
        clientBindCidReq.pid = 20;
        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Send_binding_msg");
        // The request is cached before it is sent over the websocket.
        CacheUtil.saveObject(clientBindCidReq, CacheUtil.getADD_DEVICE_CACHE_NEW());
        ContextUtils.getContext().wsRequest(clientBindCidReq.toByte());

        Log.i(TAG, "qwe...sendParameters() send BindReq :" + clientBindCidReq);

        // This listener answers getCid with the cid just sent, and on onFound it reports success
        // and cancels the timeout.
        DevicePropsManager.getInstance().setDeviceListener(new DevicePropsManager.DeviceAddListener() {
            @Override
            public String getCid() {
                LogUtils.d("DeviceListener 111 getCid: " + bindCid);
                Log.d(TAG, "qwe...sendParameters() getCid："+bindCid);
                return bindCid;
            }

            @Override
            public void onFound() {
                Log.d(TAG, "qwe...sendParameters() 绑定结束："+bindCid);
                getAContext().getActionListener().onDoAction(BindingState.this, MSG_DEVICE_BIND_SUCCESSFULLY);
                stopAction();
            }
        });
        return bindCid;
    }

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER head, byte[] data) {
        // Only UDP message id 5 is handled, and the request is resent only when the header cid
        // equals the pinged device's cid. The listener is registered only on the no-argument path.
        if (head.mMsgid == 5) {
            LogUtils.e("返回数据：" + new String(data));
            if (TextUtils.equals(head.mCid, cidPingInfo.jfgPong.mCid)) sendParameters(0);
        }
    }

    private boolean isValidData(String fCid, String recCid, int netType) {
        // True only when both cids match and netType is 1 or 3.
        return TextUtils.equals(fCid, recCid) && (netType == 1 || netType == 3);
    }

    @Override
    public void stopAction() {
        // Cancels only the refresh and timeout messages; it is called from both onFound listeners
        // and from the timeout case.
        handler.removeMessages(REFEASH_HOME_DEVICE_LIST);
        handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
    }

    private void recoverPreWifi() {
        //预先连接原来的Wifi
        WifiUtils.recoveryWiFi(ContextUtils.getContext(), object.ssid, object.pwd, object.security);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Timeout case: key_binding is changed from MSG_DEVICE_BINDING to the timeout code, and
        // the failure is reported with code 4. The refresh case asks DevicePropsManager to reload
        // the device list.
        switch (msg.what) {
            case MSG_DEVICE_BIND_FAILED_OVER_TIME:
                getAContext().putCache("key_binding", MSG_DEVICE_BIND_FAILED_OVER_TIME);
                stopAction();
                getAContext().getActionListener().onActionFailed(this, MSG_DEVICE_BIND_FAILED_OVER_TIME);
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_F);
                break;
            case REFEASH_HOME_DEVICE_LIST:
                DevicePropsManager.getInstance().refreshList();
                break;
        }
        return false;
    }

    @Override
    public void handleMsg(int what, Object object) {
        // msgId stays 0 for objects that are not MsgHeader, and such objects match no branch. A
        // header whose msgId is 0 returns at once.
        int msgId = 0;
        if (object instanceof MsgHeader) {
            msgId = ((MsgHeader) object).msgId;
            if (msgId==0) return;
        }
        // Reply 1017 is handled only outside the scan path, and every reply first queues a
        // device-list refresh.
        if (1017 == msgId && !isScanBinding) {
            BindingDevRsp rsp = (BindingDevRsp) object;
            LogUtils.i("11 bind device state ret: " + rsp.ret);
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            LogUtils.e("listener 接收到1017");
            if (rsp.ret == 0) {
                // On ret 0 the OSS credentials are renewed for the current bucket when one is set,
                // and then the timeout is cancelled before success is reported.
                if (OssHelper.currentBucket != null && !OssHelper.currentBucket.isEmpty()) {
                    OssHelper.initBucketAndGetSts(OssHelper.currentBucket);
                }
                if (isScanBinding) {
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Sucess");

                }
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_S);
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                Log.e(TAG, "qwe...handleMsg() 绑定成功");
                getAContext().getActionListener().onDoAction(this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                getAContext().putCache("already_bind_accout", rsp.account);
                // For ret 70 the failure is posted as a timeout message with zero delay, so it
                // goes through handleMessage on the handler thread and is reported with code 4.
                // Any other non-zero ret cancels the timeout and reports ret itself.
                if (rsp.ret == 70) {
                    if (isScanBinding) {
                        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                    }
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_F);
                    handler.sendEmptyMessageDelayed(MSG_DEVICE_BIND_FAILED_OVER_TIME, 0);
                } else {
                    if (isScanBinding) {
                        MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                    }
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_F);
                    handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                    getAContext().getActionListener().onActionFailed(this, rsp.ret);
                }
            }
        } else if (16201 == msgId && isScanBinding) {
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            BindingDevNewRsp rsp = (BindingDevNewRsp) object;
            Log.i(TAG, "qwe...handleMsg() 22 bind device state ret: " + rsp.ret);
            if (rsp.ret == 0) {
                if (isScanBinding) {
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Sucess");
                }
                Log.i(TAG, "qwe...handleMsg() 2222 帮定设备成功 ");
                handler.removeMessages(MSG_DEVICE_BIND_FAILED_OVER_TIME);
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_S);
                getAContext().getActionListener().onDoAction(this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                if (isScanBinding) {
                    MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_Use_QR_Add_Failed");
                }
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_F);
                getAContext().putCache("already_bind_accout", rsp.account);

                ErrorCodeUtils.dealBindErrorCode(getAContext().getContext(), rsp.ret, rsp.account);
            }
        } else if (16201 == msgId) {
            handler.sendEmptyMessage(REFEASH_HOME_DEVICE_LIST);
            BindingDevNewRsp rsp = (BindingDevNewRsp) object;
            Log.i(TAG, "qwe...handleMsg() 33 bind device state ret: " + rsp.ret);
            if (rsp.ret == 0) {
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_S);
                Log.e(TAG, "qwe....handleMsg() 绑定成功 device name:" + getDeviceName());
                MIDClientSetCidAliasReq midClientSetCidAliasReq = new MIDClientSetCidAliasReq(rsp.cid, getDeviceName());
                AppConnector.getInstance().checkSessionAndSendBytes(MsgPackUtils.packNoThrow(midClientSetCidAliasReq));
                getAContext().getActionListener().onDoAction(this, MSG_DEVICE_BIND_SUCCESSFULLY);
            } else {
                MtaManager.trackCustomEvent(getAContext().getContext(), "Add_Device_"+BINDING_F);
                getAContext().putCache("already_bind_accout", rsp.account);
                ErrorCodeUtils.dealBindErrorCode(getAContext().getContext(), rsp.ret, rsp.account);

            }
        }
    }

    private String getDeviceName() {
        // Uses the alias when it is non-empty, otherwise the cid; the record must be non-null.
        return !TextUtils.isEmpty(object.alias) ? object.alias : object.cid;
    }

}

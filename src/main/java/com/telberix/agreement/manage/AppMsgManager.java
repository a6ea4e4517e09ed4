/*
 * Turns the raw events of the native link into typed messages for the rest of the app. handleMsg
 * only posts each event onto a single HandlerThread, so dispatch runs them one at a time in
 * arrival order. dispatch picks the MSG_TO_UI case from the ordinal, dispatchMessage reads the
 * msgId out of the packed array, and decode picks the bean from the msgId table that the
 * constructor fills. Each result reaches the registered MsgpackNotificationListeners, and the
 * screens through CallbackManager; data point bytes are also posted to DPManager on the main
 * thread. While decoding reply 1117, the panoramic lens settings are written to the preferences.
 */
package com.telberix.agreement.manage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.telberix.agreement.failmsg.CallMessageCallBack;
import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgForwardData;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.bean.ClientGetAWSCredentialsRsp;
import com.telberix.agreement.msgpack.bean.ClientPushOSSConfigRsp;
import com.telberix.agreement.msgpack.bean.MsgClientPushSimpleNotice;
import com.telberix.agreement.msgpack.bean.MsgClientReportSim;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.bean.MsgPush;
import com.telberix.agreement.msgpack.bean.MsgStatusSdcardToClient;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOffline;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOnline;
import com.telberix.agreement.msgpack.bean.MsgSyncLogout;
import com.telberix.agreement.msgpack.bean.MsgSyncSdcard;
import com.telberix.agreement.msgpack.bean.MsgSyncUrl;
import com.telberix.agreement.msgpack.bean.RegisterFacePush;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.push.ServerPushMsg;
import com.telberix.agreement.msgpack.response.BindingDevNewRsp;
import com.telberix.agreement.msgpack.response.BindingDevRsp;
import com.telberix.agreement.msgpack.response.LoginRsp;
import com.telberix.agreement.msgpack.response.MIDClientGetServiceUrlRsp;
import com.telberix.agreement.msgpack.response.MsgBellCallListRsp;
import com.telberix.agreement.msgpack.response.MsgCidSdcardFormatRsp;
import com.telberix.agreement.msgpack.response.MsgCidlistRsp;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspRound;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspTly;
import com.telberix.agreement.msgpack.response.MsgForgetPassByEmailRsp;
import com.telberix.agreement.msgpack.response.MsgMsgClearRsp;
import com.telberix.agreement.msgpack.response.MsgMsgCountRsp;
import com.telberix.agreement.msgpack.response.MsgRelayMaskInfoRsp;
import com.telberix.agreement.msgpack.response.MsgSetCidAliasRsp;
import com.telberix.agreement.msgpack.response.MsgUnbindCidRsp;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.msgpack.type.Value;

/**
 * Receives everything the native link reports (it is the JniPlayCallbackManager callback that
 * BaseApp registers) and passes it on, in arrival order, on its own thread:
 * - a server message is decoded (msgId first, then the bean registered for that id) and given
 *   to the MsgpackNotificationListeners, and to the screens through CallbackManager; a data
 *   point message (msgIds 20200-20299) also goes to DPManager (on the main thread) and the
 *   RobotSyncCallBack screens;
 * - a connection event goes to the listeners as a notification of version 3 whose msgId is the
 *   MSG_TO_UI ordinal, and to the screens;
 * - any other event goes to the screens with its bytes.
 */
public class AppMsgManager implements JniPlayCallbackManager.Callback {
    private static final String TAG = "AppMsgManager";

    /** A message of the server's fixed message set. */
    private static final int VERSION_SERVER = 1;
    /** A data point message (msgIds 20200-20299). */
    private static final int VERSION_DP = 2;
    /** A connection event; msgId is its CallMessageCallBack.MSG_TO_UI ordinal. */
    private static final int VERSION_CONNECTION = 3;

    private static volatile AppMsgManager sInstance;

    /**
     * Copy-on-write so that addListener may run on any thread while notifyListeners iterates a
     * snapshot on the handler thread.
     */
    private final CopyOnWriteArrayList<MsgpackNotificationListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled once in the constructor and only read afterwards; decode treats an id without an
     * entry as a generic header.
     */
    private final SparseArray<Class<? extends MsgHeader>> mBeans = new SparseArray<>();
    /**
     * Runs on the one HandlerThread made in the constructor, which keeps events in order and off
     * the native thread.
     */
    private final Handler mHandler;
    /**
     * Used only to hand DPManager its data point bytes on the main thread.
     */
    private final Handler mMainHandler;

    public interface MsgpackNotificationListener {
        void handleMsgpackNotification(MsgpackNotification notification);
    }

    /**
     * One received message or connection event. msgCode is the ret of a reply (0 when it has
     * none), msgFrom the session the reply was addressed to (its callee).
     */
    public static class MsgpackNotification {
        /**
         * Set at construction and never changed, so one notification object can be handed to every
         * listener.
         */
        private final int mVersion;
        private final int mId;
        private final int mCode;
        private final String mFrom;
        private final Object mBody;

        MsgpackNotification(int version, int id, int code, String from, Object body) {
            mVersion = version;
            mId = id;
            mCode = code;
            mFrom = from;
            mBody = body;
        }

        public int msgVersion() {
            return mVersion;
        }

        public int msgId() {
            return mId;
        }

        public int msgCode() {
            return mCode;
        }

        public String msgFrom() {
            return mFrom;
        }

        /**
         * The decoded message, null for a connection event or a message that did not decode.
         */
        public Object getNotification() {
            return mBody;
        }

        @Override
        public String toString() {
            return "MsgpackNotification{version=" + mVersion + ", id=" + mId + ", code=" + mCode
                    + ", from=" + mFrom + ", body=" + mBody + "}";
        }
    }

    public static AppMsgManager getInstance() {
        if (sInstance == null) {
            synchronized (AppMsgManager.class) {
                if (sInstance == null) {
                    sInstance = new AppMsgManager();
                }
            }
        }
        return sInstance;
    }

    private AppMsgManager() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
        // Registered before getInstance returns, so the table is complete by the time handleMsg
        // can be called on the instance.
        registerBeans();
    }

    /**
     * Several ids share a bean; for example, 1006, 1008, 1013 and 1015 all decode as LoginRsp.
     * 20299 also lies in the data point range 20200-20299, so a ServerPushMsg also goes to
     * DPManager and RobotSyncCallBack and gets version 2.
     */
    private void registerBeans() {
        mBeans.put(21, MsgRelayMaskInfoRsp.class);
        mBeans.put(113, MsgClientReportSim.class);
        mBeans.put(114, MsgSyncSdcard.class);
        mBeans.put(119, MsgCidSdcardFormatRsp.class);
        mBeans.put(129, ClientPushOSSConfigRsp.class);
        mBeans.put(1006, LoginRsp.class);
        mBeans.put(1008, LoginRsp.class);
        mBeans.put(1009, MsgSyncLogout.class);
        mBeans.put(1013, LoginRsp.class);
        mBeans.put(1015, LoginRsp.class);
        mBeans.put(1017, BindingDevRsp.class);
        mBeans.put(1019, MsgUnbindCidRsp.class);
        mBeans.put(1021, MsgSetCidAliasRsp.class);
        mBeans.put(1025, AccountInfo.class);
        mBeans.put(1027, AccountInfo.class);
        mBeans.put(1029, MsgCidlistRsp.class);
        mBeans.put(1053, LoginRsp.class);
        mBeans.put(1055, LoginRsp.class);
        mBeans.put(1057, MsgDeviceConfig.class);
        mBeans.put(1059, MsgDeviceConfig.class);
        mBeans.put(1061, MsgForgetPassByEmailRsp.class);
        mBeans.put(1064, MsgSyncCidOnline.class);
        mBeans.put(1065, MsgSyncCidOffline.class);
        mBeans.put(1066, MsgPush.class);
        mBeans.put(1067, MsgStatusSdcardToClient.class);
        mBeans.put(1068, MsgSyncUrl.class);
        mBeans.put(1070, MsgBellCallListRsp.class);
        mBeans.put(1094, MsgClientPushSimpleNotice.class);
        // 1117 does not take the generic path: decode checks for this class and runs its own
        // branch.
        mBeans.put(1117, MsgDevGYROCfgRspTly.class);
        mBeans.put(15011, RegisterFacePush.class);
        mBeans.put(16201, BindingDevNewRsp.class);
        mBeans.put(16307, ClientGetAWSCredentialsRsp.class);
        mBeans.put(16325, MIDClientGetServiceUrlRsp.class);
        mBeans.put(16601, MsgMsgCountRsp.class);
        mBeans.put(16605, MsgMsgClearRsp.class);
        mBeans.put(20000, MsgForwardData.class);
        mBeans.put(MsgForwardDP.ID_FORWARD, MsgForwardDP.class);
        mBeans.put(MsgForwardDP.ID_FORWARD_RSP, MsgForwardDP.class);
        mBeans.put(UniversalMsg.ID_RESPONE, UniversalMsg.Respone.class);
        mBeans.put(20299, ServerPushMsg.class);
    }

    public void addListener(MsgpackNotificationListener listener) {
        if (listener != null) mListeners.addIfAbsent(listener);
    }

    /**
     * Called by the native link, on its own thread.
     */
    @Override
    public void handleMsg(final int type, final byte[] bytes) {
        // Only posts the work, so the native thread returns at once; the lambda keeps a reference
        // to the bytes array, not a copy.
        mHandler.post(() -> dispatch(type, bytes));
    }

    private void dispatch(int type, byte[] bytes) {
        CallMessageCallBack.MSG_TO_UI[] types = CallMessageCallBack.MSG_TO_UI.values();
        // The native side sends ordinals, and there are 11 MSG_TO_UI values. Anything outside 0 to
        // 10 is logged and dropped instead of indexing past the array.
        if (type < 0 || type >= types.length) {
            LogUtils.w(TAG + " unknown event " + type);
            return;
        }
        switch (types[type]) {
            case MSGPACK_MESSAGE:
                dispatchMessage(bytes);
                break;
            case RESOLVE_SERVER_FAILED:
            case CONNECT_SERVER_FAILED:
            case CONNECT_SERVER_SUCCESS:
            case SERVER_DISCONNECTED:
                // Connection events carry no payload: the notification has code 0, no sender and
                // no body, and the screens get null. For example, type 3 (SERVER_DISCONNECTED)
                // arrives as version 3 with id 3.
                notifyListeners(new MsgpackNotification(VERSION_CONNECTION, type, 0, null, null));
                CallbackManager.getInstance().notifyObservers(type, null);
                break;
            default:
                // HTTP_DONE, the transport events and the resolution and statistics notices go to
                // the screens with their raw bytes and never reach the listeners.
                CallbackManager.getInstance().notifyObservers(type, bytes);
                break;
        }
    }

    private void dispatchMessage(byte[] bytes) {
        // The id is read before decoding because it chooses both the bean and whether this is a
        // data point message.
        int msgId = peekMsgId(bytes);
        if (msgId < 0) {
            LogUtils.w(TAG + " dropped a message that is not a msgpack array: " + MsgPackUtils.unpackToStrNoThrow(bytes));
            return;
        }
        // Example: 20210 and 20299 count as data points, 20000 and 20300 do not.
        boolean isDP = msgId >= 20200 && msgId <= 20299;
        if (isDP) {
            // the screens' DPCallbacks update their views, as on the main thread
            mMainHandler.post(() -> DPManager.get().onDpCallBack(bytes));
            // The raw bytes go to the RobotSyncCallBack screens before decoding, so they get them
            // even when no bean fits.
            CallbackManager.getInstance().notifyDPObservers(msgId, bytes);
        }
        // decode returns null when nothing fits; the listeners still get the notification, with a
        // null body.
        Object body = decode(msgId, bytes, isDP);
        int code = 0;
        String from = null;
        // code stays 0 unless the body is one of the two reply headers, whose ret it takes.
        if (body instanceof RspMsgHeader) {
            code = ((RspMsgHeader) body).ret;
        } else if (body instanceof BignumberRspMsgHeader) {
            code = ((BignumberRspMsgHeader) body).ret;
        }
        if (body instanceof MsgHeader) {
            from = ((MsgHeader) body).callee;
        } else if (body instanceof DP.MHeader) {
            from = ((DP.MHeader) body).callee;
        }
        notifyListeners(new MsgpackNotification(isDP ? VERSION_DP : VERSION_SERVER, msgId, code, from, body));
        // Only a body that is a MsgHeader reaches the screens; a null body, or one of another
        // type, reaches only the listeners.
        if (body instanceof MsgHeader) {
            CallbackManager.getInstance().notifyObservers(CallMessageCallBack.MSG_TO_UI.MSGPACK_MESSAGE.ordinal(), body);
        }
    }

    /**
     * The bean registered for msgId; without one a reply header (RspMsgHeader, or
     * BignumberRspMsgHeader for 16xxx ids), else a plain header. null when nothing decodes.
     */
    private Object decode(int msgId, byte[] bytes, boolean isDP) {
        Class<? extends MsgHeader> bean = mBeans.get(msgId);
        // When its key is round, reply 1117 is unpacked twice: first as MsgDevGYROCfgRspTly to
        // read the key, then as MsgDevGYROCfgRspRound for its value.
        if (bean == MsgDevGYROCfgRspTly.class) {
            // A panoramic camera's lens config and mount mode are kept for the live views, which
            // read them back when the reply reaches them.
            MsgDevGYROCfgRspTly tly = MsgPackUtils.unpackNoThrow(bytes, MsgDevGYROCfgRspTly.class);
            if (tly != null && "round".equals(tly.key)) {
                MsgDevGYROCfgRspRound round = MsgPackUtils.unpackNoThrow(bytes, MsgDevGYROCfgRspRound.class);
                if (round != null && round.ret == 0 && round.value != null) {
                    PreferenceUtil.setRoundConfig(ContextUtils.getContext(), round.caller, round.value);
                }
                // This branch returns directly, even when the result is null, so the header
                // fallbacks below are never tried for 1117.
                return round;
            }
            // Only the texts 0 and 1, with ret 0, are stored, which also keeps Integer.parseInt
            // from throwing.
            if (tly != null && tly.ret == 0 && ("0".equals(tly.value) || "1".equals(tly.value))) {
                PreferenceUtil.setPerspectiveMode(ContextUtils.getContext(), tly.caller, Integer.parseInt(tly.value));
            }
            return tly;
        }
        Object body = null;
        if (bean != null) {
            body = MsgPackUtils.unpackNoThrow(bytes, bean);
            if (body == null) {
                LogUtils.w(TAG + " " + msgId + " is not a " + bean.getSimpleName() + ": " + MsgPackUtils.unpackToStrNoThrow(bytes));
            }
        }
        // A data point message that no bean fits is tried only as DP.MHeader. That result is
        // returned, null or not, and the reply headers are never tried.
        if (body == null && isDP) {
            return MsgPackUtils.unpackNoThrow(bytes, DP.MHeader.class);
        }
        // The big number reply header is tried for every id from 10000 up. For example, 16500
        // without a bean tries BignumberRspMsgHeader, then RspMsgHeader, then MsgHeader, while
        // 1030 starts at RspMsgHeader.
        if (body == null && msgId >= 10000) {
            body = MsgPackUtils.unpackNoThrow(bytes, BignumberRspMsgHeader.class);
        }
        if (body == null) {
            body = MsgPackUtils.unpackNoThrow(bytes, RspMsgHeader.class);
        }
        if (body == null) {
            body = MsgPackUtils.unpackNoThrow(bytes, MsgHeader.class);
        }
        return body;
    }

    /**
     * Element 0 of the message array, -1 when the bytes are not such an array.
     */
    private static int peekMsgId(byte[] bytes) {
        Value value = MsgPackUtils.unpackValue(bytes);
        // Example: [1006, ...] gives 1006; a map, an empty array or bytes that do not unpack give
        // -1.
        if (value == null || !value.isArrayValue() || value.asArrayValue().size() == 0) {
            return -1;
        }
        Value first = value.asArrayValue().get(0);
        // A first element that is not an integer, such as a string, also gives -1, so
        // dispatchMessage drops the message.
        return first.isIntegerValue() ? first.asIntegerValue().getInt() : -1;
    }

    private void notifyListeners(MsgpackNotification notification) {
        for (MsgpackNotificationListener listener : mListeners) {
            // Each listener runs in its own try, so an Exception from one neither stops the others
            // nor ends the task on the handler thread.
            try {
                listener.handleMsgpackNotification(notification);
            } catch (Exception e) {
                LogUtils.e(TAG + " listener failed on " + notification + ": " + e);
                e.printStackTrace();
            }
        }
    }
}

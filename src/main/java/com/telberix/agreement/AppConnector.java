/*
 * Keeps the app's server connection and account login alive through the native JniPlay layer.
 * connectToServer asks the native side to connect, and the outcome comes back as a version-3
 * notification from AppMsgManager that handleConnectMsg handles. A successful connect leads to
 * loginToServer, and login replies (versions 1 and 2) set the session. Availability changes are
 * then pushed to listeners on the main thread, and bytes held in UnSendQueue are flushed. The
 * volatile flags mServerConnected, isAccLogin, mSessionAvailable, mSession and mReportedErrorCode
 * are shared by every path. Delayed Handler runnables, foreground events and network events retry
 * connect and login unless the user has logged out.
 */
package com.telberix.agreement;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.cylan.publicApi.JniPlay;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.listener.AppConnectorListener;
import com.telberix.agreement.manage.AppMsgManager;
import com.telberix.agreement.manage.MsgpackNotificationHelper;
import com.telberix.agreement.manage.UnSendQueue;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.MsgClientLogout;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.dp.RobotAddressV2;
import com.telberix.agreement.msgpack.request.AccountType;
import com.telberix.agreement.msgpack.request.ClientLoginReq;
import com.telberix.agreement.msgpack.request.MIDClientGetServiceUrlReq;
import com.telberix.agreement.msgpack.request.MsgCidlistReq;
import com.telberix.agreement.msgpack.response.LoginRsp;
import com.telberix.agreement.msgpack.response.MIDClientGetServiceUrlRsp;
import com.telberix.agreement.msgpack.response.MsgCidSetToken;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssState;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.HandlerThreadUtils;
import com.telberix.agreement.utils.NetUtil;
import com.telberix.agreement.utils.NetworkMonitor;
import com.telberix.agreement.utils.NetworkShakeRepeater;
import com.telberix.agreement.utils.NotificationUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogFileUtils;
import com.ys.module.log.LogUtils;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 用于 app 与服务器账号连接管理
 */
public class AppConnector {
    private static final String TAG = "AppConnector";

    /**
     * Created lazily by getInstance; the constructor it runs registers every event listener this
     * class depends on.
     */
    private static AppConnector sInstance = null;

    /**
     * Null-checked in logoutFromServer but called without a check on a successful login, so it
     * must be set before any login reply arrives.
     */
    private AppConnectorListener appConnectorListener;
    /**
     * Double-checked creation: only the first caller takes the class lock and builds the instance,
     * and later callers return the existing one.
     */
    public static AppConnector getInstance() {
        if (sInstance == null) {
            synchronized (AppConnector.class) {
                if (sInstance == null) {
                    sInstance = new AppConnector();
                }
            }
        }
        return sInstance;
    }

    private Context context;
    /**
     * Only cleared here, on each successful login.
     */
    public static boolean isLanguageChange;
    /**
     * Transport-level flag. It is set by a connect-success, resume or login reply and cleared by
     * every failure, disconnect or logout path.
     */
    private volatile boolean mServerConnected;
    private volatile boolean isAccLogin;
    /**
     * Gates the flush of queued bytes, and its change across one notification decides whether
     * session listeners are told.
     */
    private volatile boolean mSessionAvailable;
    /**
     * Session id from the last accepted login reply. It is sent back as sessid on the next login
     * and reset to null when the server invalidates or resets it.
     */
    private volatile String mSession;
    /**
     * Last reason code: a connect code 0–3, a server code such as 27, 122, 161 or 182, or
     * SESSION_AVAILABLE or LOGIN_NOT_SAFE.
     */
    private volatile int mReportedErrorCode;
    private volatile String mServerAddress;//服务器地址或IP
    private volatile int mServerPort;//服务器端口
    /**
     * One-shot callback: fired on the next CONNECT_SERVER_SUCCESS and then dropped.
     */
    private ConnectListener connectListener;

    /**
     * Copy-on-write lists give each iteration a snapshot, so listeners added or removed from other
     * threads during a dispatch cause no ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SessionChangedListener> mSessionChangedListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<CountryChangedListener> mCountryChangedListeners = new CopyOnWriteArrayList<>();
    /**
     * Set only by apNetLogoutFromServer to stop SERVER_DISCONNECTED from scheduling a reconnect.
     * connectToServer clears it again.
     */
    private volatile boolean is_apnet_disconnect_svr = false;
    /**
     * Set when a status notification is skipped in the background, and replayed by
     * onAppBackgroundStateChanged on return to the foreground.
     */
    private volatile boolean mHasPendingNotifySessionAction;

    public void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    /**
     * Message ids whose payload handleMsgNotificationByCode casts to LoginRsp. An id added here
     * must really carry a LoginRsp.
     */
    private boolean isLoginStyleRsp(int msgId) {
        return msgId == 1013
                || msgId == 1015
                || msgId == 1008
                || msgId == 1006
                || msgId == 1053
                || msgId == 1055;
    }


    /**
     * Holds outgoing bytes until the session is available. connectToServer clears it, so anything
     * queued before a new connection attempt is dropped.
     */
    private UnSendQueue mUnsendQueue = UnSendQueue.getInstance();

    /**
     * These arrive as the msgId of version-3 notifications and are stored as mReportedErrorCode as
     * well.
     */
    private static final int RESOLVE_SERVER_FAILED = 0;
    private static final int CONNECT_SERVER_FAILED = 1;
    private static final int CONNECT_SERVER_SUCCESS = 2;
    private static final int SERVER_DISCONNECTED = 3;

    /**
     * 16777215 and 16777214 differ from the connect codes and from the server codes handled here,
     * so getReportedErrorDesc can tell them apart.
     */
    private static final int SESSION_AVAILABLE = 0xFFFFFF;
    private static final int LOGIN_NOT_SAFE = 0xFFFFFE;//账号异常，需要绑定或者解绑

    /**
     * Wait before each reconnect after a resolve failure, connect failure or disconnect.
     */
    private static final long CONNECT_SERVER_DELAY = 1000;//连接服务器延迟
    private static final long UNSEND_MESSAGE_MAX_REMAIN_TIME = 10 * 1000;//未发送消息最大保留时间
    /**
     * Wait before checkAccLogin checks whether a connect or login actually finished.
     */
    private static final long LOGIN_CHECKER_DELAY = 3000;//登陆检查器时间

    /**
     * Routes every msgpack notification to handleMsgpackNotification, foreground changes to
     * onAppBackgroundStateChanged and network changes to onNetworkStateChanged.
     */
    private AppConnector() {
        this.is_apnet_disconnect_svr = false;

        context = ContextUtils.getContext();
        AppMsgManager.getInstance().addListener((notification) -> handleMsgpackNotification(notification));

        AppBackgroundChecker.getInstance().addAppBackgroundListener((isBackground) -> onAppBackgroundStateChanged(isBackground));
        NetworkMonitor.getInstance().addNetworkStateListener((isConnected, networkType, available) -> onNetworkStateChanged(isConnected, networkType, available));
    }

    /**
     * Synchronized so that two triggers cannot both start a native connect. It returns early when
     * already connected, when there is no network (type -1) or when the native library is not
     * ready.
     */
    public synchronized void connectToServer() {
        if (mServerConnected) {
            Log.e(TAG, "qwe...connectToServer() 服务器已经连接了，不需要再连接");
            return;
        }
        is_apnet_disconnect_svr = false;
        int networkType = NetUtil.getNetworkType(context);
        if (networkType == -1) {
            return;
        } else if (!JniPlay.sNativeLibraryInited) {
            return;
        }
        // Flags are reset before the attempt so that the login on CONNECT_SERVER_SUCCESS is not
        // skipped as already done.
        isAccLogin = false;

        mReportedErrorCode = SERVER_DISCONNECTED;
        mSessionAvailable = false;
        mServerConnected = false;//视图手动连接的时候，一定先将连接断开
        mUnsendQueue.clear();
        mServerAddress = Config.getServerAddr();
        mServerPort = PreferenceUtil.getPort(context);
        // With no address or port, listeners get the SERVER_DISCONNECTED status. checkAccLogin
        // then finds the server unconnected and calls back here, so this retries every 3 s until
        // both values exist.
        if (TextUtils.isEmpty(mServerAddress) || mServerPort == 0) {
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode, getReportedErrorDesc(mReportedErrorCode));
            HandlerThreadUtils.mHandler.removeCallbacks(checkAccLogin);
            HandlerThreadUtils.mHandler.postDelayed(checkAccLogin, LOGIN_CHECKER_DELAY);
            return;
        }
        Log.e(TAG, "qwe...connectServer()...连接服务器 svr=" + mServerAddress +":" + mServerPort);
        // Asynchronous: success or failure comes back later through handleConnectMsg.
        JniPlay.ConnectToServer(mServerAddress, mServerPort);
    }

    /**
     * Clears the flag before the native call so connectToServer can run right after. Reconnects
     * come only from a later SERVER_DISCONNECTED notification or from an explicit connect.
     */
    public void disconnectFromServer() {
        if (mServerConnected && JniPlay.sNativeLibraryInited) {
            Log.e(TAG, "qwe...disconnectFromServer() 断开与服务器连接");
            mServerConnected = false;
            JniPlay.DisconnectFromServer();
        }
    }

    /**
     * 登录账号到服务器，服务器未连接时先连接服务器
     */
    public synchronized void loginToServer() {
        Log.e(TAG, "qwe...loginToServer()...开启登录服务器");
        // Guards run in order: native library, network, foreground, connection, already logged in,
        // then credentials. A background call is retried when onAppBackgroundStateChanged sees the
        // app return.
        if (!JniPlay.sNativeLibraryInited) {
            Log.e(TAG, "qwe...loginToServer()...sdk 还未初始化");
            return;
        }
        int networkType = NetUtil.getNetworkType(ContextUtils.getContext());
        if (networkType == -1) {
            Log.e(TAG, "qwe...loginToServer()...当前没有网络");
            return;
        } else if (AppBackgroundChecker.getInstance().isBackground()) {
            return;
        }

        // Connect first and stop here; handleConnectMsg calls back into this method once
        // CONNECT_SERVER_SUCCESS arrives.
        if (!mServerConnected) {
            Log.e(TAG, "qwe...loginToServer()...服务器还未连接成功，先连接服务器");
            connectToServer();
            return;
        }

        if (isAccLogin) {
            Log.e(TAG, "qwe...loginToServer()...已经登录了，不需要再登录");
            return;
        }

        String account = PreferenceUtil.getLoginAccount(context);
        String pwd = PreferenceUtil.getPSW(context);
        if (TextUtils.isEmpty(account)) {
            Log.e(TAG, "qwe...loginToServer()...没有账号，不需要登录");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Log.e(TAG, "qwe...loginToServer()...没有密码，不需要登录");
            return;
        }

        Log.e(TAG, "qwe...loginToServer() 登录账号 acc=" + account + " mSession=" + mSession);
        ClientLoginReq clientLoginReq = new ClientLoginReq(AccountType.Login, context);
        clientLoginReq.account = account;
        clientLoginReq.pass = pwd;
        // Carries the previous session, which is null after a resume or an invalid-session reset.
        clientLoginReq.sessid = mSession;
        JniPlay.SendBytes(clientLoginReq.toBytes());

        // Rearms the 3 s check on each send. If no accepted reply sets isAccLogin, checkAccLogin
        // calls here again, which rearms it again, until login succeeds, the user logs out or
        // cancelCheckAccLogin runs.
        HandlerThreadUtils.mHandler.removeCallbacks(checkAccLogin);
        HandlerThreadUtils.mHandler.postDelayed(checkAccLogin, LOGIN_CHECKER_DELAY);
    }

    /**
     * Clears only the login flag. The session, connection and stored preferences are left as they
     * are.
     */
    public void setLogout() {
        this.isAccLogin = false;
    }

    public boolean isLogin() {
        return isAccLogin;
    }

    /**
     * Setting the logout preference stops every automatic path (checkAccLogin, connect success,
     * resume, foreground, network) from logging back in. The connection stays open. Session
     * listeners are not told, because only handleMsgpackNotification compares availability.
     */
    public void logoutFromServer() {
        Log.e(TAG, "qwe...logoutFromServer() 退出账号登录");
        PreferenceUtil.setIsLogout(context, true);
        isAccLogin = false;
        mSessionAvailable = false;
        MsgHeader.setSession("");
        JniPlay.kx_sendBytes(new MsgCidSetToken().toBytes());
        JniPlay.kx_sendBytes(new MsgClientLogout().toBytes());
        DevicePropsManager.getInstance().clear();
        OssState.getInstance().clearOssState();
        updateAccountLoginInfo(null, false);
        if (appConnectorListener != null) {
            appConnectorListener.logoutFromServer();
        }
    }

    /**
     * Unlike logoutFromServer, this leaves the logout preference and the stored login info alone.
     * It raises the flag that stops SERVER_DISCONNECTED from reconnecting and then drops the
     * connection; resolve or connect failures still retry.
     */
    public void apNetLogoutFromServer() {
        Log.e(TAG, "qwe...apNetLogoutFromServer() AP配网退出账号登录");
        is_apnet_disconnect_svr = true;
        isAccLogin = false;
        mSessionAvailable = false;
        JniPlay.kx_sendBytes(new MsgClientLogout().toBytes());
        JniPlay.kx_sendBytes(new MsgCidSetToken().toBytes());
        DevicePropsManager.getInstance().clear();
        OssState.getInstance().clearOssState();
        JniPlay.DisconnectFromServer();
        mServerConnected = false;//视图手动连接的时候，一定先将连接断开
    }

    /**
     * Watchdog: reconnects while unconnected, or logs in while connected but not logged in, unless
     * the user logged out. Each run removes any other pending copy first.
     */
    private Runnable checkAccLogin = new Runnable() {
        @Override
        public void run() {
            HandlerThreadUtils.mHandler.removeCallbacks(checkAccLogin);
            if (!mServerConnected) {
                connectToServer();
            } else if (!isAccLogin) {
                if (!PreferenceUtil.getIsLogout(context)) {
                    loginToServer();
                }
            }
        }
    };

    /**
     * Runs the full region switch after 1 s on the shared handler thread.
     */
    public void changeArea(){
        Log.e(TAG,"qwe...changeArea()");
        HandlerThreadUtils.mHandler.postDelayed(mChangeCountryRunnable, 1000);
    }

    /**
     * Removes only the pending check; a later loginToServer or connect without an address arms it
     * again.
     */
    public void cancelCheckAccLogin() {
        Log.e(TAG, "qwe...cancelCheckAccLogin() 账号错误了，不需要再登录");
        HandlerThreadUtils.mHandler.removeCallbacks(checkAccLogin);
    }

    /**
     * Posted by handleConnectMsg after failures. Removing pending copies first leaves at most one
     * queued reconnect.
     */
    private Runnable mConnectToServerRunnable = new Runnable() {
        @Override
        public void run() {
            HandlerThreadUtils.mHandler.removeCallbacks(mConnectToServerRunnable);
            connectToServer();
        }
    };

    /**
     * Unknown codes are ignored. On success the session stays unavailable until a login reply, any
     * queued reconnect is dropped, and login starts unless the user logged out. Each failure
     * clears all flags and posts one retry after 1 s; for example, an unreachable server gives a
     * new attempt about every second plus the connect time.
     */
    private void handleConnectMsg(int msgCode) {
        if (msgCode == CONNECT_SERVER_SUCCESS) {
            mSessionAvailable = false;
            mServerConnected = true;
            mReportedErrorCode = CONNECT_SERVER_SUCCESS;
            HandlerThreadUtils.mHandler.removeCallbacks(mConnectToServerRunnable);
            if (connectListener != null) {
                connectListener.connectSuccess();
                // Dropped so the callback fires for one connection only.
                connectListener = null;
            }
            Log.e(TAG, "qwe...handleConnectMsg()...服务器连接成功 isLogout=" + PreferenceUtil.getIsLogout(context));
            if (!PreferenceUtil.getIsLogout(context)) {
                loginToServer();
            }
        } else if (msgCode == SERVER_DISCONNECTED) {
            isAccLogin = false;
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = SERVER_DISCONNECTED;
            Log.e(TAG, "qwe...handleConnectMsg()...SERVER_DISCONNECTED");
            // Only an AP-network logout suppresses this retry.
            if (!is_apnet_disconnect_svr) {
                HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
            }
        } else if (msgCode == RESOLVE_SERVER_FAILED) {
            isAccLogin = false;
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = RESOLVE_SERVER_FAILED;
            Log.e(TAG, "qwe...handleConnectMsg()...RESOLVE_SERVER_FAILED");
            HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
        } else if (msgCode == CONNECT_SERVER_FAILED) {
            isAccLogin = false;
            mSessionAvailable = false;
            mServerConnected = false;
            mReportedErrorCode = CONNECT_SERVER_FAILED;
            Log.e(TAG, "qwe...handleConnectMsg()...CONNECT_SERVER_FAILED");
            HandlerThreadUtils.mHandler.postDelayed(mConnectToServerRunnable, CONNECT_SERVER_DELAY);
        }
    }

    /**
     * ID_RESUME (27) keeps the connection but drops the session, then logs in afresh with a null
     * sessid. CLIENT_SYNC_LOGOUT (1009) marks the user logged out, so no automatic login follows.
     * The service-URL reply updates the region settings.
     */
    private void handleMsgNotificationById(AppMsgManager.MsgpackNotification notification) {
        int msgId = notification.msgId();
        if (msgId == 27) {
            Log.e(TAG, "qwe...handleMsgNotificationById() MsgpackMsgId.ID_RESUME");
            isAccLogin = false;
            mSessionAvailable = false;
            mServerConnected = true;
            mSession = null;
            mReportedErrorCode = 27;
            if (!PreferenceUtil.getIsLogout(context)) {
                loginToServer();
            }
        } else if (msgId == 1009) {
            Log.e(TAG, "qwe...handleMsgNotificationById() MsgpackMsgId.CLIENT_SYNC_LOGOUT");
            isAccLogin = false;
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 1009;
            PreferenceUtil.setIsLogout(context, true);
        } else if (msgId == 16325) {
            Log.e(TAG, "qwe...handleMsgNotificationById() MsgpackMsgId.MID_CLIENT_GET_SERVICE_URL_RSP");
            MIDClientGetServiceUrlRsp serviceUrlRsp = (MIDClientGetServiceUrlRsp) notification.getNotification();
            // A reply with ret 0 stores the URL (an empty URL keeps the old one), the change count
            // and the country. If the stored address changed, a region switch is queued after 6 s
            // and replaces any pending one. Example: old "a", reply "b" gives a switch to "b";
            // reply "" keeps "a" and no switch.
            if (serviceUrlRsp.ret == 0) {
                String preIP = PreferenceUtil.getIP(ContextUtils.getContext());
                if (serviceUrlRsp.url.isEmpty()){
                    PreferenceUtil.setIP(ContextUtils.getContext(), preIP);
                }else {
                    PreferenceUtil.setIP(ContextUtils.getContext(), serviceUrlRsp.url);
                }
                PreferenceUtil.setAreaExchangeCount( serviceUrlRsp.modifyTimes);
                PreferenceUtil.setAreaCode(serviceUrlRsp.countryCode);
                mServerAddress = PreferenceUtil.getIP(ContextUtils.getContext());
                LogUtils.e("DHGhandleMsgNotificationById: saved ip:" + preIP + ",new ip:" + serviceUrlRsp.url);
                if (!TextUtils.equals(preIP, mServerAddress)){
                    LogUtils.e("AppConnectorqwe..区域配置发生了变化,需要重新连接服务器,之前的服务器地址:" + preIP + ",新的服务器地址:" + serviceUrlRsp.url);
                    mExecutor.mExecutorHandler.removeCallbacks(mChangeCountryRunnable);
                    mExecutor.mExecutorHandler.postDelayed(mChangeCountryRunnable,mChangeCountryDelay);
                }
            }
            // Runs for every reply, failed ones too, so listeners also see ret values other than
            // 0.
            RobotAddressV2.get().requestAddress(null);
            notifyCountryChanged(serviceUrlRsp);
            LogUtils.e("AppConnector:获取到服务器的区域设置:" + serviceUrlRsp);
        }
    }

    /**
     * 6000 ms between a detected address change and the reconnect.
     */
    private volatile long mChangeCountryDelay = 1000 * 6;

    private Runnable mChangeCountryRunnable = new Runnable() {
        @Override
        public void run() {
            HandlerThreadUtils.mHandler.removeCallbacks(mChangeCountryRunnable);
            // The old server's session ends; a logged-in account logs in again on the new one.
            boolean wasLoggedOut = PreferenceUtil.getIsLogout(context);
            // logoutFromServer forces the logout preference to true; without the restore on the
            // next line, handleConnectMsg would skip login on the new server.
            logoutFromServer();
            PreferenceUtil.setIsLogout(context, wasLoggedOut);
            // Disconnect clears mServerConnected so the connect that follows does not return
            // early.
            disconnectFromServer();
            connectToServer();
        }
    };

    /**
     * Error codes are checked before the login branch. An invalid session (122) counts only when
     * msgFrom matches the current session, so a late error for an older session is ignored. 161
     * and 182 drop the session but leave isAccLogin as it was and start no retry.
     */
    private void handleMsgNotificationByCode(AppMsgManager.MsgpackNotification notification) {
        int msgCode = notification.msgCode();
        int msgId = notification.msgId();
        if (msgCode == 122) {
            Log.e(TAG, "qwe...handleMsgNotificationByCode() ErrorInvalidSession mSession=" + mSession + " " + notification.msgFrom());
            if (TextUtils.equals(mSession, notification.msgFrom())) {
                mSessionAvailable = false;
                mSession = null;
                mReportedErrorCode = 122;
                isAccLogin = false;
                if (!PreferenceUtil.getIsLogout(context)) {
                    loginToServer();
                }
            }
        } else if (msgCode == 161) {
            Log.e(TAG, "qwe...handleMsgNotificationByCode() ErrorLoginInvalidPass");
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 161;
        } else if (msgCode == 182) {
            Log.e(TAG, "qwe...handleMsgNotificationByCode() ErrorAccountNotExist");
            mSessionAvailable = false;
            mSession = null;
            mReportedErrorCode = 182;
        } else if (MsgpackNotificationHelper.isSafe(notification) && isLoginStyleRsp(msgId)) {
            LoginRsp loginRsp = (LoginRsp) notification.getNotification();
            mServerConnected = true;

            // is_safe 0 rejects the login unless the id is 1053 or 1055. Example: 1013 with
            // is_safe 0 gives LOGIN_NOT_SAFE; 1053 with is_safe 0 is accepted.
            if (loginRsp.is_safe == 0 && loginRsp.msgId != 1053 && loginRsp.msgId != 1055) {
                mSessionAvailable = false;
                mSession = null;
                mReportedErrorCode = LOGIN_NOT_SAFE;
            } else {
                Log.e(TAG, "qwe...handleMsgNotificationByCode() 账号登录成功 mSession=" + loginRsp.sessid);
                mSession = loginRsp.sessid;
                mSessionAvailable = true;
                isLanguageChange = false;
                isAccLogin = true;
                mReportedErrorCode = SESSION_AVAILABLE;
                JniPlay.SetLocalID(loginRsp.account, loginRsp.sessid);
                MsgHeader.setSession( loginRsp.sessid);
                updateAccountLoginInfo(loginRsp, true);
                final BaseApp context = ContextUtils.getContext();

                // A latch already counted down is replaced by a new one at 1, so later waiters
                // block again until it is counted down; a latch still above zero is kept.
                if(DevicePropsManager.getInstance().countDownLatch.getCount() == 0L) {
                    DevicePropsManager.getInstance().countDownLatch = new CountDownLatch(1);
                }
                PreferenceUtil.getGoogleFcmToken(context);
                appConnectorListener.setupToken(context);
                // Without a stored area code, the region is queried first and its reply requests
                // the address; otherwise the address is requested at once, so either way it is
                // requested after login.
                if (TextUtils.isEmpty(PreferenceUtil.getAreaCode())){
                    queryAreaSetting();
                }else {
                    Log.i("RobotAddress", "come into areacode not null");
                    RobotAddressV2.get().requestAddress(null);
                }
                // The device list request uses the session just accepted.
                JniPlay.kx_sendBytes(new MsgCidlistReq(mSession).toBytes());
            }
        }
    }

    /**
     * Versions 1 and 2 run both handlers in turn, version 3 carries connection events, and other
     * versions are ignored. Listeners are told only when availability flips. For example, a login
     * success going from false to true notifies them and flushes the queue, while a 161 code while
     * already unavailable sends nothing.
     */
    private void handleMsgpackNotification(AppMsgManager.MsgpackNotification notification) {
        int msgVersion = notification.msgVersion();
        int msgId = notification.msgId();
        boolean wasAvailable = mSessionAvailable;
        if (msgVersion == 1 || msgVersion == 2) {
            handleMsgNotificationById(notification);
            handleMsgNotificationByCode(notification);
        } else if (msgVersion == 3) {
            handleConnectMsg(msgId);
        }
        if (wasAvailable != mSessionAvailable) {
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode, getReportedErrorDesc(mReportedErrorCode));
        }
    }

    /**
     * rp may be null only when isLogin is false; the login branch and the session line read it
     * without a check.
     */
    public void updateAccountLoginInfo(LoginRsp rp, boolean isLogin) {
        final BaseApp context = ContextUtils.getContext();
        if (!isLogin) {
            PreferenceUtil.setThirDswLoginPicUrl(context, "");
            PreferenceUtil.setOpenId(context, "");
            PreferenceUtil.setOtherLoginType(context, -1);
            PreferenceUtil.setOssStatus(context, "");
            PreferenceUtil.setOssLoginResult(context, "");
            NotificationUtil.cancelAllNotifycation(context);

            PreferenceUtil.setIsOtherLoginType(context, false);
            PreferenceUtil.setAreaExchangeCount(-1);
        } else {
            PreferenceUtil.setForceUpgrade(context, rp.is_upgrade);
            PreferenceUtil.setKeyMsgCount(context, rp.msg_count);
            BaseApp.setUpdateUrl(ContextUtils.getContext(), rp.url);
            if (PreferenceUtil.getIsLoginType(context)) {
                PreferenceUtil.setIsLoginType(context, false);
            }
            // 1053 stores other-login type 0 and 1055 stores type 1; 1013 marks the plain login
            // type.
            if (rp.msgId == 1053 || rp.msgId == 1055) {
                PreferenceUtil.setOtherLoginType(context, rp.msgId == 1053 ? 0 : 1);
                PreferenceUtil.setIsOtherLoginType(context, true);
            } else if (rp.msgId == 1013) {
                PreferenceUtil.setIsLoginType(context, true);
                PreferenceUtil.setIsOtherLoginType(context, false);
            }
            // The stored account is overwritten only by a non-empty reply value.
            if (!TextUtils.isEmpty(rp.account)) {
                PreferenceUtil.setBindingPhone(context, rp.account);
                PreferenceUtil.setLoginAccount(context, rp.account);
            }
            LogFileUtils.getInstance().init(PreferenceUtil.getLoginAccount(context), context);
        }
        PreferenceUtil.setSessionId(context, isLogin ? rp.sessid : "");
        // The && stops before rp.is_safe when isLogin is false, so a null rp is not read.
        PreferenceUtil.setIsSafeLogin(context, isLogin && rp.is_safe == 1);
    }

    /**
     * Maps every code kept in mReportedErrorCode to display text, with "未知错误[n]" for any other
     * value.
     */
    public String getReportedErrorDesc(int reportedErrorCode) {
        String errorDesc = null;
        if (reportedErrorCode == CONNECT_SERVER_FAILED) {
            errorDesc = "连接服务器失败!";
        } else if (reportedErrorCode == RESOLVE_SERVER_FAILED) {
            errorDesc = "解析服务器地址失败!";
        } else if (reportedErrorCode == CONNECT_SERVER_SUCCESS) {
            errorDesc = "连接服务器成功,重新登录中!";
        } else if (reportedErrorCode == SERVER_DISCONNECTED) {
            errorDesc = "和服务器断开连接!";
        } else if (reportedErrorCode == 122) {
            errorDesc = "无效的回话连接!";
        } else if (reportedErrorCode == 161) {
            errorDesc = "登录密码不正确!";
        } else if (reportedErrorCode == 182) {
            errorDesc = "账号不存在";
        } else if (reportedErrorCode == SESSION_AVAILABLE) {
            errorDesc = "登录成功,连接已恢复";
        } else if (reportedErrorCode == 27) {
            errorDesc = "连接已重置,请重新登录";
        } else if (reportedErrorCode == LOGIN_NOT_SAFE) {
            errorDesc = "帐号异常，请绑定手机号或邮箱";
        } else {
            errorDesc = "未知错误[" + reportedErrorCode + "]";
        }
        return errorDesc;
    }

    /**
     * 返回账户连接的服务器的名称
     *
     * @return 获取到返回服务器地址名，否则返回 null
     */
    public String getServerAddress() {
        return mServerAddress;
    }

    /**
     * 返回 interface 中的 错误码
     *
     * @return 服务器返回的错误码
     */
    public int getReportedErrorCode() {
        return mReportedErrorCode;
    }

    /**
     * 返回连接到服务器成功的 session
     *
     * @return session，登录不成功时为 null
     */
    public String getSession() {
        return mSession;
    }

    /**
     * 判断远程账号连接是否可用
     *
     * @return true 可用，false 不可用
     */
    public boolean isSessionAvailable() {
        // Returns isAccLogin, not mSessionAvailable; after a 161 or 182 code, or a LOGIN_NOT_SAFE
        // reply, the two can differ.
        return isAccLogin;
    }

    /**
     * 判断是否连接到服务器，与远程账号亦可分开判断
     *
     * @return true 连接到服务器，false 未连接
     */
    public boolean isServerConnected() {
        return mServerConnected;
    }

    /**
     * 消息先加入待发送队列，账号连接可用时立即发送
     *
     * @param bytes 要发送的数据 buffer
     * @return true 可用，false 不可用
     */
    public boolean checkSessionAndSendBytes(byte[] bytes) {
        return checkSessionAndSendBytes(bytes, false, -1);
    }

    /**
     * 消息先加入待发送队列，账号连接可用时立即发送
     *
     * @param bytes        要发送的数据 buffer
     * @param autoResponse 是否自动应答回复
     * @param msgCode      消息码
     * @return true 可用，false 不可用
     */
    public boolean checkSessionAndSendBytes(byte[] bytes, boolean autoResponse, int msgCode) {
        // Every non-null message is queued first and then flushed. A false return means it stays
        // queued until the session becomes available.
        if (bytes == null) {
            return false;
        }

        mUnsendQueue.addQueue(bytes);
        if (autoResponse) {
            // With autoResponse, a repeater is also registered for these bytes under msgCode.
            NetworkShakeRepeater.getInstance().addShakeRepeater(NetworkShakeRepeater.buildRspRepeater(false, bytes, msgCode));
        }
        sendUnsendQueueBytes();
        return mSessionAvailable;
    }

    /**
     * Synchronized so that concurrent flushes cannot interleave polls. Draining stops as soon as
     * the native library or the session stops being ready, and the rest stay queued.
     */
    private synchronized void sendUnsendQueueBytes() {
        byte[] tmpBytes = null;
        while (JniPlay.sNativeLibraryInited && mSessionAvailable &&
                (tmpBytes = mUnsendQueue.pollBytes()) != null) {
            JniPlay.kx_sendBytes(tmpBytes);
        }
    }

    private volatile long mLastUnsendMessageAddedTime = 0;

    /**
     * In the background, only the deferred flag is set: no listener call and no flush. In the
     * foreground, listeners run on the main thread and read mSession when they run, not when
     * posted. Becoming available sets the session in both headers and then flushes the queue.
     */
    private void notifySessionStatusChanged(boolean available, final int code, final String desc) {
        if (AppBackgroundChecker.getInstance().isBackground()) {
            mHasPendingNotifySessionAction = true;
            LogUtils.i(TAG + ":" + "notifySessionStatusChanged: app is in background,notify session status will be resumed once app is resuemd!!!");
            return;
        }
        HandlerThreadUtils.mMainThreadHandler.post(() -> {
            for (SessionChangedListener listener : mSessionChangedListeners) {
                listener.onSessionStatusChanged(mSession, available,code,desc);
            }
        });
        LogUtils.i(TAG + ":" +"notifySessionStatusChanged: available:" + available + ",reason:" + code + ",desc:" + desc);
        if (available) {
            MsgHeader.setSession(mSession);//设置被动交互命令的sessionid
            DP.MHeader.setSession(mSession);//设置主动下发命令的sessionid
            sendUnsendQueueBytes();
        }
    }

    /**
     * On return to the foreground, the deferred notification reports the current state, not the
     * state when it was deferred. Login is then retried unless the user logged out; loginToServer
     * itself skips it if already logged in.
     */
    private void onAppBackgroundStateChanged(boolean isBackground) {
        if (!isBackground && mHasPendingNotifySessionAction) {
            mHasPendingNotifySessionAction = false;
            notifySessionStatusChanged(mSessionAvailable, mReportedErrorCode, getReportedErrorDesc(mReportedErrorCode));
        }
        if (!isBackground && !PreferenceUtil.getIsLogout(context)) {
            loginToServer();
        }
    }

    /**
     * Only a connected network starts login, and loginToServer connects first if needed.
     */
    public void onNetworkStateChanged(boolean isConnected, int networkType, boolean isMetered) {
        if (isConnected && !PreferenceUtil.getIsLogout(context)) {
            loginToServer();
        }
    }

    /**
     * addIfAbsent keeps duplicate registrations out, so each listener is called once per change.
     */
    public void addSessionListener(SessionChangedListener listener) {
        mSessionChangedListeners.addIfAbsent(listener);
    }

    public void removeSessionListener(SessionChangedListener listener) {
        mSessionChangedListeners.remove(listener);
    }

    /**
     * Flag 0 queries the region using the device locale's country; setAreaSetting sends flag 1
     * with the chosen code, and an empty code also falls back to the locale.
     */
    public void queryAreaSetting(){
        sendAreaRequest(null, 0);
    }

    public void setAreaSetting(String countryCode) {
        sendAreaRequest(countryCode, 1);
    }

    /**
     * Goes through the send queue, so without an available session the request waits until login.
     * A null packed result is rejected by checkSessionAndSendBytes.
     */
    private void sendAreaRequest(String countryCode, int flag) {
        MIDClientGetServiceUrlReq req = new MIDClientGetServiceUrlReq();
        BaseApp application = ContextUtils.getContext();
        String account = PreferenceUtil.getBindingPhone(application);
        String password = PreferenceUtil.getPSW(application);

        req.account = account;
        req.password = password;
        if (TextUtils.isEmpty(countryCode)) {
            req.countryCode = Locale.getDefault().getCountry();
        } else {
            req.countryCode = countryCode;
        }
        req.flag = flag;
        byte[] bytes = MsgPackUtils.packNoThrow(req);
        LogUtils.e("AppConnectorsendAreaRequest,countrycode is:" + req.countryCode);
        checkSessionAndSendBytes(bytes);
    }

    /**
     * Its own looper thread runs the delayed region switch. It is started on construction, and
     * nothing here quits it.
     */
    private static class Executor {
        private HandlerThread mExecutorThread;
        private Handler mExecutorHandler;

        public Executor() {
            mExecutorThread = new HandlerThread(TAG + "ExecutorThread");
            mExecutorThread.start();
            mExecutorHandler = new Handler(mExecutorThread.getLooper());
        }

        public void execute(Runnable command) {
            mExecutorHandler.post(command);
        }
    }

    private Executor mExecutor = new Executor();

    /**
     * Listeners run on the thread that delivered the reply, unlike session listeners, which are
     * posted to the main thread.
     */
    private void notifyCountryChanged(final MIDClientGetServiceUrlRsp rp) {
        LogUtils.i(TAG + ":" +"notifyCountryChanged" + rp);

        for (CountryChangedListener listener : mCountryChangedListeners) {
            listener.onCountryChanged(rp.ret, rp.countryCode, rp.url, rp.modifyTimes);
        }
    }

    public void addCountryChangedListener(CountryChangedListener listener) {
        mCountryChangedListeners.addIfAbsent(listener);
    }

    public void removeCountryChangedListener(CountryChangedListener listener) {
        mCountryChangedListeners.remove(listener);
    }

    /**
     * Receives the session, whether it is available, the reason code and its description, on the
     * main thread.
     */
    public interface SessionChangedListener {
        void onSessionStatusChanged(String session, boolean available, final int code, final String desc);
    }

    /**
     * Invoked once on the next successful connect; see connectListener.
     */
    public interface ConnectListener {
        void connectSuccess();
    }

    /**
     * Receives the raw fields of every service-URL reply, including failed ones.
     */
    public interface CountryChangedListener {
        void onCountryChanged(int ret, String countryCode, String url, int modifyTimes);
    }


    /**
     * Must be called before the first login reply; see appConnectorListener.
     */
    public void setAppConnectorListener(AppConnectorListener appConnectorListener) {
        this.appConnectorListener = appConnectorListener;
    }

}

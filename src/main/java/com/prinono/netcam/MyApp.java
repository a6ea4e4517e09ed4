package com.prinono.netcam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.MyService;
import com.prinono.netcam.push.PushServerUtils;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.BaseApp;
import com.telberix.agreement.listener.AppConnectorListener;
import com.telberix.agreement.utils.NotificationUtil;
import com.ys.module.log.LogUtils;
import com.ys.module.util.app.ActivityCollectorUtils;

/**
 * The app's Application: the account state the screens ask for, forced logout, and the push
 * token of each session.
 */
public class MyApp extends BaseApp implements AppConnectorListener {
    private static final String TAG = "MyApp";

    /** New installs show no ads during their first day. */
    private static final long AD_FREE_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Set when a login reply refused the account (ret 11, 22 or 33); loginFailMsg is the
     * server's text for it.
     */
    public static boolean isLoginFail;
    public static String loginFailMsg;

    private static MyApp sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        AppConnector.getInstance().setAppConnectorListener(this);
    }

    /**
     * True while ads are not shown: during the first day after the app was installed.
     */
    public static boolean isAdTime() {
        if (sApp == null) return false;
        try {
            long installed = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).firstInstallTime;
            return installed > 0 && System.currentTimeMillis() - installed < AD_FREE_TIME;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean getIsConnectServer() {
        return AppConnector.getInstance().isServerConnected();
    }

    public static boolean getIsLogin() {
        return AppConnector.getInstance().isSessionAvailable();
    }

    /**
     * The last connection or login result (see AppConnector.getReportedErrorDesc), shown in the
     * no-network toasts.
     */
    public static int getMsgID() {
        return AppConnector.getInstance().getReportedErrorCode();
    }

    /**
     * Logs the account out of the server and forgets its session.
     */
    public static void logout(Context context) {
        LogUtils.i(TAG + " logout");
        AppConnector.getInstance().logoutFromServer();
    }

    /**
     * A dialog that cannot be dismissed otherwise: its only button closes every screen and
     * starts the app again from its launcher screen, which leads to login.
     */
    public static void showForceNotifyDialog(Context context, String msg) {
        final Context appContext = context.getApplicationContext();
        final NotifyDialog dialog = new NotifyDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.hideNegButton();
        dialog.show(TextUtils.isEmpty(msg) ? context.getString(R.string.RET_ESESSION_NOT_EXIST) : msg, v -> {
            dialog.dismiss();
            ActivityCollectorUtils.finishAll();
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appContext.startActivity(intent);
            }
        });
    }

    /**
     * Registers the phone's push token for the new session.
     */
    @Override
    public void setupToken(Context context) {
        PushServerUtils.setupToken(context);
    }

    /**
     * The account's notifications and badge go with it.
     */
    @Override
    public void logoutFromServer() {
        isLoginFail = false;
        loginFailMsg = null;
        NotificationUtil.cancelAllNotifycation(this);
        MyService.setNum(0);
        MyService.setFaceTimeNum(0);
        MyService.setShortcutBadger(this, 0);
    }
}

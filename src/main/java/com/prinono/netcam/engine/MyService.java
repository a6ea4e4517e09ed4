package com.prinono.netcam.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telberix.agreement.AppConnector;
import com.telberix.agreement.listener.RequestCallback;
import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.utils.NotificationUtil;
import com.ys.module.log.LogUtils;

/**
 * Keeps the account logged in while it runs, and holds the counts shown to the user: alarms
 * (num) and doorbell calls (faceTimeNum) that arrived since the user last looked, and the
 * launcher badge.
 */
public class MyService extends Service {
    private static final String TAG = "MyService";

    private static volatile int num;
    private static volatile int faceTimeNum;
    private static volatile int badge;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppConnector.getInstance().loginToServer();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setNum(int count) {
        num = count;
    }

    public static void setFaceTimeNum(int count) {
        faceTimeNum = count;
    }

    public static int getNum() {
        return num;
    }

    public static int getFaceTimeNum() {
        return faceTimeNum;
    }

    /**
     * Sets the launcher badge. Launchers count the app's notifications, so 0 also takes those
     * away.
     */
    public static void setShortcutBadger(Context context, int count) {
        badge = Math.max(count, 0);
        LogUtils.i(TAG + " badge " + badge);
        if (badge == 0) {
            NotificationUtil.cancelAllNotifycation(context);
        }
    }

    public static boolean getIsLogin() {
        return AppConnector.getInstance().isLogin();
    }

    /**
     * The observer hears the server's replies like a screen does (CallbackManager).
     */
    public static void addObserver(RequestCallback observer) {
        CallbackManager.getInstance().addObserver(observer);
    }
}

package com.telberix.agreement;

import android.app.Application;
import android.content.Context;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.manage.AppMsgManager;
import com.telberix.agreement.manage.JniPlayCallbackManager;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.AppBackgroundChecker;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

/**
 * The application of the protocol layer: makes itself reachable through ContextUtils, links the
 * native library's reports to AppMsgManager and logs in to the cloud server.
 */
public class BaseApp extends Application {
    private static final String TAG = "BaseApp";

    /**
     * Whether the native library initialised; set by JniPlayCallbackManager.
     */
    public static boolean isNativeInit;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtils.init(this);
        AppBackgroundChecker.getInstance().init(this);
        // the instance is made before anything calls ensureLoaded, so the native library gets it
        // as its callback whatever screen the app starts on
        JniPlayCallbackManager.getInstance().addJniPlayCallback(AppMsgManager.getInstance());
        DevicePropsManager.getInstance();
        // OssHelper listens for the bucket config (129) and its credentials (16307) from the login on
        OssHelper.ensureLoaded();
    }

    /**
     * Logs in to the server with the stored account unless the user logged out; run at each
     * start of the app.
     */
    public void init() {
        LogUtils.i(TAG + " init, native library ready: " + isNativeInit);
        if (!PreferenceUtil.getIsLogout(this)) {
            AppConnector.getInstance().loginToServer();
        }
    }

    /**
     * Sends a request of the logged-in account; it waits in AppConnector's queue until the
     * session is usable.
     */
    public void wsRequest(byte[] bytes) {
        AppConnector.getInstance().checkSessionAndSendBytes(bytes);
    }

    /**
     * Keeps the download address of the latest app version that the server reported.
     */
    public static void setUpdateUrl(Context context, String url) {
        LogUtils.i(TAG + " update url " + url);
        PreferenceUtil.setUpdateUrl(context, url);
    }
}

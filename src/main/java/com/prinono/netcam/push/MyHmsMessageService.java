package com.prinono.netcam.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.ys.module.log.LogUtils;

/**
 * Huawei push: pushes go to PushHelper like Firebase pushes, and the token is registered with
 * the cloud server through PushServerUtils.
 */
public class MyHmsMessageService extends HmsMessageService {
    private static final String TAG = "MyHmsMessageService";

    /** App id of the Huawei push project. */
    private static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    private static final String TOKEN_SCOPE = "HCM";

    /**
     * Fetches the Huawei push token on a worker thread and registers it.
     */
    public static void getToken_2(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            try {
                String token = HmsInstanceId.getInstance(appContext).getToken(HMS_APP_ID, TOKEN_SCOPE);
                LogUtils.i(TAG + " getToken: " + token);
                saveAndRegister(appContext, token);
            } catch (ApiException e) {
                LogUtils.e(TAG + " getToken failed: " + e.getStatusCode());
            }
        }).start();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message == null) {
            return;
        }
        LogUtils.d(TAG + " onMessageReceived: " + message.getData());
        PushHelper.onReceivePush(message.getDataOfMap());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.i(TAG + " onNewToken: " + token);
        saveAndRegister(this, token);
    }

    private static void saveAndRegister(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        PushServerUtils.setHmsToken(context, token);
        PushServerUtils.setupToken(context);
    }
}

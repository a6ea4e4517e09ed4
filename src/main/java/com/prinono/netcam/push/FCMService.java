/*
 * Firebase messaging service that logs each received message and hands it to
 * PushHelper.onReceivePush, and only logs deleted-message notices. A refreshed token is first
 * stored through PreferenceUtil, and then PushServerUtils.setupToken is called with just the
 * service as context.
 */
package com.prinono.netcam.push;

import android.util.Log;

import com.cylan.panorama.GLUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";
    public FCMService() {
         Log.d(TAG, "OnCreate");

    }

    //在接到訊息或app在前景時會呼叫此函式
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
         Log.d(TAG, "onMessageReceived: 收到ｇｏｏｇｌｅ推送:" + message.getData().toString());

        // 收到推播訊息
        PushHelper.onReceivePush(message);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        GLUtils.Loge("onDeletedMessages");
    }

    @Override
    public void onNewToken(String googleToken) {
        super.onNewToken(googleToken);

        // A null token is ignored, so neither the stored token nor the server registration
        // changes.
        if (googleToken != null) {
            LogUtils.e("onTokenRefresh: after: " + googleToken);

            //save the obtained Google push token
            PreferenceUtil.setGoogleFcmToken(this, googleToken);

            //register
            PushServerUtils.setupToken(this);
        }
    }
}

// Stand-in for com.huawei.hms.push.HmsMessageService (Huawei push), which no package registry this
// build uses serves. Pushes and token changes arrive as intents (stubpush.IntentPushService). Only
// the members the app calls.
package com.huawei.hms.push;

import android.os.Bundle;

import stubpush.IntentPushService;

public class HmsMessageService extends IntentPushService {

    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.huawei.push.action.NEW_TOKEN";

    public HmsMessageService() {
        super(ACTION_MESSAGING_EVENT, ACTION_NEW_TOKEN);
    }

    @Override
    protected void onPush(Bundle data) {
        onMessageReceived(new RemoteMessage(data));
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}

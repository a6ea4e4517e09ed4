// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
// which no package registry this build uses serves. Pushes and token changes arrive as intents
// (stubpush.IntentPushService). Only the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import stubpush.IntentPushService;

public class FirebaseMessagingService extends IntentPushService {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
        super(ACTION_MESSAGING_EVENT, ACTION_NEW_TOKEN);
    }

    @Override
    protected void onPush(Bundle data) {
        onMessageReceived(new RemoteMessage(data));
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }
}

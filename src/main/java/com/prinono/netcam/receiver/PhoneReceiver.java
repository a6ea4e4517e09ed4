package com.prinono.netcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Passes the phone's call state (android.intent.action.PHONE_STATE, needs READ_PHONE_STATE) on to
 * an open live view as the local broadcast "send_action" with the extra "PhoneReceiver":
 * "CALL_STATE_RINGING", "CALL_STATE_OFFHOOK" or "CALL_STATE_IDLE".
 */
public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String callState;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = "CALL_STATE_RINGING";
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = "CALL_STATE_OFFHOOK";
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = "CALL_STATE_IDLE";
        } else {
            return;
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("send_action").putExtra("PhoneReceiver", callState));
    }
}

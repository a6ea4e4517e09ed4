package com.prinono.netcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ys.module.log.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS (android.provider.Telephony.SMS_RECEIVED, registered by the screens that
 * wait for a verification code) and hands the 6-digit code it finds to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SMSBroadcastReceiver";
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) return;
        // A long text arrives in parts; join them before looking for the code.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        String code = findCode(body.toString());
        LogUtils.i(TAG + " sms code found: " + (code != null));
        if (code != null && mMessageListener != null) {
            mMessageListener.onReceived(code);
        }
    }

    /** The first run of exactly six digits in the text, or null. */
    static String findCode(String text) {
        if (text == null) return null;
        Matcher m = CODE.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}

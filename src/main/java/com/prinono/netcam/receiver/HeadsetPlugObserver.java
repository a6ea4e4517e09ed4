package com.prinono.netcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.ys.module.log.LogUtils;

/**
 * Watches wired headsets being plugged in and out (AudioManager.ACTION_HEADSET_PLUG, extra
 * "state" 1 in, 0 out) while a live view is open, so the screen can route the camera's sound
 * to the earpiece or the loudspeaker. The sticky broadcast delivered on startListen reports the
 * state at that moment.
 */
public class HeadsetPlugObserver {
    private static final String TAG = "HeadsetPlugObserver";

    public interface OnHeadsetPlugListener {
        void onHeadsetPlugOn();

        void onHeadsetPlugOff();
    }

    private final Context mContext;
    private OnHeadsetPlugListener mListener;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                return;
            }
            if (!intent.hasExtra("state")) return;
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            LogUtils.i(TAG + " headset plugged=" + plugged);
            if (mListener == null) return;
            if (plugged) {
                mListener.onHeadsetPlugOn();
            } else {
                mListener.onHeadsetPlugOff();
            }
        }
    };

    public HeadsetPlugObserver(Context context) {
        mContext = context;
    }

    public void setHeadsetPlugListener(OnHeadsetPlugListener listener) {
        mListener = listener;
    }

    public void startListen() {
        if (mListening) return;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        // A system broadcast: it still arrives when the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        mListening = true;
    }

    public void stopListen() {
        if (!mListening) return;
        mListening = false;
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG + " stopListen: " + e.getMessage());
        }
    }
}

package com.telberix.agreement.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends a request again when the network comes back soon after it was sent, since a reply may
 * have been lost while the network was shaking. A repeater lasts KEEP_MS from its creation; one
 * built with repeatEveryTime false is sent again once at most. A newer repeater for the same reply
 * msgId replaces an older one.
 */
public class NetworkShakeRepeater {
    private static final String TAG = "NetworkShakeRepeater";
    private static final long KEEP_MS = 30 * 1000;

    public static class ShakeRepeater {
        final boolean repeatEveryTime;
        final byte[] bytes;
        final int rspMsgId;
        final long createdAt;

        ShakeRepeater(boolean repeatEveryTime, byte[] bytes, int rspMsgId) {
            this.repeatEveryTime = repeatEveryTime;
            this.bytes = bytes;
            this.rspMsgId = rspMsgId;
            this.createdAt = SystemClock.elapsedRealtime();
        }

        boolean expired(long now) {
            return now - createdAt > KEEP_MS;
        }
    }

    private static volatile NetworkShakeRepeater sInstance;

    private final CopyOnWriteArrayList<ShakeRepeater> mRepeaters = new CopyOnWriteArrayList<>();

    public static NetworkShakeRepeater getInstance() {
        if (sInstance == null) {
            synchronized (NetworkShakeRepeater.class) {
                if (sInstance == null) {
                    sInstance = new NetworkShakeRepeater();
                }
            }
        }
        return sInstance;
    }

    private NetworkShakeRepeater() {
        NetworkMonitor.getInstance().addNetworkStateListener((isConnected, networkType, isMetered) -> {
            if (isConnected) {
                HandlerThreadUtils.post(this::resend);
            }
        });
    }

    /** A repeater for the request bytes whose reply has msgId rspMsgId. */
    public static ShakeRepeater buildRspRepeater(boolean repeatEveryTime, byte[] bytes, int rspMsgId) {
        return new ShakeRepeater(repeatEveryTime, bytes, rspMsgId);
    }

    public void addShakeRepeater(ShakeRepeater repeater) {
        if (repeater == null || repeater.bytes == null) return;
        for (ShakeRepeater old : mRepeaters) {
            if (old.rspMsgId == repeater.rspMsgId) {
                mRepeaters.remove(old);
            }
        }
        mRepeaters.add(repeater);
    }

    private void resend() {
        long now = SystemClock.elapsedRealtime();
        Iterator<ShakeRepeater> it = mRepeaters.iterator();
        while (it.hasNext()) {
            ShakeRepeater r = it.next();
            if (r.expired(now)) {
                mRepeaters.remove(r);
                continue;
            }
            if (ContextUtils.getContext() == null) return;
            Log.i(TAG, "network back, sending again the request for reply " + r.rspMsgId);
            ContextUtils.getContext().wsRequest(r.bytes);
            if (!r.repeatEveryTime) {
                mRepeaters.remove(r);
            }
        }
    }
}

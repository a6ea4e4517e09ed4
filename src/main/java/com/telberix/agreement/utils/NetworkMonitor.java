/*
 * Turns connectivity broadcasts into listener calls, but only when the connected network type
 * differs from the one seen last. The singleton registers one receiver on the application context
 * in its constructor. mLastType carries the last type between broadcasts. Listeners get the
 * connected flag, the type and the metered flag.
 */
package com.telberix.agreement.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the phone's connectivity (ConnectivityManager broadcasts, from the first getInstance on)
 * and tells listeners, on the main thread, each time the network comes, goes or changes type.
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    public interface NetworkStateListener {
        /**
         * @param networkType ConnectivityManager type, -1 without network
         * @param isMetered   true on a metered (mobile data) network
         */
        void onNetworkStateChanged(boolean isConnected, int networkType, boolean isMetered);
    }

    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile NetworkMonitor sInstance;

    /**
     * A copy-on-write list lets listeners be added while a broadcast is iterating, and each loop
     * sees a snapshot.
     */
    private final CopyOnWriteArrayList<NetworkStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Context mContext;
    /**
     * Holds -1 for no network, as NetUtil.getNetworkType returns.
     */
    private int mLastType;

    public static NetworkMonitor getInstance() {
        if (sInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (sInstance == null) {
                    // ContextUtils.getContext must return a non-null context on the first call,
                    // because the constructor calls getApplicationContext on it.
                    sInstance = new NetworkMonitor(ContextUtils.getContext());
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    private NetworkMonitor(Context context) {
        mContext = context.getApplicationContext();
        // Seeding with the current type means a broadcast for the state already present at
        // registration finds no change and notifies no one.
        mLastType = NetUtil.getNetworkType(mContext);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onConnectivityChanged();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On Android 13 and later, RECEIVER_NOT_EXPORTED keeps other apps from sending this action
        // to the receiver, while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public void addNetworkStateListener(NetworkStateListener listener) {
        if (listener != null) mListeners.addIfAbsent(listener);
    }

    private void onConnectivityChanged() {
        int type = NetUtil.getNetworkType(mContext);
        // For example, Wi-Fi to mobile (TYPE_WIFI to TYPE_MOBILE) notifies once, and a later
        // broadcast with the same type returns here.
        if (type == mLastType) return;
        mLastType = type;
        boolean connected = type != -1;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Metered is only asked for when connected, so it is false without a network.
        boolean metered = connected && cm != null && cm.isActiveNetworkMetered();
        Log.i(TAG, "network changed: connected " + connected + " type " + type + " metered " + metered);
        for (NetworkStateListener listener : mListeners) {
            listener.onNetworkStateChanged(connected, type, metered);
        }
    }
}

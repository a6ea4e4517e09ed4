package com.telberix.agreement.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telberix.agreement.Config;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network state checks.
 */
public class NetUtil {
    private static final String TAG = "NetUtil";
    private static final int ONLINE_TIMEOUT_MS = 3000;

    /** Result of isNetWorkOnline, on the main thread. */
    public interface NetworkOnlineListener {
        void result(boolean isOnline);
    }

    /** ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE ...), -1 when none. */
    public static int getNetworkType(Context ctx) {
        if (ctx == null) return -1;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        return getNetworkType(ctx) != -1;
    }

    /**
     * Checks in the background whether the app's cloud server can be reached over the current
     * network, and reports on the main thread.
     */
    public static void isNetWorkOnline(Context ctx, final NetworkOnlineListener listener) {
        final Context app = ctx.getApplicationContext();
        ThreadPoolUtils.execute(() -> {
            boolean online = false;
            if (isNetworkAvailable(app)) {
                String host = Config.getServerAddr();
                int port = PreferenceUtil.getPort(app);
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), ONLINE_TIMEOUT_MS);
                    online = true;
                } catch (Exception e) {
                    Log.i(TAG, "isNetWorkOnline: " + host + ":" + port + " " + e);
                }
            }
            final boolean result = online;
            if (listener != null) {
                HandlerThreadUtils.mMainThreadHandler.post(() -> listener.result(result));
            }
        });
    }

    /** True when the network name is a camera hotspot. */
    public static boolean isDogWiFi(String netName) {
        return BindUtils.isCylanWifi(netName);
    }
}

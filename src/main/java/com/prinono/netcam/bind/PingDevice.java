/*
 * Searches for the camera over UDP on the main thread. start() clears earlier answers, picks the
 * targets, registers for UDP replies and posts pingTask, which re-posts itself every
 * PING_INTERVAL_MS. Each round resends only the messages whose answer is still missing. onPong
 * stores each answer and posts checkDone to the main thread. checkDone builds the DevicePortrait
 * once the needed answers are in, then stops the search before calling the listener. Either
 * stop(), failure or success ends the search, and start() may begin it again afterwards.
 */
package com.prinono.netcam.bind;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.prinono.netcam.engine.ClientUDP;
import com.telberix.agreement.utils.BindUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.telberix.agreement.utils.NetUtils;
import com.ys.module.log.LogUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the camera whose hotspot (ssid) the phone is on: pings it over UDP once a second, to the
 * hotspot's gateway and as a broadcast, until it answers or MAX_RETRY pings went unanswered. With
 * fullInfo the camera's details (FPING) are awaited too. The listener hears once, on the main
 * thread; stop() ends the search without a call.
 */
public class PingDevice implements ClientUDP.IUdpListener {
    private static final String TAG = "PingDevice";
    /**
     * The task runs at about 0, 1, 2, 3 and 4 seconds and sends each time; the run at about 5
     * seconds sees retry == 5 and reports failure.
     */
    public static final int MAX_RETRY = 5;
    private static final long PING_INTERVAL_MS = 1000L;

    public interface PingListener {
        void onSuccess(BindUtils.DevicePortrait devicePortrait);

        /** retry: how many pings were sent. */
        void onFailed(int retry);
    }

    private final String ssid;
    private final boolean fullInfo;
    /**
     * Pings, the retry count, checkDone and both listener calls all run on the main thread through
     * this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PingListener listener;
    /**
     * These are volatile because onPong writes them while pingTask and checkDone read them on the
     * main thread.
     */
    private volatile ClientUDP.JFG_MSG_PONG pong;
    private volatile ClientUDP.JFG_MSG_FPONG fpong;
    private final List<InetAddress> targets = new ArrayList<>();
    private int retry;
    /**
     * Guards against stale posts: a pingTask or checkDone that runs after stop() returns at once.
     */
    private boolean running;

    public PingDevice(String ssid, boolean fullInfo) {
        this.ssid = ssid;
        this.fullInfo = fullInfo;
    }

    public void setPingListener(PingListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start() while searching is ignored; after stop() it begins again with the count
        // and answers cleared.
        if (running) return;
        running = true;
        retry = 0;
        pong = null;
        fpong = null;
        findTargets();
        LogUtils.i(TAG + " ping the camera of " + ssid + " at " + targets);
        // Registers for replies before the first ping goes out, so a fast answer is not lost.
        ClientUDP.getInstance().addIUdpListener(this);
        handler.post(pingTask);
    }

    public void stop() {
        running = false;
        // Drops a pending pingTask or checkDone, so no listener call follows stop().
        handler.removeCallbacksAndMessages(null);
        ClientUDP.getInstance().removeIUdpListener(this);
    }

    /** The camera's answer to the ping, once it came. */
    public ClientUDP.JFG_MSG_PONG getPong() {
        return pong;
    }

    /** The camera's details, once they came. */
    public ClientUDP.JFG_MSG_FPONG getFPong() {
        return fpong;
    }

    /** The hotspot's gateway (the camera itself) when the phone knows it, and the broadcast address. */
    private void findTargets() {
        targets.clear();
        try {
            // A missing context, a missing WifiManager or a runtime failure leaves the broadcast
            // address as the only target.
            WifiManager wm = ContextUtils.getContext() == null ? null : NetUtils.getWifiManager(ContextUtils.getContext());
            DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
            // A gateway of 0 is skipped, so only the broadcast is used.
            if (dhcp != null && dhcp.gateway != 0) {
                int g = dhcp.gateway;
                // DhcpInfo keeps the address with its first byte lowest
                targets.add(InetAddress.getByAddress(new byte[]{(byte) g, (byte) (g >> 8), (byte) (g >> 16), (byte) (g >> 24)}));
            }
        } catch (UnknownHostException | RuntimeException e) {
            LogUtils.e(TAG + " no gateway: " + e);
        }
        try {
            // The broadcast still reaches the camera when the gateway is unknown.
            targets.add(InetAddress.getByName("255.255.255.255"));
        } catch (UnknownHostException e) {
            LogUtils.e(TAG + " " + e);
        }
    }

    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // The check comes before the increment, so exactly MAX_RETRY rounds are sent.
            if (retry >= MAX_RETRY) {
                LogUtils.e(TAG + " no answer from the camera of " + ssid + " after " + retry + " pings");
                // The search is stopped before the listener runs, so a listener that calls start()
                // again gets a fresh search.
                stop();
                if (listener != null) listener.onFailed(retry);
                return;
            }
            retry++;
            ClientUDP udp = ClientUDP.getInstance();
            for (InetAddress target : targets) {
                // Once PING is answered, only FPING is repeated; with two targets, one round sends
                // up to four datagrams.
                if (pong == null) {
                    udp.send(new ClientUDP.JFG_MSG_PING("").getBytes(), target, ClientUDP.PORT, 1);
                }
                if (fullInfo && fpong == null) {
                    udp.send(new ClientUDP.JFG_MSG_FPING("").getBytes(), target, ClientUDP.PORT, 1);
                }
            }
            handler.postDelayed(this, PING_INTERVAL_MS);
        }
    };

    @Override
    public void onPong(ClientUDP.JFGCFG_HEADER head, byte[] data) {
        // Any other message id is ignored and no check is posted.
        if (head.mMsgid == ClientUDP.MSG_PONG) {
            pong = new ClientUDP.JFG_MSG_PONG(head);
        } else if (head.mMsgid == ClientUDP.MSG_FPONG) {
            try {
                fpong = new ClientUDP.JFG_MSG_FPONG(head, data);
            } catch (BufferUnderflowException | IllegalArgumentException e) {
                LogUtils.e(TAG + " bad details from " + head);
                return;
            }
            // A details answer alone therefore satisfies both needs when fullInfo is set.
            if (pong == null) {
                // the details name the camera as well
                pong = new ClientUDP.JFG_MSG_PONG(head);
            }
        } else {
            return;
        }
        handler.post(this::checkDone);
    }

    private void checkDone() {
        // Without fullInfo a pong is enough; with it, both answers are needed.
        if (!running || pong == null || (fullInfo && fpong == null)) return;
        BindUtils.DevicePortrait portrait = new BindUtils.DevicePortrait();
        portrait.cid = pong.mCid;
        portrait.ip = pong.mAddress == null ? "" : pong.mAddress.getHostAddress();
        portrait.port = pong.mPort;
        if (fpong != null) {
            portrait.mac = fpong.mac;
            portrait.version = fpong.version;
            portrait.os = fpong.os;
            portrait.net = fpong.net;
        } else {
            portrait.mac = "";
            portrait.version = "";
        }
        LogUtils.i(TAG + " found " + portrait);
        // Because running becomes false here, a later answer cannot cause a second onSuccess.
        stop();
        if (listener != null) listener.onSuccess(portrait);
    }
}

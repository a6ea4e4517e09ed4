// Stand-in for the vendor's native SDK class com.cylan.publicApi.JniPlay (no registry serves it).
// The server link is real: ConnectToServer opens a TCP connection, SendBytes / kx_sendBytes send
// msgpack bytes framed by stubserver.Framing, and what arrives is handed to the context given to
// NativeInit through its handleMsg(int, byte[]), the way the native library calls back. Peer video,
// rendering and audio are a plain camera and renderer that report through the same callback; a
// camera the server last reported offline (push 1065) does not answer a connect.
package com.cylan.publicApi;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.msgpack.MessagePack;
import org.msgpack.type.Value;

import stubserver.Framing;

public class JniPlay {
    private static final String TAG = "JniPlay";

    // Message kinds passed as the first argument of handleMsg. They are the ordinals of the app's
    // CallMessageCallBack.MSG_TO_UI, so that enum must list its constants in this order.
    private static final int RESOLVE_SERVER_FAILED = 0;
    private static final int CONNECT_SERVER_FAILED = 1;
    private static final int CONNECT_SERVER_SUCCESS = 2;
    private static final int SERVER_DISCONNECTED = 3;
    private static final int MSGPACK_MESSAGE = 4;
    // 5 is HTTP_DONE, which this library never sends.
    private static final int TRANSPORT_READY = 6;
    private static final int TRANSPORT_FAILED = 7;
    private static final int RECV_DISCONN = 8;
    private static final int NOTIFY_RESOLUTION = 9;
    private static final int NOTIFY_RTCP = 10;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    // What the stand-in camera streams.
    private static final String CAMERA_RESOLUTION = "1280x720";
    private static final int CAMERA_FRAME_RATE = 15;
    private static final int CAMERA_KBYTES_PER_SECOND = 96;

    /** Set by the app once NativeInit has been called. */
    public static boolean sNativeLibraryInited = false;

    private static volatile Object sCallbackTarget;
    private static volatile Method sCallbackMethod;
    private static final ScheduledExecutorService sCallbackThread =
            Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "JniPlay-callback"));

    private static final Object sLinkLock = new Object();
    private static ServerLink sLink;

    private static volatile String sLocalAccount;
    private static volatile String sLocalSession;

    private static final Object sPeerLock = new Object();
    // the scheduled reports of the running camera stream, empty when none runs
    private static final List<ScheduledFuture<?>> sStreamTasks = new ArrayList<>();
    // whether the running stream comes through the server link (ConnectToPeer) or the LAN
    private static boolean sStreamViaServer;
    // cameras the server last reported offline
    private static final Set<String> sOfflinePeers = ConcurrentHashMap.newKeySet();

    public static boolean NativeInit(Context context, boolean enableDebug, String workPath) {
        sCallbackTarget = context;
        sCallbackMethod = context == null ? null : findHandleMsg(context.getClass());
        Log.i(TAG, "NativeInit path=" + workPath + " callback=" + (sCallbackMethod != null));
        return sCallbackMethod != null;
    }

    public static void EnableLog(boolean enable) {
        Log.i(TAG, "EnableLog " + enable);
    }

    public static void SetDefaultOutputVolumeScale(float scale) {
        Log.i(TAG, "SetDefaultOutputVolumeScale " + scale);
    }

    public static void SetLocalID(String account, String session) {
        sLocalAccount = account;
        sLocalSession = session;
    }

    // ---- server link ----

    public static void ConnectToServer(String host, int port) {
        synchronized (sLinkLock) {
            if (sLink != null) {
                sLink.close();
            }
            sLink = new ServerLink(host, port);
            sLink.start();
        }
    }

    public static void DisconnectFromServer() {
        synchronized (sLinkLock) {
            if (sLink != null) {
                sLink.close();
                sLink = null;
            }
        }
    }

    public static void SendBytes(byte[] bytes) {
        send(bytes);
    }

    public static void kx_sendBytes(byte[] bytes) {
        send(bytes);
    }

    private static void send(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        ServerLink link;
        synchronized (sLinkLock) {
            link = sLink;
        }
        if (link == null || !link.send(bytes)) {
            Log.w(TAG, "not connected to the server, " + bytes.length + " bytes dropped");
        }
    }

    private static boolean isServerConnected() {
        synchronized (sLinkLock) {
            return sLink != null && sLink.connected;
        }
    }

    /** One TCP connection to the cloud server, with its reader thread and writer queue. */
    private static final class ServerLink {
        private final String host;
        private final int port;
        private final Socket socket = new Socket();
        private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> daemon(r, "JniPlay-send"));
        private final AtomicBoolean ended = new AtomicBoolean(false);
        private volatile OutputStream out;
        private volatile boolean connected;

        ServerLink(String host, int port) {
            this.host = host;
            this.port = port;
        }

        void start() {
            daemon(this::run, "JniPlay-link " + host + ":" + port).start();
        }

        private void run() {
            InetAddress address;
            try {
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                Log.e(TAG, "cannot resolve " + host);
                end(RESOLVE_SERVER_FAILED);
                return;
            }
            try {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                socket.setTcpNoDelay(true);
                out = new BufferedOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                Log.e(TAG, "cannot connect to " + host + ":" + port + " " + e);
                end(CONNECT_SERVER_FAILED);
                return;
            }
            if (ended.get()) {
                closeQuietly();
                return;
            }
            connected = true;
            post(CONNECT_SERVER_SUCCESS, null);
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] payload;
                while ((payload = Framing.read(in)) != null) {
                    notePresence(payload);
                    post(MSGPACK_MESSAGE, payload);
                }
            } catch (IOException e) {
                if (!ended.get()) {
                    Log.e(TAG, "server link broken: " + e);
                }
            }
            end(SERVER_DISCONNECTED);
        }

        boolean send(byte[] bytes) {
            if (!connected || ended.get()) {
                return false;
            }
            try {
                writer.execute(() -> {
                    try {
                        Framing.write(out, bytes);
                    } catch (IOException e) {
                        Log.e(TAG, "send failed: " + e);
                        closeSocket();
                    }
                });
            } catch (RejectedExecutionException e) {
                return false;
            }
            return true;
        }

        /** Closes the link; the disconnect is reported once, in order with the other events. */
        void close() {
            boolean wasConnected = connected;
            if (ended.compareAndSet(false, true)) {
                connected = false;
                if (wasConnected) {
                    post(SERVER_DISCONNECTED, null);
                }
                peerLinkLost();
            }
            closeQuietly();
        }

        private void end(int event) {
            if (ended.compareAndSet(false, true)) {
                connected = false;
                post(event, null);
                peerLinkLost();
            }
            closeQuietly();
        }

        /** Frames already queued are written first, then the socket closes. */
        private void closeQuietly() {
            try {
                writer.execute(this::closeSocket);
            } catch (RejectedExecutionException e) {
                closeSocket();
            }
            writer.shutdown();
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- peer video, rendering and audio: a plain camera and renderer ----

    public static void ConnectToPeer(String peer, boolean video, int channel, boolean miniFlow, int mode,
                                     int[] relays, boolean lan, boolean fastP2P, int timeout) {
        synchronized (sPeerLock) {
            stopStream();
        }
        // The camera is reached through the server, so it needs a logged-in link.
        if (peer == null || peer.isEmpty() || !isServerConnected() || sLocalSession == null) {
            Log.w(TAG, "ConnectToPeer " + peer + ": no logged-in server link");
            sCallbackThread.schedule(() -> deliver(TRANSPORT_FAILED, null), 200, TimeUnit.MILLISECONDS);
            return;
        }
        // A camera the server reported offline does not answer: the connect runs into its timeout.
        if (sOfflinePeers.contains(peer)) {
            Log.w(TAG, "ConnectToPeer " + peer + ": camera offline");
            synchronized (sPeerLock) {
                sStreamTasks.add(sCallbackThread.schedule(() -> deliver(TRANSPORT_FAILED, null),
                        CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS));
            }
            return;
        }
        Log.i(TAG, "ConnectToPeer " + peer + " as " + sLocalAccount);
        startStream(true);
    }

    /** Follows the server's camera online (1064) and offline (1065) pushes; the camera is the caller. */
    private static void notePresence(byte[] payload) {
        try {
            Value message = new MessagePack().read(payload);
            if (!message.isArrayValue() || message.asArrayValue().size() < 2
                    || !message.asArrayValue().get(0).isIntegerValue() || !message.asArrayValue().get(1).isRawValue()) {
                return;
            }
            int msgId = message.asArrayValue().get(0).asIntegerValue().getInt();
            String cid = message.asArrayValue().get(1).asRawValue().getString();
            if (msgId == 1065) {
                sOfflinePeers.add(cid);
            } else if (msgId == 1064) {
                sOfflinePeers.remove(cid);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "unreadable message: " + e);
        }
    }

    public static void DisconnectFromPeer() {
        synchronized (sPeerLock) {
            stopStream();
        }
    }

    public static void StartFactoryMediaRecv(int callId) {
        Log.i(TAG, "StartFactoryMediaRecv " + callId);
        synchronized (sPeerLock) {
            stopStream();
        }
        startStream(false);
    }

    public static void StopFactoryMediaRecv() {
        synchronized (sPeerLock) {
            stopStream();
        }
    }

    // The stand-in camera sends no picture or sound, so rendering and audio only log.

    public static void StartRendeRemoteView(int index, View view) {
        Log.i(TAG, "StartRendeRemoteView " + index + " " + view);
    }

    public static void StopRendeRemoteView() {
        Log.i(TAG, "StopRendeRemoteView");
    }

    public static void EnableSpeaker(boolean enable) {
        Log.i(TAG, "EnableSpeaker " + enable);
    }

    public static void EnableMike(boolean enable) {
        Log.i(TAG, "EnableMike " + enable);
    }

    /** The camera answers: ready, then its resolution, then a frame-rate report every second. */
    private static void startStream(boolean viaServer) {
        synchronized (sPeerLock) {
            sStreamViaServer = viaServer;
            sStreamTasks.add(sCallbackThread.schedule(() -> deliver(TRANSPORT_READY, null),
                    100, TimeUnit.MILLISECONDS));
            sStreamTasks.add(sCallbackThread.schedule(() -> deliver(NOTIFY_RESOLUTION,
                    CAMERA_RESOLUTION.getBytes(StandardCharsets.UTF_8)), 200, TimeUnit.MILLISECONDS));
            String rtcp = CAMERA_FRAME_RATE + "x" + CAMERA_KBYTES_PER_SECOND;
            sStreamTasks.add(sCallbackThread.scheduleAtFixedRate(() -> deliver(NOTIFY_RTCP,
                    rtcp.getBytes(StandardCharsets.UTF_8)), 1000, 1000, TimeUnit.MILLISECONDS));
        }
    }

    /** The server link is gone, and with it the login and a camera stream that came through it. */
    private static void peerLinkLost() {
        sLocalSession = null;
        synchronized (sPeerLock) {
            if (!sStreamTasks.isEmpty() && sStreamViaServer) {
                stopStream();
                post(RECV_DISCONN, null);
            }
        }
    }

    private static void stopStream() {
        for (ScheduledFuture<?> task : sStreamTasks) {
            task.cancel(false);
        }
        sStreamTasks.clear();
    }

    // ---- callback ----

    private static void post(int what, byte[] bytes) {
        sCallbackThread.execute(() -> deliver(what, bytes));
    }

    private static void deliver(int what, byte[] bytes) {
        Object target = sCallbackTarget;
        Method method = sCallbackMethod;
        if (target == null || method == null) {
            Log.w(TAG, "no callback target, message " + what + " dropped");
            return;
        }
        try {
            method.invoke(target, what, bytes);
        } catch (Exception e) {
            Log.e(TAG, "callback " + what + " failed", e);
        }
    }

    private static Method findHandleMsg(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("handleMsg", int.class, byte[].class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        Log.e(TAG, cls.getName() + " has no handleMsg(int, byte[])");
        return null;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}

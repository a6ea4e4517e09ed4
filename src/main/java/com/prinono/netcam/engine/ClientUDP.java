package com.prinono.netcam.engine;

import com.ys.module.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP link to the cameras on the local network (port 10008): ping a camera on its hotspot and ask
 * its details, send it the Wi-Fi and the server to use, broadcast the mount mode.
 * Every datagram starts with a JFGCFG_HEADER (message id, cid; "" = any camera). Numbers are
 * little-endian, texts a 16-bit byte count followed by UTF-8. Sending runs on a worker thread;
 * what arrives goes to the IUdpListeners on the receiving thread.
 */
public class ClientUDP {
    private static final String TAG = "ClientUDP";

    public static final int PORT = 10008;

    public static final short MSG_PING = 1;
    public static final short MSG_PONG = 2;
    public static final short MSG_SET_WIFI = 4;
    /** The camera's answer to MSG_SET_WIFI. */
    public static final short MSG_SET_WIFI_RSP = 5;
    public static final short MSG_FPING = 6;
    public static final short MSG_FPONG = 7;
    public static final short MSG_SET_MOUNT_MODE = 8;
    public static final short MSG_SET_SERVER = 10;

    private static final String BROADCAST = "255.255.255.255";
    private static final int MAX_DATAGRAM = 2048;
    private static final long REPEAT_GAP_MS = 100L;

    private static volatile ClientUDP sInstance;

    private final CopyOnWriteArrayList<IUdpListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ClientUDP-send");
        t.setDaemon(true);
        return t;
    });
    private DatagramSocket socket;
    /** The camera that answered last, and its cid; messages without an address go there. */
    private volatile InetAddress deviceAddress;
    private volatile String deviceCid = "";

    /** Hears every datagram from the cameras; data is what follows the header. */
    public interface IUdpListener {
        void onPong(JFGCFG_HEADER head, byte[] data);
    }

    /** A camera reports that its mount mode changed. */
    public interface IMountModeListener {
        void onModeChanged(String cid, short mode);
    }

    public static ClientUDP getInstance() {
        if (sInstance == null) {
            synchronized (ClientUDP.class) {
                if (sInstance == null) {
                    sInstance = new ClientUDP();
                }
            }
        }
        return sInstance;
    }

    private ClientUDP() {
    }

    public void addIUdpListener(IUdpListener listener) {
        if (listener != null) listeners.addIfAbsent(listener);
    }

    public void removeIUdpListener(IUdpListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends data to address:port times times (UDP may lose a datagram), in the background. A
     * failure is only logged: the caller's own timeout decides.
     */
    public void send(final byte[] data, final InetAddress address, final int port, final int times) {
        if (data == null || address == null) return;
        sender.execute(() -> {
            for (int i = 0; i < times; i++) {
                try {
                    openSocket().send(new DatagramPacket(data, data.length, address, port));
                } catch (IOException e) {
                    LogUtils.e(TAG + " send to " + address.getHostAddress() + ":" + port + " failed: " + e);
                    return;
                }
                if (i + 1 < times) {
                    try {
                        Thread.sleep(REPEAT_GAP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    /** Sends to the camera that answered last, or to every camera on the network when none has. */
    public void sendToDevice(byte[] data, int times) {
        InetAddress address = deviceAddress;
        if (address == null) {
            try {
                address = InetAddress.getByName(BROADCAST);
            } catch (UnknownHostException e) {
                return;
            }
        }
        send(data, address, PORT, times);
    }

    /**
     * Gives the camera the Wi-Fi to join (security as BindUtils.getSecurity); an empty ssid tells
     * it to use no Wi-Fi. It answers MSG_SET_WIFI_RSP.
     */
    public void toSendWifi(short security, String ssid, String pwd) {
        LogUtils.i(TAG + " toSendWifi ssid=" + ssid + " to " + deviceCid);
        sendToDevice(new JFG_MSG_SET_WIFI(deviceCid, security, ssid, pwd).getBytes(), 1);
    }

    /** Closes the socket and forgets the camera; the next send opens a new one. */
    public synchronized void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        deviceAddress = null;
        deviceCid = "";
    }

    private synchronized DatagramSocket openSocket() throws SocketException {
        if (socket == null || socket.isClosed()) {
            final DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            socket = s;
            Thread receiver = new Thread(() -> receive(s), "ClientUDP-receive");
            receiver.setDaemon(true);
            receiver.start();
        }
        return socket;
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[MAX_DATAGRAM];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // closeSocket ends the loop this way
                break;
            }
            ByteBuffer in = ByteBuffer.wrap(packet.getData(), packet.getOffset(), packet.getLength())
                    .order(ByteOrder.LITTLE_ENDIAN);
            JFGCFG_HEADER head;
            try {
                head = JFGCFG_HEADER.read(in);
            } catch (BufferUnderflowException | IllegalArgumentException e) {
                LogUtils.e(TAG + " bad datagram from " + packet.getAddress());
                continue;
            }
            head.mAddress = packet.getAddress();
            head.mPort = packet.getPort();
            byte[] body = Arrays.copyOfRange(in.array(), in.position(), packet.getOffset() + packet.getLength());
            if (head.mMsgid == MSG_PONG || head.mMsgid == MSG_FPONG) {
                deviceAddress = head.mAddress;
                deviceCid = head.mCid;
            }
            for (IUdpListener listener : listeners) {
                try {
                    listener.onPong(head, body);
                } catch (RuntimeException e) {
                    LogUtils.e(TAG + " listener failed: " + e);
                }
            }
        }
    }

    // ---- wire helpers ----

    static void putShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    static void putInt(ByteArrayOutputStream out, int v) {
        putShort(out, v & 0xffff);
        putShort(out, (v >> 16) & 0xffff);
    }

    static void putString(ByteArrayOutputStream out, String s) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        putShort(out, b.length);
        out.write(b, 0, b.length);
    }

    static String getString(ByteBuffer in) {
        int len = in.getShort() & 0xffff;
        if (len > in.remaining()) throw new IllegalArgumentException("text runs past the datagram");
        byte[] b = new byte[len];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- messages ----

    /** Start of every datagram. mAddress and mPort are the sender of a received one. */
    public static class JFGCFG_HEADER {
        public short mMsgid;
        public String mCid;
        public InetAddress mAddress;
        public int mPort;

        public JFGCFG_HEADER(short msgId, String cid) {
            mMsgid = msgId;
            mCid = cid == null ? "" : cid;
        }

        JFGCFG_HEADER(JFGCFG_HEADER head) {
            this(head.mMsgid, head.mCid);
            mAddress = head.mAddress;
            mPort = head.mPort;
        }

        static JFGCFG_HEADER read(ByteBuffer in) {
            short msgId = in.getShort();
            return new JFGCFG_HEADER(msgId, getString(in));
        }

        /** Writes what follows the header. */
        void writeBody(ByteArrayOutputStream out) {
        }

        public byte[] getBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            putShort(out, mMsgid);
            putString(out, mCid);
            writeBody(out);
            return out.toByteArray();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{msgId=" + mMsgid + ", cid=" + mCid
                    + (mAddress == null ? "" : ", from=" + mAddress.getHostAddress() + ":" + mPort) + "}";
        }
    }

    /** Asks the cameras (cid "") or one camera to answer with MSG_PONG. */
    public static class JFG_MSG_PING extends JFGCFG_HEADER {
        public JFG_MSG_PING(String cid) {
            super(MSG_PING, cid);
        }
    }

    /** A camera's answer to a ping: its cid. */
    public static class JFG_MSG_PONG extends JFGCFG_HEADER {
        public JFG_MSG_PONG(JFGCFG_HEADER head) {
            super(head);
        }
    }

    /** Asks the cameras (cid "") or one camera for their details (MSG_FPONG). */
    public static class JFG_MSG_FPING extends JFGCFG_HEADER {
        public JFG_MSG_FPING(String cid) {
            super(MSG_FPING, cid);
        }
    }

    /** A camera's details: mac, firmware version, product type (os) and network type (net). */
    public static class JFG_MSG_FPONG extends JFGCFG_HEADER {
        public String mac;
        public String version;
        public int os;
        public int net;

        public JFG_MSG_FPONG(JFGCFG_HEADER head, byte[] data) {
            super(head);
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            mac = getString(in);
            version = getString(in);
            os = in.getInt();
            net = in.getInt();
        }

        @Override
        public String toString() {
            return super.toString() + "{mac=" + mac + ", version=" + version + ", os=" + os + ", net=" + net + "}";
        }
    }

    /** The Wi-Fi the camera is to join. */
    public static class JFG_MSG_SET_WIFI extends JFGCFG_HEADER {
        public short security;
        public String ssid;
        public String pwd;

        public JFG_MSG_SET_WIFI(String cid, short security, String ssid, String pwd) {
            super(MSG_SET_WIFI, cid);
            this.security = security;
            this.ssid = ssid;
            this.pwd = pwd;
        }

        @Override
        void writeBody(ByteArrayOutputStream out) {
            putShort(out, security);
            putString(out, ssid);
            putString(out, pwd);
        }
    }

    /** How the camera is mounted: 0 ceiling, 1 wall. */
    public static class JFG_MSG_SET_MOUNT_MODE extends JFGCFG_HEADER {
        public byte mode;

        public JFG_MSG_SET_MOUNT_MODE(String cid, byte mode) {
            super(MSG_SET_MOUNT_MODE, cid);
            this.mode = mode;
        }

        @Override
        void writeBody(ByteArrayOutputStream out) {
            out.write(mode);
        }
    }

    /** The cloud server the camera is to connect to. */
    public static class JFG_MSG_SET_SERVER extends JFGCFG_HEADER {
        public String host;
        public int port;

        public JFG_MSG_SET_SERVER(String cid, String host, int port) {
            super(MSG_SET_SERVER, cid);
            this.host = host;
            this.port = port;
        }

        @Override
        void writeBody(ByteArrayOutputStream out) {
            putString(out, host);
            putInt(out, port);
        }
    }
}

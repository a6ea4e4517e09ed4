// Stand-in for the app's cloud server (the vendor's msgpack-over-TCP service that no one can run
// here). A small TCP server on 127.0.0.1 speaking the same framing as the JniPlay replacement
// (stubserver.Framing) and the app's msgpack messages (the app's own message classes are used to
// read requests and write replies). It answers from CloudState, seeded from stubs/cloud-seed.json,
// and answers for the cameras too: a camera that is offline does not answer.
// Started by tests and the start command (start(port) / stop() / main), never by the app.
package stubserver;

import com.google.gson.JsonParser;
import com.telberix.agreement.entity.ClientPushOSSConfig;
import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.bean.ClientGetAWSCredentialsReq;
import com.telberix.agreement.msgpack.bean.ClientGetAWSCredentialsRsp;
import com.telberix.agreement.msgpack.bean.ClientPushOSSConfigRsp;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgAudioControl;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgCidSdcardFormat;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.msgpack.bean.MsgDeviceConfig;
import com.telberix.agreement.msgpack.bean.MsgSceneData;
import com.telberix.agreement.msgpack.bean.MsgStatusSdcardToClient;
import com.telberix.agreement.msgpack.bean.RegisterFacePush;
import com.telberix.agreement.msgpack.bean.MsgSyncSdcard;
import com.telberix.agreement.msgpack.bean.MsgPush;
import com.telberix.agreement.msgpack.bean.MsgSyncLogout;
import com.telberix.agreement.msgpack.bean.MsgSyncUrl;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOffline;
import com.telberix.agreement.msgpack.bean.MsgSyncCidOnline;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.dp.DPDelete;
import com.telberix.agreement.msgpack.push.ServerPushMsg;
import com.telberix.agreement.msgpack.request.ClientBindCidReq;
import com.telberix.agreement.msgpack.request.ClientLoginReq;
import com.telberix.agreement.msgpack.request.HistoryBitRsp;
import com.telberix.agreement.msgpack.request.MIDClientGetServiceUrlReq;
import com.telberix.agreement.msgpack.request.MIDClientSetCidAliasReq;
import com.telberix.agreement.msgpack.request.MsgBindCidReq;
import com.telberix.agreement.msgpack.request.MsgCidGetReq;
import com.telberix.agreement.msgpack.request.MsgCidSetReq;
import com.telberix.agreement.msgpack.request.MsgDevGYROCfgReq;
import com.telberix.agreement.msgpack.request.MsgForgetPassByEmailReq;
import com.telberix.agreement.msgpack.request.MsgGetCodeReq;
import com.telberix.agreement.msgpack.request.MsgMsgClearReq;
import com.telberix.agreement.msgpack.request.MsgMsgIgnoreReq;
import com.telberix.agreement.msgpack.request.MsgSetAccountinfoReq;
import com.telberix.agreement.msgpack.request.MsgSetCidAliasReq;
import com.telberix.agreement.msgpack.response.BindingDevNewRsp;
import com.telberix.agreement.msgpack.response.BindingDevRsp;
import com.telberix.agreement.msgpack.response.LoginRsp;
import com.telberix.agreement.msgpack.response.MIDClientGetServiceUrlRsp;
import com.telberix.agreement.msgpack.response.MsgCidSdcardFormatRsp;
import com.telberix.agreement.msgpack.response.MsgCidSetToken;
import com.telberix.agreement.msgpack.response.MsgCidlistRsp;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspRound;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgRspTly;
import com.telberix.agreement.msgpack.response.MsgDevGYROCfgSet;
import com.telberix.agreement.msgpack.response.MsgForgetPassByEmailRsp;
import com.telberix.agreement.msgpack.response.MsgMsgClearRsp;
import com.telberix.agreement.msgpack.response.MsgMsgCountRsp;
import com.telberix.agreement.msgpack.response.MsgSetCidAliasRsp;
import com.telberix.agreement.msgpack.response.MsgUnbindCidRsp;
import com.telberix.agreement.msgpack.response.VidInfoRsp;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.logging.Logger;

public class CloudServerStub {
    private static final Logger LOG = Logger.getLogger("CloudServerStub");

    /** PreferenceUtil's default server port. */
    public static final int DEFAULT_PORT = 8443;
    /** Seed file used by the no-argument constructor; -Dcloud.seed=... names another. */
    public static final String DEFAULT_SEED = "stubs/cloud-seed.json";

    // error codes the app knows
    static final int RET_OK = 0;
    static final int RET_BOUND_BY_OTHER = 8;
    static final int RET_INVALID_SESSION = 122;
    static final int RET_WRONG_PASSWORD = 161;
    static final int RET_NO_ACCOUNT = 182;
    static final int RET_ACCOUNT_EXISTS = 183;
    static final int RET_SAME_PASSWORD = 184;
    static final int RET_NO_CID = 200;
    static final int RET_BOUND_BY_OTHER_NEW = 204;
    /** Forwarded DP that makes the camera format its SD card. */
    static final long FORWARD_FORMAT_SD = 1033;

    /** Requests served for a logged-in session (login and the area query carry the password). */
    private static final Set<Integer> SESSION_MESSAGES = new HashSet<>(Arrays.asList(
            1040, 1046, 1024, 1026, 1028, 1020, 16600,
            1016, 16200, 16202, 1018, 1056, 1058, 118, 1067, 1116, 1118, 115,
            16604, 16606, 16306, DPDelete.ID_DELETE,
            DP.ID_QUERY, DP.ID_SET, DP.ID_QUERY_LIST, MsgForwardDP.ID_FORWARD, UniversalMsg.ID_REQUEST));

    /** Requests whose reply id is not the request id + 1; -1: no reply is awaited. */
    private static final Map<Integer, Integer> REPLY_IDS = new LinkedHashMap<>();

    static {
        REPLY_IDS.put(1040, -1);
        REPLY_IDS.put(1046, -1);
        REPLY_IDS.put(115, -1);
        REPLY_IDS.put(16202, 1021);
        REPLY_IDS.put(1067, 1067);
        REPLY_IDS.put(1118, 1117);
    }

    // universal request types sent to a camera
    static final int UNIVERSAL_HISTORY_LIST = 4;
    static final int UNIVERSAL_HISTORY_PLAY = 5;
    /** The data point the server pushes (20299) when a camera is unbound from the account. */
    static final long DP_UNBOUND = 10002;
    /** The push (1066) type that removes a camera from the account's device list. */
    static final int PUSH_UNBOUND = 14;
    /** Pan/tilt command and end-stop report of a camera; forwarded preset command and dome aim. */
    static final long DP_PTZ = 537;
    static final long DP_PTZ_LIMIT = 539;
    static final long FORWARD_PRESET = 1000;
    static final long FORWARD_AIM = 1012;
    /** MsgSyncLogout trigger: the password was changed. */
    static final int TRIGGER_PASSWORD_CHANGED = 1007;
    /** Seconds the OSS STS credentials of 16307 stay valid. */
    private static final int STS_SECONDS = 3600;

    /** Messages returned by one message-list query. */
    private static final int LIST_PAGE = 20;
    /** Seconds an OSS token of the universal type 14 stays valid. */
    private static final int OSS_TOKEN_SECONDS = 3600;

    private final CloudState state;
    private final MessagePack msgpack = new MessagePack();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile OssObjectStub objectStore;
    /** Download address of a newer app version; "" while there is none. */
    private volatile String appUpdateUrl = "";

    /** A server over the seed file -Dcloud.seed, else stubs/cloud-seed.json. */
    public CloudServerStub() throws IOException {
        this(new File(System.getProperty("cloud.seed", DEFAULT_SEED)));
    }

    public CloudServerStub(File seed) throws IOException {
        this.state = CloudState.load(seed);
    }

    /** The state the server answers from, for tests to read. */
    public CloudState state() {
        return state;
    }

    /**
     * The object store the app is sent to: its bucket is pushed (129) after each login and 16306
     * answers with its temporary credentials.
     */
    public void useObjectStore(OssObjectStub store) {
        this.objectStore = store;
    }

    /** Publishes a newer app at url: login replies carry it and logged-in apps are sent 1068. */
    public void announceUpdate(String url) {
        appUpdateUrl = url;
        for (Connection c : connections) {
            String s = c.session;
            if (s == null || state.accountOfSession(s) == null) {
                continue;
            }
            MsgSyncUrl push = address(new MsgSyncUrl(), 1068, "", s);
            push.msg = "";
            push.url = url;
            try {
                c.send(push);
            } catch (IOException e) {
                LOG.info("push to " + s + " failed: " + e);
            }
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("already started on " + serverSocket.getLocalPort());
        }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        acceptThread = new Thread(() -> acceptLoop(ss), "CloudServerStub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        LOG.info("listening on 127.0.0.1:" + ss.getLocalPort());
        return ss.getLocalPort();
    }

    /** Stops listening and closes every client connection. */
    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        try {
            // the port is free again, and no connection is added after this, once the accept loop is out
            acceptThread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Connection c : connections) {
            c.close();
        }
        connections.clear();
        LOG.info("stopped");
    }

    /** Runs the stand-in alone: args [port [seed file]]. */
    public static void main(String[] args) throws Exception {
        // msgpack's generated templates do not load on recent JVMs; reflection works everywhere
        if (System.getProperty("msgpack.dynamic-codegen.enabled") == null) {
            System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CloudServerStub server = args.length > 1 ? new CloudServerStub(new File(args[1])) : new CloudServerStub();
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                Connection c = new Connection(socket);
                connections.add(c);
                Thread t = new Thread(c::run, "CloudServerStub-client " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!ss.isClosed()) {
                    LOG.warning("accept failed: " + e);
                }
            }
        }
    }

    /** One app connection; after a login it carries that session. */
    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private volatile String session;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new BufferedOutputStream(socket.getOutputStream());
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                byte[] frame;
                while ((frame = Framing.read(in)) != null) {
                    try {
                        handle(this, frame);
                    } catch (Exception e) {
                        LOG.warning("request failed: " + e);
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    LOG.info("client gone: " + e);
                }
            } finally {
                close();
                connections.remove(this);
            }
        }

        void send(Object message) throws IOException {
            byte[] bytes = msgpack.write(message);
            synchronized (out) {
                Framing.write(out, bytes);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- what happens outside the app: a camera, the operator (for tests and the start command) ----

    /** A camera comes online (net > 0) or goes offline (0): the phones of its account get 1064 / 1065. */
    public void setNet(String cid, int net) {
        CloudState.Device d = state.device(cid);
        CloudState.Account a = state.ownerOf(cid);
        synchronized (state) {
            d.net = net;
        }
        if (a == null) {
            return;
        }
        pushToAccount(a, null, s -> {
            if (net == 0) {
                MsgSyncCidOffline off = address(new MsgSyncCidOffline(), 1065, cid, s);
                off.msg = "";
                off.cid = cid;
                return off;
            }
            MsgSyncCidOnline on = address(new MsgSyncCidOnline(), 1064, cid, s);
            on.msg = "";
            on.cid = cid;
            on.net = net;
            on.name = d.netName;
            on.version = d.version;
            return on;
        });
    }

    /**
     * A camera raises a motion alarm (objects: 1 a person): it is kept as a message (DP 505) and
     * the phones of its account get push 1066 type 3.
     */
    public void alarm(String cid, int... objects) throws IOException {
        CloudState.Device d = state.device(cid);
        CloudState.Account a = state.ownerOf(cid);
        long now = System.currentTimeMillis();
        String value = "[" + now / 1000 + ",1,0,0," + Arrays.toString(objects) + "]";
        state.setDp(d, 505, now, CloudState.pack(JsonParser.parseString(value)));
        if (a == null) {
            return;
        }
        pushToAccount(a, null, s -> cameraPush(cid, s, 3, d.version, objects));
    }

    /** Push 1066 about a camera: what happened (push_type), its version and the objects seen. */
    private static MsgPush cameraPush(String cid, String session, int type, String version, int[] objects) {
        MsgPush push = address(new MsgPush(), 1066, cid, session);
        push.msg = "";
        push.cid = cid;
        push.push_type = type;
        push.version = version;
        push.objects = objects;
        return push;
    }

    /** The operator ends every session of the account: its phones get 1009 with the trigger. */
    public void logoutAccount(String account, int trigger) {
        CloudState.Account a = state.account(account);
        List<String> ended = state.endSessions(a);
        for (Connection c : connections) {
            String s = c.session;
            if (s != null && ended.contains(s)) {
                c.session = null;
                MsgSyncLogout logout = address(new MsgSyncLogout(), 1009, "", s);
                logout.msg = "";
                logout.trigger_id = trigger;
                try {
                    c.send(logout);
                } catch (IOException e) {
                    LOG.info("logout push to " + s + " failed: " + e);
                }
            }
        }
    }

    /** The operator refuses the account's logins with ret (e.g. 11, 22, 33) and msg; ret 0 lets it in again. */
    public void refuseLogin(String account, int ret, String msg) {
        if (ret == 0) {
            refusedLogins.remove(account);
        } else {
            refusedLogins.put(account, new AbstractMap.SimpleEntry<>(ret, msg));
        }
    }

    private final Map<String, Map.Entry<Integer, String>> refusedLogins = new ConcurrentHashMap<>();

    /**
     * A camera's SD card changes (sdcard 0 none, 1 present; err 0 healthy): it is kept as a
     * message (DP 222 [present, err]) and its phones get 114.
     */
    public void sdCard(String cid, int sdcard, int err) throws IOException {
        CloudState.Device d = state.device(cid);
        synchronized (state) {
            d.sdcard = sdcard;
            d.err = err;
            state.syncSdStatus(d);
        }
        String value = "[" + (sdcard == 1) + "," + err + "]";
        state.setDp(d, 222, System.currentTimeMillis(), CloudState.pack(JsonParser.parseString(value)));
        CloudState.Account a = state.ownerOf(cid);
        if (a == null) {
            return;
        }
        pushToAccount(a, null, s -> {
            MsgSyncSdcard sync = address(new MsgSyncSdcard(), 114, cid, s);
            sync.msg = "";
            sync.sdcard = sdcard;
            sync.err = err;
            return sync;
        });
    }

    /** A camera's own value of a forwarded DP changes (e.g. its battery, 1027), as JSON text. */
    public void cameraValue(String cid, long dpId, String json) {
        state.setForward(state.device(cid), dpId, json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A camera has registered a face (result 0: success): the phones of its account get 15011. */
    public void faceRegistered(String cid, int result) {
        CloudState.Account a = state.ownerOf(cid);
        if (a == null) {
            return;
        }
        pushToAccount(a, null, s -> {
            RegisterFacePush push = address(new RegisterFacePush(), 15011, cid, s);
            push.msg = "";
            push.result = result;
            return push;
        });
    }

    // ---- dispatch ----

    private void handle(Connection c, byte[] bytes) throws IOException {
        Value value = msgpack.read(bytes);
        if (!value.isArrayValue() || value.asArrayValue().size() < 3 || !value.asArrayValue().get(0).isIntegerValue()) {
            LOG.warning("not a message: " + value);
            return;
        }
        int msgId = value.asArrayValue().get(0).asIntegerValue().getInt();
        LOG.fine("request " + msgId);
        switch (msgId) {
            case 1012:
                login(c, read(bytes, ClientLoginReq.class));
                return;
            case 16324:
                serviceUrl(c, read(bytes, MIDClientGetServiceUrlReq.class));
                return;
            case 1001:
                getCode(c, read(bytes, MsgGetCodeReq.class));
                return;
            case 1005:
                register(c, read(bytes, ClientLoginReq.class));
                return;
            case 1007:
                setPassword(c, read(bytes, ClientLoginReq.class));
                return;
            case 1060:
                forgetPasswordByEmail(c, read(bytes, MsgForgetPassByEmailReq.class));
                return;
            default:
                break;
        }
        if (!SESSION_MESSAGES.contains(msgId)) {
            LOG.info("no handler for message " + msgId + ": " + value);
            return;
        }
        // everything else needs a logged-in session
        String caller = value.asArrayValue().get(1).isRawValue() ? value.asArrayValue().get(1).asRawValue().getString() : "";
        String session = CloudState.isEmpty(caller) ? c.session : caller;
        CloudState.Account account = state.accountOfSession(session);
        if (account == null) {
            invalidSession(c, msgId, session == null ? "" : session);
            return;
        }
        switch (msgId) {
            case 1040:
                state.endSession(session);
                if (session.equals(c.session)) {
                    c.session = null;
                }
                break;
            case 1046:
                setToken(account, read(bytes, MsgCidSetToken.class));
                break;
            case 1024:
                c.send(accountInfo(1025, account, session));
                break;
            case 1026:
                setAccountInfo(c, account, session, read(bytes, MsgSetAccountinfoReq.class));
                break;
            case 1028:
                deviceList(c, account, session);
                break;
            case 1020: {
                MsgSetCidAliasReq req = read(bytes, MsgSetCidAliasReq.class);
                setAlias(c, account, session, req.cid, req.alias);
                break;
            }
            case 16600:
                messageCounts(c, account, session);
                break;
            case 1016:
                bind(c, account, session, read(bytes, MsgBindCidReq.class));
                break;
            case 16200:
                bindNew(c, account, session, read(bytes, ClientBindCidReq.class));
                break;
            case 16202: {
                MIDClientSetCidAliasReq req = read(bytes, MIDClientSetCidAliasReq.class);
                setAlias(c, account, session, req.cid, req.alias);
                break;
            }
            case 1018:
                unbind(c, account, session, read(bytes, MsgHeader.class).callee);
                break;
            case 1058:
                getConfig(c, account, session, read(bytes, MsgCidGetReq.class));
                break;
            case 1056:
                setConfig(c, account, session, read(bytes, MsgCidSetReq.class));
                break;
            case 118:
                formatSdCard(c, account, session, read(bytes, MsgCidSdcardFormat.class));
                break;
            case 1067:
                deviceStatus(c, account, session, read(bytes, MsgHeader.class).callee);
                break;
            case 1116: {
                MsgDevGYROCfgReq req = read(bytes, MsgDevGYROCfgReq.class);
                gyro(c, account, session, req.callee, req.key, null);
                break;
            }
            case 1118: {
                MsgDevGYROCfgSet req = read(bytes, MsgDevGYROCfgSet.class);
                gyro(c, account, session, req.callee, req.key, req.mode);
                break;
            }
            case 115:
                audioControl(account, read(bytes, MsgAudioControl.class));
                break;
            case 16604:
                clearMessages(c, account, session, read(bytes, MsgMsgClearReq.class));
                break;
            case 16606:
                ignoreMessages(c, account, session, read(bytes, MsgMsgIgnoreReq.class));
                break;
            case 16306:
                stsCredentials(c, account, session, read(bytes, ClientGetAWSCredentialsReq.class));
                break;
            case DPDelete.ID_DELETE:
                deleteDp(c, account, session, read(bytes, DPDelete.Req.class));
                break;
            case DP.ID_QUERY:
                queryDp(c, account, session, read(bytes, DP.QueryDP.class));
                break;
            case DP.ID_SET:
                setDp(c, account, session, read(bytes, DP.SetDP.class));
                break;
            case DP.ID_QUERY_LIST:
                listDp(c, account, session, read(bytes, DP.QueryListDp.class));
                break;
            case MsgForwardDP.ID_FORWARD:
                forward(c, account, session, read(bytes, MsgForwardDP.class));
                break;
            case UniversalMsg.ID_REQUEST:
                universal(c, account, session, read(bytes, UniversalMsg.Request.class));
                break;
            default:
                break;
        }
    }

    private <T> T read(byte[] bytes, Class<T> cls) throws IOException {
        return msgpack.read(bytes, cls);
    }

    /** A reply header addressed to the session: caller is the server ("") or a camera. */
    private static <T extends MsgHeader> T address(T msg, int msgId, String caller, String session) {
        msg.msgId = msgId;
        msg.caller = caller;
        msg.callee = session == null ? "" : session;
        return msg;
    }

    private static <T extends DP.MHeader> T address(T msg, int msgId, String caller, String session, long seq) {
        msg.mId = msgId;
        msg.caller = caller;
        msg.callee = session == null ? "" : session;
        msg.seq = seq;
        return msg;
    }

    /** Requests of the fixed set get their reply (mostly msgId + 1) with ret 122. */
    private void invalidSession(Connection c, int msgId, String session) throws IOException {
        if (msgId >= 20200 && msgId <= 20299) {
            // data point messages have no result code; without a session they go unanswered
            LOG.info("data point message " + msgId + " without a session dropped");
            return;
        }
        int replyId = REPLY_IDS.getOrDefault(msgId, msgId + 1);
        if (replyId < 0) {
            return; // no reply is awaited
        }
        RspMsgHeader rsp = address(new RspMsgHeader(), replyId, "", session);
        rsp.ret = RET_INVALID_SESSION;
        rsp.msg = "invalid session";
        c.send(rsp);
    }

    /**
     * Sends to every other connection logged in to the account; message builds the message for
     * the session of that connection.
     */
    private void pushToAccount(CloudState.Account a, Connection except, Function<String, Object> message) {
        for (Connection other : connections) {
            String s = other.session;
            if (other == except || s == null || state.accountOfSession(s) != a) {
                continue;
            }
            try {
                other.send(message.apply(s));
            } catch (IOException e) {
                LOG.info("push to " + s + " failed: " + e);
            }
        }
    }

    // ---- account ----

    private void login(Connection c, ClientLoginReq req) throws IOException {
        CloudState.Account a = state.account(req.account);
        LoginRsp rsp = address(new LoginRsp(), 1013, "", "");
        rsp.account = req.account == null ? "" : req.account;
        rsp.sessid = "";
        rsp.msg = "";
        rsp.url = "";
        if (a == null) {
            rsp.ret = RET_NO_ACCOUNT;
            rsp.msg = "account does not exist";
        } else if (refusedLogins.containsKey(a.account)) {
            rsp.ret = refusedLogins.get(a.account).getKey();
            rsp.msg = refusedLogins.get(a.account).getValue();
        } else if (req.pass == null || !req.pass.equalsIgnoreCase(a.passwordMd5)) {
            rsp.ret = RET_WRONG_PASSWORD;
            rsp.msg = "wrong password";
        } else {
            String session;
            if (!CloudState.isEmpty(req.sessid) && state.accountOfSession(req.sessid) == a) {
                // a session that is still valid is taken up again
                session = req.sessid;
                rsp.msgId = 1015;
            } else {
                session = state.newSession(a);
            }
            loggedIn(c, rsp, a, session);
        }
        c.send(rsp);
        if (rsp.ret == RET_OK) {
            pushOssConfig(c, rsp.sessid);
        }
    }

    /** 129: the attached object store's bucket and endpoint, as region type 0. */
    private void pushOssConfig(Connection c, String session) throws IOException {
        OssObjectStub store = objectStore;
        if (store == null) {
            return;
        }
        ClientPushOSSConfig config = new ClientPushOSSConfig();
        config.bucket = store.bucket();
        config.hostname = store.endpoint();
        ClientPushOSSConfigRsp push = address(new ClientPushOSSConfigRsp(), 129, "", session);
        push.msg = "";
        push.ossConfigs = new ArrayList<>(Arrays.asList(config));
        c.send(push);
    }

    /** Fills a successful login-style reply and ties the session to the connection. */
    private void loggedIn(Connection c, LoginRsp rsp, CloudState.Account a, String session) {
        c.session = session;
        rsp.ret = RET_OK;
        rsp.callee = session;
        rsp.sessid = session;
        rsp.is_upgrade = 0;
        rsp.url = appUpdateUrl;
        synchronized (state) {
            rsp.is_safe = a.isSafe() ? 1 : 0;
            int unread = 0;
            for (CloudState.Device d : state.devicesOf(a)) {
                unread += (int) state.unread(a, d)[0];
            }
            rsp.msg_count = unread;
        }
    }

    private static LoginRsp loginReply(int msgId, String account) {
        LoginRsp rsp = address(new LoginRsp(), msgId, "", "");
        rsp.account = account == null ? "" : account;
        rsp.sessid = "";
        rsp.msg = "";
        rsp.url = "";
        return rsp;
    }

    /**
     * Type 0 (a new account, or a phone number to bind) needs a name not in use; type 1 (a new
     * password) an existing account. The code is kept in the state, where the phone would get it.
     */
    private void getCode(Connection c, MsgGetCodeReq req) throws IOException {
        RspMsgHeader rsp = address(new RspMsgHeader(), 1002, "", c.session);
        rsp.msg = "";
        if (CloudState.isEmpty(req.account)) {
            rsp.ret = RET_NO_ACCOUNT;
            rsp.msg = "no account or phone number";
        } else if (req.type == 0 && state.inUse(req.account)) {
            rsp.ret = RET_ACCOUNT_EXISTS;
            rsp.msg = "already registered";
        } else if (req.type != 0 && state.account(req.account) == null) {
            rsp.ret = RET_NO_ACCOUNT;
            rsp.msg = "account does not exist";
        } else {
            String code = state.issueCode(req.account);
            LOG.info("verification code for " + req.account + ": " + code);
            rsp.ret = RET_OK;
        }
        c.send(rsp);
    }

    /** Creates the account when the code matches and logs the connection in to it. */
    private void register(Connection c, ClientLoginReq req) throws IOException {
        LoginRsp rsp = loginReply(1006, req.account);
        synchronized (state) {
            int code;
            if (CloudState.isEmpty(req.account) || CloudState.isEmpty(req.pass)) {
                rsp.ret = RET_NO_ACCOUNT;
                rsp.msg = "no account or password";
            } else if (state.inUse(req.account)) {
                rsp.ret = RET_ACCOUNT_EXISTS;
                rsp.msg = "already registered";
            } else if ((code = state.checkCode(req.account, req.code)) != CloudState.CODE_OK) {
                rsp.ret = code;
                rsp.msg = code == CloudState.CODE_EXPIRED ? "code expired" : "wrong code";
            } else {
                CloudState.Account a = state.createAccount(req.account, req.pass, req.register_type, req.countryCode);
                loggedIn(c, rsp, a, state.newSession(a));
            }
        }
        c.send(rsp);
    }

    /**
     * Sets a new password when the code matches. The account's other sessions end (their phones
     * get 1009) and the connection is logged in with the new password.
     */
    private void setPassword(Connection c, ClientLoginReq req) throws IOException {
        LoginRsp rsp = loginReply(1008, req.account);
        CloudState.Account a = state.account(req.account);
        List<String> ended = new ArrayList<>();
        synchronized (state) {
            int code;
            if (a == null) {
                rsp.ret = RET_NO_ACCOUNT;
                rsp.msg = "account does not exist";
            } else if (CloudState.isEmpty(req.pass)) {
                rsp.ret = RET_WRONG_PASSWORD;
                rsp.msg = "no password";
            } else if (req.pass.equalsIgnoreCase(a.passwordMd5)) {
                rsp.ret = RET_SAME_PASSWORD;
                rsp.msg = "the new password is the old one";
            } else if ((code = state.checkCode(req.account, req.code)) != CloudState.CODE_OK) {
                rsp.ret = code;
                rsp.msg = code == CloudState.CODE_EXPIRED ? "code expired" : "wrong code";
            } else {
                a.passwordMd5 = req.pass.toLowerCase();
                ended = state.endSessions(a);
                loggedIn(c, rsp, a, state.newSession(a));
            }
        }
        for (Connection other : connections) {
            String s = other.session;
            if (other != c && s != null && ended.contains(s)) {
                other.session = null;
                MsgSyncLogout logout = address(new MsgSyncLogout(), 1009, "", s);
                logout.ret = RET_OK;
                logout.msg = "password changed";
                logout.trigger_id = TRIGGER_PASSWORD_CHANGED;
                other.send(logout);
            }
        }
        c.send(rsp);
    }

    /** The reset link goes to the account's e-mail address (an e-mail account is its own). */
    private void forgetPasswordByEmail(Connection c, MsgForgetPassByEmailReq req) throws IOException {
        MsgForgetPassByEmailRsp rsp = address(new MsgForgetPassByEmailRsp(), 1061, "", c.session);
        rsp.msg = "";
        rsp.email = "";
        CloudState.Account a = state.account(req.account);
        synchronized (state) {
            String email = a == null ? "" : !CloudState.isEmpty(a.email) ? a.email
                    : a.account.contains("@") ? a.account : "";
            if (a == null) {
                rsp.ret = RET_NO_ACCOUNT;
                rsp.msg = "account does not exist";
            } else if (email.isEmpty()) {
                rsp.ret = RET_NO_ACCOUNT;
                rsp.msg = "no e-mail address on the account";
            } else {
                LOG.info("password reset mail for " + a.account + " to " + email);
                rsp.ret = RET_OK;
                rsp.email = email;
            }
        }
        c.send(rsp);
    }

    private void serviceUrl(Connection c, MIDClientGetServiceUrlReq req) throws IOException {
        CloudState.Account a = state.account(req.account);
        MIDClientGetServiceUrlRsp rsp = address(new MIDClientGetServiceUrlRsp(), 16325, "", c.session);
        rsp.msg = "";
        rsp.countryCode = "";
        rsp.url = "";
        if (a == null) {
            rsp.ret = RET_NO_ACCOUNT;
        } else if (req.password == null || !req.password.equalsIgnoreCase(a.passwordMd5)) {
            rsp.ret = RET_WRONG_PASSWORD;
        } else {
            synchronized (state) {
                if (req.flag == 1 && !CloudState.isEmpty(req.countryCode) && !req.countryCode.equals(a.countryCode)) {
                    a.countryCode = req.countryCode;
                    a.modifyTimes++;
                } else if (CloudState.isEmpty(a.countryCode)) {
                    a.countryCode = req.countryCode == null ? "" : req.countryCode;
                }
                rsp.countryCode = a.countryCode;
                rsp.modifyTimes = a.modifyTimes;
            }
            rsp.url = state.regionHost(rsp.countryCode);
            rsp.ret = RET_OK;
        }
        c.send(rsp);
    }

    private void setToken(CloudState.Account a, MsgCidSetToken req) {
        synchronized (state) {
            a.pushToken = req.token == null ? "" : req.token;
        }
    }

    private AccountInfo accountInfo(int msgId, CloudState.Account a, String session) {
        AccountInfo info = address(new AccountInfo(), msgId, "", session);
        synchronized (state) {
            info.ret = RET_OK;
            info.msg = "";
            info.sms_phone = a.smsPhone;
            info.alias = a.alias;
            info.vibrate = a.vibrate;
            info.sound = a.sound;
            info.email = a.email;
            info.vid = a.vid;
        }
        return info;
    }

    /** "" or -1 leaves a field as it is. A new phone number needs the code issued for it. */
    private void setAccountInfo(Connection c, CloudState.Account a, String session, MsgSetAccountinfoReq req) throws IOException {
        synchronized (state) {
            if (!CloudState.isEmpty(req.sms_phone) && !req.sms_phone.equals(a.smsPhone)) {
                int code = state.checkCode(req.sms_phone, req.code);
                if (code != CloudState.CODE_OK) {
                    AccountInfo rsp = accountInfo(1027, a, session);
                    rsp.ret = code;
                    rsp.msg = code == CloudState.CODE_EXPIRED ? "code expired" : "wrong code";
                    c.send(rsp);
                    return;
                }
                a.smsPhone = req.sms_phone;
            }
            if (!CloudState.isEmpty(req.alias)) {
                a.alias = req.alias;
            }
            if (!CloudState.isEmpty(req.email)) {
                a.email = req.email;
            }
            if (req.vibrate != -1) {
                a.vibrate = req.vibrate;
            }
            if (req.sound != -1) {
                a.sound = req.sound;
            }
        }
        c.send(accountInfo(1027, a, session));
    }

    // ---- cameras ----

    private void deviceList(Connection c, CloudState.Account a, String session) throws IOException {
        MsgSceneData scene = new MsgSceneData();
        scene.data = new ArrayList<>();
        synchronized (state) {
            for (CloudState.Device d : state.devicesOf(a)) {
                scene.data.add(cidData(d));
            }
            // cameras other accounts share with this one, marked with their owner
            for (CloudState.Device d : state.devices.values()) {
                CloudState.Account owner = state.ownerOf(d.cid);
                if (owner != null && owner != a && isSharedWith(d, a.account)) {
                    MsgCidData m = cidData(d);
                    m.share_account = owner.account;
                    scene.data.add(m);
                }
            }
        }
        MsgCidlistRsp rsp = address(new MsgCidlistRsp(), 1029, "", session);
        rsp.ret = RET_OK;
        rsp.msg = "";
        rsp.data = new ArrayList<>();
        rsp.data.add(scene);
        c.send(rsp);
    }

    /** Whether the newest share record (DP 603) of the camera for the account shares it. */
    private boolean isSharedWith(CloudState.Device d, String account) throws IOException {
        for (Object[] record : state.queryDp(d, 603, 0, Integer.MAX_VALUE, false)) {
            MessageMapper.DevAccountShare share = msgpack.read((byte[]) record[1], MessageMapper.DevAccountShare.class);
            if (account.equals(share.account)) {
                return share.isShare;
            }
        }
        return false;
    }

    private static MsgCidData cidData(CloudState.Device d) {
        MsgCidData m = new MsgCidData();
        m.cid = d.cid;
        m.alias = d.alias;
        m.os = d.os;
        m.version = d.version;
        m.net = d.net;
        m.netName = d.netName;
        m.sdcard = d.sdcard;
        m.err = d.err;
        m.share_account = "";
        m.vid = d.vid;
        m.sn = d.sn;
        m.mac = d.mac;
        m.ip = d.ip;
        m.port = d.port;
        return m;
    }

    /** 1020 and 16202 both rename a camera of the account and are answered by 1021. */
    private void setAlias(Connection c, CloudState.Account a, String session, String cid, String alias) throws IOException {
        MsgSetCidAliasRsp rsp = address(new MsgSetCidAliasRsp(), 1021, "", session);
        rsp.msg = "";
        rsp.cid = cid == null ? "" : cid;
        rsp.alias = alias == null ? "" : alias;
        synchronized (state) {
            CloudState.Device d = state.boundDevice(a, cid);
            if (d == null) {
                rsp.ret = RET_NO_CID;
            } else {
                d.alias = rsp.alias;
                rsp.ret = RET_OK;
            }
        }
        c.send(rsp);
    }

    /** Binds the camera if no account holds it; returns its holder now, null for an unknown cid. */
    private CloudState.Account bindTo(CloudState.Account a, CloudState.Device d) {
        if (d == null) {
            return null;
        }
        CloudState.Account owner = state.ownerOf(d.cid);
        if (owner == null) {
            state.bind(a, d);
            owner = a;
        }
        return owner;
    }

    /** 1016: ret 0 bound to the account, 8 bound by another account (named), 200 unknown cid. */
    private void bind(Connection c, CloudState.Account a, String session, MsgBindCidReq req) throws IOException {
        BindingDevRsp rsp = address(new BindingDevRsp(), 1017, "", session);
        rsp.msg = "";
        rsp.cid = req.cid == null ? "" : req.cid;
        rsp.account = "";
        synchronized (state) {
            CloudState.Device d = state.device(req.cid);
            CloudState.Account owner = bindTo(a, d);
            if (owner == null) {
                rsp.ret = RET_NO_CID;
                rsp.msg = "camera does not exist";
            } else if (owner != a) {
                rsp.ret = RET_BOUND_BY_OTHER;
                rsp.msg = "camera bound by another account";
                rsp.account = owner.account;
            } else {
                if (!CloudState.isEmpty(req.alias)) {
                    d.alias = req.alias;
                }
                if (!CloudState.isEmpty(req.timezone)) {
                    d.config.timezonestr = req.timezone;
                }
                if (!CloudState.isEmpty(req.mac)) {
                    d.mac = req.mac;
                }
                rsp.ret = RET_OK;
                rsp.account = a.account;
            }
        }
        c.send(rsp);
    }

    /** 16200 (the camera is the callee): as 1016, but 204 when another account holds it. */
    private void bindNew(Connection c, CloudState.Account a, String session, ClientBindCidReq req) throws IOException {
        BindingDevNewRsp rsp = address(new BindingDevNewRsp(), 16201, "", session);
        rsp.msg = "";
        rsp.cid = req.callee == null ? "" : req.callee;
        rsp.account = "";
        synchronized (state) {
            CloudState.Device d = state.device(req.callee);
            CloudState.Account owner = bindTo(a, d);
            if (owner == null) {
                rsp.ret = RET_NO_CID;
                rsp.msg = "camera does not exist";
            } else if (owner != a) {
                rsp.ret = RET_BOUND_BY_OTHER_NEW;
                rsp.msg = "camera bound by another account";
                rsp.account = owner.account;
            } else {
                if (!CloudState.isEmpty(req.vid)) {
                    d.vid = req.vid;
                }
                if (!CloudState.isEmpty(req.mac)) {
                    d.mac = req.mac;
                }
                rsp.ret = RET_OK;
                rsp.account = a.account;
            }
        }
        c.send(rsp);
    }

    /**
     * A camera handed a bind code (QR code on the phone, Bluetooth, its hotspot) reaches the server
     * with it: it is bound as by 16200 to the account whose session the code begins with, whose
     * phones hear 16201. Returns that ret, or RET_INVALID_SESSION when the code names no session.
     */
    public int cameraBindsWithCode(String cid, String bindCode) {
        CloudState.Account a;
        BindingDevNewRsp result = new BindingDevNewRsp();
        synchronized (state) {
            a = state.accountOfBindCode(bindCode);
            if (a == null) {
                return RET_INVALID_SESSION;
            }
            CloudState.Account owner = bindTo(a, state.device(cid));
            result.ret = owner == null ? RET_NO_CID : owner != a ? RET_BOUND_BY_OTHER_NEW : RET_OK;
            result.account = owner == null ? "" : owner.account;
        }
        pushToAccount(a, null, s -> {
            BindingDevNewRsp rsp = address(new BindingDevNewRsp(), 16201, "", s);
            rsp.ret = result.ret;
            rsp.msg = "";
            rsp.cid = cid;
            rsp.account = result.account;
            return rsp;
        });
        return result.ret;
    }

    /**
     * 1018 (the cid is the callee, and at index 3): the account's other phones learn of it through
     * the server push 20299, DP 10002.
     */
    private void unbind(Connection c, CloudState.Account a, String session, String cid) throws IOException {
        MsgUnbindCidRsp rsp = address(new MsgUnbindCidRsp(), 1019, "", session);
        rsp.msg = "";
        rsp.cid = cid == null ? "" : cid;
        CloudState.Device d;
        synchronized (state) {
            d = state.boundDevice(a, cid);
            if (d == null) {
                rsp.ret = RET_NO_CID;
            } else {
                state.unbind(a, d);
                rsp.ret = RET_OK;
            }
        }
        c.send(rsp);
        if (d != null) {
            pushUnbound(a, c, cid);
        }
    }

    /** The owner unbinds the camera on another phone: the phones of the account get push 20299. */
    public void unbindElsewhere(String cid) throws IOException {
        CloudState.Account a = state.ownerOf(cid);
        state.unbind(a, state.device(cid));
        pushUnbound(a, null, cid);
    }

    /** Push 20299, DP 10002 with the cid, and push 1066 of type 14, to the account's phones but except. */
    private void pushUnbound(CloudState.Account a, Connection except, String cid) throws IOException {
        byte[] value = msgpack.write(cid);
        long now = System.currentTimeMillis();
        pushToAccount(a, except, s -> {
            ServerPushMsg push = address(new ServerPushMsg(), 20299, "", s);
            push.seq = ThreadLocalRandom.current().nextLong(Long.MAX_VALUE);
            push.list.add(new DP.DPMsg(DP_UNBOUND, now, value));
            return push;
        });
        pushToAccount(a, except, s -> cameraPush(cid, s, PUSH_UNBOUND, "", new int[0]));
    }

    /** The camera's settings as the reply msgId; ret 200 when it is not the account's. */
    private MsgDeviceConfig config(int msgId, String session, String cid, CloudState.Device d) {
        MsgDeviceConfig rsp = address(new MsgDeviceConfig(), msgId, "", session);
        rsp.msg = "";
        rsp.cid = cid == null ? "" : cid;
        rsp.timezonestr = "";
        rsp.vid = "";
        if (d == null) {
            rsp.ret = RET_NO_CID;
            return rsp;
        }
        CloudState.Config k = d.config;
        rsp.ret = RET_OK;
        rsp.warn_enable = k.warn_enable;
        rsp.led = k.led;
        rsp.direction = k.direction;
        rsp.timezonestr = k.timezonestr;
        rsp.timezone = k.timezoneOffset();
        rsp.auto_record = k.auto_record;
        rsp.location = k.location;
        rsp.isMobile = k.isMobile;
        rsp.isNTSC = k.isNTSC;
        rsp.vid = d.vid;
        return rsp;
    }

    private void getConfig(Connection c, CloudState.Account a, String session, MsgCidGetReq req) throws IOException {
        MsgDeviceConfig rsp;
        synchronized (state) {
            rsp = config(1059, session, req.cid, state.boundDevice(a, req.cid));
        }
        c.send(rsp);
    }

    /** -1 (or "" for the time zone) leaves a setting as it is. */
    private void setConfig(Connection c, CloudState.Account a, String session, MsgCidSetReq req) throws IOException {
        MsgDeviceConfig rsp;
        synchronized (state) {
            CloudState.Device d = state.boundDevice(a, req.cid);
            if (d != null) {
                CloudState.Config k = d.config;
                k.warn_enable = keep(req.warn_enable, k.warn_enable);
                k.warn_begin_time = keep(req.warn_begin_time, k.warn_begin_time);
                k.warn_end_time = keep(req.warn_end_time, k.warn_end_time);
                k.warn_week = keep(req.warn_week, k.warn_week);
                k.led = keep(req.led, k.led);
                k.sound = keep(req.sound, k.sound);
                k.direction = keep(req.direction, k.direction);
                if (!CloudState.isEmpty(req.timezonestr)) {
                    k.timezonestr = req.timezonestr;
                }
                k.sound_long = keep(req.sound_long, k.sound_long);
                k.sensitivity = keep(req.sensitivity, k.sensitivity);
                k.auto_record = keep(req.auto_record, k.auto_record);
                k.location = keep(req.location, k.location);
                k.isMobile = keep(req.isMobile, k.isMobile);
                k.isNTSC = keep(req.isNTSC, k.isNTSC);
            }
            rsp = config(1057, session, req.cid, d);
        }
        c.send(rsp);
    }

    private static int keep(int value, int old) {
        return value == -1 ? old : value;
    }

    /** The camera formats its card and answers 119 (sdcard 0: no card). */
    private void formatSdCard(Connection c, CloudState.Account a, String session, MsgCidSdcardFormat req) throws IOException {
        CloudState.Device d = state.boundDevice(a, req.callee);
        MsgCidSdcardFormatRsp rsp = address(new MsgCidSdcardFormatRsp(), 119, d == null ? "" : d.cid, session);
        rsp.msg = "";
        if (d == null) {
            rsp.ret = RET_NO_CID;
        } else if (!d.isOnline()) {
            LOG.info("format of " + d.cid + ": camera offline, no answer");
            return;
        } else {
            synchronized (state) {
                if (d.sdcard != 0) {
                    state.formatSdCard(d);
                }
                rsp.ret = RET_OK;
                rsp.sdcard = d.sdcard;
                rsp.err = d.err;
            }
        }
        c.send(rsp);
    }

    /** 1067 (the cid is the callee): the camera answers with its model, network and versions. */
    private void deviceStatus(Connection c, CloudState.Account a, String session, String cid) throws IOException {
        CloudState.Device d = state.boundDevice(a, cid);
        MsgStatusSdcardToClient rsp = address(new MsgStatusSdcardToClient(), 1067, d == null ? "" : d.cid, session);
        rsp.msg = "";
        if (d == null) {
            rsp.ret = RET_NO_CID;
        } else if (!d.isOnline()) {
            LOG.info("status of " + d.cid + ": camera offline, no answer");
            return;
        } else {
            synchronized (state) {
                rsp.ret = RET_OK;
                rsp.model = d.model;
                rsp.net = d.net;
                rsp.name = d.netName;
                rsp.mac = d.mac;
                rsp.err = d.err;
                rsp.sys_version = d.sysVersion;
                rsp.version = d.version;
            }
        }
        c.send(rsp);
    }

    /**
     * 1116 reads (mode null) and 1118 sets a panoramic camera's mount setting; both are answered
     * by 1117 with the value held. A camera without that setting does not answer.
     */
    private void gyro(Connection c, CloudState.Account a, String session, String cid, String key, String mode) throws IOException {
        CloudState.Device d = state.boundDevice(a, cid);
        RspMsgHeader rsp;
        String value = null;
        synchronized (state) {
            if (d != null && d.isOnline() && d.gyro.containsKey(key)) {
                if (mode != null) {
                    d.gyro.put(key, mode);
                }
                value = d.gyro.get(key);
            }
        }
        if (d != null && value == null) {
            LOG.info("mount setting " + key + " of " + cid + ": camera offline or without it, no answer");
            return;
        }
        if ("round".equals(key)) {
            MsgDevGYROCfgRspRound round = address(new MsgDevGYROCfgRspRound(), 1117, d == null ? "" : d.cid, session);
            round.key = key;
            round.value = value == null ? "" : value;
            rsp = round;
        } else {
            MsgDevGYROCfgRspTly tly = address(new MsgDevGYROCfgRspTly(), 1117, d == null ? "" : d.cid, session);
            tly.key = key == null ? "" : key;
            tly.value = value == null ? "" : value;
            rsp = tly;
        }
        rsp.ret = d == null ? RET_NO_CID : RET_OK;
        rsp.msg = "";
        c.send(rsp);
    }

    /** 115 awaits no reply: the camera's call audio is recorded. */
    private void audioControl(CloudState.Account a, MsgAudioControl req) {
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (d == null) {
            LOG.info("audio control for " + req.callee + ": not a camera of " + a.account);
            return;
        }
        synchronized (state) {
            d.speaker = req.speaker;
            d.mic = req.mic;
        }
        LOG.info("audio of " + d.cid + ": speaker " + req.speaker + ", mic " + req.mic);
    }

    private void messageCounts(Connection c, CloudState.Account a, String session) throws IOException {
        MsgMsgCountRsp rsp = address(new MsgMsgCountRsp(), 16601, "", session);
        rsp.ret = RET_OK;
        rsp.msg = "";
        rsp.data = new ArrayList<>();
        synchronized (state) {
            for (CloudState.Device d : state.devicesOf(a)) {
                long[] unread = state.unread(a, d);
                if (unread[1] == 0) {
                    continue;
                }
                MsgData row = new MsgData();
                row.cid = d.cid;
                row.alias = d.alias;
                row.os = d.os;
                row.count = (int) unread[0];
                row.time = unread[1] / 1000;
                row.urllist = new ArrayList<>();
                rsp.data.add(row);
            }
        }
        c.send(rsp);
    }

    /** 16604 deletes every message of a camera. */
    private void clearMessages(Connection c, CloudState.Account a, String session, MsgMsgClearReq req) throws IOException {
        MsgMsgClearRsp rsp = address(new MsgMsgClearRsp(), 16605, "", session);
        rsp.msg = "";
        rsp.cid = req.cid == null ? "" : req.cid;
        synchronized (state) {
            CloudState.Device d = state.boundDevice(a, req.cid);
            if (d == null) {
                rsp.ret = RET_NO_CID;
            } else {
                state.clearMessages(d);
                rsp.ret = RET_OK;
            }
        }
        c.send(rsp);
    }

    /** 16606 marks one camera's messages read, or every camera's when the cid is empty. */
    private void ignoreMessages(Connection c, CloudState.Account a, String session, MsgMsgIgnoreReq req) throws IOException {
        BignumberRspMsgHeader rsp = address(new BignumberRspMsgHeader(), 16607, "", session);
        rsp.msg = "";
        rsp.ret = RET_OK;
        synchronized (state) {
            if (CloudState.isEmpty(req.cid)) {
                for (CloudState.Device d : state.devicesOf(a)) {
                    state.markRead(a, d);
                }
            } else {
                CloudState.Device d = state.boundDevice(a, req.cid);
                if (d == null) {
                    rsp.ret = RET_NO_CID;
                } else {
                    state.markRead(a, d);
                }
            }
        }
        c.send(rsp);
    }

    // ---- data points ----

    private void queryDp(Connection c, CloudState.Account a, String session, DP.QueryDP req) throws IOException {
        DP.QueryDPRsp rsp = address(new DP.QueryDPRsp(), DP.ID_QUERY_RSP, req.callee, session, req.seq);
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (d != null && req.list != null) {
            for (DP.DPVersion v : req.list) {
                DP.MapArray values = new DP.MapArray();
                for (Object[] pair : state.queryDp(d, v.id, v.version, req.limit, req.asc)) {
                    values.add(new DP.DPValue((Long) pair[0], (byte[]) pair[1]));
                }
                rsp.map.put((int) v.id, values);
            }
        }
        c.send(rsp);
    }

    private void setDp(Connection c, CloudState.Account a, String session, DP.SetDP req) throws IOException {
        DP.SetDPRsp rsp = address(new DP.SetDPRsp(), DP.ID_SET_RSP, req.callee, session, req.seq);
        rsp.rspList = new ArrayList<>();
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (req.list != null) {
            for (DP.DPMsg m : req.list) {
                if (d == null) {
                    rsp.rspList.add(new DP.DPMsgRet(m.id, RET_NO_CID));
                    continue;
                }
                long version = m.version > 0 ? m.version : System.currentTimeMillis();
                state.setDp(d, m.id, version, m.value == null ? new byte[0] : m.value);
                rsp.rspList.add(new DP.DPMsgRet(m.id, RET_OK));
            }
        }
        c.send(rsp);
        if (d != null && req.list != null) {
            for (DP.DPMsg m : req.list) {
                if (m.id == DP_PTZ && m.value != null) {
                    turn(a, d, msgpack.read(m.value, DP.DPCameraShakingMachine.class));
                }
            }
        }
    }

    /** A pan/tilt camera turns (DP 537); at an end stop it reports DP 539, which the phones get as 20211. */
    private void turn(CloudState.Account a, CloudState.Device d, DP.DPCameraShakingMachine ptz) throws IOException {
        int stop = CameraMotion.move(d, ptz.direction, ptz.angle);
        if (stop == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        byte[] value = msgpack.write(stop);
        state.setDp(d, DP_PTZ_LIMIT, now, value);
        pushToAccount(a, null, s -> {
            DP.ReceivedDP sync = address(new DP.ReceivedDP(), 20211, d.cid, s, 0);
            sync.list = new ArrayList<>();
            sync.list.add(new DP.DPMsg(DP_PTZ_LIMIT, now, value));
            return sync;
        });
    }

    private void listDp(Connection c, CloudState.Account a, String session, DP.QueryListDp req) throws IOException {
        MessageMapper.QueryDpListRsp rsp = address(new MessageMapper.QueryDpListRsp(), 20209, req.callee, session, req.seq);
        rsp.resultList = new ArrayList<>();
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (d != null && req.reqList != null) {
            for (Object[] row : state.listDps(d, req.reqList, req.time, LIST_PAGE)) {
                rsp.resultList.add(new MessageMapper.DPHeader((Integer) row[0], (Long) row[1], (byte[]) row[2]));
            }
        }
        c.send(rsp);
    }

    /** 20206: each (id, version) goes, version -1 meaning every value of that id. */
    private void deleteDp(Connection c, CloudState.Account a, String session, DPDelete.Req req) throws IOException {
        DPDelete.Rsp rsp = address(new DPDelete.Rsp(), DPDelete.ID_DELETE_RSP, req.callee, session, req.seq);
        synchronized (state) {
            CloudState.Device d = state.boundDevice(a, req.callee);
            if (d == null) {
                rsp.ret = RET_NO_CID;
            } else {
                if (req.list != null) {
                    for (DP.DPVersion v : req.list) {
                        state.deleteDp(d, v.id, v.version);
                    }
                }
                rsp.ret = RET_OK;
            }
        }
        c.send(rsp);
    }

    /**
     * The camera answers a forwarded DP message: a write (action bit 1) stores the values, a read
     * returns what it holds; either way the reply lists the values held now. An unknown, unbound
     * or offline camera does not answer.
     */
    private void forward(Connection c, CloudState.Account a, String session, MsgForwardDP req) throws IOException {
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (d == null || !d.isOnline()) {
            LOG.info("forward to " + req.callee + ": camera unknown or offline, no answer");
            return;
        }
        boolean write = (req.action & 0x02) != 0;
        MsgForwardDP rsp = new MsgForwardDP();
        rsp.msgId = MsgForwardDP.ID_FORWARD_RSP;
        rsp.caller = d.cid;
        rsp.callee = session;
        rsp.seq = req.seq;
        rsp.action = req.action;
        rsp.list = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (req.list != null) {
            for (DP.DPMsg m : req.list) {
                if (m.id == FORWARD_FORMAT_SD) {
                    state.formatSdCard(d);
                }
                if (write) {
                    state.wakeIfAsked(d, m.id, m.value);
                }
                if (write && m.id == FORWARD_AIM && m.value != null) {
                    CameraMotion.aim(state, d, m.value);
                }
                byte[] held = write && m.id == FORWARD_PRESET && m.value != null ? CameraMotion.preset(state, d, m.value)
                        : write ? state.setForward(d, m.id, m.value == null ? new byte[0] : m.value)
                        : state.getForward(d, m.id);
                if (held != null) {
                    // a read is answered under the id that holds the value (1023 -> 1022)
                    rsp.list.add(new DP.DPMsg(write ? m.id : CloudState.heldId(m.id), now, held));
                }
            }
        }
        c.send(rsp);
    }

    /**
     * Universal requests: 1 web address, 2 OSS vid info, 3 region of each cid, 14 OSS token, 26 AI
     * secrets; to a camera: 4 its recordings, 5 play one back.
     */
    private void universal(Connection c, CloudState.Account a, String session, UniversalMsg.Request req) throws IOException {
        if (req.typeID == UNIVERSAL_HISTORY_LIST || req.typeID == UNIVERSAL_HISTORY_PLAY) {
            history(c, a, session, req);
            return;
        }
        UniversalMsg.Respone rsp = new UniversalMsg.Respone();
        rsp.caller = "";
        rsp.callee = session;
        rsp.seq = req.seq;
        rsp.typeID = req.typeID;
        BufferPacker p = msgpack.createBufferPacker();
        synchronized (state) {
            switch (req.typeID) {
                case 1: {
                    String area = req.data == null ? "" : msgpack.read(req.data, Templates.TString);
                    p.write(state.webAddress(CloudState.isEmpty(area) ? a.countryCode : area));
                    break;
                }
                case 2: {
                    VidInfoRsp vid = new VidInfoRsp();
                    vid.vid = a.ossVid;
                    vid.key = a.ossKey;
                    vid.seceret = a.ossSecret;
                    p.write(vid);
                    break;
                }
                case 3: {
                    List<String> cids = req.data == null ? new ArrayList<>()
                            : msgpack.read(req.data, Templates.tList(Templates.TString));
                    Map<String, Integer> regions = new LinkedHashMap<>();
                    for (String cid : cids) {
                        CloudState.Device d = state.boundDevice(a, cid);
                        if (d != null) {
                            regions.put(cid, d.region);
                        }
                    }
                    p.write(regions);
                    break;
                }
                case 14: {
                    p.writeArrayBegin(2);
                    p.write(CloudState.md5(session + ":oss"));
                    p.write((int) (System.currentTimeMillis() / 1000) + OSS_TOKEN_SECONDS);
                    p.writeArrayEnd();
                    break;
                }
                case 26: {
                    p.writeArrayBegin(1 + a.aiServices.size());
                    p.write(a.ossVid);
                    for (String[] ai : a.aiServices) {
                        p.writeArrayBegin(3);
                        p.write(ai[0]);
                        p.write(ai[1]);
                        p.write(ai[2]);
                        p.writeArrayEnd();
                    }
                    p.writeArrayEnd();
                    break;
                }
                default:
                    LOG.info("universal type " + req.typeID + " is not served");
                    return;
            }
        }
        rsp.rsp = p.toByteArray();
        c.send(rsp);
    }

    /**
     * SD card recordings through the server. Type 4 (data: packed [start, end], Unix seconds) is
     * answered with a packed HistoryBitRsp; type 5 (data: packed start, 0 stops) makes the camera
     * play back from there over the peer link and awaits no reply. An offline camera does not
     * answer.
     */
    private void history(Connection c, CloudState.Account a, String session, UniversalMsg.Request req) throws IOException {
        CloudState.Device d = state.boundDevice(a, req.callee);
        if (d == null || !d.isOnline()) {
            LOG.info("recordings of " + req.callee + ": camera unknown or offline, no answer");
            return;
        }
        if (req.typeID == UNIVERSAL_HISTORY_PLAY) {
            long from = req.data == null ? 0 : msgpack.read(req.data, Templates.TLong);
            synchronized (state) {
                d.playingFrom = from;
            }
            LOG.info(from == 0 ? "playback of " + d.cid + " stopped" : "playback of " + d.cid + " from " + from);
            return;
        }
        List<Long> range = req.data == null ? new ArrayList<>() : msgpack.read(req.data, Templates.tList(Templates.TLong));
        long start = range.size() > 0 ? range.get(0) : 0;
        long end = range.size() > 1 ? range.get(1) : Long.MAX_VALUE;
        UniversalMsg.Respone rsp = new UniversalMsg.Respone();
        rsp.caller = d.cid;
        rsp.callee = session;
        rsp.seq = req.seq;
        rsp.typeID = req.typeID;
        rsp.rsp = msgpack.write(historyBits(state.recordings(d, start, end)));
        c.send(rsp);
    }

    /**
     * Recorded minutes as bitmaps: a run of minutes gets a key (its first minute), and unit i of
     * the key covers the 8 minutes from key + 480 * i. A gap of a whole unit starts a new key.
     */
    static HistoryBitRsp historyBits(Map<Long, Integer> minutes) {
        HistoryBitRsp bits = new HistoryBitRsp();
        bits.dataMap = new LinkedHashMap<>();
        List<HistoryBitRsp.Unit> units = null;
        long base = 0;
        for (Map.Entry<Long, Integer> m : minutes.entrySet()) {
            long t = m.getKey();
            if (units == null || t - base >= 480L * (units.size() + 1)) {
                base = t;
                units = new ArrayList<>();
                bits.dataMap.put((int) base, units);
            }
            int i = (int) ((t - base) / 480);
            int k = (int) ((t - base) % 480 / 60);
            while (units.size() <= i) {
                units.add(new HistoryBitRsp.Unit());
            }
            units.get(i).video |= 1 << k;
            if (m.getValue() != 0) {
                units.get(i).mode |= 1 << k;
            }
        }
        return bits;
    }

    /** 16306: OSS STS credentials of one region for the session, valid STS_SECONDS. */
    private void stsCredentials(Connection c, CloudState.Account a, String session, ClientGetAWSCredentialsReq req) throws IOException {
        ClientGetAWSCredentialsRsp rsp = address(new ClientGetAWSCredentialsRsp(), 16307, "", session);
        rsp.msg = "";
        rsp.ret = RET_OK;
        rsp.seq = req.seq;
        rsp.regionType = req.regionType;
        OssObjectStub store = objectStore;
        if (store != null) {
            ObjectStoreState.Credentials sts = store.issueCredentials();
            rsp.accessKeyId = sts.accessKeyId;
            rsp.secretAccessKey = sts.accessKeySecret;
            rsp.sessionToken = sts.securityToken;
            rsp.expiration = sts.expiration;
            c.send(rsp);
            return;
        }
        synchronized (state) {
            rsp.accessKeyId = a.ossKey;
            rsp.secretAccessKey = a.ossSecret;
        }
        rsp.sessionToken = CloudState.md5(session + ":sts:" + req.regionType);
        rsp.expiration = System.currentTimeMillis() / 1000 + STS_SECONDS;
        c.send(rsp);
    }
}

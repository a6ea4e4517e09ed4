// Stand-in for the app's cloud server (the vendor's msgpack-over-TCP service that no one can run
// here). A small TCP server on 127.0.0.1 speaking the same framing as the JniPlay replacement
// (stubserver.Framing) and the app's msgpack messages (the app's own message classes are used to
// read requests and write replies). It answers from CloudState, seeded from stubs/cloud-seed.json.
// Started by tests and the start command (start(port) / stop() / main), never by the app.
package stubserver;

import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.base.UniversalMsg;
import com.telberix.agreement.msgpack.bean.AccountInfo;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.msgpack.bean.MsgSceneData;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.request.ClientLoginReq;
import com.telberix.agreement.msgpack.request.MIDClientGetServiceUrlReq;
import com.telberix.agreement.msgpack.request.MsgSetAccountinfoReq;
import com.telberix.agreement.msgpack.request.MsgSetCidAliasReq;
import com.telberix.agreement.msgpack.response.LoginRsp;
import com.telberix.agreement.msgpack.response.MIDClientGetServiceUrlRsp;
import com.telberix.agreement.msgpack.response.MsgCidSetToken;
import com.telberix.agreement.msgpack.response.MsgCidlistRsp;
import com.telberix.agreement.msgpack.response.MsgMsgCountRsp;
import com.telberix.agreement.msgpack.response.MsgSetCidAliasRsp;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class CloudServerStub {
    private static final Logger LOG = Logger.getLogger("CloudServerStub");

    /** PreferenceUtil's default server port. */
    public static final int DEFAULT_PORT = 8443;
    /** Seed file used by the no-argument constructor; -Dcloud.seed=... names another. */
    public static final String DEFAULT_SEED = "stubs/cloud-seed.json";

    // error codes the app knows
    static final int RET_OK = 0;
    static final int RET_INVALID_SESSION = 122;
    static final int RET_WRONG_PASSWORD = 161;
    static final int RET_NO_ACCOUNT = 182;
    static final int RET_NO_CID = 200;

    /** Requests served for a logged-in session (login and the area query carry the password). */
    private static final Set<Integer> SESSION_MESSAGES = new HashSet<>(Arrays.asList(
            1040, 1046, 1024, 1026, 1028, 1020, 16600,
            DP.ID_QUERY, DP.ID_SET, DP.ID_QUERY_LIST, MsgForwardDP.ID_FORWARD, UniversalMsg.ID_REQUEST));

    /** Messages returned by one message-list query. */
    private static final int LIST_PAGE = 20;
    /** Seconds an OSS token of the universal type 14 stays valid. */
    private static final int OSS_TOKEN_SECONDS = 3600;

    private final CloudState state;
    private final MessagePack msgpack = new MessagePack();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread acceptThread;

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
            case 1020:
                setAlias(c, account, session, read(bytes, MsgSetCidAliasReq.class));
                break;
            case 16600:
                messageCounts(c, account, session);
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

    /** Requests of the fixed set (msgId n, reply n + 1) get a reply with ret 122. */
    private void invalidSession(Connection c, int msgId, String session) throws IOException {
        if (msgId >= 20200 && msgId <= 20299) {
            // data point messages have no result code; without a session they go unanswered
            LOG.info("data point message " + msgId + " without a session dropped");
            return;
        }
        if (msgId == 1040 || msgId == 1046) {
            return; // no reply is awaited
        }
        RspMsgHeader rsp = address(new RspMsgHeader(), msgId + 1, "", session);
        rsp.ret = RET_INVALID_SESSION;
        rsp.msg = "invalid session";
        c.send(rsp);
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
            c.session = session;
            rsp.ret = RET_OK;
            rsp.callee = session;
            rsp.sessid = session;
            rsp.is_upgrade = 0;
            synchronized (state) {
                rsp.is_safe = a.isSafe() ? 1 : 0;
                int unread = 0;
                for (CloudState.Device d : state.devicesOf(a)) {
                    unread += (int) state.unread(a, d)[0];
                }
                rsp.msg_count = unread;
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

    /** "" or -1 leaves a field as it is. */
    private void setAccountInfo(Connection c, CloudState.Account a, String session, MsgSetAccountinfoReq req) throws IOException {
        synchronized (state) {
            if (!CloudState.isEmpty(req.sms_phone)) {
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
        }
        MsgCidlistRsp rsp = address(new MsgCidlistRsp(), 1029, "", session);
        rsp.ret = RET_OK;
        rsp.msg = "";
        rsp.data = new ArrayList<>();
        rsp.data.add(scene);
        c.send(rsp);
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
        m.vid = "";
        m.sn = d.sn;
        m.mac = d.mac;
        m.ip = d.ip;
        m.port = d.port;
        return m;
    }

    private void setAlias(Connection c, CloudState.Account a, String session, MsgSetCidAliasReq req) throws IOException {
        MsgSetCidAliasRsp rsp = address(new MsgSetCidAliasRsp(), 1021, "", session);
        rsp.msg = "";
        rsp.cid = req.cid == null ? "" : req.cid;
        rsp.alias = req.alias == null ? "" : req.alias;
        synchronized (state) {
            CloudState.Device d = state.boundDevice(a, req.cid);
            if (d == null) {
                rsp.ret = RET_NO_CID;
            } else {
                d.alias = rsp.alias;
                rsp.ret = RET_OK;
            }
        }
        c.send(rsp);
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
                byte[] held = write ? state.setForward(d, m.id, m.value == null ? new byte[0] : m.value)
                        : state.getForward(d, m.id);
                if (held != null) {
                    rsp.list.add(new DP.DPMsg(m.id, now, held));
                }
            }
        }
        c.send(rsp);
    }

    /** Universal requests: 1 web address, 2 OSS vid info, 3 region of each cid, 14 OSS token, 26 AI secrets. */
    private void universal(Connection c, CloudState.Account a, String session, UniversalMsg.Request req) throws IOException {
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
}

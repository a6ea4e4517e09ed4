// Stand-in for the vendor's cloud-storage web service (an HTTP service no one can run here): the
// V2 REST calls of the app's CloudStorageClient under /api/v2/ (login, device list, video days,
// play lists, service state, activation, delete, payments, OSS STS, device report), the m3u8 play
// lists and .ts segments they point at, and the web-service pages under the RobotAddressV2
// address (/oss/..., /appservice/..., /alexa/..., /h5/cloud/, /help/). Both addresses are the
// area's server host on Config.WEB_PORT (80), which stubs/hosts maps to 127.0.0.1.
// Cloud storage is paid: every camera is "not purchased", activation and payment are refused;
// only tests make a camera paid (CloudStorageState.setPaid), and then its video is served.
// Answers come from CloudStorageState. Started by tests and the start command, never by the app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Routes each request by path: /api/v2/ calls must be POST with a JSON body, and their answers,
 * refusals included, go out with HTTP status 200 in a code/msg/data envelope where a refusal's
 * code and text take the place of 200 and "ok". Calls about one camera decrypt the body's
 * aesResult, authenticate its token (or its vid, for the state query), require any body sn to
 * equal the encrypted sn and require the camera to be bound to the account, and video calls also
 * require its plan to be open. A play list answer points, through the request's Host header, back
 * to /cloud/<cid>/<id>/index.m3u8 on this server, whose segments are then fetched by their begin
 * time. The /oss/, /appservice/ and /alexa/ pages take the login or AI token from the query, and
 * the OSS STS call answers 503 until useObjectStore has supplied a store.
 */
public class CloudStorageStub extends HttpStandIn {
    private static final Logger LOG = Logger.getLogger("CloudStorageStub");

    /** Loopback address the area hosts (iot.vendor.example, ioteu.vendor.example) name in stubs/hosts. */
    public static final String ADDRESS = "127.0.0.1";
    /** Config.WEB_PORT. */
    public static final int DEFAULT_PORT = 80;
    /** Seed used by the constructors without a file; -Dcloud.storage.seed=... names another. */
    public static final String DEFAULT_SEED = "stubs/cloud-storage-seed.json";

    static final int OK = 200;

    private final CloudStorageState state;
    private volatile OssObjectStub objectStore;

    /** Over the accounts of a fresh cloud-server state (-Dcloud.seed, else stubs/cloud-seed.json). */
    public CloudStorageStub() throws IOException {
        this(CloudState.load(new File(System.getProperty("cloud.seed", CloudServerStub.DEFAULT_SEED))));
    }

    /** Over the accounts and cameras of the running cloud-server stand-in (CloudServerStub.state()). */
    public CloudStorageStub(CloudState cloud) throws IOException {
        this(cloud, new File(System.getProperty("cloud.storage.seed", DEFAULT_SEED)));
    }

    public CloudStorageStub(CloudState cloud, File seed) throws IOException {
        super("CloudStorageStub", ADDRESS);
        this.state = CloudStorageState.load(cloud, seed);
    }

    /** The state the server answers from; tests set paid plans there. */
    public CloudStorageState state() {
        return state;
    }

    /** The object store whose temporary credentials the OSS STS call hands out. */
    public void useObjectStore(OssObjectStub store) {
        this.objectStore = store;
    }

    /** Runs the stand-in alone: args [port [cloud seed [cloud-storage seed]]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CloudState cloud = CloudState.load(new File(args.length > 1 ? args[1] : CloudServerStub.DEFAULT_SEED));
        CloudStorageStub stub = new CloudStorageStub(cloud, new File(args.length > 2 ? args[2] : DEFAULT_SEED));
        stub.runAlone(port);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/api/v2/")) {
            if (!"POST".equals(method)) {
                HttpIo.text(exchange, 405, "text/plain", "POST only");
                return;
            }
            api(exchange, path);
        } else if (path.startsWith("/cloud/")) {
            video(exchange, path);
        } else if (path.equals(CloudStorageState.AI_LOGIN_SIGN_PATH)) {
            aiLogin(exchange);
        } else if (path.equals("/oss/v1/oss_activity_list")) {
            activities(exchange);
        } else if (path.startsWith("/oss/v1/")) {
            ossPage(exchange, path.substring("/oss/v1/".length()));
        } else if (path.equals("/appservice/v1/get_all_services")) {
            servicesPage(exchange);
        } else if (path.equals("/alexa/v4/introduction")) {
            alexaPage(exchange);
        } else if (path.equals("/h5/cloud/index.html")) {
            HttpIo.html(exchange, 200, HttpIo.page("Cloud storage",
                    "Plans: " + String.join(", ", state.planNames().values()),
                    "Buying a plan is not available."));
        } else if (path.startsWith("/help/") && path.endsWith(".html")) {
            String country = path.substring("/help/".length(), path.length() - ".html".length());
            HttpIo.html(exchange, 200, HttpIo.page("Help (" + country + ")",
                    "Adding a camera: power it on, scan its code and follow the steps in the app.",
                    "Binding failed: check the Wi-Fi name and password, and keep the phone near the camera.",
                    "Scanning failed: hold the code steady in the frame, in good light."));
        } else {
            HttpIo.text(exchange, 404, "text/plain", "no such page: " + path);
        }
    }

    // ---- /api/v2 ----

    private void api(HttpExchange exchange, String path) throws IOException {
        JsonObject body = HttpIo.jsonBody(exchange);
        JsonObject reply = new JsonObject();
        try {
            if (body == null) {
                throw new CloudStorageState.Refused(400, "body is not JSON");
            }
            JsonElement data = call(exchange, path, body);
            reply.addProperty("code", OK);
            reply.addProperty("msg", "ok");
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (CloudStorageState.Refused r) {
            reply.addProperty("code", r.code);
            reply.addProperty("msg", r.getMessage());
            reply.add("data", JsonNull.INSTANCE);
            LOG.info(path + " refused: " + r.code + " " + r.getMessage());
        }
        HttpIo.json(exchange, 200, reply);
    }

    private JsonElement call(HttpExchange exchange, String path, JsonObject body) throws CloudStorageState.Refused {
        switch (path) {
            case "/api/v2/app/login":
                return new JsonPrimitive(state.login(CloudStorageState.decryptAes(HttpIo.str(body, "aesResult"))));
            case "/api/v2/app/device_notify":
                return deviceNotify(body);
            case "/api/v2/device/list":
                return deviceList(body);
            case "/api/v2/video/days":
                return videoDays(body);
            case "/api/v2/video/playlist":
                return playList(exchange, body);
            case "/api/v2/video/delete":
                return delete(body);
            case "/api/v2/service/status":
                return serviceStatus(body);
            case "/api/v2/service/activate": {
                String cid = ownedCamera(body, false);
                throw new CloudStorageState.Refused(403, "no free trial for " + cid + ": cloud storage must be bought");
            }
            case "/api/v2/pay/ali_auto":
            case "/api/v2/pay/ali":
            case "/api/v2/pay/wx":
            case "/api/v2/pay/paypal":
                throw new CloudStorageState.Refused(403, "payment is not available");
            case "/api/v2/pay/result":
                throw new CloudStorageState.Refused(404, "no such order");
            case "/api/v2/oss/sts":
                return sts(body);
            default:
                throw new CloudStorageState.Refused(404, "no such call: " + path);
        }
    }

    /** The account a body names in email or phone. */
    private String accountOf(JsonObject body) throws CloudStorageState.Refused {
        String account = HttpIo.str(body, "email");
        if (account.isEmpty()) {
            account = HttpIo.str(body, "phone");
        }
        if (!state.knowsAccount(account)) {
            throw new CloudStorageState.Refused(404, "unknown account");
        }
        return account;
    }

    /** The camera an authenticated request is about: the "sn" of its aesResult, which the body's sn must match. */
    private String ownedCamera(JsonObject body, boolean vidAllowed) throws CloudStorageState.Refused {
        JsonObject aes = CloudStorageState.decryptAes(HttpIo.str(body, "aesResult"));
        String account = state.authenticate(aes, vidAllowed);
        String cid = HttpIo.str(aes, "sn");
        if (body.has("sn") && !HttpIo.str(body, "sn").equals(cid)) {
            throw new CloudStorageState.Refused(400, "sn does not match");
        }
        state.checkOwner(account, cid);
        return cid;
    }

    private JsonElement deviceNotify(JsonObject body) throws CloudStorageState.Refused {
        String account = accountOf(body);
        List<String> cids = new ArrayList<>();
        if (body.has("devices") && body.get("devices").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("devices")) {
                if (e.isJsonObject()) {
                    cids.add(HttpIo.str(e.getAsJsonObject(), "sn"));
                }
            }
        }
        state.report(account, cids);
        return null;
    }

    private JsonElement deviceList(JsonObject body) throws CloudStorageState.Refused {
        String account = accountOf(body);
        JsonArray list = new JsonArray();
        for (String cid : state.camerasOf(account)) {
            long[] plan = state.plan(cid);
            if (plan == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("deviceId", cid);
            o.addProperty("account", account);
            o.addProperty("servicetype", plan[0]);
            o.addProperty("endtime", plan[1]);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private JsonElement videoDays(JsonObject body) throws CloudStorageState.Refused {
        String cid = ownedCamera(body, false);
        state.checkOpen(cid);
        long from = HttpIo.num(body, "startTime", 0);
        long to = HttpIo.num(body, "endTime", 0);
        JsonArray list = new JsonArray();
        for (long[] run : state.recordings(cid, from, to)) {
            list.add(videoEntry(null, run[0], run[1]));
        }
        return videoList(list);
    }

    private JsonElement playList(HttpExchange exchange, JsonObject body) throws CloudStorageState.Refused {
        String cid = ownedCamera(body, false);
        state.checkOpen(cid);
        JsonArray list = new JsonArray();
        Object[] made = state.newPlayList(cid, HttpIo.num(body, "startTime", 0), HttpIo.num(body, "endTime", 0));
        if (made != null) {
            String url = "http://" + HttpIo.hostHeader(exchange) + "/cloud/" + cid + "/" + made[0] + "/index.m3u8";
            list.add(videoEntry(url, (Long) made[1], (Long) made[2]));
        }
        return videoList(list);
    }

    private static JsonObject videoEntry(String m3u8, long begin, long end) {
        JsonObject o = new JsonObject();
        if (m3u8 != null) {
            o.addProperty("videoM3u8", m3u8);
        }
        JsonArray slot = new JsonArray();
        slot.add(String.valueOf(begin));
        slot.add(String.valueOf(end));
        o.add("timeSlot", slot);
        int[] hm = CloudStorageState.hourMinute(begin);
        o.addProperty("hourNum", hm[0]);
        o.addProperty("minuteNum", hm[1]);
        return o;
    }

    private static JsonObject videoList(JsonArray list) {
        JsonObject data = new JsonObject();
        data.addProperty("nextMarker", "");
        data.add("list", list);
        return data;
    }

    private JsonElement delete(JsonObject body) throws CloudStorageState.Refused {
        String cid = ownedCamera(body, false);
        state.checkOpen(cid);
        long from = HttpIo.num(body, "startTime", -1);
        long to = HttpIo.num(body, "endTime", -1);
        if (from < 0 || to < from) {
            throw new CloudStorageState.Refused(400, "bad time range");
        }
        JsonObject data = new JsonObject();
        data.addProperty("deleted", state.delete(cid, from, to));
        return data;
    }

    private JsonElement serviceStatus(JsonObject body) throws CloudStorageState.Refused {
        String cid = ownedCamera(body, true);
        int status = state.status(cid);
        long[] plan = state.plan(cid);
        JsonObject data = new JsonObject();
        data.addProperty("sn", cid);
        data.addProperty("switch", status == CloudStorageState.STATUS_OPEN ? "on" : "off");
        data.addProperty("Status", status);
        data.addProperty("EndTime", plan == null ? 0 : plan[1]);
        return data;
    }

    private JsonElement sts(JsonObject body) throws CloudStorageState.Refused {
        state.authenticate(CloudStorageState.decryptAes(HttpIo.str(body, "aesResult")), false);
        OssObjectStub store = objectStore;
        if (store == null) {
            throw new CloudStorageState.Refused(503, "object storage is not available");
        }
        ObjectStoreState.Credentials c = store.issueCredentials();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject data = new JsonObject();
        data.addProperty("accessKeyId", c.accessKeyId);
        data.addProperty("accessKeySecret", c.accessKeySecret);
        data.addProperty("securityToken", c.securityToken);
        data.addProperty("expiration", iso.format(new Date(c.expiration * 1000)));
        data.addProperty("bucket", store.bucket());
        data.addProperty("endpoint", store.endpoint());
        return data;
    }

    // ---- play lists and segments: /cloud/<cid>/<play list id>/<name> ----

    private void video(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring("/cloud/".length()).split("/");
        CloudStorageState.PlayList list = parts.length == 3 ? state.playList(parts[1], parts[0]) : null;
        if (list == null) {
            HttpIo.text(exchange, 404, "text/plain", "no such play list");
            return;
        }
        if (state.status(list.cid) != CloudStorageState.STATUS_OPEN) {
            HttpIo.text(exchange, 403, "text/plain", "cloud storage is not open");
            return;
        }
        String name = parts[2];
        if (name.equals("index.m3u8")) {
            HttpIo.text(exchange, 200, "application/vnd.apple.mpegurl", state.m3u8(list));
            return;
        }
        byte[] ts = null;
        if (name.endsWith(".ts")) {
            try {
                ts = state.segment(list, Long.parseLong(name.substring(0, name.length() - 3)));
            } catch (NumberFormatException ignored) {
                // not a segment name
            }
        }
        if (ts == null) {
            HttpIo.text(exchange, 404, "text/plain", "no such segment");
        } else {
            HttpIo.bytes(exchange, 200, "video/mp2t", ts);
        }
    }

    // ---- web-service address ----

    private void aiLogin(HttpExchange exchange) throws IOException {
        JsonObject body = HttpIo.jsonBody(exchange);
        JsonObject reply = new JsonObject();
        try {
            if (body == null || !body.has("ai_login") || !body.get("ai_login").isJsonArray()) {
                throw new CloudStorageState.Refused(400, "ai_login missing");
            }
            JsonObject data = new JsonObject();
            for (Map.Entry<String, String> e : state.aiLogin(body.getAsJsonArray("ai_login")).entrySet()) {
                data.addProperty(e.getKey(), e.getValue());
            }
            reply.addProperty("ret", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        } catch (CloudStorageState.Refused r) {
            reply.addProperty("ret", r.code);
            reply.addProperty("msg", r.getMessage());
        }
        HttpIo.json(exchange, 200, reply);
    }

    private void activities(HttpExchange exchange) throws IOException {
        Map<String, String> q = HttpIo.query(exchange);
        String account = state.accountOfToken(q.getOrDefault("token", ""));
        List<String[]> list = state.activities();
        if ("list".equals(q.get("act"))) {
            if (account == null) {
                HttpIo.html(exchange, 401, HttpIo.page("Promotions", "Please log in again."));
                return;
            }
            List<String> lines = new ArrayList<>();
            for (String[] a : list) {
                lines.add(a[0]);
            }
            if (lines.isEmpty()) {
                lines.add("There are no promotions at the moment.");
            }
            HttpIo.html(exchange, 200, HttpIo.page("Promotions", lines.toArray(new String[0])));
            return;
        }
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("ret", 401);
            reply.addProperty("msg", "token expired, log in again");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("count", list.size());
            if (!list.isEmpty()) {
                String[] newest = list.get(list.size() - 1);
                data.addProperty("title", newest[0]);
                data.addProperty("url", "http://" + HttpIo.hostHeader(exchange) + newest[1]);
            }
            reply.addProperty("ret", 0);
            reply.addProperty("msg", "ok");
            reply.add("data", data);
        }
        HttpIo.json(exchange, 200, reply);
    }

    private void ossPage(HttpExchange exchange, String page) throws IOException {
        Map<String, String> q = HttpIo.query(exchange);
        String account = state.accountOfToken(q.getOrDefault("token", ""));
        if (account == null) {
            HttpIo.html(exchange, 401, HttpIo.page("Cloud storage", "Please log in again."));
            return;
        }
        String sn = q.getOrDefault("sn", "");
        switch (page) {
            case "get_price": {
                List<String> lines = new ArrayList<>();
                lines.add("Camera: " + state.alias(sn) + " (" + sn + ")");
                for (String name : state.planNames().values()) {
                    lines.add("Plan: " + name);
                }
                lines.add("Buying a plan is not available.");
                HttpIo.html(exchange, 200, HttpIo.page("Cloud storage plans", lines.toArray(new String[0])));
                return;
            }
            case "get_service_status":
                if (!state.camerasOf(account).contains(sn)) {
                    HttpIo.html(exchange, 404, HttpIo.page("Cloud storage", "This camera is not on your account."));
                    return;
                }
                HttpIo.html(exchange, 200, HttpIo.page("Cloud storage of " + state.alias(sn), statusLine(sn)));
                return;
            case "device_list": {
                List<String> lines = new ArrayList<>();
                for (String cid : state.camerasOf(account)) {
                    lines.add(state.alias(cid) + " (" + cid + "): " + statusLine(cid));
                }
                if (lines.isEmpty()) {
                    lines.add("No cameras on this account.");
                }
                HttpIo.html(exchange, 200, HttpIo.page("Cloud storage devices", lines.toArray(new String[0])));
                return;
            }
            default:
                HttpIo.text(exchange, 404, "text/plain", "no such page: " + page);
        }
    }

    private String statusLine(String cid) {
        long[] plan = state.plan(cid);
        switch (state.status(cid)) {
            case CloudStorageState.STATUS_OPEN:
                return "Open until " + day(plan[1]) + " (" + planName(plan[0]) + ")";
            case CloudStorageState.STATUS_EXPIRED:
                return "Expired on " + day(plan[1]);
            default:
                return "Not purchased";
        }
    }

    private String planName(long serviceType) {
        String name = state.planNames().get((int) serviceType);
        return name == null ? "plan " + serviceType : name;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    private void servicesPage(HttpExchange exchange) throws IOException {
        String account = state.accountOfToken(HttpIo.query(exchange).getOrDefault("token", ""));
        if (account == null) {
            HttpIo.html(exchange, 401, HttpIo.page("More services", "Please log in again."));
            return;
        }
        HttpIo.html(exchange, 200, HttpIo.page("More services",
                "Cloud storage: " + state.camerasOf(account).size() + " camera(s) on your account.",
                "Voice assistants: see the Alexa page."));
    }

    private void alexaPage(HttpExchange exchange) throws IOException {
        String account = state.accountOfToken(HttpIo.query(exchange).getOrDefault("token", ""));
        HttpIo.html(exchange, 200, HttpIo.page("Alexa",
                "Ask Alexa to show your camera on an Echo Show or Fire TV.",
                account == null ? "Log in to link your account." : "Your account is ready to link."));
    }
}

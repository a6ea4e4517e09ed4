// Stand-in: the in-memory state of the cloud-storage stand-in (CloudStorageStub), the vendor's paid
// cloud video service: each camera's plan (none: every camera starts "not purchased", and only
// tests give one with setPaid), the recorded video segments the cameras uploaded, logins and the
// tokens issued, the play lists handed out, and the promotions and plans its pages show.
// Accounts, their OSS / AI-service secrets and which cameras they own are read from the
// cloud-server stand-in's CloudState. Seeded from stubs/cloud-storage-seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudStorageState {

    /** Key of the "aesResult" values, the one the app's CloudUtil encrypts them with. */
    static final String AES_KEY = "YOUR_AES_KEY";
    /** Request paths the login signatures are made over. */
    static final String LOGIN_SIGN_PATH = "/oss/v2/login_with_sign";
    static final String AI_LOGIN_SIGN_PATH = "/oss/v2/ai_service_login";
    /** A signed login is accepted this long (seconds) either side of its timestamp. */
    static final long SIGNATURE_WINDOW_SECONDS = 15 * 60;
    /** How long a login token, AI token or play list stays good. */
    static final long TOKEN_MILLIS = 24 * 60 * 60 * 1000L;

    /** Service states as the app reads them (CloudStatus). */
    static final int STATUS_NOT_PURCHASED = 1;
    static final int STATUS_OPEN = 2;
    static final int STATUS_EXPIRED = 3;

    /** Refusal of a request: code as the service answers it, and its text. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Plan {
        final int serviceType;
        final long endSeconds;

        Plan(int serviceType, long endSeconds) {
            this.serviceType = serviceType;
            this.endSeconds = endSeconds;
        }
    }

    private static final class Login {
        final String account;
        final long issued;

        Login(String account, long issued) {
            this.account = account;
            this.issued = issued;
        }
    }

    static final class PlayList {
        final String cid;
        final long fromMs;
        final long toMs;
        final long issued;

        PlayList(String cid, long fromMs, long toMs, long issued) {
            this.cid = cid;
            this.fromMs = fromMs;
            this.toMs = toMs;
            this.issued = issued;
        }
    }

    private final CloudState cloud;
    private final SecureRandom random = new SecureRandom();
    /** cid -> plan; empty until a test sets one. */
    private final Map<String, Plan> plans = new HashMap<>();
    /** cid -> segment begin (ms) -> its length in seconds. */
    private final Map<String, TreeMap<Long, Integer>> segments = new HashMap<>();
    /** cloud-storage token -> login */
    private final Map<String, Login> tokens = new HashMap<>();
    /** AI-service token (total or per product page) -> login */
    private final Map<String, Login> aiTokens = new HashMap<>();
    /** play list id -> play list */
    private final Map<String, PlayList> playLists = new HashMap<>();
    /** account -> the cameras the app last reported for it (device_notify) */
    private final Map<String, List<String>> reported = new HashMap<>();
    /** service type -> plan name shown on the price page */
    private final Map<Integer, String> planNames = new LinkedHashMap<>();
    /** promotions: title and page path */
    private final List<String[]> activities = new ArrayList<>();

    CloudStorageState(CloudState cloud) {
        this.cloud = cloud;
    }

    /** State over the accounts of cloud, seeded from seed (see stubs/cloud-storage-seed.json). */
    public static CloudStorageState load(CloudState cloud, File seed) throws IOException {
        CloudStorageState s = new CloudStorageState(cloud);
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            long now = System.currentTimeMillis();
            if (root.has("recordings")) {
                for (JsonElement e : root.getAsJsonArray("recordings")) {
                    JsonObject o = e.getAsJsonObject();
                    int seconds = (int) HttpIo.num(o, "segmentSeconds", 10);
                    long begin = now - HttpIo.num(o, "minutesAgo", 60) * 60_000L;
                    begin -= begin % (seconds * 1000L);
                    s.addRecording(HttpIo.str(o, "cid"), begin, (int) HttpIo.num(o, "segments", 1), seconds);
                }
            }
            if (root.has("plans")) {
                for (JsonElement e : root.getAsJsonArray("plans")) {
                    JsonObject o = e.getAsJsonObject();
                    s.planNames.put((int) HttpIo.num(o, "serviceType", 0), HttpIo.str(o, "name"));
                }
            }
            if (root.has("activities")) {
                for (JsonElement e : root.getAsJsonArray("activities")) {
                    JsonObject o = e.getAsJsonObject();
                    s.activities.add(new String[]{HttpIo.str(o, "title"), HttpIo.str(o, "path")});
                }
            }
        }
        return s;
    }

    // ---- test view: only tests call these ----

    /**
     * Gives camera cid a paid plan (serviceType 1: 7 days of video, 2: 30 days) running until
     * endSeconds (Unix seconds). Only tests do this: the stand-in itself sells nothing.
     */
    public synchronized void setPaid(String cid, int serviceType, long endSeconds) {
        plans.put(cid, new Plan(serviceType, endSeconds));
    }

    /** Adds a recording of camera cid: count segments of segmentSeconds each from beginMs. */
    public synchronized void addRecording(String cid, long beginMs, int count, int segmentSeconds) {
        TreeMap<Long, Integer> map = segments.computeIfAbsent(cid, k -> new TreeMap<>());
        for (int i = 0; i < count; i++) {
            map.put(beginMs + i * segmentSeconds * 1000L, segmentSeconds);
        }
    }

    /** Begin times (ms) of the stored segments of camera cid, oldest first. */
    public synchronized List<Long> segmentBegins(String cid) {
        TreeMap<Long, Integer> map = segments.get(cid);
        return map == null ? new ArrayList<>() : new ArrayList<>(map.keySet());
    }

    /** The cameras the app last reported for account, empty when none. */
    public synchronized List<String> reportedDevices(String account) {
        List<String> list = reported.get(account);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    // ---- requests ----

    /** The JSON that an "aesResult" value holds. */
    static JsonObject decryptAes(String aesResult) throws Refused {
        if (aesResult == null || aesResult.isEmpty()) {
            throw new Refused(400, "aesResult missing");
        }
        try {
            byte[] keyBytes = Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(aesResult.trim()));
            JsonElement e = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw new Refused(400, "aesResult is not a JSON object");
            }
            return e.getAsJsonObject();
        } catch (Refused r) {
            throw r;
        } catch (Exception e) {
            throw new Refused(400, "aesResult unreadable");
        }
    }

    /**
     * Logs in with the signed login data the app builds: the account's service vid and key, and an
     * HMAC-SHA1 with its secret over the sign path and the timestamp. Returns a new token.
     */
    synchronized String login(JsonObject data) throws Refused {
        String account = HttpIo.str(data, "account");
        String[] oss = ossCredentials(account);
        if (oss == null) {
            throw new Refused(401, "unknown account");
        }
        if (isEmpty(oss[2]) || !oss[0].equals(HttpIo.str(data, "vid")) || !oss[1].equals(HttpIo.str(data, "service_key"))) {
            throw new Refused(401, "wrong service key");
        }
        checkSignature(LOGIN_SIGN_PATH, oss[2], data);
        String token = newToken();
        tokens.put(token, new Login(account, System.currentTimeMillis()));
        return token;
    }

    /**
     * Logs in to the AI services: each entry of ai_login is signed with the secret of its product
     * page. Returns the total token and one token per product page that verified ("token" and
     * the page names).
     */
    synchronized Map<String, String> aiLogin(JsonArray entries) throws Refused {
        Map<String, String> result = new LinkedHashMap<>();
        String account = null;
        Refused last = new Refused(401, "no AI service login");
        long now = System.currentTimeMillis();
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject entry = e.getAsJsonObject();
            String page = HttpIo.str(entry, "productpage");
            String name = HttpIo.str(entry, "account");
            try {
                if (account != null && !account.equals(name)) {
                    throw new Refused(400, "logins of different accounts");
                }
                String secret = aiSecret(name, page, HttpIo.str(entry, "service_key"));
                if (secret == null) {
                    throw new Refused(401, "unknown service key for " + page);
                }
                checkSignature(AI_LOGIN_SIGN_PATH, secret, entry);
                account = name;
                String token = newToken();
                aiTokens.put(token, new Login(name, now));
                result.put(page, token);
            } catch (Refused r) {
                last = r;
            }
        }
        if (account == null) {
            throw last;
        }
        String total = newToken();
        aiTokens.put(total, new Login(account, now));
        result.put("token", total);
        return result;
    }

    /**
     * Who asks, from an aesResult of the form {"account","token","sn"} (or "vid" in place of the
     * token, for the state query): the account, checked against its login or its vid.
     */
    synchronized String authenticate(JsonObject aes, boolean vidAllowed) throws Refused {
        String account = HttpIo.str(aes, "account");
        String token = HttpIo.str(aes, "token");
        if (!isEmpty(token)) {
            Login login = tokens.get(token);
            if (login == null || System.currentTimeMillis() - login.issued > TOKEN_MILLIS) {
                throw new Refused(401, "token expired, log in again");
            }
            if (!login.account.equals(account)) {
                throw new Refused(401, "token of another account");
            }
            return account;
        }
        String vid = HttpIo.str(aes, "vid");
        if (vidAllowed && !isEmpty(vid)) {
            String[] oss = ossCredentials(account);
            if (oss == null || !vid.equals(oss[0])) {
                throw new Refused(401, "unknown vid");
            }
            return account;
        }
        throw new Refused(401, "not logged in");
    }

    /** The account that holds token (a cloud-storage or AI token), null when none does. */
    synchronized String accountOfToken(String token) {
        Login login = tokens.get(token);
        if (login == null) {
            login = aiTokens.get(token);
        }
        return login == null || System.currentTimeMillis() - login.issued > TOKEN_MILLIS ? null : login.account;
    }

    boolean knowsAccount(String account) {
        return ossCredentials(account) != null;
    }

    /** Refuses a camera that is not bound to account. */
    void checkOwner(String account, String cid) throws Refused {
        if (isEmpty(cid) || !cloud.boundCids(account).contains(cid)) {
            throw new Refused(404, "device " + cid + " is not on this account");
        }
    }

    List<String> camerasOf(String account) {
        return cloud.boundCids(account);
    }

    String alias(String cid) {
        String alias = cloud.deviceAlias(cid);
        return alias == null ? cid : alias;
    }

    synchronized void report(String account, List<String> cids) {
        reported.put(account, new ArrayList<>(cids));
    }

    /** The service state of camera cid: not purchased, open or expired. */
    synchronized int status(String cid) {
        Plan plan = plans.get(cid);
        if (plan == null) {
            return STATUS_NOT_PURCHASED;
        }
        return plan.endSeconds > System.currentTimeMillis() / 1000 ? STATUS_OPEN : STATUS_EXPIRED;
    }

    /** {serviceType, endSeconds} of camera cid's plan, null when it has none. */
    synchronized long[] plan(String cid) {
        Plan plan = plans.get(cid);
        return plan == null ? null : new long[]{plan.serviceType, plan.endSeconds};
    }

    /** Refuses unless camera cid's plan is running. */
    synchronized void checkOpen(String cid) throws Refused {
        int status = status(cid);
        if (status == STATUS_EXPIRED) {
            throw new Refused(403, "cloud storage of " + cid + " has expired");
        }
        if (status != STATUS_OPEN) {
            throw new Refused(403, "cloud storage of " + cid + " is not opened");
        }
    }

    /** Runs of back-to-back segments of camera cid that begin from fromMs to toMs: {begin, end} in ms. */
    synchronized List<long[]> recordings(String cid, long fromMs, long toMs) {
        List<long[]> runs = new ArrayList<>();
        TreeMap<Long, Integer> map = segments.get(cid);
        if (map == null) {
            return runs;
        }
        long[] run = null;
        for (Map.Entry<Long, Integer> seg : map.entrySet()) {
            long begin = seg.getKey();
            long end = begin + seg.getValue() * 1000L;
            if (run != null && begin <= run[1]) {
                run[1] = Math.max(run[1], end);
                continue;
            }
            run = new long[]{begin, end};
            runs.add(run);
        }
        List<long[]> inRange = new ArrayList<>();
        for (long[] r : runs) {
            if (r[0] >= fromMs && r[0] <= toMs) {
                inRange.add(r);
            }
        }
        return inRange;
    }

    /**
     * A new play list of camera cid: the segments from fromMs to toMs, or with toMs 0 the
     * recording that holds fromMs. Returns {id, from, to}, or null when there is no such video.
     */
    synchronized Object[] newPlayList(String cid, long fromMs, long toMs) {
        long from = fromMs;
        long to = toMs;
        if (toMs == 0) {
            long[] holding = null;
            for (long[] r : recordings(cid, Long.MIN_VALUE, Long.MAX_VALUE)) {
                if (r[0] <= fromMs && fromMs < r[1]) {
                    holding = r;
                }
            }
            if (holding == null) {
                return null;
            }
            from = holding[0];
            to = holding[1] - 1;
        }
        NavigableMap<Long, Integer> part = segmentsIn(cid, from, to);
        if (part.isEmpty()) {
            return null;
        }
        String id = newToken();
        long now = System.currentTimeMillis();
        playLists.put(id, new PlayList(cid, from, to, now));
        Iterator<Map.Entry<String, PlayList>> it = playLists.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().issued > TOKEN_MILLIS) {
                it.remove();
            }
        }
        return new Object[]{id, part.firstKey(), part.lastKey() + part.lastEntry().getValue() * 1000L};
    }

    synchronized PlayList playList(String id, String cid) {
        PlayList list = playLists.get(id);
        if (list == null || !list.cid.equals(cid) || System.currentTimeMillis() - list.issued > TOKEN_MILLIS) {
            return null;
        }
        return list;
    }

    /** The segments of the play list as an m3u8 text with "\n" line ends, segments named <begin ms>.ts. */
    synchronized String m3u8(PlayList list) {
        NavigableMap<Long, Integer> part = segmentsIn(list.cid, list.fromMs, list.toMs);
        int target = 1;
        for (int seconds : part.values()) {
            target = Math.max(target, seconds);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        sb.append("#EXT-X-TARGETDURATION:").append(target).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:0\n");
        for (Map.Entry<Long, Integer> seg : part.entrySet()) {
            sb.append("#EXTINF:").append(seg.getValue()).append(".0,\n");
            sb.append(seg.getKey()).append(".ts\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        return sb.toString();
    }

    /** The bytes of one segment of the play list, null when it holds no such segment. */
    synchronized byte[] segment(PlayList list, long beginMs) {
        if (beginMs < list.fromMs || beginMs > list.toMs) {
            return null;
        }
        TreeMap<Long, Integer> map = segments.get(list.cid);
        Integer seconds = map == null ? null : map.get(beginMs);
        return seconds == null ? null : transportStream(list.cid, beginMs, seconds);
    }

    /** Deletes camera cid's segments that begin from fromMs to toMs; returns how many. */
    synchronized int delete(String cid, long fromMs, long toMs) {
        NavigableMap<Long, Integer> part = segmentsIn(cid, fromMs, toMs);
        int n = part.size();
        part.clear();
        return n;
    }

    synchronized Map<Integer, String> planNames() {
        return new LinkedHashMap<>(planNames);
    }

    synchronized List<String[]> activities() {
        return new ArrayList<>(activities);
    }

    // ---- helpers ----

    private NavigableMap<Long, Integer> segmentsIn(String cid, long fromMs, long toMs) {
        TreeMap<Long, Integer> map = segments.get(cid);
        if (map == null || toMs < fromMs) {
            return Collections.emptyNavigableMap();
        }
        return map.subMap(fromMs, true, toMs, true);
    }

    /** {vid, key, secret} of the account, null for an unknown account. */
    private String[] ossCredentials(String account) {
        synchronized (cloud) {
            CloudState.Account a = isEmpty(account) ? null : cloud.account(account);
            if (a == null) {
                return null;
            }
            return new String[]{nz(a.ossVid), nz(a.ossKey), nz(a.ossSecret)};
        }
    }

    /** The secret of the account's AI service for product page and key, null when it has none. */
    private String aiSecret(String account, String page, String key) {
        synchronized (cloud) {
            CloudState.Account a = isEmpty(account) ? null : cloud.account(account);
            if (a == null) {
                return null;
            }
            for (String[] service : a.aiServices) {
                if (service.length >= 3 && service[0].equals(page) && service[1].equals(key)) {
                    return service[2];
                }
            }
            return null;
        }
    }

    /**
     * The app signs path + "\n" + timestamp with HMAC-SHA1, writes the digest as lower-case hex,
     * Base64-encodes that text and URL-encodes the result.
     */
    static String signature(String path, String secret, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal((path + "\n" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            String b64 = Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
            return URLEncoder.encode(b64, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkSignature(String path, String secret, JsonObject data) throws Refused {
        String timestamp = HttpIo.str(data, "timestamp");
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new Refused(401, "timestamp missing");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > SIGNATURE_WINDOW_SECONDS) {
            throw new Refused(401, "timestamp out of range");
        }
        if (!signature(path, secret, timestamp).equals(HttpIo.str(data, "signature"))) {
            throw new Refused(401, "signature does not verify");
        }
    }

    /**
     * A small MPEG transport stream for one segment: a few null packets (PID 0x1FFF) whose payload
     * names the camera and the segment, so each segment's bytes are its own.
     */
    static byte[] transportStream(String cid, long beginMs, int seconds) {
        byte[] label = ("cid=" + cid + " begin=" + beginMs + " seconds=" + seconds).getBytes(StandardCharsets.US_ASCII);
        int packets = 4;
        byte[] out = new byte[188 * packets];
        Arrays.fill(out, (byte) 0xFF);
        for (int p = 0; p < packets; p++) {
            int o = p * 188;
            out[o] = 0x47;
            out[o + 1] = 0x1F;
            out[o + 2] = (byte) 0xFF;
            out[o + 3] = (byte) (0x10 | (p & 0x0F));
            System.arraycopy(label, 0, out, o + 4, Math.min(label.length, 184));
        }
        return out;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Local hour and minute of a time in ms. */
    static int[] hourMinute(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

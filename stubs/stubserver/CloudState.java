// Stand-in: the in-memory state of the cloud-server stand-in (CloudServerStub): accounts, sessions,
// verification codes, bound cameras and their aliases, account info, the cameras' settings, data
// points (DP, which hold the alarm messages too), the forwarded DP values each camera last had set
// and the recordings on each camera's SD card. Cameras that no account lists are known to the
// server but unbound. Seeded from a JSON file (stubs/cloud-seed.json); every answer of the
// stand-in is read from or written to this state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.template.Templates;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class CloudState {

    /** DP ids that are alarm / event messages of a camera (the message screens list these). */
    static final Set<Long> MESSAGE_DPS = new HashSet<>(Arrays.asList(
            204L, 219L, 222L, 401L, 505L, 526L, 527L, 544L, 545L, 546L, 556L, 558L, 563L, 564L, 565L, 566L, 603L));

    /** Values kept per DP id of a camera, oldest dropped first. */
    private static final int MAX_VALUES_PER_DP = 200;
    /** How long a verification code stays valid. */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;

    // result codes of checkCode
    static final int CODE_OK = 0;
    static final int CODE_WRONG = 180;
    static final int CODE_EXPIRED = 181;

    private static final Gson GSON = new Gson();

    static class Account {
        String account = "";
        String passwordMd5 = "";
        String alias = "";
        String email = "";
        String smsPhone = "";
        String countryCode = "";
        int modifyTimes;
        int sound;
        int vibrate;
        int vid;
        String ossVid = "";
        String ossKey = "";
        String ossSecret = "";
        List<String[]> aiServices = new ArrayList<>();
        String pushToken = "";
        /** Per camera: its messages with a version (ms) up to this one count as read. */
        final Map<String, Long> readUpTo = new HashMap<>();
        final List<String> devices = new ArrayList<>();

        boolean isSafe() {
            return !isEmpty(email) || !isEmpty(smsPhone);
        }
    }

    static class Device {
        String cid;
        String alias;
        int os;
        String version;
        int net;
        String netName;
        int sdcard;
        int err;
        String sn;
        String mac;
        String ip;
        int port;
        int region;
        String model;
        String sysVersion;
        String vid;
        Config config = new Config();
        /** Panoramic mount settings by key ("tly", "round"); empty for other cameras. */
        final Map<String, String> gyro = new TreeMap<>();
        /** Recorded minutes on the SD card: start (Unix seconds, whole minute) -> mode. */
        final TreeMap<Long, Integer> recordings = new TreeMap<>();
        /** Live call audio as last set: the camera's sound to the phone, the phone's voice to it. */
        boolean speaker;
        boolean mic;
        /** Recording being played back (Unix seconds), 0 when none. */
        long playingFrom;
        /** Lens of a pan/tilt camera, in degrees from the centre (CameraMotion). */
        int pan;
        int tilt;
        /** DP id -> version -> packed value. */
        final Map<Long, TreeMap<Long, byte[]>> dps = new TreeMap<>();
        /** Forwarded DP id -> the camera's JSON text last set. */
        final Map<Long, byte[]> forward = new TreeMap<>();

        boolean isOnline() {
            return net != 0;
        }

        void putDp(long id, long version, byte[] value) {
            TreeMap<Long, byte[]> values = dps.computeIfAbsent(id, k -> new TreeMap<>());
            values.put(version, value);
            while (values.size() > MAX_VALUES_PER_DP) {
                values.pollFirstEntry();
            }
        }
    }

    /** A camera's settings (MsgCidSetReq / MsgDeviceConfig), named as on the wire. */
    static class Config {
        int warn_enable;
        int warn_begin_time;
        int warn_end_time;
        int warn_week;
        int led;
        int sound;
        int direction;
        String timezonestr = "";
        int sound_long;
        int sensitivity;
        int auto_record;
        int location;
        int isMobile;
        int isNTSC;

        /** The zone's offset from UTC now, in seconds. */
        int timezoneOffset() {
            return TimeZone.getTimeZone(timezonestr).getOffset(System.currentTimeMillis()) / 1000;
        }
    }

    private static final class Code {
        final String code;
        final long issued;

        Code(String code, long issued) {
            this.code = code;
            this.issued = issued;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** session -> account name */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** country code ("*" for any other) -> server host of that area */
    final Map<String, String> regions = new LinkedHashMap<>();
    /** country code ("*" for any other) -> web service address of that area */
    final Map<String, String> webAddresses = new LinkedHashMap<>();
    /** account or phone number -> the verification code last issued for it */
    private final Map<String, Code> codes = new HashMap<>();
    /** What a newly registered account starts with. */
    private JsonObject newAccount = new JsonObject();
    private final Random random = new Random();

    // ---- seed ----

    public static CloudState load(File seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    static CloudState fromJson(JsonObject root) throws IOException {
        CloudState s = new CloudState();
        copyStrings(root.getAsJsonObject("regions"), s.regions);
        copyStrings(root.getAsJsonObject("webAddresses"), s.webAddresses);
        if (root.has("devices")) {
            for (JsonElement e : root.getAsJsonArray("devices")) {
                JsonObject o = e.getAsJsonObject();
                Device d = new Device();
                d.cid = str(o, "cid");
                d.alias = str(o, "alias");
                d.os = num(o, "os");
                d.version = str(o, "version");
                d.net = num(o, "net");
                d.netName = str(o, "netName");
                d.sdcard = num(o, "sdcard");
                d.err = num(o, "err");
                d.sn = str(o, "sn");
                d.mac = str(o, "mac");
                d.ip = str(o, "ip");
                d.port = num(o, "port");
                d.region = num(o, "region");
                d.model = str(o, "model");
                d.sysVersion = str(o, "sysVersion");
                d.vid = str(o, "vid");
                if (o.has("config")) {
                    d.config = GSON.fromJson(o.get("config"), Config.class);
                }
                if (o.has("gyro")) {
                    copyStrings(o.getAsJsonObject("gyro"), d.gyro);
                }
                if (o.has("recordings")) {
                    long now = System.currentTimeMillis() / 1000 / 60 * 60;
                    for (JsonElement r : o.getAsJsonArray("recordings")) {
                        JsonObject v = r.getAsJsonObject();
                        long start = now - v.get("ago").getAsLong() / 60 * 60;
                        for (int m = 0; m < num(v, "minutes"); m++) {
                            d.recordings.put(start + 60L * m, num(v, "mode"));
                        }
                    }
                }
                if (o.has("dp")) {
                    for (JsonElement dp : o.getAsJsonArray("dp")) {
                        JsonObject v = dp.getAsJsonObject();
                        d.putDp(v.get("id").getAsLong(), v.get("time").getAsLong(), pack(v.get("value")));
                    }
                }
                if (o.has("forward")) {
                    for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("forward").entrySet()) {
                        JsonElement v = f.getValue();
                        String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                        d.forward.put(Long.parseLong(f.getKey()), text.getBytes(StandardCharsets.UTF_8));
                    }
                }
                s.devices.put(d.cid, d);
            }
        }
        if (root.has("newAccount")) {
            s.newAccount = root.getAsJsonObject("newAccount");
        }
        if (root.has("accounts")) {
            for (JsonElement e : root.getAsJsonArray("accounts")) {
                JsonObject o = e.getAsJsonObject();
                Account a = account(o);
                a.passwordMd5 = md5(str(o, "password"));
                if (o.has("devices")) {
                    for (JsonElement cid : o.getAsJsonArray("devices")) {
                        if (!s.devices.containsKey(cid.getAsString())) {
                            throw new IOException("seed: account " + a.account + " names unknown camera " + cid);
                        }
                        a.devices.add(cid.getAsString());
                    }
                }
                s.accounts.put(a.account, a);
            }
        }
        return s;
    }

    /** An account from its seed object (all but the password and the cameras). */
    private static Account account(JsonObject o) {
        Account a = new Account();
        a.account = str(o, "account");
        a.alias = str(o, "alias");
        a.email = str(o, "email");
        a.smsPhone = str(o, "smsPhone");
        a.countryCode = str(o, "countryCode");
        a.sound = num(o, "sound");
        a.vibrate = num(o, "vibrate");
        a.vid = num(o, "vid");
        if (o.has("oss")) {
            JsonObject oss = o.getAsJsonObject("oss");
            a.ossVid = str(oss, "vid");
            a.ossKey = str(oss, "key");
            a.ossSecret = str(oss, "secret");
        }
        if (o.has("aiServices")) {
            for (JsonElement ai : o.getAsJsonArray("aiServices")) {
                a.aiServices.add(GSON.fromJson(ai, String[].class));
            }
        }
        return a;
    }

    private static void copyStrings(JsonObject from, Map<String, String> to) {
        if (from == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.put(e.getKey(), e.getValue().getAsString());
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** Packs a seed JSON value as msgpack: objects become maps, arrays arrays, texts raw strings. */
    static byte[] pack(JsonElement value) throws IOException {
        BufferPacker packer = new MessagePack().createBufferPacker();
        write(packer, value);
        return packer.toByteArray();
    }

    private static void write(BufferPacker p, JsonElement v) throws IOException {
        if (v == null || v.isJsonNull()) {
            p.writeNil();
        } else if (v.isJsonArray()) {
            JsonArray a = v.getAsJsonArray();
            p.writeArrayBegin(a.size());
            for (JsonElement e : a) {
                write(p, e);
            }
            p.writeArrayEnd();
        } else if (v.isJsonObject()) {
            JsonObject o = v.getAsJsonObject();
            p.writeMapBegin(o.size());
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                p.write(e.getKey());
                write(p, e.getValue());
            }
            p.writeMapEnd();
        } else {
            JsonPrimitive prim = v.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                p.write(prim.getAsBoolean());
            } else if (prim.isNumber()) {
                String text = prim.getAsString();
                if (text.contains(".") || text.contains("e") || text.contains("E")) {
                    p.write(prim.getAsDouble());
                } else {
                    p.write(prim.getAsLong());
                }
            } else {
                p.write(prim.getAsString());
            }
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- accounts and sessions ----

    synchronized Account account(String name) {
        return name == null ? null : accounts.get(name);
    }

    synchronized String newSession(Account a) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, a.account);
        return session;
    }

    /** The account of a session, null when the session is unknown. */
    synchronized Account accountOfSession(String session) {
        String name = session == null ? null : sessions.get(session);
        return name == null ? null : accounts.get(name);
    }

    /** The account whose live session a bind code begins with (the app puts it first), else null. */
    synchronized Account accountOfBindCode(String code) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (code != null && code.startsWith(e.getKey())) {
                return account(e.getValue());
            }
        }
        return null;
    }

    synchronized void endSession(String session) {
        sessions.remove(session);
    }

    /** Ends every session of the account; returns them. */
    synchronized List<String> endSessions(Account a) {
        List<String> ended = new ArrayList<>();
        sessions.entrySet().removeIf(e -> {
            if (e.getValue().equals(a.account)) {
                ended.add(e.getKey());
                return true;
            }
            return false;
        });
        return ended;
    }

    /** Whether the name is an account or the phone number of one. */
    synchronized boolean inUse(String name) {
        if (isEmpty(name)) {
            return false;
        }
        for (Account a : accounts.values()) {
            if (a.account.equals(name) || a.smsPhone.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A new six-digit code for an account or phone number, replacing any earlier one. */
    synchronized String issueCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, new Code(code, System.currentTimeMillis()));
        return code;
    }

    /** CODE_OK (and the code is used up), CODE_WRONG or CODE_EXPIRED. */
    synchronized int checkCode(String target, String code) {
        Code issued = target == null ? null : codes.get(target);
        if (issued == null || code == null || !issued.code.equals(code)) {
            return CODE_WRONG;
        }
        if (System.currentTimeMillis() - issued.issued > CODE_VALID_MS) {
            return CODE_EXPIRED;
        }
        codes.remove(target);
        return CODE_OK;
    }

    /** Registers an account named by a phone number (registerType 0) or an e-mail address. */
    synchronized Account createAccount(String name, String passwordMd5, int registerType, String countryCode) {
        Account a = account(newAccount);
        a.account = name;
        a.passwordMd5 = passwordMd5.toLowerCase();
        if (registerType == 0) {
            a.smsPhone = name;
        } else {
            a.email = name;
        }
        a.countryCode = countryCode == null ? "" : countryCode;
        accounts.put(name, a);
        return a;
    }

    synchronized String regionHost(String countryCode) {
        String host = regions.get(countryCode == null ? "" : countryCode);
        return host != null ? host : regions.getOrDefault("*", "");
    }

    synchronized String webAddress(String countryCode) {
        String address = webAddresses.get(countryCode == null ? "" : countryCode);
        return address != null ? address : webAddresses.getOrDefault("*", "");
    }

    // ---- cameras ----

    /** The camera if it is bound to the account, else null. */
    synchronized Device boundDevice(Account a, String cid) {
        return a != null && a.devices.contains(cid) ? devices.get(cid) : null;
    }

    /** The account a camera is bound to, null when it is unbound. */
    synchronized Account ownerOf(String cid) {
        for (Account a : accounts.values()) {
            if (a.devices.contains(cid)) {
                return a;
            }
        }
        return null;
    }

    synchronized Device device(String cid) {
        return cid == null ? null : devices.get(cid);
    }

    synchronized void bind(Account a, Device d) {
        if (!a.devices.contains(d.cid)) {
            a.devices.add(d.cid);
        }
    }

    synchronized void unbind(Account a, Device d) {
        a.devices.remove(d.cid);
        a.readUpTo.remove(d.cid);
    }

    synchronized List<Device> devicesOf(Account a) {
        List<Device> list = new ArrayList<>();
        for (String cid : a.devices) {
            list.add(devices.get(cid));
        }
        return list;
    }

    /** Unread messages of a camera for the account: count and newest version (ms). */
    synchronized long[] unread(Account a, Device d) {
        long readUpTo = a.readUpTo.getOrDefault(d.cid, 0L);
        long count = 0;
        long newest = 0;
        for (Map.Entry<Long, TreeMap<Long, byte[]>> e : d.dps.entrySet()) {
            if (!MESSAGE_DPS.contains(e.getKey())) {
                continue;
            }
            for (long version : e.getValue().keySet()) {
                if (version > readUpTo) {
                    count++;
                }
                newest = Math.max(newest, version);
            }
        }
        return new long[]{count, newest};
    }

    /** Marks the camera's messages read for the account. */
    synchronized void markRead(Account a, Device d) {
        long newest = unread(a, d)[1];
        a.readUpTo.merge(d.cid, newest, Math::max);
    }

    /** Deletes every message of the camera. */
    synchronized void clearMessages(Device d) {
        d.dps.keySet().removeIf(MESSAGE_DPS::contains);
    }

    /** Recorded minutes from start to end (Unix seconds) as start -> mode. */
    synchronized Map<Long, Integer> recordings(Device d, long start, long end) {
        return end < start ? new TreeMap<>() : new TreeMap<>(d.recordings.subMap(start, true, end, true));
    }

    /** Formats the SD card: the recordings go and the card reports all its space free (1017 says how it went). */
    synchronized void formatSdCard(Device d) {
        // forwarded DP 1017: 0 formatted, 2 failed (no card)
        d.forward.put(1017L, ("{\"sdformat\":" + (d.sdcard != 0 ? 0 : 2) + "}").getBytes(StandardCharsets.UTF_8));
        if (d.sdcard == 0) {
            return;
        }
        d.recordings.clear();
        d.err = 0;
        syncSdStatus(d);
        JsonObject status = jsonObject(d.forward.get(1022L));
        if (status.has("total")) {
            status.add("free", status.get("total"));
            d.forward.put(1022L, status.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The camera's SD status (forwarded 1022) follows its card: 0 none, 1 usable, 2 in error. */
    synchronized void syncSdStatus(Device d) {
        JsonObject status = jsonObject(d.forward.get(1022L));
        if (status == null) {
            status = new JsonObject();
        }
        status.addProperty("sdstatus", d.sdcard == 0 ? 0 : d.err == 0 ? 1 : 2);
        d.forward.put(1022L, status.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A wake-up forwarded to a camera (1024, or 1039 with WorkMode 0) switches it on: its power
     * state, DP 540, then reports it on and not powered off.
     */
    synchronized void wakeIfAsked(Device d, long id, byte[] value) throws IOException {
        JsonObject mode = jsonObject(value);
        boolean workMode0 = id == 1039 && mode != null && mode.has("WorkMode") && mode.get("WorkMode").getAsInt() == 0;
        if (id != 1024 && !workMode0) {
            return;
        }
        byte[] held = latestDp(d.cid, 540);
        JsonObject power = held == null ? null
                : jsonObject(new MessagePack().read(held, Templates.TString).getBytes(StandardCharsets.UTF_8));
        if (power == null) {
            power = new JsonObject();
        }
        power.addProperty("status", 0);
        power.addProperty("poweroff", 0);
        d.putDp(540, System.currentTimeMillis(), pack(new JsonPrimitive(power.toString())));
    }

    // ---- data points ----

    /** Deletes one value of a DP, or every value of it when version is -1. */
    synchronized void deleteDp(Device d, long id, long version) {
        TreeMap<Long, byte[]> values = d.dps.get(id);
        if (values == null) {
            return;
        }
        if (version == -1) {
            d.dps.remove(id);
        } else {
            values.remove(version);
        }
    }

    synchronized void setDp(Device d, long id, long version, byte[] value) {
        d.putDp(id, version, value);
    }

    /**
     * Values of one DP as [version, value] pairs. Descending: up to version (0 = from the
     * newest), newest first; ascending: newer than version, oldest first. At most limit (< 1 = 1).
     */
    synchronized List<Object[]> queryDp(Device d, long id, long version, int limit, boolean asc) {
        List<Object[]> out = new ArrayList<>();
        TreeMap<Long, byte[]> values = d.dps.get(id);
        if (values == null) {
            return out;
        }
        Map<Long, byte[]> range = asc ? values.tailMap(version, false)
                : (version <= 0 ? values.descendingMap() : values.headMap(version, true).descendingMap());
        int max = Math.max(1, limit);
        for (Map.Entry<Long, byte[]> e : range.entrySet()) {
            if (out.size() >= max) {
                break;
            }
            out.add(new Object[]{e.getKey(), e.getValue()});
        }
        return out;
    }

    /** Stored values of the given DP ids older than time (0 = any), newest first, at most max. */
    synchronized List<Object[]> listDps(Device d, List<Integer> ids, long time, int max) {
        List<Object[]> all = new ArrayList<>();
        for (Integer id : ids) {
            TreeMap<Long, byte[]> values = d.dps.get(id.longValue());
            if (values == null) {
                continue;
            }
            Map<Long, byte[]> range = time <= 0 ? values : values.headMap(time, false);
            for (Map.Entry<Long, byte[]> e : range.entrySet()) {
                all.add(new Object[]{id, e.getKey(), e.getValue()});
            }
        }
        all.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        return all.size() > max ? new ArrayList<>(all.subList(0, max)) : all;
    }

    /**
     * Stores a forwarded DP the way a camera keeps its settings: a JSON object is merged key by
     * key into the object already held, anything else replaces it. Returns what is now held.
     */
    synchronized byte[] setForward(Device d, long id, byte[] value) {
        id = heldId(id);
        byte[] old = d.forward.get(id);
        byte[] now = value;
        JsonObject oldObject = jsonObject(old);
        JsonObject newObject = jsonObject(value);
        if (oldObject != null && newObject != null) {
            for (Map.Entry<String, JsonElement> e : newObject.entrySet()) {
                oldObject.add(e.getKey(), e.getValue());
            }
            now = oldObject.toString().getBytes(StandardCharsets.UTF_8);
        }
        d.forward.put(id, now);
        return now;
    }

    synchronized byte[] getForward(Device d, long id) {
        return d.forward.get(heldId(id));
    }

    /**
     * The forwarded DP id under which a camera holds (and answers a read of) the value that id
     * writes or asks for: e.g. LED set 1037 and get 1036 share 1036, SD query 1023 answers 1022,
     * SD format 1033 answers its status 1017.
     */
    static long heldId(long id) {
        return FORWARD_HELD.getOrDefault(id, id);
    }

    private static final Map<Long, Long> FORWARD_HELD = new HashMap<>();

    static {
        long[][] pairs = {{1010, 1009}, {1015, 1016}, {1023, 1022}, {1028, 1029}, {1030, 1031}, {1033, 1017},
                {1037, 1036}, {1039, 1038}, {1043, 1042}};
        for (long[] p : pairs) {
            FORWARD_HELD.put(p[0], p[1]);
        }
    }

    private static JsonObject jsonObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- test view ----

    /** The alias of a camera, null for an unknown camera. */
    public synchronized String deviceAlias(String cid) {
        Device d = devices.get(cid);
        return d == null ? null : d.alias;
    }

    /** A camera's settings (MsgCidSetReq names) as JSON, null for an unknown camera. */
    public synchronized String deviceConfig(String cid) {
        Device d = devices.get(cid);
        return d == null ? null : GSON.toJson(d.config);
    }

    /** The cameras bound to an account. */
    public synchronized List<String> boundCids(String account) {
        Account a = accounts.get(account);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.devices);
    }

    /** The newest packed value of a camera's DP, null when it has none. */
    public synchronized byte[] latestDp(String cid, long dpId) {
        Device d = devices.get(cid);
        TreeMap<Long, byte[]> values = d == null ? null : d.dps.get(dpId);
        return values == null || values.isEmpty() ? null : values.lastEntry().getValue();
    }

    /** The JSON text of a forwarded DP last set on a camera, null when none. */
    public synchronized String forwardValue(String cid, long dpId) {
        Device d = devices.get(cid);
        byte[] v = d == null ? null : d.forward.get(dpId);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    /** Account info fields by name (alias, email, smsPhone, countryCode, pushToken, sound, vibrate), null if unknown. */
    public synchronized String accountField(String account, String field) {
        Account a = accounts.get(account);
        if (a == null) {
            return null;
        }
        switch (field) {
            case "alias":
                return a.alias;
            case "email":
                return a.email;
            case "smsPhone":
                return a.smsPhone;
            case "countryCode":
                return a.countryCode;
            case "pushToken":
                return a.pushToken;
            case "sound":
                return String.valueOf(a.sound);
            case "vibrate":
                return String.valueOf(a.vibrate);
            default:
                throw new IllegalArgumentException(field);
        }
    }

    /** The verification code last issued for an account or phone number, null when none. */
    public synchronized String verificationCode(String target) {
        Code c = codes.get(target);
        return c == null ? null : c.code;
    }

    /** Whether a camera holds the value of a DP (a message) with that version. */
    public synchronized boolean hasDp(String cid, long dpId, long version) {
        Device d = devices.get(cid);
        TreeMap<Long, byte[]> values = d == null ? null : d.dps.get(dpId);
        return values != null && values.containsKey(version);
    }

    /** A camera's messages: all of them and those the account has not read. */
    public synchronized long[] messageCounts(String account, String cid) {
        Device d = devices.get(cid);
        long all = 0;
        for (Map.Entry<Long, TreeMap<Long, byte[]>> e : d.dps.entrySet()) {
            all += MESSAGE_DPS.contains(e.getKey()) ? e.getValue().size() : 0;
        }
        return new long[]{all, unread(accounts.get(account), d)[0]};
    }

    /** The audio a camera was last told to open: {speaker, mic}. */
    public synchronized boolean[] audio(String cid) {
        Device d = devices.get(cid);
        return new boolean[]{d.speaker, d.mic};
    }

    /** Where a camera plays its SD recordings back from (Unix seconds), 0 while it plays none. */
    public synchronized long playingFrom(String cid) {
        return devices.get(cid).playingFrom;
    }

    /** Whether the account has a live session. */
    public synchronized boolean hasSession(String account) {
        return sessions.containsValue(account);
    }

    /** Whether the session is live. */
    public synchronized boolean isLive(String session) {
        return session != null && sessions.containsKey(session);
    }
}

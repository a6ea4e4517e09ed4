// Stand-in: the in-memory state of the cloud-server stand-in (CloudServerStub): accounts, sessions,
// bound cameras and their aliases, account info, the cameras' data points (DP, which hold the
// alarm messages too) and the forwarded DP values each camera last had set. Seeded from a JSON
// file (stubs/cloud-seed.json); every answer of the stand-in is read from or written to this state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class CloudState {

    /** DP ids that are alarm / event messages of a camera (the message screens list these). */
    static final Set<Long> MESSAGE_DPS = new HashSet<>(Arrays.asList(
            204L, 219L, 222L, 401L, 505L, 526L, 527L, 544L, 545L, 546L, 556L, 558L, 563L, 564L, 565L, 566L, 603L));

    /** Values kept per DP id of a camera, oldest dropped first. */
    private static final int MAX_VALUES_PER_DP = 200;

    static class Account {
        String account;
        String passwordMd5;
        String alias;
        String email;
        String smsPhone;
        String countryCode;
        int modifyTimes;
        int sound;
        int vibrate;
        int vid;
        String ossVid;
        String ossKey;
        String ossSecret;
        List<String[]> aiServices = new ArrayList<>();
        String pushToken = "";
        /** Messages with a version (ms) up to this one count as read. */
        long readUpTo;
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

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    /** session -> account name */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** country code ("*" for any other) -> server host of that area */
    final Map<String, String> regions = new LinkedHashMap<>();
    /** country code ("*" for any other) -> web service address of that area */
    final Map<String, String> webAddresses = new LinkedHashMap<>();

    // ---- seed ----

    public static CloudState load(File seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    static CloudState fromJson(JsonObject root) throws IOException {
        CloudState s = new CloudState();
        Gson gson = new Gson();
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
        if (root.has("accounts")) {
            for (JsonElement e : root.getAsJsonArray("accounts")) {
                JsonObject o = e.getAsJsonObject();
                Account a = new Account();
                a.account = str(o, "account");
                a.passwordMd5 = md5(str(o, "password"));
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
                        a.aiServices.add(gson.fromJson(ai, String[].class));
                    }
                }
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

    synchronized void endSession(String session) {
        sessions.remove(session);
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

    synchronized List<Device> devicesOf(Account a) {
        List<Device> list = new ArrayList<>();
        for (String cid : a.devices) {
            list.add(devices.get(cid));
        }
        return list;
    }

    /** Unread messages of a camera for the account: count and newest version (ms). */
    synchronized long[] unread(Account a, Device d) {
        long count = 0;
        long newest = 0;
        for (Map.Entry<Long, TreeMap<Long, byte[]>> e : d.dps.entrySet()) {
            if (!MESSAGE_DPS.contains(e.getKey())) {
                continue;
            }
            for (long version : e.getValue().keySet()) {
                if (version > a.readUpTo) {
                    count++;
                }
                newest = Math.max(newest, version);
            }
        }
        return new long[]{count, newest};
    }

    // ---- data points ----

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
        return d.forward.get(id);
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

    /** Account info fields by name (alias, email, smsPhone, countryCode, pushToken), null if unknown. */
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
            default:
                throw new IllegalArgumentException(field);
        }
    }

    /** Whether the account has a live session. */
    public synchronized boolean hasSession(String account) {
        return sessions.containsValue(account);
    }
}

// Stand-in: the in-memory state of the SIM stand-in (SimServiceStub): which 4G cards (ICCIDs)
// each SIM provider issued, each card's package size and data left, whether its free package was
// claimed and which pre-paid package waits to be activated, the app ids the package-activation
// API accepts, and the activations made. Seeded from stubs/sim-seed.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimState {

    /** An activation request is accepted this long (seconds) either side of its timeStamp. */
    static final long TIMESTAMP_WINDOW_SECONDS = 10 * 60;

    private static final class Card {
        final String iccid;
        final int provider;
        double total;
        double remain;
        boolean receivedFreePackage;
        String prePackageId;
        double prePackageMb;

        Card(String iccid, int provider) {
            this.iccid = iccid;
            this.provider = provider;
        }
    }

    /** Refusal of an activation: the API's code and text. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** query host (lower case) -> provider id */
    private final Map<String, Integer> providers = new HashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private String activationHost = "";
    /** app id -> API key */
    private final Map<String, String> apps = new HashMap<>();
    /** {iccid, phone, remark, package id, time (s)} of each activation */
    private final List<String[]> activations = new ArrayList<>();

    public static SimState load(File seed) throws IOException {
        SimState s = new SimState();
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("providers").entrySet()) {
                s.providers.put(e.getValue().getAsString().toLowerCase(), Integer.parseInt(e.getKey()));
            }
            for (JsonElement e : root.getAsJsonArray("cards")) {
                JsonObject o = e.getAsJsonObject();
                Card c = new Card(HttpIo.str(o, "iccid"), (int) HttpIo.num(o, "provider", 0));
                c.total = o.get("total").getAsDouble();
                c.remain = o.get("remain").getAsDouble();
                c.receivedFreePackage = o.has("receivedFreePackage") && o.get("receivedFreePackage").getAsBoolean();
                if (o.has("prePackage")) {
                    JsonObject p = o.getAsJsonObject("prePackage");
                    c.prePackageId = HttpIo.str(p, "id");
                    c.prePackageMb = p.get("mb").getAsDouble();
                }
                s.cards.put(c.iccid, c);
            }
            JsonObject activation = root.getAsJsonObject("activation");
            s.activationHost = HttpIo.str(activation, "host").toLowerCase();
            for (JsonElement e : activation.getAsJsonArray("apps")) {
                JsonObject o = e.getAsJsonObject();
                s.apps.put(HttpIo.str(o, "appId"), HttpIo.str(o, "apiKey"));
            }
        }
        return s;
    }

    // ---- test view ----

    /** MB left on card iccid, -1 for an unknown card. */
    public synchronized double remain(String iccid) {
        Card c = cards.get(iccid);
        return c == null ? -1 : c.remain;
    }

    /** The activations made, oldest first: {iccid, phone, remark (the camera), package id, time (s)}. */
    public synchronized List<String[]> activations() {
        List<String[]> list = new ArrayList<>();
        for (String[] a : activations) {
            list.add(a.clone());
        }
        return list;
    }

    // ---- requests ----

    /** The provider whose query service host is host, null for none. */
    synchronized Integer providerOfHost(String host) {
        return providers.get(host);
    }

    synchronized boolean isActivationHost(String host) {
        return activationHost.equals(host);
    }

    /** What provider tells of card iccid, null when it did not issue it. */
    synchronized JsonObject query(int provider, String iccid) {
        Card c = cards.get(iccid);
        if (c == null || c.provider != provider) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("iccid", c.iccid);
        o.addProperty("total", c.total);
        o.addProperty("remain", c.remain);
        o.addProperty("receivedFreePackage", c.receivedFreePackage);
        return o;
    }

    /**
     * Activates the pre-paid package actPkg of card simId for phone, as asked with the form
     * fields of the activation API; the package's data is added to the card.
     */
    synchronized JsonObject activate(Map<String, String> form) throws Refused {
        for (String name : new String[]{"appId", "simId", "phone", "remark", "actPkg", "timeStamp", "sign"}) {
            if (!form.containsKey(name)) {
                throw new Refused(1000, "missing " + name);
            }
        }
        String key = apps.get(form.get("appId"));
        if (key == null) {
            throw new Refused(1001, "unknown appId");
        }
        if (!sign(form, key).equals(form.get("sign"))) {
            throw new Refused(1002, "sign error");
        }
        long ts;
        try {
            ts = Long.parseLong(form.get("timeStamp"));
        } catch (NumberFormatException e) {
            throw new Refused(1003, "bad timeStamp");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > TIMESTAMP_WINDOW_SECONDS) {
            throw new Refused(1003, "timeStamp expired");
        }
        if (!form.get("phone").matches("1[0-9]{10}")) {
            throw new Refused(1004, "bad phone number");
        }
        Card c = cards.get(form.get("simId"));
        if (c == null) {
            throw new Refused(1005, "unknown simId");
        }
        if (c.prePackageId == null) {
            throw new Refused(1007, "package already activated");
        }
        if (!c.prePackageId.equals(form.get("actPkg"))) {
            throw new Refused(1006, "no such package for this card");
        }
        c.total += c.prePackageMb;
        c.remain += c.prePackageMb;
        c.receivedFreePackage = true;
        activations.add(new String[]{c.iccid, form.get("phone"), form.get("remark"), c.prePackageId,
                String.valueOf(System.currentTimeMillis() / 1000)});
        c.prePackageId = null;
        c.prePackageMb = 0;
        JsonObject data = new JsonObject();
        data.addProperty("simId", c.iccid);
        data.addProperty("phone", form.get("phone"));
        data.addProperty("actPkg", form.get("actPkg"));
        data.addProperty("total", c.total);
        data.addProperty("remain", c.remain);
        return data;
    }

    /**
     * The sign the API expects: upper-case MD5 hex of the fields in name order, then the key, as
     * "actPkg=..&appId=..&phone=..&remark=..&simId=..&timeStamp=..&apiKey=<key>".
     */
    static String sign(Map<String, String> form, String key) {
        String text = "actPkg=" + form.get("actPkg") + "&appId=" + form.get("appId") + "&phone=" + form.get("phone")
                + "&remark=" + form.get("remark") + "&simId=" + form.get("simId") + "&timeStamp=" + form.get("timeStamp")
                + "&apiKey=" + key;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

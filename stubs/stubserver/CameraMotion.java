// Part of the cloud-server stand-in (stubserver.CloudServerStub): what a pan/tilt camera does with
// the commands the server relays to it. DP 537 turns the lens one step of the angle it carries in a
// direction until an end stop, which the camera reports as DP 539; forwarded DP 1000 adds, calls and
// deletes presets (at most 8), which forwarded DP 1001 lists; forwarded DP 1012 aims the dome of a
// gunball camera, which forwarded DP 1011 reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

final class CameraMotion {
    /** End stops, in degrees either side of the centre. */
    static final int PAN_LIMIT = 170;
    static final int TILT_LIMIT = 60;
    static final int MAX_PRESETS = 8;

    // Steps of the directions the camera takes (1 up, then clockwise to 8 up-left): pan, tilt.
    private static final int[] PAN = {0, 0, 1, 1, 1, 0, -1, -1, -1};
    private static final int[] TILT = {0, 1, 1, 0, -1, -1, -1, 0, 1};
    private static final int RESET = 9;

    private CameraMotion() {
    }

    /** Turns one step; returns the direction that met an end stop (the lens stays), else 0. */
    static int move(CloudState.Device d, int direction, int angle) {
        synchronized (d) {
            if (direction == RESET) {
                d.pan = 0;
                d.tilt = 0;
                return 0;
            }
            if (direction <= 0 || direction >= PAN.length) {
                return 0;
            }
            int pan = d.pan + PAN[direction] * angle;
            int tilt = d.tilt + TILT[direction] * angle;
            if (Math.abs(pan) > PAN_LIMIT || Math.abs(tilt) > TILT_LIMIT) {
                return direction;
            }
            d.pan = pan;
            d.tilt = tilt;
            return 0;
        }
    }

    /** A preset command (forwarded DP 1000: type 1 add, 2 go to, 3 delete); returns the reply. */
    static byte[] preset(CloudState state, CloudState.Device d, byte[] value) {
        JsonObject req = JsonParser.parseString(new String(value, StandardCharsets.UTF_8)).getAsJsonObject();
        int type = req.has("type") ? req.get("type").getAsInt() : 0;
        int index = req.has("index") ? req.get("index").getAsInt() : -1;
        JsonObject reply = req.deepCopy();
        reply.addProperty("code", 0);
        synchronized (d) {
            JsonObject list = object(state.getForward(d, 1001));
            JsonArray presets = list.has("data") ? list.getAsJsonArray("data") : new JsonArray();
            JsonObject found = null;
            for (JsonElement e : presets) {
                if (e.getAsJsonObject().get("index").getAsInt() == index) {
                    found = e.getAsJsonObject();
                }
            }
            if (type == 1) {
                if (presets.size() >= MAX_PRESETS) {
                    reply.addProperty("code", 1);
                } else {
                    int free = 0;
                    while (taken(presets, free)) {
                        free++;
                    }
                    JsonObject p = new JsonObject();
                    p.addProperty("index", free);
                    p.addProperty("name", req.has("name") ? req.get("name").getAsString() : "");
                    p.addProperty("pan", d.pan);
                    p.addProperty("tilt", d.tilt);
                    presets.add(p);
                    reply.addProperty("index", free);
                }
            } else if (type == 2 && found != null) {
                d.pan = found.get("pan").getAsInt();
                d.tilt = found.get("tilt").getAsInt();
            } else if (type == 3 && found != null) {
                presets.remove(found);
            } else {
                reply.addProperty("code", 2);
            }
            list.add("data", presets);
            state.setForward(d, 1001, list.toString().getBytes(StandardCharsets.UTF_8));
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The dome turns to the aim of forwarded DP 1012 ({level, vert}), as 1011 then reports. */
    static void aim(CloudState state, CloudState.Device d, byte[] value) {
        JsonObject req = object(value);
        JsonObject params = new JsonObject();
        if (req.has("level")) {
            params.add("curlevel", req.get("level"));
        }
        if (req.has("vert")) {
            params.add("curvert", req.get("vert"));
        }
        state.setForward(d, 1011, params.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean taken(JsonArray presets, int index) {
        for (JsonElement e : presets) {
            if (e.getAsJsonObject().get("index").getAsInt() == index) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject object(byte[] bytes) {
        if (bytes == null) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}

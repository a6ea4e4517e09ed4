// Stand-in for the camera that the native P2P library (libdrabeto_client) reaches on the camera's own
// hotspot (AP-direct mode); no one can run the real camera here. The C stand-in
// stubs/drabeto/drabeto_client.c hands LAN search, connect, session writes and close to this class,
// which calls DRABETO's callback_* methods back from its own thread, as the library does.
// The camera is named by the setting -Dap.camera=<seed file> (stubs/ap-camera.json): without it a
// LAN search finds nothing. Each JSON command written on channel 0 ({"cmd": N, ...}) updates the
// camera's settings with its fields and is answered with a reply of the same cmd ("CmdRespone": N)
// that carries the camera's settings as they are now. Its SD card holds the seed's "recordings"
// ({ago: seconds before the seed is read, minutes}): 1010 lists them, 1012 sends one minute's file.
package stubserver;

import com.drabeto.DRABETO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApCameraStub {
    private static final Logger LOG = Logger.getLogger("ApCameraStub");

    // codes as declared in com.drabeto.DRABETO
    private static final int HL_ERROR_SUCCESSFUL = 0;
    private static final int HL_ERROR_DEVICE_NOT_ONLINE = -6;
    private static final int HL_ERROR_INVALID_SESSION_HANDLE = -11;
    private static final int HL_ERROR_DATA_INVALID = -106;

    private static final int SEARCH_MS = 200;
    private static final int DOWNLOAD_CHUNK = 1024;
    private static final Pattern GMT_OFFSET = Pattern.compile("GMT([+-])(\\d{1,2}):?(\\d{2})?");

    private static final ScheduledExecutorService LIBRARY = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "drabeto-library");
        t.setDaemon(true);
        return t;
    });

    private static String seedPath;
    private static JSONObject camera;
    // when the camera clock was last set, to let it run on
    private static long clockSetAt;
    private static final Map<Integer, String> sessions = new HashMap<>();
    private static int nextSession;
    private static final List<JSONObject> commands = new ArrayList<>();
    // the SD card: the minutes recorded (Unix seconds), and a file being sent on channel 5
    private static final TreeSet<Long> recorded = new TreeSet<>();
    private static byte[] download;

    private ApCameraStub() {
    }

    /** The camera's settings now, or null when the setting names none. */
    public static synchronized JSONObject settings() {
        JSONObject cam = camera();
        try {
            return cam == null ? null : new JSONObject(cam.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The commands written to the camera, oldest first. */
    public static synchronized List<JSONObject> commands() {
        return new ArrayList<>(commands);
    }

    /** The camera named by -Dap.camera, loaded again when the setting changes. */
    private static JSONObject camera() {
        String path = System.getProperty("ap.camera");
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (!path.equals(seedPath)) {
            try {
                camera = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                camera.remove("_about");
            } catch (IOException | JSONException e) {
                LOG.warning("cannot read camera " + path + ": " + e);
                return null;
            }
            seedPath = path;
            clockSetAt = System.currentTimeMillis();
            sessions.clear();
            commands.clear();
            recorded.clear();
            JSONArray recordings = (JSONArray) camera.remove("recordings");
            for (int i = 0; recordings != null && i < recordings.length(); i++) {
                JSONObject r = recordings.optJSONObject(i);
                long start = (clockSetAt / 1000 - r.optLong("ago")) / 60 * 60;
                for (int m = 0; m < r.optInt("minutes"); m++) {
                    recorded.add(start + 60L * m);
                }
            }
        }
        return camera;
    }

    // ---- called by the C stand-in ----

    /** hl_p2p_search_lan: the camera in reach answers, then the search ends. */
    static int search(Object library) {
        String did;
        synchronized (ApCameraStub.class) {
            JSONObject cam = camera();
            did = cam == null ? null : cam.optString("did", null);
        }
        DRABETO lib = (DRABETO) library;
        LIBRARY.schedule(() -> {
            if (did != null) {
                lib.callback_search_lan(did, 0);
            }
            lib.callback_search_lan("", 1);
        }, SEARCH_MS, TimeUnit.MILLISECONDS);
        return HL_ERROR_SUCCESSFUL;
    }

    /** hl_p2p_connect: a session handle for the camera in reach. */
    static synchronized int connect(String did) {
        JSONObject cam = camera();
        if (cam == null || !did.equals(cam.optString("did"))) {
            return HL_ERROR_DEVICE_NOT_ONLINE;
        }
        int session = nextSession++;
        sessions.put(session, did);
        return session;
    }

    static synchronized int check(int session) {
        return sessions.containsKey(session) ? HL_ERROR_SUCCESSFUL : HL_ERROR_INVALID_SESSION_HANDLE;
    }

    static synchronized int close(int session) {
        return sessions.remove(session) != null ? HL_ERROR_SUCCESSFUL : HL_ERROR_INVALID_SESSION_HANDLE;
    }

    /** hl_p2p_deinit ends every session. */
    static synchronized void closeAll() {
        sessions.clear();
    }

    /** hl_p2p_write: a command on channel 0 is answered through callback_session_data. */
    static int write(Object library, int session, int channel, byte[] data, int length) {
        byte[] reply;
        byte[] file;
        synchronized (ApCameraStub.class) {
            if (!sessions.containsKey(session)) {
                return HL_ERROR_INVALID_SESSION_HANDLE;
            }
            if (channel != 0) {
                return HL_ERROR_SUCCESSFUL;
            }
            try {
                reply = answer(new JSONObject(new String(data, 0, length, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                return HL_ERROR_DATA_INVALID;
            }
            file = download;
            download = null;
        }
        DRABETO lib = (DRABETO) library;
        LIBRARY.execute(() -> {
            synchronized (ApCameraStub.class) {
                if (!sessions.containsKey(session)) {
                    return;
                }
            }
            lib.callback_session_data(session, 0, reply, reply.length);
            for (int o = 0; file != null && o < file.length; o += DOWNLOAD_CHUNK) {
                byte[] part = Arrays.copyOfRange(file, o, Math.min(file.length, o + DOWNLOAD_CHUNK));
                lib.callback_session_data(session, 5, part, part.length);
            }
        });
        return HL_ERROR_SUCCESSFUL;
    }

    /** The camera takes a command's fields as its settings and replies with all of them. */
    private static byte[] answer(JSONObject command) throws JSONException {
        commands.add(command);
        int cmd = command.getInt("cmd");
        if (cmd == 1010 || cmd == 1012) {
            return sdCard(command, cmd).toString().getBytes(StandardCharsets.UTF_8);
        }
        for (Iterator<String> keys = command.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"cmd".equals(key)) {
                camera.put(key, command.get(key));
            }
        }
        switch (cmd) {
            case 1006: // picture direction
                camera.put("mirrflip", command.optInt("mirr"));
                break;
            case 1007: // clock and zone
                clockSetAt = System.currentTimeMillis();
                camera.put("zone", zoneSeconds(command.optString("zone")));
                break;
            case 1014: // format: the card is empty afterwards
                camera.put("formatstatus", 0);
                camera.put("free", camera.optInt("total"));
                break;
            default:
                break;
        }
        JSONObject reply = new JSONObject(camera.toString());
        reply.put("time", camera.optLong("time") + (System.currentTimeMillis() - clockSetAt) / 1000);
        reply.put("CmdRespone", cmd);
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The SD card's recordings. 1010 search_way 1: the local midnights of the days with
     * recordings ("recordday"); search_way 0: one day's minutes from its midnight "recordtime", as
     * a bitmap per 8 minutes ("Time", bit k = minute k). 1012: the file of the recorded minute
     * "recordtime" (name and size, then its bytes on channel 5), status 1 when none is recorded.
     */
    private static JSONObject sdCard(JSONObject command, int cmd) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("CmdRespone", cmd);
        long zone = command.optLong("zone");
        if (cmd == 1012) {
            long minute = command.optLong("recordtime") / 60 * 60;
            reply.put("status", recorded.contains(minute) ? 0 : 1);
            if (recorded.contains(minute)) {
                download = ("recording " + camera.optString("did") + " " + minute + "\n").getBytes(StandardCharsets.UTF_8);
                download = Arrays.copyOf(download, 3 * DOWNLOAD_CHUNK + download.length);
                reply.put("filename", minute + ".mp4");
                reply.put("filesize", download.length);
            }
        } else if (command.optInt("search_way") == 1) {
            reply.put("search_way", 1);
            TreeSet<Long> days = new TreeSet<>();
            for (long t : recorded) {
                days.add(Math.floorDiv(t + zone, 86400L) * 86400L - zone);
            }
            JSONArray list = new JSONArray();
            for (long day : days) {
                list.put(new JSONObject().put("Time", day));
            }
            reply.put("recordday", list);
        } else {
            long day = command.optLong("recordtime");
            reply.put("search_way", 0);
            reply.put("daystart", day);
            JSONArray units = new JSONArray();
            for (int i = 0; i < 180; i++) {
                int bits = 0;
                for (int k = 0; k < 8; k++) {
                    bits |= recorded.contains(day + 480L * i + 60L * k) ? 1 << k : 0;
                }
                units.put(new JSONObject().put("Time", bits));
            }
            reply.put("recordtime", units);
        }
        return reply;
    }

    /** "GMT+08:00" as seconds east of UTC. */
    private static int zoneSeconds(String zone) {
        Matcher m = GMT_OFFSET.matcher(zone);
        if (!m.find()) {
            return 0;
        }
        int minutes = Integer.parseInt(m.group(2)) * 60 + (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        return ("-".equals(m.group(1)) ? -60 : 60) * minutes;
    }
}

// Stand-in: the in-memory state of the object-storage stand-in (OssObjectStub): its buckets and
// the objects in them, and the temporary (STS) credentials it has issued, with which requests are
// signed (the storage service's HMAC-SHA1 request signature, in a header or in a presigned URL).
// Seeded from stubs/oss-seed.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ObjectStoreState {

    /** Query parameters that are part of the signed resource (the storage service's sub-resources). */
    static final Set<String> SUB_RESOURCES = new HashSet<>(Arrays.asList(
            "acl", "uploads", "location", "cors", "logging", "website", "referer", "lifecycle", "delete", "append",
            "tagging", "objectMeta", "uploadId", "partNumber", "security-token", "position", "img", "style",
            "styleName", "replication", "replicationProgress", "replicationLocation", "cname", "bucketInfo",
            "comp", "qos", "live", "status", "vod", "startTime", "endTime", "symlink", "x-oss-process",
            "response-content-type", "response-content-language", "response-expires", "response-cache-control",
            "response-content-disposition", "response-content-encoding", "udf", "udfName", "udfImage", "udfId",
            "udfImageDesc", "udfApplication", "udfApplicationLog", "restore", "callback", "callback-var",
            "sequential"));

    /** One stored object. */
    static final class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;
        final long modified;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
            this.etag = md5Hex(data).toUpperCase();
            this.modified = System.currentTimeMillis();
        }
    }

    /** Temporary credentials as issued. */
    public static final class Credentials {
        public final String accessKeyId;
        public final String accessKeySecret;
        public final String securityToken;
        /** End of validity, Unix seconds. */
        public final long expiration;

        Credentials(String accessKeyId, String accessKeySecret, String securityToken, long expiration) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            this.securityToken = securityToken;
            this.expiration = expiration;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private String host = "";
    private long credentialSeconds = 3600;
    /** bucket -> key -> object */
    private final Map<String, Map<String, StoredObject>> buckets = new LinkedHashMap<>();
    /** access key id -> credentials */
    private final Map<String, Credentials> credentials = new HashMap<>();

    public static ObjectStoreState load(File seed) throws IOException {
        ObjectStoreState s = new ObjectStoreState();
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            s.host = HttpIo.str(root, "host").toLowerCase();
            s.credentialSeconds = HttpIo.num(root, "credentialSeconds", 3600);
            for (JsonElement e : root.getAsJsonArray("buckets")) {
                s.buckets.put(e.getAsString(), new TreeMap<>());
            }
            if (root.has("objects")) {
                for (JsonElement e : root.getAsJsonArray("objects")) {
                    JsonObject o = e.getAsJsonObject();
                    Map<String, StoredObject> bucket = s.buckets.get(HttpIo.str(o, "bucket"));
                    if (bucket == null) {
                        throw new IOException("object in unknown bucket: " + o);
                    }
                    // Seeded content is generated here rather than stored: an entry with "image"
                    // becomes a one-colour JPEG drawn by jpeg() (64 by 48 when no size is given),
                    // and any other entry stores its "text" value as UTF-8 bytes typed text/plain.
                    if (o.has("image")) {
                        JsonObject img = o.getAsJsonObject("image");
                        bucket.put(HttpIo.str(o, "key"), new StoredObject(jpeg((int) HttpIo.num(img, "width", 64),
                                (int) HttpIo.num(img, "height", 48), HttpIo.str(img, "color")), "image/jpeg"));
                    } else {
                        bucket.put(HttpIo.str(o, "key"), new StoredObject(
                                HttpIo.str(o, "text").getBytes(StandardCharsets.UTF_8), "text/plain"));
                    }
                }
            }
        }
        return s;
    }

    /** The endpoint host name the seed gives. */
    public String host() {
        return host;
    }

    public synchronized List<String> bucketNames() {
        return new ArrayList<>(buckets.keySet());
    }

    /** New temporary credentials, good for credentialSeconds. */
    public synchronized Credentials issueCredentials() {
        Credentials c = new Credentials("STS." + randomText(12), randomText(20), randomText(32),
                System.currentTimeMillis() / 1000 + credentialSeconds);
        credentials.put(c.accessKeyId, c);
        return c;
    }

    /** The bytes stored under bucket/key, null when there are none (for tests to read). */
    public synchronized byte[] object(String bucket, String key) {
        Map<String, StoredObject> b = buckets.get(bucket);
        StoredObject o = b == null ? null : b.get(key);
        return o == null ? null : o.data.clone();
    }

    /** The keys under prefix that bucket holds (for tests to read). */
    public synchronized List<String> keys(String bucket, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : buckets.getOrDefault(bucket, new HashMap<>()).keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    synchronized boolean hasBucket(String bucket) {
        return buckets.containsKey(bucket);
    }

    synchronized StoredObject get(String bucket, String key) {
        Map<String, StoredObject> b = buckets.get(bucket);
        return b == null ? null : b.get(key);
    }

    synchronized StoredObject put(String bucket, String key, byte[] data, String contentType) {
        StoredObject o = new StoredObject(data, contentType);
        buckets.get(bucket).put(key, o);
        return o;
    }

    synchronized boolean delete(String bucket, String key) {
        Map<String, StoredObject> b = buckets.get(bucket);
        return b != null && b.remove(key) != null;
    }

    /** Live credentials of access key id, null when unknown or expired. */
    synchronized Credentials credentials(String accessKeyId) {
        Credentials c = credentials.get(accessKeyId);
        return c == null || c.expiration <= System.currentTimeMillis() / 1000 ? null : c;
    }

    /**
     * The service's string to sign: verb, Content-MD5, Content-Type, date (or Expires), the
     * x-oss- headers (lower case, sorted, "name:value\n"), then the resource /bucket/key with its
     * sub-resources sorted.
     */
    static String stringToSign(String verb, String contentMd5, String contentType, String date,
                               Map<String, String> ossHeaders, String bucket, String key, Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        sb.append(verb).append('\n').append(contentMd5).append('\n').append(contentType).append('\n')
                .append(date).append('\n');
        for (Map.Entry<String, String> h : new TreeMap<>(ossHeaders).entrySet()) {
            sb.append(h.getKey()).append(':').append(h.getValue().trim()).append('\n');
        }
        sb.append('/').append(bucket).append('/').append(key);
        TreeMap<String, String> subs = new TreeMap<>();
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (SUB_RESOURCES.contains(q.getKey())) {
                subs.put(q.getKey(), q.getValue());
            }
        }
        String sep = "?";
        for (Map.Entry<String, String> s : subs.entrySet()) {
            sb.append(sep).append(s.getKey());
            if (s.getValue() != null && !s.getValue().isEmpty()) {
                sb.append('=').append(s.getValue());
            }
            sep = "&";
        }
        return sb.toString();
    }

    static String sign(String secret, String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Base64(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small baseline JPEG of one colour (#RRGGBB) with a lighter band across the middle. */
    static byte[] jpeg(int width, int height, String color) throws IOException {
        int rgb = color.startsWith("#") ? Integer.parseInt(color.substring(1), 16) : 0x808080;
        int light = ((((rgb >> 16) & 0xFF) + 255) / 2 << 16) | ((((rgb >> 8) & 0xFF) + 255) / 2 << 8) | (((rgb & 0xFF) + 255) / 2);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            boolean band = y >= height * 2 / 5 && y < height * 3 / 5;
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, band ? light : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
        return out.toByteArray();
    }

    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

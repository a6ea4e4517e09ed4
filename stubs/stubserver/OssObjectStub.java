// Stand-in for the object storage service that the app reaches through the OSS SDK
// (com.alibaba.sdk.android.oss OSSClient in OssHelper: presigned GET URLs of alarm pictures,
// putFileToCloud uploads). A minimal PUT / GET / HEAD / DELETE object store on ADDRESS; the endpoint
// host of the seed (oss.vendor.example) maps there in stubs/hosts. With such a host name the SDK
// sends the bucket as the first path segment; bucket.host and a path that is only the key (the
// bucket then only in the signature) are read too: the bucket is the one the signature verifies for.
// Every request must be signed with temporary credentials from issueCredentials() (which the
// cloud server hands to the app). Answers come from ObjectStoreState. Started by tests and the
// start command, never by the app.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Logger;

public class OssObjectStub extends HttpStandIn {
    private static final Logger LOG = Logger.getLogger("OssObjectStub");

    /** Loopback address the endpoint host names in stubs/hosts. */
    public static final String ADDRESS = "127.0.0.3";
    public static final int DEFAULT_PORT = 80;
    /** Seed used by the constructor without a file; -Doss.seed=... names another. */
    public static final String DEFAULT_SEED = "stubs/oss-seed.json";

    private final ObjectStoreState state;
    private volatile int port = DEFAULT_PORT;

    public OssObjectStub() throws IOException {
        this(new File(System.getProperty("oss.seed", DEFAULT_SEED)));
    }

    public OssObjectStub(File seed) throws IOException {
        super("OssObjectStub", ADDRESS);
        this.state = ObjectStoreState.load(seed);
    }

    /** The state the server answers from, for tests to read. */
    public ObjectStoreState state() {
        return state;
    }

    /** The endpoint the app's OSSClient is to be given: http://host[:port]. */
    public String endpoint() {
        return "http://" + state.host() + (port == 80 ? "" : ":" + port);
    }

    @Override
    void started(int port) {
        this.port = port;
        LOG.info("serving as " + endpoint());
    }

    /** The bucket uploads go to. */
    public String bucket() {
        return state.bucketNames().get(0);
    }

    /** New temporary credentials that requests to this store may be signed with. */
    public ObjectStoreState.Credentials issueCredentials() {
        return state.issueCredentials();
    }

    /** Runs the stand-in alone: args [port [seed]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        OssObjectStub stub = args.length > 1 ? new OssObjectStub(new File(args[1])) : new OssObjectStub();
        stub.runAlone(port);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        String method = exchange.getRequestMethod();
        String host = HttpIo.host(exchange);
        String key = exchange.getRequestURI().getPath();
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        // which bucket and key the request can be for: bucket.host names the bucket; otherwise the
        // first path segment may be the bucket (path style), or the whole path the key (the bucket
        // then only in the signature)
        List<String[]> candidates = new ArrayList<>();
        String suffix = "." + state.host();
        if (host.endsWith(suffix) && state.hasBucket(host.substring(0, host.length() - suffix.length()))) {
            candidates.add(new String[]{host.substring(0, host.length() - suffix.length()), key});
        } else {
            int slash = key.indexOf('/');
            if (slash > 0 && state.hasBucket(key.substring(0, slash))) {
                candidates.add(new String[]{key.substring(0, slash), key.substring(slash + 1)});
            }
            for (String bucket : state.bucketNames()) {
                candidates.add(new String[]{bucket, key});
            }
        }
        Map<String, String> query = HttpIo.query(exchange);
        String[] target = authorize(exchange, method, candidates, query, requestId);
        if (target == null) {
            return;
        }
        String bucket = target[0];
        key = target[1];
        if (key.isEmpty()) {
            error(exchange, 400, "InvalidObjectName", "an object key is needed", requestId);
            return;
        }
        switch (method) {
            case "GET":
            case "HEAD": {
                ObjectStoreState.StoredObject o = state.get(bucket, key);
                if (o == null) {
                    error(exchange, 404, "NoSuchKey", "The specified key does not exist.", requestId);
                    return;
                }
                exchange.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
                exchange.getResponseHeaders().set("Last-Modified", httpDate(o.modified));
                exchange.getResponseHeaders().set("x-oss-object-type", "Normal");
                HttpIo.bytes(exchange, 200, o.contentType, o.data);
                return;
            }
            case "PUT": {
                byte[] data = HttpIo.body(exchange);
                String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
                if (md5 != null && !md5.equals(ObjectStoreState.md5Base64(data))) {
                    error(exchange, 400, "InvalidDigest", "The Content-MD5 you specified was invalid.", requestId);
                    return;
                }
                ObjectStoreState.StoredObject o = state.put(bucket, key, data,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
                exchange.getResponseHeaders().set("ETag", "\"" + o.etag + "\"");
                LOG.info("stored " + bucket + "/" + key + " (" + data.length + " bytes)");
                HttpIo.bytes(exchange, 200, null, new byte[0]);
                return;
            }
            case "DELETE":
                state.delete(bucket, key);
                HttpIo.bytes(exchange, 204, null, new byte[0]);
                return;
            default:
                error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.", requestId);
        }
    }

    /**
     * Checks the request's signature (Authorization header, or the OSSAccessKeyId / Expires /
     * Signature query of a presigned URL) against the issued credentials; returns the {bucket, key}
     * it was signed for, or null after answering with the error.
     */
    private String[] authorize(HttpExchange exchange, String method, List<String[]> candidates,
                               Map<String, String> query, String requestId) throws IOException {
        Map<String, String> ossHeaders = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-") && !h.getValue().isEmpty()) {
                ossHeaders.put(name, h.getValue().get(0));
            }
        }
        String accessKeyId;
        String signature;
        String date;
        String token;
        if (query.containsKey("OSSAccessKeyId")) {
            accessKeyId = query.get("OSSAccessKeyId");
            signature = query.getOrDefault("Signature", "");
            date = query.getOrDefault("Expires", "");
            token = query.getOrDefault("security-token", "");
            long expires;
            try {
                expires = Long.parseLong(date);
            } catch (NumberFormatException e) {
                expires = 0;
            }
            if (expires < System.currentTimeMillis() / 1000) {
                error(exchange, 403, "AccessDenied", "Request has expired.", requestId);
                return null;
            }
        } else {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
                error(exchange, 403, "AccessDenied", "Anonymous access is forbidden.", requestId);
                return null;
            }
            accessKeyId = auth.substring(4, auth.lastIndexOf(':')).trim();
            signature = auth.substring(auth.lastIndexOf(':') + 1).trim();
            date = nz(exchange.getRequestHeaders().getFirst("Date"));
            token = ossHeaders.getOrDefault("x-oss-security-token", "");
        }
        ObjectStoreState.Credentials c = state.credentials(accessKeyId);
        if (c == null) {
            error(exchange, 403, "InvalidAccessKeyId", "The access key id does not exist or has expired.", requestId);
            return null;
        }
        if (!c.securityToken.equals(token)) {
            error(exchange, 403, "InvalidSecurityToken", "The security token is not valid.", requestId);
            return null;
        }
        String contentMd5 = nz(exchange.getRequestHeaders().getFirst("Content-MD5"));
        String contentType = nz(exchange.getRequestHeaders().getFirst("Content-Type"));
        for (String[] target : candidates) {
            String toSign = ObjectStoreState.stringToSign(method, contentMd5, contentType, date, ossHeaders,
                    target[0], target[1], query);
            if (ObjectStoreState.sign(c.accessKeySecret, toSign).equals(signature)) {
                return target;
            }
        }
        error(exchange, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.", requestId);
        return null;
    }

    private void error(HttpExchange exchange, int status, String code, String message, String requestId) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + HttpIo.escape(message) + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>"
                + HttpIo.escape(state.host()) + "</HostId>\n</Error>\n";
        LOG.info(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ": " + code);
        HttpIo.text(exchange, status, "application/xml", xml);
    }

    private static String httpDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}

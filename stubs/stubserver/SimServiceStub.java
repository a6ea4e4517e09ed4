// Stand-in for the SIM providers' card query services and the SIM package-activation API (HTTP
// services of outside companies that no one can run here). Each provider's host
// (simN.provider.example, as LuICCIDFlowCenter names them) answers GET /iccid/query?iccid=... for
// the cards it issued; the activation host (iot.example) takes POST /Api/IotApi/activePrePkg with
// the form LuAddPhoneNumberActivity sends (over https only, with the stand-in certificate in
// TLS_KEYSTORE, which the test JVMs trust), checks its MD5 sign and activates the card's pre-paid
// package. All these hosts map to ADDRESS in stubs/hosts and are told apart by the Host header.
// Answers come from SimState. Started by tests and the start command, never by the app.
package stubserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;

public class SimServiceStub extends HttpStandIn {
    private static final Logger LOG = Logger.getLogger("SimServiceStub");

    /** Loopback address the provider and activation hosts name in stubs/hosts. */
    public static final String ADDRESS = "127.0.0.2";
    /** The card queries use plain http on its default port. */
    public static final int DEFAULT_PORT = 80;
    /** The activation API is https on its default port. */
    public static final int TLS_PORT = 443;
    /** Key and certificate for iot.example (password "stand-in"), also the test JVMs' trust store. */
    public static final String TLS_KEYSTORE = "stubs/sim-tls.p12";
    /** Seed used by the constructor without a file; -Dsim.seed=... names another. */
    public static final String DEFAULT_SEED = "stubs/sim-seed.json";

    private final SimState state;
    private HttpServer tls;

    public SimServiceStub() throws IOException {
        this(new File(System.getProperty("sim.seed", DEFAULT_SEED)));
    }

    public SimServiceStub(File seed) throws IOException {
        super("SimServiceStub", ADDRESS);
        this.state = SimState.load(seed);
    }

    /** The state the server answers from, for tests to read. */
    public SimState state() {
        return state;
    }

    /** Runs the stand-in alone: args [port [seed]]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SimServiceStub stub = args.length > 1 ? new SimServiceStub(new File(args[1])) : new SimServiceStub();
        stub.runAlone(port);
    }

    @Override
    void started(int port) throws IOException {
        tls = HttpIo.serveTls("SimServiceStub", ADDRESS, TLS_PORT, this::handle, new File(TLS_KEYSTORE),
                "stand-in".toCharArray());
    }

    @Override
    public synchronized void stop() {
        if (tls != null) {
            HttpIo.stop(tls);
            tls = null;
        }
        super.stop();
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String host = HttpIo.host(exchange);
        String path = exchange.getRequestURI().getPath();
        Integer provider = state.providerOfHost(host);
        if (provider != null && path.equals("/iccid/query")) {
            String iccid = HttpIo.query(exchange).getOrDefault("iccid", "");
            JsonObject info = state.query(provider, iccid);
            if (info == null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("msg", "card " + iccid + " was not issued by provider " + provider);
                HttpIo.json(exchange, 404, reply);
            } else {
                HttpIo.json(exchange, 200, info);
            }
        } else if (state.isActivationHost(host) && path.equals("/Api/IotApi/activePrePkg")
                && exchange instanceof HttpsExchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                HttpIo.text(exchange, 405, "text/plain", "POST only");
                return;
            }
            Map<String, String> form = HttpIo.params(new String(HttpIo.body(exchange), StandardCharsets.UTF_8));
            JsonObject reply = new JsonObject();
            try {
                JsonObject data = state.activate(form);
                reply.addProperty("code", 0);
                reply.addProperty("msg", "success");
                reply.add("data", data);
            } catch (SimState.Refused r) {
                reply.addProperty("code", r.code);
                reply.addProperty("msg", r.getMessage());
                reply.add("data", JsonNull.INSTANCE);
                LOG.info("activation refused: " + r.code + " " + r.getMessage());
            }
            HttpIo.json(exchange, 200, reply);
        } else {
            HttpIo.text(exchange, 404, "text/plain", "no such service: " + host + path);
        }
    }
}

// What the HTTP stand-ins (CloudStorageStub, SimServiceStub, OssObjectStub) share: one server on
// their loopback address, started and stopped by the tests and the launcher, or run alone.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.logging.Logger;

public abstract class HttpStandIn {
    private final String name;
    private final String address;
    private HttpServer server;

    HttpStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Listens on the stand-in's address:port (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on " + server.getAddress());
        }
        server = HttpIo.serve(name, address, port, this::handle);
        int bound = server.getAddress().getPort();
        started(bound);
        Logger.getLogger(name).info("listening on " + address + ":" + bound);
        return bound;
    }

    public synchronized void stop() {
        if (server != null) {
            HttpIo.stop(server);
            server = null;
            Logger.getLogger(name).info("stopped");
        }
    }

    /** Serves on port until the process ends (the stand-ins' own main). */
    void runAlone(int port) throws Exception {
        start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
        Thread.currentThread().join();
    }

    /** Called with the bound port before the start is logged. */
    void started(int port) throws IOException {
    }

    abstract void handle(HttpExchange exchange) throws IOException;
}

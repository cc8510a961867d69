/*
 * Binds an HttpServer to a free loopback port and records each request as a trimmed method, path
 * and body line; tests set status and body before requests arrive and use await to block until
 * enough lines have come in.
 */
package ad.core;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A loopback HTTP server standing in for the ad server: it records "METHOD path body" lines. */
public final class TestServer implements AutoCloseable {
    public final HttpServer server;
    public final List<String> requests = new ArrayList<>();
    public volatile int status = 200;
    /** The answer's body, e.g. an image. */
    public volatile byte[] body = new byte[0];

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Handler threads add under the list's monitor and wake any await waiting on it.
            synchronized (requests) {
                // Trimming drops the trailing space left by an empty body, e.g. a GET is stored as
                // "GET /icon.png".
                requests.add(line.trim());
                requests.notifyAll();
            }
            // A length of -1 tells HttpServer that no body follows, used while body is empty.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Waits up to 5 s for the given number of requests, then returns those received. */
    public List<String> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (requests) {
            // Waits in 100 ms slices so the 5000 ms deadline is checked even without
            // notifications; a count of 0 returns at once.
            while (requests.size() < count && System.currentTimeMillis() < end) {
                requests.wait(100);
            }
            // Returns a copy so callers can read it while handler threads keep adding.
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

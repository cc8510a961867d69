/*
 * Stand-in for the ad and tracking server, which is not part of this library and is not rebuilt.
 * A loopback HTTP server: it serves the files in stubs/ (image.png for icons, banners and the
 * AdChoices badge), answers every other request with 200, and prints each request it gets as
 * "METHOD path body", so that tracker hits and RetryTask payloads show.
 *
 * Run from the project's root: java stubs/AdServer.java [PORT]   (default 8080)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path root = Paths.get("stubs").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            Path file = root.resolve(path.substring(1)).normalize();
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Ad server stand-in on http://127.0.0.1:" + port + "/");
    }
}

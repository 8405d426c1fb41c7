// Part of the backend replacement (see LocalBackend): a loopback HTTP server on 127.0.0.1 at an
// ephemeral port. It serves the feed of simulated users (feed.json), the message templates
// (messages.json), their photos (photos/), their video (the app's login clip, videos/login.mp4) and
// the files put into storage (/storage/<path>).
package localbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

class FeedServer implements HttpHandler {
    private final LocalBackend backend;
    private final HttpServer server;

    FeedServer(LocalBackend backend) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-backend-http");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.equals("/feed.json") || path.equals("/messages.json")) {
                body = LocalBackend.resource(path.substring(1)).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (path.startsWith("/photos/") && path.endsWith(".png") && !path.contains("..")) {
                body = LocalBackend.resourceBytes(path.substring(1));
                type = "image/png";
            } else if (path.equals("/videos/login.mp4")) {
                body = backend.loginVideo;
                type = "video/mp4";
            } else if (path.startsWith("/storage/")) {
                body = backend.getFile(path.substring("/storage/".length()));
                type = "image/jpeg";
            }
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the upload servers the emergency reports go to: the alarm server (the location
 * report of an emergency dial, POST .../warning/uploadCaseInfo) and the first-aid server (the
 * medical card during an ambulance call, POST .../aidCard/upload). A small HTTP server on
 * 127.0.0.1 and a free port that keeps every upload it receives and answers each with the case
 * number it filed it under. Started by the tests that need it.
 */
public final class UploadServer implements AutoCloseable {

    /** One upload as the server received it. */
    public static final class Upload {
        public final String method;
        public final String path;
        public final String body;

        Upload(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    /** Serves uploads to the given paths. */
    public UploadServer(String... paths) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : paths) {
            server.createContext(path, this::receive);
        }
        server.start();
    }

    private void receive(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }
        int caseNumber;
        synchronized (uploads) {
            uploads.add(new Upload(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body));
            caseNumber = uploads.size();
        }
        byte[] answer = ("{\"code\":0,\"msg\":\"success\",\"data\":{\"caseNo\":" + caseNumber + "}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

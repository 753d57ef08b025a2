package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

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
 * Stand-in for the earthquake warning server (the app's upload host): a small HTTP server on
 * 127.0.0.1 and a free port. It keeps the government signature list with its version and answers
 * POST /signature/version/ with it when the app's version is older (else with body "null"),
 * answers GET /notice/word with the notice of the application area, and keeps every warning
 * result posted to /stat/earthquake, answering {"code":0}.
 */
public final class EarthquakeServer implements AutoCloseable {
    private final HttpServer server;
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> signatureRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile int signatureVersion;
    private volatile String signatures = "";
    private volatile String notice = "";

    public EarthquakeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/signature/version/", this::signatures);
        server.createContext("/notice/word", exchange -> answer(exchange, json("data", notice)));
        server.createContext("/stat/earthquake", this::result);
        server.start();
    }

    /** The signature list (GovSignatureData JSON) the server now publishes, under version. */
    public void publishSignatures(int version, String content) {
        signatures = content;
        signatureVersion = version;
    }

    /** The text of the application-area notice. */
    public void publishNotice(String text) {
        notice = text;
    }

    private void signatures(HttpExchange exchange) throws IOException {
        int known;
        try {
            known = new JSONObject(read(exchange)).optInt("version", 0);
        } catch (JSONException e) {
            answer(exchange, 400, "{}");
            return;
        }
        signatureRequests.add(known);
        String body = "null";
        if (known < signatureVersion) {
            body = json("content", signatures, "version", signatureVersion);
        }
        answer(exchange, json("body", body));
    }

    private void result(HttpExchange exchange) throws IOException {
        results.add(read(exchange));
        answer(exchange, "{\"code\":0}");
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        answer(exchange, 200, body);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The warning results received, as the JSON bodies posted. */
    public List<String> results() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    /** The versions the app sent with each signature request. */
    public List<Integer> signatureRequests() {
        synchronized (signatureRequests) {
            return new ArrayList<>(signatureRequests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

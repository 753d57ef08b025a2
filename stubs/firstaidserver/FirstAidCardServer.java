package firstaidserver;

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
import java.util.List;

/**
 * Stand-in for the first-aid information server that receives a user's medical card during an
 * emergency call (EldeTorUtil.uploadUrl: POST /aidCard/upload on the test-mode host
 * aid-test.example, or the live host). An HTTP server on 127.0.0.1 with a free port: it keeps each
 * card as it arrived (the Host it was sent to and the JSON body, whose "data" is the AES-encrypted
 * card and "aesKey" that key, encrypted for the server) and answers with how many it holds. A body
 * without both parts is refused with 400, as the server would. Started by the tests that need it.
 */
public final class FirstAidCardServer {
    /** One card as the server received it. */
    public static final class Upload {
        public final String host;
        public final String path;
        public final JSONObject body;

        Upload(String host, String path, JSONObject body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = new ArrayList<>();

    private FirstAidCardServer(HttpServer server) {
        this.server = server;
        server.createContext("/aidCard/upload", this::upload);
    }

    public static FirstAidCardServer start() throws IOException {
        FirstAidCardServer stub = new FirstAidCardServer(
                HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The cards received so far, oldest first. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
            if (!"POST".equals(exchange.getRequestMethod())
                    || body.optString("data").isEmpty() || body.optString("aesKey").isEmpty()) {
                status = 400;
                answer.put("code", 400).put("msg", "card data or key missing");
            } else {
                int count;
                synchronized (uploads) {
                    uploads.add(new Upload(exchange.getRequestHeaders().getFirst("Host"),
                            exchange.getRequestURI().getPath(), body));
                    count = uploads.size();
                }
                status = 200;
                answer.put("code", 0).put("msg", "success").put("count", count);
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}

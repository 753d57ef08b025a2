package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the statistics server the track SDK uploads to: event batches (POST
 * /v3_1/{api}/{appId}, the body sealed with the app secret) and balance reports (POST
 * /v3/balance/{appId}, sealed with the app key). A small HTTP server on 127.0.0.1 and a free port
 * that opens each body as the server would (AES/CTR under the key with the request's iv, then
 * gunzip), keeps what it receives and answers code 200; while {@link #failUploads} is set it
 * answers HTTP 500 and keeps nothing. Started by the tests that need it.
 */
public final class StatisticsServer implements AutoCloseable {

    /** One request as the server opened it: its path, query parameters and body text. */
    public static final class Received {
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Received(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String appKey;
    private final String appSecret;
    private final List<Received> batches = new ArrayList<>();
    private final List<Received> balances = new ArrayList<>();
    private volatile boolean fail;
    private volatile int refused;

    public StatisticsServer(String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3_1/", exchange -> receive(exchange, this.appSecret, batches));
        server.createContext("/v3/balance/", exchange -> receive(exchange, this.appKey, balances));
        server.start();
    }

    private void receive(HttpExchange exchange, String key, List<Received> into) throws IOException {
        byte[] sealed;
        try (InputStream in = exchange.getRequestBody()) {
            sealed = in.readAllBytes();
        }
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String answer = "{\"code\":200,\"msg\":\"success\"}";
        if (fail) {
            refused++;
            status = 500;
            answer = "{\"code\":500,\"msg\":\"server busy\"}";
        } else {
            String body = open(sealed, key, params.get("iv"));
            synchronized (this) {
                into.add(new Received(exchange.getRequestURI().getPath(), params, body));
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String open(byte[] sealed, String key, String ivHex) throws IOException {
        try {
            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                iv[i] = (byte) Integer.parseInt(ivHex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] zipped = cipher.doFinal(sealed);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                in.transferTo(out);
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            throw new IOException("body does not open with the app's key", e);
        }
    }

    /** While set, uploads are refused with HTTP 500 and nothing is kept. */
    public void failUploads(boolean fail) {
        this.fail = fail;
    }

    /** How many uploads were refused. */
    public int refused() {
        return refused;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The event batches received (each body a JSON array of events). */
    public synchronized List<Received> batches() {
        return new ArrayList<>(batches);
    }

    /** The balance reports received (each body a JSON object with head and body). */
    public synchronized List<Received> balances() {
        return new ArrayList<>(balances);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

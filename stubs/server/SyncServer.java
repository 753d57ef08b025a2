package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.usercenter.accountsdk.AccountAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the sync server of the app's cloud sync. A small HTTP server on 127.0.0.1 and a
 * free port that keeps the records of each account, module and zone, each with the version the
 * server gave it (one counter per zone), and answers the sync SDK's calls: records/fetch (the zone's records
 * newer than the version the phone has, and the zone's version), records/operator (create and
 * replace; a create of a stored record or a replace of an older version is refused), records/reportVersion,
 * sdk init and config, logout, the sync switch and the space query (what the account's records
 * take). The account is the one the account service issued the request's token to
 * (CLOUD-KIT-TOKEN); a request without a valid token is refused (401). Answers use the SDK's
 * envelope {code, errmsg, data}. The SDK sends its bodies as "key.iv.body"; the key and cipher are hidden
 * in the SDK and stand-ins on both sides leave the body plain, so the server reads the body part.
 * Tests start it and point the app's sync host setting at {@link #host()}.
 */
public final class SyncServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Map<String, JsonObject>> zones = new LinkedHashMap<>();
    private final Map<String, Long> versions = new LinkedHashMap<>();
    private final Map<String, Long> reportedVersions = new LinkedHashMap<>();
    private final Map<String, Integer> switches = new LinkedHashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final List<String> fetchSources = new ArrayList<>();
    private String pushRegId;

    public SyncServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's sync host setting takes. */
    public String host() {
        return "http://127.0.0.1:" + port() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String key(String account, String module, String zone) {
        return account + "/" + module + "/" + zone;
    }

    /** The records of a zone, keyed by record id (each with sysRecordId, sysVersion, fields ...). */
    public synchronized Map<String, JsonObject> records(String account, String module, String zone) {
        return new LinkedHashMap<>(zones.getOrDefault(key(account, module, zone), new LinkedHashMap<>()));
    }

    /** The fields of a record as JSON, or null when the zone has no such record. */
    public synchronized JsonObject fields(String account, String module, String zone, String recordId) {
        JsonObject record = zones.getOrDefault(key(account, module, zone), new LinkedHashMap<>()).get(recordId);
        return record == null ? null : JsonParser.parseString(record.get("fields").getAsString()).getAsJsonObject();
    }

    /** A change made on the server (by another phone of the account): the record gets a new version. */
    public synchronized void putRecord(String account, String module, String zone, String recordId, String recordType, String fields) {
        JsonObject record = new JsonObject();
        record.addProperty("sysRecordId", recordId);
        record.addProperty("sysRecordType", recordType);
        record.addProperty("operatorType", "replace");
        record.addProperty("fields", fields);
        record.addProperty("sysDataType", 1);
        store(key(account, module, zone), record);
    }

    /** The version the phone last reported for a zone, or null. */
    public synchronized Long reportedVersion(String account, String module, String zone) {
        return reportedVersions.get(key(account, module, zone));
    }

    /** The sync switch as the phone last reported it, or null. */
    public synchronized Integer switchState(String name) {
        return switches.get(name);
    }

    public synchronized String pushRegId() {
        return pushRegId;
    }

    /** Why the phone fetched, for each fetch so far (its requestSource). */
    public synchronized List<String> fetchSources() {
        return new ArrayList<>(fetchSources);
    }

    /** The paths called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private long store(String key, JsonObject record) {
        long version = versions.merge(key, 1L, Long::sum);
        record.addProperty("sysVersion", version);
        zones.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(record.get("sysRecordId").getAsString(), record);
        return version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = readBody(exchange);
        Object data;
        int code = 200;
        String[] parts = path.split("/");
        String account = AccountAgent.accountOf(exchange.getRequestHeaders().getFirst("CLOUD-KIT-TOKEN"));
        synchronized (this) {
            calls.add(path);
            if (account == null) {
                code = 401;
                data = null;
            } else if (path.matches("/ods/[^/]+/v1/[^/]+/records/fetch")) {
                data = fetch(account, parts[2], body);
            } else if (path.matches("/ods/[^/]+/v1/[^/]+/records/operator")) {
                data = operate(account, parts[2], body);
            } else if (path.matches("/ods/[^/]+/v1/[^/]+/records/reportVersion")) {
                reportedVersions.put(key(account, parts[2], body.get("zone").getAsString()), body.get("sysVersion").getAsLong());
                data = "ok";
            } else if (path.equals("/basic/unicorn/sdk/v1/init")) {
                pushRegId = body.has("pushRegId") && !body.get("pushRegId").isJsonNull()
                        ? body.get("pushRegId").getAsString() : null;
                data = "init";
            } else if (path.equals("/basic/unicorn/sdk/v1/config")) {
                data = new JsonObject();
            } else if (path.equals("/basic/unicorn/logout/v1/quit")) {
                data = "ok";
            } else if (path.equals("/switch/ocloud_switch/v1/private/set")) {
                switches.put(body.get("switchName").getAsString(), body.get("switchState").getAsInt());
                data = body;
            } else if (path.equals("/quota/space/v1/getSpaceInfo")) {
                JsonObject space = new JsonObject();
                space.addProperty("totalSize", 5L << 30);
                space.addProperty("usedSize", usedSize(account));
                data = space;
            } else {
                code = 404;
                data = null;
            }
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("errmsg", code == 200 ? "" : code == 401 ? "not signed in" : "not found");
        envelope.add("data", GSON.toJsonTree(data));
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The bytes the account's records take. */
    private long usedSize(String account) {
        long used = 0;
        for (Map.Entry<String, Map<String, JsonObject>> zone : zones.entrySet()) {
            if (zone.getKey().startsWith(account + "/")) {
                for (JsonObject record : zone.getValue().values()) {
                    used += record.toString().getBytes(StandardCharsets.UTF_8).length;
                }
            }
        }
        return used;
    }

    private JsonObject fetch(String account, String module, JsonObject request) {
        String key = key(account, module, request.get("zone").getAsString());
        fetchSources.add(request.get("requestSource").getAsString());
        long since = request.get("fullRecovery").getAsBoolean() ? 0 : request.get("sysVersion").getAsLong();
        JsonArray records = new JsonArray();
        for (JsonObject record : zones.getOrDefault(key, new LinkedHashMap<>()).values()) {
            if (record.get("sysVersion").getAsLong() > since) {
                records.add(record.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("sysVersion", versions.getOrDefault(key, 0L));
        data.addProperty("totalCount", zones.getOrDefault(key, new LinkedHashMap<>()).size());
        data.addProperty("remainderCount", 0);
        data.addProperty("hasMore", false);
        data.addProperty("transparent", "");
        return data;
    }

    private JsonObject operate(String account, String module, JsonObject request) {
        String key = key(account, module, request.get("zone").getAsString());
        JsonArray success = new JsonArray();
        JsonArray errors = new JsonArray();
        Map<String, JsonObject> stored = zones.getOrDefault(key, new LinkedHashMap<>());
        for (JsonElement element : request.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            String id = record.get("sysRecordId").getAsString();
            JsonObject current = stored.get(id);
            boolean replace = "replace".equals(record.get("operatorType").getAsString());
            // A create of a record the server holds, or a replace of an older version than the
            // stored one, is refused: another phone changed the record first.
            if (current != null && (!replace
                    || record.get("sysVersion").getAsLong() != current.get("sysVersion").getAsLong())) {
                JsonObject error = new JsonObject();
                error.addProperty("sysRecordId", id);
                error.addProperty("errorCode", 409);
                error.addProperty("errorMsg", "record changed on the server");
                errors.add(error);
                continue;
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("sysRecordId", id);
            ok.addProperty("sysVersion", store(key, record));
            success.add(ok);
        }
        JsonObject data = new JsonObject();
        data.add("successRecords", success);
        data.add("errorRecords", errors);
        data.addProperty("transparent", request.has("transparent") ? request.get("transparent").getAsString() : "");
        return data;
    }

    /** The JSON body, read out of the SDK's "key.iv.body" envelope when it has one. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        if (!text.startsWith("{")) {
            String[] envelope = text.split("\\.", 3);
            text = envelope.length == 3 ? envelope[2] : "{}";
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}

/*
 * Stand-in for the app's remote servers (no real server is contacted). One JDK HTTP server on
 * 127.0.0.1 serves every fixed host; requests arrive as /<host>/<original path> (see HostRedirect):
 *   media-portal.example/service/token  POST clien_id (or client_id), client_secret, device_id -> {"token": ...}
 *   media-sync.example/api/sync         POST, header token-access = Base64(token + ":" + device id);
 *                                       form status_update_* markers (revisions) -> per table the rows
 *                                       changed since its marker (encrypted hex, "" if none) and the new
 *                                       marker; resultDeleteAll the deletions since, as a plain array
 *   music-app.example/web/request       POST songtitle, singername, description -> kept
 *   media.example/.../assets/images/... a small PNG;  media.example/.../assets/music/... song bytes
 *   songs.example/...                   stream bytes (the same generated MP3 frames)
 * Its data is catalogue.json next to this file (rows with the revision "_rev" at which they changed);
 * the accepted client id and secret are in clients.properties. Both are read from the folder given by
 * -Dstubserver.dir (default stubs/server under the working directory).
 */
package com.teltezo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    // Key and IV as BytesDecodeTask holds them; payloads are encrypted so that it decodes them.
    static final String KEY = "REPLACE_WITH_KEY";
    static final String IV = "0123456789abcdef";

    /** Catalogue table -> {response key, marker key}, as SyncManager reads them. */
    static final String[][] TABLES = {
            {"albums", "resultAlbums", "status_update_albums"},
            {"music", "resultMusic", "status_update_music"},
            {"productions", "resultProduction", "status_update_production"},
            {"radios", "resultKhmerRadio", "status_update_radio"},
            {"singers", "resultSinger", "status_update_singer"},
    };
    static final String DELETIONS = "deletions";
    /** Which status_delete value BackupStore.applyDeletions maps to which id key. */
    static final String[][] DELETE_KINDS = {
            {"music", "1", "music_id"},
            {"albums", "2", "albums_id"},
            {"singers", "3", "singer_id"},
            {"productions", "4", "production_id"},
    };
    static final String ROW_ID = "id";

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNYzGoDAAIzAOWQsphDAAAAAElFTkSuQmCC");

    private static final class Row {
        final int rev;
        final JSONObject data;

        Row(int rev, JSONObject data) {
            this.rev = rev;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String clientId;
    private final String clientSecret;
    private final Map<String, List<Row>> tables = new LinkedHashMap<>();
    private int revision;

    private final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final List<Map<String, String>> songRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile int syncCount;
    private volatile Map<String, String> lastSyncForm = Collections.emptyMap();

    private StubServer(int port) throws IOException {
        File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        Properties clients = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "clients.properties"))) {
            clients.load(in);
        }
        clientId = clients.getProperty("client_id", "").trim();
        clientSecret = clients.getProperty("client_secret", "").trim();
        loadCatalogue(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what it received and issued ----

    /** Each song request's form fields (songtitle, singername, description), in arrival order. */
    public List<Map<String, String>> songRequests() {
        synchronized (songRequests) {
            return new ArrayList<>(songRequests);
        }
    }

    public Set<String> issuedTokens() {
        synchronized (tokens) {
            return new LinkedHashSet<>(tokens);
        }
    }

    /** Sync requests answered with data (refused ones are not counted). */
    public int syncCount() {
        return syncCount;
    }

    /** The form of the last accepted sync request (the markers the app sent). */
    public Map<String, String> lastSyncForm() {
        return lastSyncForm;
    }

    // ---- changing the catalogue (tests) ----

    public synchronized int revision() {
        return revision;
    }

    /**
     * Adds (or, with the id of an existing row, replaces) a row of a table ("albums", "music",
     * "productions", "radios", "singers") at a new revision, which it returns.
     */
    public synchronized int addRow(String table, String jsonObject) {
        try {
            return put(table, new JSONObject(jsonObject), ++revision);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds a deletion of the row with this id of "music", "albums", "singers" or "productions". */
    public synchronized int addDeletion(String table, String id) {
        try {
            JSONObject row = new JSONObject();
            String status = null;
            for (String[] kind : DELETE_KINDS) {
                row.put(kind[2], kind[0].equals(table) ? id : "");
                if (kind[0].equals(table)) status = kind[1];
            }
            if (status == null) throw new IllegalArgumentException("no deletions for " + table);
            row.put("status_delete", status);
            return put(DELETIONS, row, ++revision);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private int put(String table, JSONObject data, int rev) {
        List<Row> rows = tables.get(table);
        if (rows == null) throw new IllegalArgumentException("unknown table " + table);
        if (DELETIONS.equals(table)) {
            // A deleted row is no longer served as a change.
            for (String[] kind : DELETE_KINDS) {
                if (kind[1].equals(data.optString("status_delete"))) removeRow(kind[0], data.optString(kind[2]));
            }
        } else {
            removeRow(table, data.optString(ROW_ID, null));
        }
        rows.add(new Row(rev, data));
        revision = Math.max(revision, rev);
        return rev;
    }

    private void removeRow(String table, String id) {
        List<Row> rows = tables.get(table);
        for (int i = rows.size() - 1; id != null && i >= 0; i--) {
            if (id.equals(rows.get(i).data.optString(ROW_ID, null))) rows.remove(i);
        }
    }

    private void loadCatalogue(String text) {
        try {
            JSONObject json = new JSONObject(text);
            for (String[] t : TABLES) tables.put(t[0], new ArrayList<Row>());
            tables.put(DELETIONS, new ArrayList<Row>());
            for (String table : tables.keySet()) {
                JSONArray arr = json.optJSONArray(table);
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject row = arr.getJSONObject(i);
                    int rev = row.getInt("_rev");
                    row.remove("_rev");
                    put(table, row, rev);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad catalogue.json", e);
        }
    }

    // ---- routes ----

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);

        if (host.equals("media-portal.example") && rest.equals("/service/token")) {
            token(ex);
        } else if (host.equals("media-sync.example") && rest.equals("/api/sync")) {
            sync(ex);
        } else if (host.equals("music-app.example") && rest.equals("/web/request")) {
            songRequest(ex);
        } else if (host.equals("media.example") && rest.contains("/assets/images/")) {
            send(ex, 200, "image/png", PNG);
        } else if (host.equals("media.example") && rest.contains("/assets/music/")) {
            send(ex, 200, "audio/mpeg", songBytes(rest));
        } else if (host.equals("songs.example")) {
            send(ex, 200, "audio/mpeg", songBytes(rest));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void token(HttpExchange ex) throws Exception {
        Map<String, String> form = form(ex);
        String id = form.containsKey("clien_id") ? form.get("clien_id") : form.get("client_id");
        String deviceId = form.get("device_id");
        if (!"POST".equals(ex.getRequestMethod()) || !clientId.equals(id)
                || !clientSecret.equals(form.get("client_secret")) || deviceId == null || deviceId.isEmpty()) {
            sendJson(ex, 401, new JSONObject().put("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        sendJson(ex, 200, new JSONObject().put("token", token));
    }

    private void sync(HttpExchange ex) throws Exception {
        if (!"POST".equals(ex.getRequestMethod()) || !tokens.contains(tokenOf(ex.getRequestHeaders().getFirst("token-access")))) {
            sendJson(ex, 401, new JSONObject().put("error", "invalid_token"));
            return;
        }
        Map<String, String> form = form(ex);
        JSONObject answer = new JSONObject();
        synchronized (this) {
            for (String[] t : TABLES) {
                int since = marker(form.get(t[2]));
                JSONArray changed = changedSince(t[0], since);
                answer.put(t[1], changed.length() == 0 ? "" : encrypt(changed.toString()));
                answer.put(t[2], String.valueOf(Math.max(since, revision)));
            }
            int since = marker(form.get("status_update_delete"));
            JSONArray deleted = changedSince(DELETIONS, since);
            answer.put("resultDeleteAll", deleted.length() == 0 ? "" : deleted);
            answer.put("status_update_delete", String.valueOf(Math.max(since, revision)));
        }
        lastSyncForm = Collections.unmodifiableMap(form);
        syncCount++;
        sendJson(ex, 200, answer);
    }

    private void songRequest(HttpExchange ex) throws Exception {
        Map<String, String> form = form(ex);
        if (!"POST".equals(ex.getRequestMethod()) || form.get("songtitle") == null) {
            sendJson(ex, 400, new JSONObject().put("status", "error"));
            return;
        }
        songRequests.add(Collections.unmodifiableMap(form));
        sendJson(ex, 200, new JSONObject().put("status", "success"));
    }

    private JSONArray changedSince(String table, int since) {
        JSONArray out = new JSONArray();
        for (Row row : tables.get(table)) {
            if (row.rev > since) out.put(row.data);
        }
        return out;
    }

    /** token-access is Base64(token + ":" + device id); the token is the part before the colon. */
    static String tokenOf(String header) {
        if (header == null) return null;
        try {
            String plain = new String(Base64.getMimeDecoder().decode(header.trim()), StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            return colon < 0 ? plain : plain.substring(0, colon);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static int marker(String value) {
        try {
            return value == null ? 0 : Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * AES/CBC/NoPadding with BytesDecodeTask's key and IV, zero-padded to whole blocks, as hex. The
     * JSON is sent as ASCII (other characters escaped), since the app reads it with the default charset.
     */
    static String encrypt(String plain) throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (char ch : plain.toCharArray()) {
            ascii.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        }
        byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(padded)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** A few MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) whose filler depends on the path. */
    static byte[] songBytes(String path) {
        int frame = 417;
        byte[] out = new byte[frame * 40];
        int seed = path.hashCode();
        for (int f = 0; f < 40; f++) {
            int at = f * frame;
            out[at] = (byte) 0xFF;
            out[at + 1] = (byte) 0xFB;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0x64;
            for (int i = 4; i < frame; i++) out[at + i] = (byte) (seed >>> ((i % 4) * 8));
        }
        return out;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Runs the server alone: optional argument the port (default a free one); prints the port. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
        Thread.currentThread().join();
    }
}

/*
 * Stand-in for the app's backend: the community-door API under /community_door/index.php/Api
 * (the V1 calls and the two bare-base calls chosen by ac/op), the news-detail host's
 * /api.php/V1/Message/find and the usage log at /log/. Written from what the app's CoreEngine,
 * CoreDataHandler and controllers send and parse; it is not the real server. State lives in
 * memory, seeded from seed.json beside this file; stored and seeded files are served by GET
 * under /files/. Api holds the calls; this class is the HTTP side.
 */
package com.brimero.yoyo.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    static final String API = "/community_door/index.php/Api";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String SEED = "stubs/server/src/com/brimero/yoyo/stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path dir;
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final AtomicLong fileSeq = new AtomicLong();
    private final String origin;
    volatile Api api;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        dir = Files.createTempDirectory("yoyo-server");
        api = new Api(this, loadSeed());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Drops every change since the start: the state is the seed again. */
    public void reset() {
        try {
            api = new Api(this, loadSeed());
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable", e);
        }
    }

    /** "http://127.0.0.1:PORT": the value for the yoyo.server setting. */
    public String origin() {
        return origin;
    }

    /** Stops serving and deletes the stored files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.deleteIfExists(f);
            }
            Files.deleteIfExists(dir);
        } catch (IOException ignored) {
            // a leftover temp dir does no harm
        }
    }

    // ---- for tests: look at state, act as a second party ----

    /** The last login code issued for the mobile, or null. */
    public String lastCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** The user id of a mobile, or 0. */
    public long userId(String mobile) {
        return api.userId(mobile);
    }

    /** Stores a text chat message from one user to another, as the send call would; returns its mid. */
    public long sendMessage(long fromUid, long toUid, String text) {
        return api.sendMessage(fromUid, toUid, text);
    }

    /**
     * Copies of the rows of one state table: users, codes, asset_users, circle_threads,
     * circle_pics, circle_comments, circle_loves, circle_messages, chat_messages, notices,
     * notice_comments, repairs, repair_comments, lift_calls, push_binds, events, feedback, ...
     */
    public List<JsonObject> rows(String table) {
        return api.rows(table);
    }

    /** The `d` lines the usage log has received, in order. */
    public List<String> usageLog() {
        return api.usageLog();
    }

    /** The number of `d` lines in each accepted usage-log upload, in order. */
    public List<Integer> usageBatches() {
        return api.usageBatches();
    }

    /** Adds a row to a state table as the seed would (doors, notices, assets ...); its id key gets the table's next id. Returns a copy. */
    public JsonObject addRow(String table, String idKey, JsonObject row) {
        return api.addRow(table, idKey, row);
    }

    // ---- files ----

    /** Stores bytes as a new file and returns the URL that serves it. */
    String store(String filename, String contentType, byte[] bytes) {
        String ext = "image/png".equals(contentType) ? ".png" : "image/jpeg".equals(contentType) ? ".jpg" : "";
        if (filename != null && filename.matches(".*\\.(png|jpg|jpeg|gif|amr|mp3|aac|m4a|wav|3gp)$")) {
            ext = filename.substring(filename.lastIndexOf('.'));
        }
        return put("f" + fileSeq.incrementAndGet() + ext, contentType, bytes);
    }

    /** Stores bytes under a given name (seeded pictures) and returns the URL. */
    String put(String name, String contentType, byte[] bytes) {
        try {
            Files.write(dir.resolve(name), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        types.put(name, contentType == null ? "application/octet-stream" : contentType);
        return origin + "/files/" + name;
    }

    /** A small solid-colour PNG, for seeded pictures. */
    static byte[] png(int rgb, int w, int h) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /**
     * Reads seed.json (from the class path, else from the source tree under the working
     * directory) and turns every "@name.ext" reference into the URL of a served file made for it.
     */
    private JsonObject loadSeed() throws IOException {
        String text;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Paths.get(System.getProperty("user.dir"), SEED));
        }
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        return expand(seed).getAsJsonObject();
    }

    private JsonElement expand(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), expand(m.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(expand(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("@([\\w.-]+\\.\\w+)").matcher(e.getAsString());
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(seedFile(m.group(1))));
            }
            m.appendTail(sb);
            return new JsonPrimitive(sb.toString());
        }
        return e;
    }

    private String seedFile(String name) {
        if (types.containsKey(name)) {
            return origin + "/files/" + name;
        }
        if (name.endsWith(".png")) {
            return put(name, "image/png", png(0x404040 | (name.hashCode() & 0xbfbfbf), 64, 64));
        }
        return put(name, "application/octet-stream", ("yoyo stand-in file " + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Req req = parse(ex);
            if (path.equals("/log/") || path.equals("/log")) {
                int code = api.usage(req.all("d"));
                send(ex, code, "text/plain; charset=utf-8", (code == 200 ? "ok" : "bad log rows").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String call;
            if (path.equals(API) || path.equals(API + "/")) {
                call = req.str("ac") + "/" + req.str("op");
            } else if (path.startsWith(API + "/V1/")) {
                call = path.substring(API.length() + 4);
            } else if (path.equals("/api.php/V1/Message/find")) {
                call = "api.php/Message/find";
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = api.call(call, req);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        String type = types.get(name);
        if (type == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, Files.readAllBytes(dir.resolve(name)));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            req.form(query, StandardCharsets.UTF_8);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Charset charset = charset(type, StandardCharsets.UTF_8);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                multipart(req, body, m.group(1));
            }
        } else if (body.length > 0) {
            req.form(new String(body, charset), charset);
        }
        return req;
    }

    private static Charset charset(String contentType, Charset dflt) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)").matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException ignored) {
                    // unknown charset: keep the default
                }
            }
        }
        return dflt;
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private void multipart(Req req, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary line
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = header(head, "name");
            String filename = header(head, "filename");
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(head);
            String partType = ct.find() ? ct.group(1).trim() : null;
            if (name != null) {
                if (filename != null) {
                    Upload up = new Upload();
                    up.filename = filename;
                    up.type = partType == null ? "application/octet-stream" : partType.split(";")[0].trim();
                    up.bytes = data;
                    req.files.put(name, up);
                } else {
                    req.add(name, new String(data, charset(partType, StandardCharsets.UTF_8)));
                }
            }
            pos = next;
        }
    }

    private static String header(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A file part of a multipart request. */
    static final class Upload {
        String filename;
        String type;
        byte[] bytes;
    }

    /** A refusal: answered with HTTP 200 and {status, message}. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The fields and files of one request. */
    static final class Req {
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        void add(String k, String v) {
            fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        void form(String text, Charset cs) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
            }
        }

        List<String> all(String k) {
            return fields.getOrDefault(k, new ArrayList<>());
        }

        /** The field's value; null when absent, empty or the text "null". */
        String str(String k) {
            List<String> v = fields.get(k);
            String s = v == null || v.isEmpty() ? null : v.get(0).trim();
            return s == null || s.isEmpty() || "null".equals(s) ? null : s;
        }

        String need(String k) {
            String s = str(k);
            if (s == null) {
                throw new Refusal(400, "缺少参数 " + k);
            }
            return s;
        }

        long num(String k, long dflt) {
            String s = str(k);
            if (s == null) {
                return dflt;
            }
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                throw new Refusal(400, "参数 " + k + " 不是数字");
            }
        }

        long needNum(String k) {
            need(k);
            return num(k, 0);
        }

        /** The file parts named prefix0, prefix1, ... in index order. */
        List<Upload> numbered(String prefix) {
            List<Map.Entry<String, Upload>> parts = new ArrayList<>();
            for (Map.Entry<String, Upload> e : files.entrySet()) {
                if (e.getKey().matches(Pattern.quote(prefix) + "\\d+")) {
                    parts.add(e);
                }
            }
            parts.sort(Comparator.comparingInt(e -> Integer.parseInt(e.getKey().substring(prefix.length()))));
            List<Upload> out = new ArrayList<>();
            for (Map.Entry<String, Upload> e : parts) {
                out.add(e.getValue());
            }
            return out;
        }
    }
}

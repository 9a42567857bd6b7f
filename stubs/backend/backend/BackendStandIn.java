/*
 * Stand-in for the app's backend (not the real one): a small HTTP server on 127.0.0.1:80 that
 * answers the hosts api.example, versions.example and stream.example, each answer computed from
 * the data files in stubs/backend/data/ (read relative to the working directory, the repo root).
 * stubs/hosts maps those names to 127.0.0.1 for a JVM started with -Djdk.net.hosts.file=stubs/hosts.
 * Tests call ensureStarted(); alone it runs from the repo root with
 * java stubs/backend/backend/BackendStandIn.java
 *
 * The stations' audio, data/clip.mp3, was made once with:
 *   espeak-ng -w clip.wav "Dispatch to unit twelve. Respond to a report of a vehicle collision at Main and Fifth. Unit twelve, copy."
 *   ffmpeg -i clip.wav -ac 1 -ar 22050 -c:a libmp3lame -b:a 32k -map_metadata -1 -write_xing 0 -id3v2_version 0 clip.mp3
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendStandIn {

    static final Path DATA = Path.of("stubs", "backend", "data");
    static final String STREAM_HOST = "stream.example";
    // ICY metadata interval, and the clip's bitrate (32 kbit/s) in bytes per second
    static final int METAINT = 8192;
    static final int BYTES_PER_SECOND = 4000;
    // Sent at once, so that a player which wants 10 s buffered can start at once
    static final int BURST_BYTES = 15 * BYTES_PER_SECOND;

    private static HttpServer server;

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            HttpServer newServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            newServer.createContext("/", BackendStandIn::handle);
            newServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(newServer::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = newServer;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Backend stand-in cannot listen on 127.0.0.1:80", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Backend stand-in listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            boolean api = host.equals("api.example");
            if (api && path.equals("/androidbootinformation")) {
                sendJson(exchange, results(readJson("boot.json")));
            } else if (api && path.equals("/getofflinestations")) {
                List<Object> ids = new ArrayList<>();
                for (Map<String, Object> station : stations()) {
                    if (Boolean.TRUE.equals(station.get("offline"))) {
                        ids.add(station.get("id"));
                    }
                }
                sendJson(exchange, results(ids));
            } else if (api && path.equals("/stationslist")) {
                List<Object> ids = new ArrayList<>();
                List<Object> popularities = new ArrayList<>();
                for (Map<String, Object> station : stations()) {
                    if (station.containsKey("popularity")) {
                        ids.add(station.get("id"));
                        popularities.add(station.get("popularity"));
                    }
                }
                Map<String, Object> lists = new LinkedHashMap<>();
                lists.put("ids", ids);
                lists.put("popularities", popularities);
                sendJson(exchange, results(lists));
            } else if (api && path.equals("/getsystemmessage")) {
                sendJson(exchange, results(readJson("message.json")));
            } else if (host.equals("versions.example") && path.equals("/getversion")) {
                Map<String, String> query = query(exchange);
                sendJson(exchange, updateStream(query.get("product"), Long.parseLong(query.getOrDefault("from", "0"))));
            } else if (host.equals(STREAM_HOST)) {
                stream(exchange, path);
            } else {
                send(exchange, 404, "text/plain", "Not found\n");
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The actions of a pack newer than from, oldest first, and the newest action timestamp (from
     * when there is none newer). An action's own fields (such as a former name) override the
     * station's.
     */
    private static Map<String, Object> updateStream(String pack, long from) throws IOException {
        List<Map<String, Object>> newer = new ArrayList<>();
        for (Map<String, Object> station : stations()) {
            if (!station.get("pack").equals(pack)) {
                continue;
            }
            for (Object action : (List<?>) station.get("actions")) {
                Map<String, Object> merged = new HashMap<>(station);
                merged.putAll(map(action));
                if ((Long) merged.get("timestamp") > from) {
                    newer.add(merged);
                }
            }
        }
        newer.sort(Comparator.comparing(action -> (Long) action.get("timestamp")));

        long timestamp = from;
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> merged : newer) {
            timestamp = (Long) merged.get("timestamp");
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("addFlag", merged.get("addFlag"));
            action.put("stationId", merged.get("id"));
            if (Boolean.TRUE.equals(merged.get("addFlag"))) {
                for (String field : new String[] {"streamUrl", "name", "country", "state", "latitude", "longitude"}) {
                    action.put(field, merged.get(field));
                }
            }
            actions.add(action);
        }
        Map<String, Object> stream = new LinkedHashMap<>();
        stream.put("timestamp", timestamp);
        stream.put("actions", actions);
        return stream;
    }

    /**
     * A station's stream is on air when the station has talkgroups; its mount is its streamUrl
     * without ".pls", query included. A ".pls" path answers a playlist naming the mount.
     */
    private static void stream(HttpExchange exchange, String path) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String mountUrl = "http://" + STREAM_HOST + path.replaceFirst("\\.pls$", "") + (query == null ? "" : "?" + query);
        Map<String, Object> live = null;
        for (Map<String, Object> station : stations()) {
            if (station.get("talkgroups") != null && mountUrl.equals(((String) station.get("streamUrl")).replaceFirst("\\.pls", ""))) {
                live = station;
            }
        }
        if (live == null) {
            send(exchange, 404, "text/plain", "No such stream\n");
        } else if (path.endsWith(".pls")) {
            send(exchange, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + mountUrl + "\nVersion=2\n");
        } else {
            playLoop(exchange, (List<?>) live.get("talkgroups"));
        }
    }

    /**
     * Loops the clip as a live MP3 stream: a burst at once, then at the clip's bitrate. With
     * "Icy-MetaData: 1" a metadata block follows every METAINT audio bytes, naming the talkgroup
     * of the current loop when it changed and empty otherwise.
     */
    private static void playLoop(HttpExchange exchange, List<?> talkgroups) throws IOException {
        byte[] clip = Files.readAllBytes(DATA.resolve("clip.mp3"));
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        long start = System.nanoTime();
        long sent = 0;
        String lastTitle = null;
        try {
            while (true) {
                long due = BURST_BYTES + (System.nanoTime() - start) / 1_000_000 * BYTES_PER_SECOND / 1000;
                while (sent < due) {
                    long length = Math.min(due - sent, clip.length - sent % clip.length);
                    if (icy) {
                        length = Math.min(length, METAINT - sent % METAINT);
                    }
                    out.write(clip, (int) (sent % clip.length), (int) length);
                    sent += length;
                    if (icy && sent % METAINT == 0) {
                        String title = (String) talkgroups.get((int) (sent / clip.length % talkgroups.size()));
                        out.write(metadataBlock(title.equals(lastTitle) ? "" : "StreamTitle='" + title + "';"));
                        lastTitle = title;
                    }
                }
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away.
        }
    }

    /** One length byte L, then L * 16 bytes of text padded with NULs. */
    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + length * 16];
        block[0] = (byte) length;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static Map<String, Object> results(Object value) {
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("results", value);
        return results;
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json", toJson(value));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Object readJson(String name) throws IOException {
        return new JsonReader(Files.readString(DATA.resolve(name))).value();
    }

    private static List<Map<String, Object>> stations() throws IOException {
        List<Map<String, Object>> stations = new ArrayList<>();
        for (Object station : (List<?>) readJson("stations.json")) {
            stations.add(map(station));
        }
        return stations;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ", ").append(toJson(entry.getKey())).append(": ").append(toJson(entry.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append("}").toString();
        }
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                sb.append(sb.length() == 0 ? "[" : ", ").append(toJson(element));
            }
            return sb.length() == 0 ? "[]" : sb.append("]").toString();
        }
        if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
        // Long, Double, Boolean or null
        return String.valueOf(value);
    }

    /** Reads the plain JSON of the data files: objects, arrays, strings, numbers, true, false, null. */
    private static class JsonReader {

        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) != '}') {
                    do {
                        String key = (String) value();
                        expect(':');
                        map.put(key, value());
                    } while (next(',', '}') == ',');
                } else {
                    pos++;
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (text.charAt(pos) != ']') {
                    do {
                        list.add(value());
                    } while (next(',', ']') == ',');
                } else {
                    pos++;
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String literal : new String[] {"true", "false", "null"}) {
                if (text.startsWith(literal, pos)) {
                    pos += literal.length();
                    return literal.equals("null") ? null : Boolean.valueOf(literal);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Bad JSON at " + start);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            pos++;
            char c;
            while ((c = text.charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private char next(char more, char end) {
            skipSpace();
            char c = text.charAt(pos++);
            if (c != more && c != end) {
                throw new IllegalArgumentException("Bad JSON at " + (pos - 1));
            }
            return c;
        }

        private void expect(char c) {
            skipSpace();
            if (text.charAt(pos++) != c) {
                throw new IllegalArgumentException("Bad JSON at " + (pos - 1));
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}

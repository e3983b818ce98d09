// Stand-in for the app's content server (http://www.opera-app.example/project/opera/): answers the
// query.php URLs that config.UrlBuilder builds with JSON computed from data.txt, serves the files
// in media/, and records the reports utils.ReportHelper sends (in memory, listed by act=reports).
// Run from the project root: java stubs/server/ContentServer.java <port>   (port 0 takes a free one)
// It listens on 127.0.0.1 only and prints its base URL, the value for the app's "qqxopera.server".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    static final int PAGE_SIZE = 5;
    static final int HOT_KEYS = 10;
    static final Path DIR = Paths.get("stubs", "server");

    static String base;
    static final Map<String, String> config = new LinkedHashMap<>();
    // C and M records as in data.txt, without the record letter
    static final List<String[]> collections = new ArrayList<>();
    static final List<String[]> media = new ArrayList<>();
    static final Map<String, Integer> hotKeys = new LinkedHashMap<>();
    static final List<Map<String, String>> reports = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("data.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] rest = Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "G": config.put(f[1], f[2]); break;
                case "C": collections.add(rest); break;
                case "M": media.add(rest); break;
                case "K": hotKeys.put(f[1], Integer.parseInt(f[2])); break;
                default: throw new IOException("bad data line: " + line);
            }
        }

        // The default executor runs every exchange on one thread, so the data needs no locking.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/query.php", ContentServer::query);
        server.createContext("/media/", ContentServer::file);
        server.start();
        System.out.println("ContentServer " + base);
    }

    static void query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String act = q.getOrDefault("act", "");
        StringBuilder sb = new StringBuilder();
        switch (act) {
            case "config":
                sb.append('{');
                for (Map.Entry<String, String> e : config.entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(str(e.getKey())).append(':').append(e.getValue());
                }
                sb.append('}');
                break;
            case "cate": {
                List<String> items = new ArrayList<>();
                for (String[] c : collections) {
                    if (c[1].equals(q.get("type"))) {
                        int cnt = 0;
                        for (String[] m : media) {
                            cnt += m[1].equals(c[0]) ? 1 : 0;
                        }
                        items.add("{\"id\":" + c[0] + ",\"type\":" + c[1] + ",\"name\":" + str(c[2]) + ",\"desc\":" + str(c[3])
                                + ",\"pic\":" + str(url(c[4])) + ",\"cnt\":" + cnt + "}");
                    }
                }
                sb.append("{\"list\":[").append(String.join(",", items)).append("]}");
                break;
            }
            case "list":
            case "search": {
                List<String[]> found = new ArrayList<>();
                for (String[] m : media) {
                    boolean hit = "list".equals(act) ? m[1].equals(q.get("id"))
                            : m[2].equals(q.get("type")) && (m[3].contains(q.getOrDefault("key", "")) || m[4].contains(q.getOrDefault("key", "")));
                    if (hit) {
                        found.add(m);
                    }
                }
                page(sb, found, Integer.parseInt(q.getOrDefault("page", "0")));
                break;
            }
            case "hotkey": {
                List<Map.Entry<String, Integer>> keys = new ArrayList<>(hotKeys.entrySet());
                keys.sort((a, b) -> b.getValue() - a.getValue());
                List<String> items = new ArrayList<>();
                for (Map.Entry<String, Integer> k : keys.subList(0, Math.min(HOT_KEYS, keys.size()))) {
                    items.add("{\"name\":" + str(k.getKey()) + "}");
                }
                sb.append("{\"list\":[").append(String.join(",", items)).append("]}");
                break;
            }
            case "down":
            case "error":
            case "play":
            case "addkey":
                reports.add(q);
                if ("play".equals(act)) {
                    for (String[] m : media) {
                        if (m[0].equals(q.get("id"))) {
                            m[6] = String.valueOf(Integer.parseInt(m[6]) + 1);
                        }
                    }
                }
                if ("addkey".equals(act)) {
                    hotKeys.merge(q.getOrDefault("key", ""), 1, Integer::sum);
                }
                sb.append("{\"ret\":0}");
                break;
            case "reports": {
                // Every report received so far, oldest first, each as its query parameters.
                List<String> items = new ArrayList<>();
                for (Map<String, String> r : reports) {
                    List<String> fields = new ArrayList<>();
                    for (Map.Entry<String, String> e : r.entrySet()) {
                        fields.add(str(e.getKey()) + ":" + str(e.getValue()));
                    }
                    items.add("{" + String.join(",", fields) + "}");
                }
                sb.append("{\"list\":[").append(String.join(",", items)).append("]}");
                break;
            }
            default:
                send(ex, 404, "application/json", "{\"ret\":404}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * last is the page the client got last (0 before the first); the reply carries the next one.
     */
    static void page(StringBuilder sb, List<String[]> found, int last) {
        int from = Math.min(last * PAGE_SIZE, found.size());
        int to = Math.min(from + PAGE_SIZE, found.size());
        List<String> items = new ArrayList<>();
        for (String[] m : found.subList(from, to)) {
            items.add("{\"id\":" + m[0] + ",\"cId\":" + m[1] + ",\"type\":" + m[2] + ",\"name\":" + str(m[3]) + ",\"album\":" + str(m[4])
                    + ",\"time\":" + str(m[5]) + ",\"playcnt\":" + m[6] + ",\"url\":" + str(url(m[7])) + ",\"pic\":" + str(url(m[8])) + "}");
        }
        sb.append("{\"status\":{\"page\":").append(last + 1).append(",\"hasmore\":").append(to < found.size())
                .append("},\"list\":[").append(String.join(",", items)).append("]}");
    }

    static void file(HttpExchange ex) throws IOException {
        Path path = DIR.resolve("media").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(path)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String name = path.toString();
        send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(path));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String url(String value) {
        return value.startsWith("media/") ? base + value : value;
    }

    /**
     * A JSON string; characters beyond ASCII are written as \\u escapes, so the reply reads the
     * same whatever charset the client decodes it with.
     */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}

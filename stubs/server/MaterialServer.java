// Stand-in for the app's material server (not app code): answers POST api.php and serves the
// material files from the data folder beside this file. Run: java stubs/server/MaterialServer.java [port] [dataDir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialServer {

    static Path data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", MaterialServer::api);
        server.createContext("/files/", MaterialServer::file);
        server.start();
        System.out.println("material server on http://127.0.0.1:" + port + "/ data " + data);
    }

    /** Reply envelope, the same one JsonRequests unwraps: {"code":0,"msg":"ok","data":...}. */
    static void api(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> req = parseFlatObject(form.getOrDefault("data", "{}"));
        String action = req.getOrDefault("action", "");
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String reply;
        switch (action) {
            case "get_topic_list":
                reply = ok(page(read("topics/" + safe(req.get("name")) + ".json"), req), base);
                break;
            case "get_page_data":
                reply = ok(page(read("pages/" + safe(req.get("obj_type")) + "_" + safe(req.get("obj_id")) + ".json"), req), base);
                break;
            case "get_category_list":
                reply = ok(read("categories.json"), base);
                break;
            case "just_like":
            case "event_statistics":
            case "upload":
                System.out.println("[" + action + "] " + req);
                reply = ok("[]", base);
                break;
            default:
                reply = "{\"code\":1,\"msg\":\"unknown action " + action.replace("\"", "") + "\",\"data\":null}";
        }
        System.out.println("api " + action + " -> " + reply.length() + " chars");
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange ex) throws IOException {
        Path p = data.resolve("files").resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!p.startsWith(data.resolve("files")) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = p.getFileName().toString().toLowerCase();
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(p));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String ok(String json, String base) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + json.replace("{base}", base) + "}";
    }

    /** A missing list is an empty one. */
    static String read(String rel) throws IOException {
        Path p = data.resolve(rel).normalize();
        return p.startsWith(data) && Files.isRegularFile(p) ? Files.readString(p).trim() : "[]";
    }

    static String safe(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9_-]", "");
    }

    /** Page pg (from 1) of size ps of a JSON array; without pg/ps the whole array. */
    static String page(String array, Map<String, String> req) {
        List<String> items = splitArray(array);
        int pg = toInt(req.get("pg"), 1), ps = toInt(req.get("ps"), items.size());
        int from = Math.min(items.size(), Math.max(0, (pg - 1) * ps)), to = Math.min(items.size(), from + Math.max(0, ps));
        return "[" + String.join(",", items.subList(from, to)) + "]";
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Top-level objects of a JSON array, as text. */
    static List<String> splitArray(String array) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
                continue;
            }
            if (c == '"') inString = true;
            else if (c == '[' || c == '{') {
                if (depth++ == 1) start = i;
            } else if (c == ']' || c == '}') {
                if (--depth == 1 && start >= 0) {
                    out.add(array.substring(start, i + 1));
                    start = -1;
                }
            }
        }
        return out;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The request bean: one flat JSON object of strings, numbers and booleans. */
    static Map<String, String> parseFlatObject(String s) {
        Map<String, String> m = new HashMap<>();
        int i = s.indexOf('{') + 1;
        while (i > 0 && i < s.length()) {
            int k = s.indexOf('"', i);
            if (k < 0) break;
            StringBuilder key = new StringBuilder();
            i = readString(s, k + 1, key);
            i = s.indexOf(':', i) + 1;
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            StringBuilder val = new StringBuilder();
            if (i < s.length() && s.charAt(i) == '"') {
                i = readString(s, i + 1, val);
            } else {
                while (i < s.length() && ",}".indexOf(s.charAt(i)) < 0) val.append(s.charAt(i++));
            }
            m.put(key.toString(), val.toString().trim());
            i = s.indexOf(',', i) + 1;
        }
        return m;
    }

    static int readString(String s, int i, StringBuilder out) {
        while (i < s.length() && s.charAt(i) != '"') {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) {
                char e = s.charAt(i++);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            } else out.append(c);
        }
        return i + 1;
    }
}

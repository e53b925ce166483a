// Stand-in for the apps' PHP backend (the real one can't be had), built on the JDK's
// com.sun.net.httpserver only (Java 11, no other libraries). Runs point the apps at it by
// setting http.proxyHost=127.0.0.1 and http.proxyPort=<its port>; requests then arrive
// with absolute URIs such as http://city.taxi-service.example/app/login.php.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private static final String[] AIRPORT_FIELDS =
            {"id", "drivername", "drivercode", "drivercar", "price", "date", "phone"};
    private static final String[] TRAVEL_FIELDS =
            {"user_uid", "driver_status", "user_phone", "driver_car", "driver_name", "driver_pelak",
             "driver_phone", "driver_code", "driver_lat", "driver_lng"};
    private static final String[] FASTCODE_FIELDS =
            {"origin", "origin_name", "orig_detail", "dest", "dest_name", "dest_detail", "price"};

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    public BackendServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized void addRow(String table, String... keyValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        table(table).add(row);
    }

    public synchronized void load(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) continue;
                row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            table(parts[0]).add(row);
        }
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public static void main(String[] args) {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]));
        if (args.length > 1) server.load(Path.of(args[1]));
        server.start();
        System.out.println(server.getPort());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String answer = null;
            if (path != null && path.startsWith("/app/") && path.endsWith(".php")
                    && path.length() > 9) {
                String name = path.substring(5, path.length() - 4);
                if (name.indexOf('/') < 0) {
                    if ("POST".equals(method)) {
                        String body;
                        try (InputStream in = ex.getRequestBody()) {
                            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                        answer = post(name, parseForm(body));
                    } else if ("GET".equals(method)) {
                        answer = get(name, parseForm(ex.getRequestURI().getRawQuery()));
                    }
                }
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                     URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private synchronized String post(String name, Map<String, String> form) {
        table(name).add(new LinkedHashMap<>(form));
        String uid = form.get("UID");
        switch (name) {
            case "login": {
                Map<String, String> user = find("users", "phone", form.get("phone"));
                if (user == null) {
                    return "{\"error\":true,\"error_msg\":" + quote("کاربری با این شماره یافت نشد") + "}";
                }
                return "{\"error\":false,\"user\":{\"uid\":" + quote(user.getOrDefault("uid", ""))
                        + ",\"name\":" + quote(user.getOrDefault("name", ""))
                        + ",\"phone\":" + quote(user.getOrDefault("phone", "")) + "}}";
            }
            case "SendToServer": {
                removeWhere("travels", "user_uid", uid);
                Map<String, String> row = new LinkedHashMap<>();
                row.put("user_uid", uid == null ? "" : uid);
                row.put("user_phone", form.getOrDefault("PHONE", ""));
                row.put("driver_status", "");
                table("travels").add(row);
                break;
            }
            case "UpdateCurrentTravel": {
                Map<String, String> row = find("travels", "user_uid", uid);
                if (row == null) {
                    row = new LinkedHashMap<>();
                    table("travels").add(row);
                }
                for (Map.Entry<String, String> e : form.entrySet()) {
                    String key = e.getKey();
                    if (key.equals("UID")) key = "user_uid";
                    else if (key.equals("status")) key = "driver_status";
                    row.put(key, e.getValue());
                }
                break;
            }
            case "DeleteData":
                removeWhere("SendToServer", "UID", uid);
                break;
            case "DeleteCurrentTravel":
                removeWhere("travels", "user_uid", uid);
                break;
            case "UpdateUserStatus":
                for (Map<String, String> row : table("users")) {
                    if (uid != null && uid.equals(row.get("uid"))) {
                        row.put("status", form.getOrDefault("STATUS", ""));
                    }
                }
                break;
            case "GetAirPort":
                return array("airport", "sweep", form.get("sweep"), AIRPORT_FIELDS);
            default:
                break;
        }
        return "{\"error\":false}";
    }

    private synchronized String get(String name, Map<String, String> query) {
        if (name.equals("GetCurrentTravel")) {
            return array("travels", "user_uid", query.get("UID"), TRAVEL_FIELDS);
        }
        if (name.equals("GetFastcode")) {
            return array("fastcode", null, null, FASTCODE_FIELDS);
        }
        return null;
    }

    // ---- records helpers (callers hold the lock) ----

    private Map<String, String> find(String table, String key, String value) {
        if (value == null) return null;
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(key))) return row;
        }
        return null;
    }

    private void removeWhere(String table, String key, String value) {
        if (value == null) return;
        for (Iterator<Map<String, String>> it = table(table).iterator(); it.hasNext(); ) {
            if (value.equals(it.next().get(key))) it.remove();
        }
    }

    /** JSON array of the rows of table whose key equals value (all rows when key is null). */
    private String array(String table, String key, String value, String[] fields) {
        StringBuilder sb = new StringBuilder("[");
        boolean firstRow = true;
        for (Map<String, String> row : table(table)) {
            if (key != null && (value == null || !value.equals(row.get(key)))) continue;
            if (!firstRow) sb.append(',');
            firstRow = false;
            sb.append('{');
            boolean firstField = true;
            for (String f : fields) {
                if (!row.containsKey(f)) continue;
                if (!firstField) sb.append(',');
                firstField = false;
                sb.append(quote(f)).append(':').append(quote(row.get(f)));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        if (s == null) s = "";
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}

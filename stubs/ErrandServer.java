/*
 * Stand-in for the app's PHP errand server, which can't be had here. It answers the app's six
 * endpoints under /app/ (any host) from tab-separated tables in a data folder, one file a table,
 * the first line the column names. The app reaches it through the JVM's proxy setting:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/ErrandServer.java [PORT] [DATA_FOLDER]   (defaults: 8080, stubs/data)
 */
package stubs;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErrandServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        start(port, data);
        System.out.println("Errand server stand-in on port " + port + ", data in " + data);
    }

    /** Starts the server on the loopback port (0: any free one) with the tables in data. */
    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", exchange -> {
            try {
                answer(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** The lists: path, table (also the answer's array), the column matched, the query field. */
    static final String[][] LISTS = {
            {"errand/track_errand_request.php", "errand_request", "phone", "phone"},
            {"errand/client_update_errand_request.php", "errand_request", "errand_id", "errand_id"},
            {"errand/track_errand_list.php", "errand_list", "errand_id", "errand_id"},
            {"notifications/get_notifications.php", "notifications", "phone", "phone"},
            {"rider/get_rider.php", "rider", "rider_id", "riderid"},
    };

    static void answer(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        for (String[] list : LISTS) {
            if (list[0].equals(path)) {
                send(exchange, 200, json(list[1], select(data, list[1], list[2], query.get(list[3]))));
                return;
            }
        }
        if (!path.equals("errand/approve_trip.php")) {
            send(exchange, 404, "Not found");
        } else if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "POST only");
        } else if (approve(data, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("errand_id"))) {
            send(exchange, 200, "Trip started");
        } else {
            send(exchange, 404, "No such errand");
        }
    }

    /** Records the current time as the start of the errand; false when no row holds it. */
    static synchronized boolean approve(Path data, String errandId) throws IOException {
        List<Map<String, String>> rows = table(data, "errand_request");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        boolean found = false;
        for (Map<String, String> row : rows) {
            if (row.get("errand_id").equals(errandId)) {
                row.put("errand_start", now);
                found = true;
            }
        }
        if (found) {
            List<String> lines = new ArrayList<>();
            lines.add(String.join("\t", rows.get(0).keySet()));
            for (Map<String, String> row : rows) {
                lines.add(String.join("\t", row.values()));
            }
            Files.write(data.resolve("errand_request.tsv"), lines, StandardCharsets.UTF_8);
        }
        return found;
    }

    static synchronized List<Map<String, String>> select(Path data, String table, String column, String value)
            throws IOException {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(data, table)) {
            if (row.get(column).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The rows of data/NAME.tsv, each a map from column name to value. */
    public static List<Map<String, String>> table(Path data, String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name + ".tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < values.length ? values[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** {"NAME":[{...},...]}; the client's phone, which only selects rows, is left out. */
    static String json(String name, List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("{\"" + name + "\":[");
        for (int r = 0; r < rows.size(); r++) {
            out.append(r > 0 ? ",{" : "{");
            String comma = "";
            for (Map.Entry<String, String> field : rows.get(r).entrySet()) {
                if (!field.getKey().equals("phone")) {
                    out.append(comma).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                    comma = ",";
                }
            }
            out.append('}');
        }
        return out.append("]}").toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

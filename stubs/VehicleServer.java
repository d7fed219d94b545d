// Stand-in for the app's server (Config.LOGIN_URL and Config.SEARCH_DATA), which cannot be had here.
// It answers POST .../login and GET .../get_vehicle as the app reads them, building the JSON anew on each
// request from users.tsv and vehicles.tsv in its data folder (a header line of field names, then a record
// a line). Start: java stubs/VehicleServer.java [port] [data folder], and point the app at it with the
// JVM properties http.proxyHost=localhost and http.proxyPort=<port>.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VehicleServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs"));
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            List<Map<String, String>> records = new ArrayList<>();
            if (path.endsWith("/login") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                for (Map<String, String> user : read(data.resolve("users.tsv"))) {
                    if (user.get("email").equals(form.get("email")) && user.get("password").equals(form.get("password"))) {
                        records.add(user);
                    }
                }
            } else if (path.endsWith("/get_vehicle")) {
                records = read(data.resolve("vehicles.tsv"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = json(records).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static List<Map<String, String>> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> records = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] values = line.split("\t", -1);
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++) record.put(names[i], i < values.length ? values[i] : "");
            records.add(record);
        }
        return records;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return fields;
    }

    private static String json(List<Map<String, String>> records) {
        StringBuilder out = new StringBuilder("{\"STATUS\":\"" + !records.isEmpty() + "\",\"MESSAGE\":\""
                + (records.isEmpty() ? "No record found" : records.size() + " record(s) found") + "\",\"response\":[");
        for (Map<String, String> record : records) {
            out.append(out.charAt(out.length() - 1) == '[' ? "{" : ",{");
            String sep = "";
            for (Map.Entry<String, String> field : record.entrySet()) {
                out.append(sep).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                sep = ",";
            }
            out.append('}');
        }
        return out.append("]}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

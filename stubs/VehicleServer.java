// Stand-in for the app's server (Config.LOGIN_URL and Config.SEARCH_DATA), which cannot be had here.
// It answers POST .../login and GET .../get_vehicle as the app reads them, building the JSON anew on each
// request from users.tsv and vehicles.tsv in its data folder (a header line of field names, then a record
// a line). The login is answered only over HTTPS, which it serves behind a proxy's CONNECT on the next port,
// with a key and self-signed certificate for vehicle-app.example that the JDK's keytool makes once in the
// data folder (vehicle-app.p12). Start: java stubs/VehicleServer.java [port] [data folder], and point the app
// at it with the JVM properties http.proxyHost=localhost, http.proxyPort=<port>, https.proxyHost=localhost and
// https.proxyPort=<port + 1>; the app's side must trust that certificate.
package stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VehicleServer {
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs"));
    }

    /** Serves HTTP on port and HTTPS through CONNECT on port + 1; closing stops both. */
    public static Closeable start(int port, Path data) throws IOException, GeneralSecurityException, InterruptedException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(data)));
        ServerSocket tunnel = new ServerSocket(port + 1, 50, InetAddress.getByName("localhost"));
        daemon(() -> {
            while (true) connect(tunnel.accept(), https.getAddress().getPort());
        });
        for (HttpServer each : new HttpServer[]{server, https}) each.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            List<Map<String, String>> records = new ArrayList<>();
            if (path.endsWith("/login") && exchange.getRequestMethod().equals("POST") && exchange instanceof HttpsExchange) {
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
        https.start();
        return () -> {
            server.stop(0);
            https.stop(0);
            tunnel.close();
        };
    }

    /** TLS with the data folder's key for vehicle-app.example, trusting its certificate; keytool makes it if missing. */
    public static SSLContext tls(Path data) throws IOException, GeneralSecurityException, InterruptedException {
        Path store = data.resolve("vehicle-app.p12");
        if (!Files.exists(store)) {
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-keystore", store.toString(), "-storepass", new String(STORE_PASSWORD), "-alias", "vehicle-app",
                    "-keyalg", "RSA", "-dname", "CN=vehicle-app.example", "-ext", "SAN=dns:vehicle-app.example")
                    .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance(store.toFile(), STORE_PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** Reads a proxy request's head (CONNECT host:443), answers it and joins the client's bytes to the HTTPS server. */
    private static void connect(Socket client, int httpsPort) throws IOException {
        InputStream in = client.getInputStream();
        for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) last = last << 8 | c;
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
        Socket https = new Socket("localhost", httpsPort);
        daemon(() -> {
            try (https) {
                in.transferTo(https.getOutputStream());
            }
        });
        daemon(() -> {
            try (client) {
                https.getInputStream().transferTo(client.getOutputStream());
            }
        });
    }

    private interface Job {
        void run() throws IOException;
    }

    /** Runs job on a daemon thread until it ends or its socket closes. */
    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException closed) {
            }
        });
        thread.setDaemon(true);
        thread.start();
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

/*
 * Stand-in for the cross-promotion ads server, which can't be had here: a small HTTP server on
 * this machine. appview_for_ads.php answers with the ads list of the JSON file it is given, any
 * other name is served from the files beside it (the ads' images), and appview_clicks.php counts
 * the clicks for each posted PACKAGE.
 * Run: java stubs/adserver/AdServer.java ADS.json PORT
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {
    final Map<String, Integer> clickCounts = new ConcurrentHashMap<>();
    final HttpServer server;

    public AdServer(final File adsJson, int port) throws IOException {
        final File folder = adsJson.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] body;
                int status = 200;
                if (name.equals("appview_for_ads.php")) {
                    body = Files.readAllBytes(adsJson.toPath());
                } else if (name.equals("appview_clicks.php")) {
                    String pkg = form(exchange.getRequestBody()).get("PACKAGE");
                    int count = clicks(pkg) + 1;
                    clickCounts.put(pkg, count);
                    body = String.valueOf(count).getBytes("UTF-8");
                } else if (new File(folder, name).isFile()) {
                    body = Files.readAllBytes(new File(folder, name).toPath());
                } else {
                    status = 404;
                    body = "Not found".getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The fields of a form-encoded request body. */
    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    public int clicks(String pkg) {
        Integer count = clickCounts.get(pkg);
        return count == null ? 0 : count;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Ads server on http://127.0.0.1:" + adServer.port());
    }
}

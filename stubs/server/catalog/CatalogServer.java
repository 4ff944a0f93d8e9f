// Stand-in for the app-catalog server that the launcher asks for other apps: a small HTTP server on
// 127.0.0.1 port 80. POST /www/app_list.php (form field pid) answers
// {"app_list":[{"app_name","package_name","infinity_icon"}]} built from apps.txt beside this file
// (one app a line: name, a tab, package name); GET /icons/<package>.png serves icon.png, a plain
// placeholder. The test JVM's hosts file points catalog.example at 127.0.0.1.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {

    private static final Path DIR = Paths.get("stubs/server/catalog");

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/www/app_list.php", CatalogServer::appList);
        server.createContext("/icons/", exchange ->
                send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("icon.png"))));
        server.start();
        return server;
    }

    private static void appList(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || !form.matches("(.*&)?pid=[^&]+.*")) {
            send(exchange, 400, "text/plain", "POST the form field pid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("{\"app_list\":[");
        for (String line : Files.readAllLines(DIR.resolve("apps.txt"), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (app.length != 2) {
                continue;
            }
            if (json.charAt(json.length() - 1) == '}') {
                json.append(',');
            }
            json.append("{\"app_name\":").append(quote(app[0]))
                    .append(",\"package_name\":").append(quote(app[1]))
                    .append(",\"infinity_icon\":").append(quote("http://catalog.example/icons/" + app[1] + ".png"))
                    .append('}');
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

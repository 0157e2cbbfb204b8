package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the game's sign-in and billing servers (fusion /Api/..., channel, pay): one JDK HTTP
 * server on a free loopback port. Each area adds its paths with {@link #on}; answers are computed
 * from the request and the in-memory state of that area.
 */
public class StubServer {

    private final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    /** Starts the server and points every client's setting at it; returns its base address. */
    public String start() {
        GdtServer.register(this);
        ChannelServer.register(this);
        PayServer.register(this);
        FusionServer.register(this);
        ChannelAccountServer.register(this);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (String setting : new String[]{"fusion.server", "channel.server", "pay.server", "gdt.server"}) {
            System.setProperty(setting, base);
        }
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers path (and everything below it) with the JSON text that answer computes from the request's parameters. */
    public void on(String path, Function<Map<String, String>, String> answer) {
        server.createContext(path, exchange -> {
            String called = exchange.getRequestURI().getPath();
            try {
                String body = answer.apply(params(exchange));
                System.out.println("stand-in server: " + called + " -> " + status(body));
                reply(exchange, 200, body);
            } catch (RuntimeException e) {
                System.out.println("stand-in server: " + called + " -> " + e);
                reply(exchange, 500, "{\"error\":\"" + e + "\"}");
            }
        });
    }

    /** The answer's status: its status_code, status, result or code member; a page or a file has none. */
    private static String status(String body) {
        try {
            JSONObject json = new JSONObject(body);
            for (String key : new String[]{"status_code", "status", "result", "code"}) {
                if (json.has(key)) {
                    return key + " " + json.get(key);
                }
            }
        } catch (JSONException e) {
            return body.startsWith("<") ? "page" : "file";
        }
        return "answered";
    }

    /** The query and the form or JSON-free body parameters of a request, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

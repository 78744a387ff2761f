/*
 * Stand-in for the app's own server, which can't be had here: the message board's list and save,
 * and the rank and hots pages (rank.html and hots.html beside this file). Replies live in memory.
 * Run from the project's root: java stubs/server/HazeServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HazeServer {

    /** The port of R.string.server_url. */
    public static final int PORT = 8035;

    private final List<String[]> replies = new ArrayList<>();
    private final HttpServer server;

    public HazeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bbs/list", this::list);
        server.createContext("/bbs/save", this::save);
        server.createContext("/rank", exchange -> page(exchange, "rank"));
        server.createContext("/hots", exchange -> page(exchange, "hots"));
    }

    public HazeServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** GET ?pageSize=&pageNo= : that page of the replies, newest first. */
    private void list(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "15"));
        int pageNo = Integer.parseInt(query.getOrDefault("pageNo", "1"));
        StringBuilder json = new StringBuilder("{\"status\":\"success\",\"bbsList\":[");
        synchronized (replies) {
            int from = Math.max(0, replies.size() - (pageNo - 1) * pageSize);
            int to = Math.max(0, from - pageSize);
            for (int i = from - 1; i >= to; i--) {
                String[] reply = replies.get(i);
                json.append(i == from - 1 ? "" : ",").append("{\"id\":").append(reply[0])
                        .append(",\"content\":").append(quote(reply[1]))
                        .append(",\"insertTime\":\"").append(reply[2])
                        .append("\",\"userId\":\"").append(reply[3]).append("\"}");
            }
        }
        send(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** POST content= : stores a reply; an empty one is refused. */
    private void save(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String content = parse(body).getOrDefault("content", "");
        String status = "fail";
        if (!content.isEmpty()) {
            synchronized (replies) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                replies.add(new String[] {String.valueOf(replies.size() + 1), content, time, "guest"});
            }
            status = "success";
        }
        send(exchange, 200, "application/json", "{\"status\":\"" + status + "\"}");
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8",
                new String(Files.readAllBytes(Paths.get("stubs", "server", name + ".html")), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new HazeServer(port).start();
        System.out.println("HazeServer on http://localhost:" + port);
    }
}

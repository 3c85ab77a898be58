/*
 * Stand-in for the present request server (ServerActions posts to it), which can't be had here.
 * Start it with: java stubs/present-server/PresentServer.java 8080
 * A POST with a JSON body {"name": ..., "email": ..., "address": ...} is answered with
 * {"status": 201} when all three are there and not empty, else with {"status": 400}; the HTTP
 * status is the same. It keeps every body it received: a GET answers them as a JSON array, and
 * each one is printed as it comes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PresentServer {
    private static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PresentServer::handle);
        server.start();
        System.out.println("Present server listening on http://localhost:" + port + "/");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(body);
            System.out.println("Received " + body);
            boolean complete = has(body, "name") && has(body, "email") && has(body, "address");
            answer(exchange, complete ? 201 : 400, "{\"status\": " + (complete ? 201 : 400) + "}");
        } else {
            answer(exchange, 200, "[" + String.join(",", received) + "]");
        }
    }

    private static boolean has(String json, String field) {
        return Pattern.compile("\"" + field + "\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)+\"").matcher(json).find();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

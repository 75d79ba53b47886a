/*
 * Stand-in for the more-apps ad server (it cannot be reached here), on the JDK's HttpServer at a
 * free localhost port, for the start example and the tests. POST request answers with the first
 * num_ads campaigns of the JSON file it is given (Model's shape: {"data": [...]}); a poster that
 * is a plain file name is served from that file's folder under posters/. POST click-status prints
 * the click and answers with success. received() lists each request's path and form body.
 */
package moreapps;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MoreAppsServer {

    private final File campaigns;
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public MoreAppsServer(File campaigns) throws IOException {
        this.campaigns = campaigns;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/request", this::request);
        server.createContext("/click-status", this::clickStatus);
        server.createContext("/posters/", this::poster);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        received.add(exchange.getRequestURI().getPath() + " " + body);
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    private void request(HttpExchange exchange) throws IOException {
        int count = Integer.parseInt(form(exchange).getOrDefault("num_ads", "0"));
        JsonArray all = JsonParser.parseString(Files.readString(campaigns.toPath())).getAsJsonObject().getAsJsonArray("data");
        JsonArray chosen = new JsonArray();
        for (int i = 0; i < Math.min(count, all.size()); i++) {
            JsonObject campaign = all.get(i).getAsJsonObject().deepCopy();
            String poster = campaign.get("ad_poster_path").getAsString();
            if (!poster.contains("://")) {
                campaign.addProperty("ad_poster_path", baseUrl() + "posters/" + poster);
            }
            chosen.add(campaign);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", chosen);
        send(exchange, 200, "application/json", answer.toString().getBytes(UTF_8));
    }

    private void clickStatus(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        System.out.println("more-apps click: ad_req_id=" + fields.get("ad_req_id") + " click_status=" + fields.get("click_status"));
        send(exchange, 200, "application/json", "{\"status\":\"success\",\"data\":[]}".getBytes(UTF_8));
    }

    private void poster(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/posters/".length());
        File file = new File(campaigns.getAbsoluteFile().getParentFile(), name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such poster".getBytes(UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

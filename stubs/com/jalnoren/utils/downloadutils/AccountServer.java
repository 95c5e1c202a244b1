package com.jalnoren.utils.downloadutils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the account server (not reachable from here): a loopback HTTP server that takes the
 * feedback form (POST V2/Feedback/add, form-encoded) and keeps every form it accepts, so a run can
 * read them. A form without device id (equip_id) or text (suggest_discrib) is refused with 400.
 * start() returns the base URL to point ApiManager at.
 */
public class AccountServer {

    private static HttpServer server;
    private static final List<Map<String, String>> feedback = new ArrayList<>();

    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/V2/Feedback/add", AccountServer::addFeedback);
            server.start();
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public static synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private static void addFeedback(HttpExchange exchange) throws IOException {
        int code;
        String body;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            body = "{\"status\":\"0\",\"msg\":\"POST only\"}";
        } else {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            if (isEmpty(form.get("equip_id")) || isEmpty(form.get("suggest_discrib"))) {
                code = 400;
                body = "{\"status\":\"0\",\"msg\":\"equip_id and suggest_discrib are required\"}";
            } else {
                synchronized (AccountServer.class) {
                    feedback.add(form);
                }
                code = 200;
                body = "{\"status\":\"1\",\"msg\":\"success\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

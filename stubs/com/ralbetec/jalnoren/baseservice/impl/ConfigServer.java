package com.ralbetec.jalnoren.baseservice.impl;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the server config centre (not reachable here): a loopback HTTP server that answers
 * ConfigApi's GET Config/get with the config it was given, a JSON object mapping each key to its
 * config object or array; any other request gets 404.
 * Run alone: java -cp CLASSPATH com.ralbetec.jalnoren.baseservice.impl.ConfigServer config.json
 */
public class ConfigServer {

    public static void main(String[] args) throws IOException {
        System.out.println("-Djalnoren.configUrl=" + start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
    }

    /** Serves the config on a free port; returns the base URL to point -Djalnoren.configUrl at. */
    public static String start(String configJson) throws IOException {
        byte[] config = JsonParser.parseString(configJson).getAsJsonObject().toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, config));
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private static void answer(HttpExchange exchange, byte[] config) throws IOException {
        boolean found = "GET".equals(exchange.getRequestMethod()) && "/Config/get".equals(exchange.getRequestURI().getPath());
        byte[] body = found ? config : "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

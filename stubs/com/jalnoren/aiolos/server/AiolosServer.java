package com.jalnoren.aiolos.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoren.aiolos.crypto.CryptoCodec;
import com.jalnoren.aiolos.crypto.Md5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the Aiolos analytics server, which cannot be had here. It listens on loopback and
 * takes the SDK's uploads: device init, device register and crash (CryptoCodec bodies, signed
 * ClientHeaderInfo header), and events (form field "data"). It decodes them with the shared key,
 * keeps what arrived and answers as the SDK expects: resultCode "0" with init data, status "1".
 * Run: java -cp target/classes:GSON_JAR com.jalnoren.aiolos.server.AiolosServer PORT KEY
 */
public class AiolosServer {
    public final List<JsonObject> deviceInits = new CopyOnWriteArrayList<>();
    public final List<JsonObject> registers = new CopyOnWriteArrayList<>();
    public final List<JsonObject> crashes = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The decoded ClientHeaderInfo of every request. */
    public final List<JsonObject> headers = new CopyOnWriteArrayList<>();
    /** What the device-init answer says: "0" is success. */
    public volatile String initResultCode = "0";
    /** Whether a successful device-init answer leaves out its data object. */
    public volatile boolean initWithoutData;
    /** What the event answer says: "1" is success. */
    public volatile String eventStatus = "1";
    /** The promote URL the init answer carries. */
    public volatile String promoteUrl = "";
    /** A wait (ms) before each answer. */
    public volatile long delayMs;
    public volatile boolean verbose;

    private final String key;
    private final HttpServer server;
    /** Device id -> when it first reported init (ms). */
    private final Map<String, Long> registeredAt = new ConcurrentHashMap<>();

    public AiolosServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ActionData/DeviceInit", ex -> answer(ex, () -> deviceInit(ex), true));
        server.createContext("/ActionData/Register", ex -> answer(ex, () -> register(ex), true));
        server.createContext("/ActionData/CollapseInfo", ex -> answer(ex, () -> crash(ex), true));
        server.createContext("/event", ex -> answer(ex, () -> event(ex), false));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject deviceInit(HttpExchange ex) throws IOException {
        JsonObject header = header(ex, true);
        deviceInits.add(keep("deviceInit", body(ex)));
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", initResultCode);
        if ("0".equals(initResultCode) && !initWithoutData) {
            long at = registeredAt.computeIfAbsent(header.get("deviceId").getAsString(), id -> System.currentTimeMillis());
            JsonObject initData = new JsonObject();
            initData.addProperty("deviceRegister", String.valueOf(at));
            JsonObject data = new JsonObject();
            data.add("initdata", initData);
            data.addProperty("promoteUrl", promoteUrl);
            out.add("data", data);
        }
        return out;
    }

    private JsonObject register(HttpExchange ex) throws IOException {
        JsonObject header = header(ex, true);
        registers.add(keep("register", body(ex)));
        JsonObject data = new JsonObject();
        Long at = registeredAt.get(header.get("deviceId").getAsString());
        if (at != null) {
            data.addProperty("deviceRegister", String.valueOf(at));
        }
        data.addProperty("lastActive", String.valueOf(System.currentTimeMillis()));
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", "0");
        out.add("data", data);
        return out;
    }

    private JsonObject crash(HttpExchange ex) throws IOException {
        header(ex, true);
        crashes.add(keep("crash", body(ex)));
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", "0");
        return out;
    }

    private JsonObject event(HttpExchange ex) throws IOException {
        header(ex, false);
        String form = read(ex);
        String data = form.startsWith("data=") ? URLDecoder.decode(form.substring(5), "UTF-8") : "{}";
        events.add(keep("event", JsonParser.parseString(data).getAsJsonObject()));
        JsonObject out = new JsonObject();
        out.addProperty("status", eventStatus);
        return out;
    }

    /** Decodes ClientHeaderInfo; on signed paths the "sign" query must be its md5. */
    private JsonObject header(HttpExchange ex, boolean signed) {
        String value = ex.getRequestHeaders().getFirst("ClientHeaderInfo");
        if (signed) {
            String query = String.valueOf(ex.getRequestURI().getQuery());
            if (value == null || !query.contains("sign=" + Md5Utils.md5(value, 32))) {
                throw new IllegalArgumentException("bad sign");
            }
        }
        JsonObject header = JsonParser.parseString(CryptoCodec.decrypt(value, key)).getAsJsonObject();
        headers.add(header);
        return header;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        return JsonParser.parseString(CryptoCodec.decrypt(read(ex), key)).getAsJsonObject();
    }

    private JsonObject keep(String what, JsonObject json) {
        if (verbose) {
            System.out.println(what + ": " + json);
        }
        return json;
    }

    private static String read(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private interface Handler {
        JsonObject handle() throws IOException;
    }

    /** Sends the handler's answer (CryptoCodec text when encoded); 400 when the request does not decode. */
    private void answer(HttpExchange ex, Handler handler, boolean encoded) throws IOException {
        int status = 200;
        String text;
        try {
            String json = handler.handle().toString();
            text = encoded ? CryptoCodec.encrypt(json, key) : json;
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
        } catch (Exception e) {
            status = 400;
            text = String.valueOf(e.getMessage());
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("usage: AiolosServer PORT KEY   (KEY: the app's aiolos_app_key)");
            return;
        }
        AiolosServer server = new AiolosServer(Integer.parseInt(args[0]), args[1]);
        server.verbose = true;
        System.out.println("Aiolos stand-in at " + server.getBaseUrl());
    }
}

/*
 * Stand-in for the ad server of com.mintegral.msdk (not its real code): a local HTTP server on
 * 127.0.0.1 that answers from its own small catalogue (one app, its units, their campaigns, video
 * and package files) and records the reward and event reports it receives. The SDK's fixed http
 * URLs reach it when http.proxyHost/http.proxyPort point at it.
 */
package com.mintegral.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MintegralAdServer {
    public static final String APP_ID = "demo-app";
    public static final String APP_KEY = "demo-key";
    /** A unit with a campaign and its video. */
    public static final String UNIT_VIDEO = "unit-video";
    /** A unit without campaigns. */
    public static final String UNIT_EMPTY = "unit-empty";
    /** A unit whose campaign's video file is gone. */
    public static final String UNIT_LOST_VIDEO = "unit-lost-video";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> rewardReports = new CopyOnWriteArrayList<>();
    public final List<JSONObject> eventReports = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Map<String, JSONObject> unitConfigs = new HashMap<>();
    private final Map<String, String> unitAds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    public MintegralAdServer() throws IOException, JSONException {
        JSONArray rewards = new JSONArray().put(new JSONObject().put("id", "reward-coin").put("name", "coin").put("amount", 10));
        for (String unit : new String[]{UNIT_VIDEO, UNIT_EMPTY, UNIT_LOST_VIDEO}) {
            unitConfigs.put(unit, new JSONObject().put("skip_time", 5).put("countdown", 15).put("close_delay", 3)
                    .put("interactive_type", 0).put("endscreen_type", UNIT_VIDEO.equals(unit) ? 2 : 1).put("orientation", 0)
                    .put("rewards", rewards));
        }
        unitAds.put(UNIT_VIDEO, "ad-1");
        unitAds.put(UNIT_LOST_VIDEO, "ad-2");
        byte[] video = new byte[4096];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        files.put("/video/ad-1.mp4", video);
        files.put("/download/ad-1.apk", "PK package of ad-1".getBytes(StandardCharsets.UTF_8));
        files.put("/endcard/ad-1.html", "<html><body>ad-1</body></html>".getBytes(StandardCharsets.UTF_8));
        files.put("/authority.html", "<html><body>consent</body></html>".getBytes(StandardCharsets.UTF_8));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            requests.add(path);
            Map<String, String> query = query(uri.getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            boolean knownApp = APP_ID.equals(query.get("app_id"));
            switch (path) {
                case "/setting":
                    if (!knownApp || !APP_KEY.equals(query.get("app_key"))) {
                        send(exchange, 403, "{\"error\":\"unknown app\"}".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    json(exchange, new JSONObject().put("authority_url", base + "/authority.html").put("buffer_timeout", 5));
                    return;
                case "/unit_config":
                    json(exchange, knownApp ? new JSONObject(unitConfigs) : new JSONObject());
                    return;
                case "/campaign":
                    String adId = knownApp ? unitAds.get(query.get("unit_id")) : null;
                    json(exchange, adId == null ? new JSONObject() : campaign(base, adId));
                    return;
                case "/reward":
                    rewardReports.add(new JSONObject(body(exchange)));
                    json(exchange, new JSONObject());
                    return;
                case "/report":
                    eventReports.add(new JSONObject(body(exchange)).put("unit_id", query.get("unit_id")));
                    json(exchange, new JSONObject());
                    return;
                default:
                    byte[] file = files.get(path);
                    send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            }
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject campaign(String base, String adId) throws JSONException {
        return new JSONObject().put("request_id", "req-" + requestIds.incrementAndGet()).put("ad_id", adId)
                .put("video_url", base + "/video/" + adId + ".mp4").put("video_type", 1).put("type", 1).put("state", 0)
                .put("orientation", 1).put("layout_orientation", 1).put("resource_url", base + "/endcard/" + adId + ".html")
                .put("template_id", 1).put("click_url", base + "/download/" + adId + ".apk");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

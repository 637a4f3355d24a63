/*
 * Stand-in for the ad server of com.altavel.adsdk (config.php, signin.php, video.php, the click
 * resolver, trackers, landing pages, the video and APK files), on 127.0.0.1 at an ephemeral port.
 * The SDK's fixed http hosts reach it through http.proxyHost/http.proxyPort. video.php picks the
 * ad by the request's appid from its catalogue: "video-app" a video ad whose end page downloads
 * an APK, "html-app" an HTML ad whose click is resolved by click.php, "deny-app" a video ad denied
 * where the requesting app is installed, "broken-app" a video ad whose video file is missing,
 * "closed-app" a refusal without message; any other appid gets no ad with a message, a body that
 * is no JSON gets res 4. Every request is recorded in hits, in order.
 */
package com.altavel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AltavelAdServer {
    static final String TRACK = "http://track.adserver.example/track/";
    static final String ADS = "http://ads.adserver.example/";

    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final String channel;
    private final byte[] video = content("altavel demo video ", 4096);
    private final byte[] apk = content("altavel demo apk ", 8192);
    private final AtomicInteger clicks = new AtomicInteger();
    private HttpServer server;

    public AltavelAdServer(String channel) {
        this.channel = channel;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many recorded requests contain the text. */
    public int count(String text) {
        int n = 0;
        for (String hit : hits) {
            if (hit.contains(text)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String body = read(exchange.getRequestBody());
        hits.add(uri + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.endsWith("/config.php")) {
                send(exchange, "text/plain", new JSONObject().put("c", channel).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/signin.php")) {
                JSONObject par = new JSONObject().put("url", "http://api.adnetwork.example/sdk/apps.php").put("pkg", "com.pritetor.ads,com.example.other");
                send(exchange, "text/plain", new JSONObject().put("ret", 0).put("aid", "1001").put("rid", "r-" + query(uri, "pid"))
                        .put("slf", "1").put("par", par.toString()).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/video.php")) {
                send(exchange, "text/plain", adFor(body).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/click.php")) {
                JSONObject answer = new JSONObject().put("ret", "1");
                if ("h1".equals(query(uri, "ad"))) {
                    answer.put("ret", "0").put("data", new JSONObject().put("dstlink", ADS + "landing/h1.html?via=click")
                            .put("clickid", "clk" + clicks.incrementAndGet()));
                }
                send(exchange, "text/plain", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/media/v1.mp4")) {
                send(exchange, "video/mp4", video);
            } else if (path.startsWith("/apk/")) {
                send(exchange, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/landing/")) {
                send(exchange, "text/html", ("<html><body>landing " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/track/") || path.endsWith("/apps.php")) {
                send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private JSONObject adFor(String body) throws Exception {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (Exception e) {
            return new JSONObject().put("res", 4).put("msg", "bad request: body is no JSON");
        }
        String appId = request.optString("appid");
        if (appId.equals("video-app") || appId.equals("deny-app") || appId.equals("broken-app")) {
            JSONObject ad = videoAd(appId.equals("deny-app"));
            if (appId.equals("broken-app")) {
                ad.getJSONObject("videoext").put("vurl", "http://api.video-service.example/media/gone.mp4");
            }
            return new JSONObject().put("res", 0).put("ad", ad);
        }
        if (appId.equals("closed-app")) {
            return new JSONObject().put("res", 2);
        }
        if (appId.equals("html-app")) {
            return new JSONObject().put("res", 0).put("ad", htmlAd());
        }
        return new JSONObject().put("res", 1).put("msg", "no ad for " + appId);
    }

    private JSONObject videoAd(boolean denyInstalled) throws Exception {
        JSONObject ctrl = new JSONObject().put("btnid", 0).put("logoid", 1).put("dtimes", 2).put("noxy", 1).put("hidedtip", 0).put("isbtn", 1);
        if (denyInstalled) {
            ctrl.put("denypkg", "com.pritetor.ads");
        }
        JSONObject vt = new JSONObject()
                .put("vs", urls("vs?ad=v1&ms={_PLAYMSEC_}")).put("vc", urls("vc?ad=v1")).put("vi", urls("vi?ad=v1"))
                .put("lpgclick", urls("lpgclick?ad=v1")).put("lpgclose", urls("lpgclose?ad=v1"));
        JSONObject videoext = new JSONObject().put("vurl", "http://api.video-service.example/media/v1.mp4").put("vmd5", md5(video))
                .put("duation", 10).put("hidelogo", 0).put("istouch", 1).put("ismute", 1).put("issuona", 1)
                .put("vhtml", "<html><body><script>var isbtn = \"_ISBTN_\";</script><button onclick=\"wzad.downloadlpg()\">Install</button></body></html>")
                .put("pt", new JSONObject().put("3", urls("pt?ad=v1&s=3"))).put("vt", vt);
        JSONObject adext = new JSONObject().put("pkg", "com.example.demogame").put("md5", md5(apk))
                .put("downsucc", urls("downsucc?ad=v1")).put("installsucc", urls("installsucc?ad=v1"));
        return new JSONObject().put("adt", 3).put("title", "Demo game").put("act", 2).put("clktype", 0)
                .put("lpg", "http://ads.adserver.example/apk/demogame.apk").put("imp", urls("imp?ad=v1"))
                .put("click", urls("click?ad=v1")).put("ctrl", ctrl).put("adext", adext).put("videoext", videoext);
    }

    private JSONObject htmlAd() throws Exception {
        String page = "<html><body><script>function getShowUrl(){wzad.setShowUrl('" + TRACK + "show?ad=h1@@" + TRACK + "imp?ad=h1');}</script>"
                + "<div onclick=\"wzad.adWebClick('" + TRACK + "jsclick?ad=h1&cid=__CLICK_ID__&x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y')\">Demo shop</div>"
                + "<span>{_CLOSE-TIME_}</span></body></html>";
        JSONObject ctrl = new JSONObject().put("waitsec", 3).put("noxy", 1).put("btnid", 1);
        JSONObject adext = new JSONObject().put("kt", urls("kt?ad=h1"));
        return new JSONObject().put("adt", 2).put("title", "Demo shop").put("act", 1).put("clktype", 1)
                .put("lpg", "http://api.adserver.example/phone/click.php?ad=h1").put("html", page)
                .put("imp", urls("imp?ad=h1")).put("click", urls("click?ad=h1&cid=__CLICK_ID__")).put("ctrl", ctrl).put("adext", adext);
    }

    private static JSONArray urls(String track) {
        return new JSONArray().put(TRACK + track);
    }

    private static String query(URI uri, String key) {
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static byte[] content(String text, int size) {
        byte[] data = new byte[size];
        byte[] pattern = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) {
            data[i] = pattern[i % pattern.length];
        }
        return data;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the ad service's config and web-app server (not its real code). It binds
 * 127.0.0.1 on a free port and answers two paths: .../<version>/<environment>/config.json with a
 * config built from the request (the web app's URL and origin on this server, the version taken
 * from the path), and /webapp/index.html with the stand-in web app page stubs/webapp/index.html.
 * Anything else is 404. The SDK is pointed at it with SdkConfig.setConfigEnvOverride(getConfigUrl()).
 */
package mobi.oneway.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebAppServer {
    public static final File WEB_APP = new File("stubs/webapp/index.html");

    private final HttpServer server;

    public WebAppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getConfigUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webview/2.1.0/release/config.json";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String origin = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        byte[] body = null;
        if (path.endsWith("/config.json") && parts.length >= 4) {
            body = String.format("{\"url\":\"%s/webapp/index.html\",\"version\":\"%s\",\"origin\":\"%s\"}",
                    origin, parts[parts.length - 3], origin).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/webapp/index.html")) {
            body = Files.readAllBytes(WEB_APP.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}

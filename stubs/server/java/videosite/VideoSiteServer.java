/*
 * Stand-in for the video site's server (http://videoapp.example): serves the files of a folder by
 * URL path (the feeds and images) and takes the push registration POSTs at PUSH_PATH, keeping the
 * registered devices. It prints each request it handles. The app reaches it unchanged through the
 * JVM's http.proxyHost/http.proxyPort pointed at it.
 *
 *   java stubs/server/java/videosite/VideoSiteServer.java stubs/server/site 8080
 */
package videosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VideoSiteServer {
    public static final String PUSH_PATH = "/apps/mobilbbtv/AndroidPush/register.php";

    private final File root;
    private final HttpServer server;
    private final Set<String> registered = new LinkedHashSet<String>();

    public VideoSiteServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The registration ids of the devices registered now. */
    public synchronized Set<String> registeredDevices() {
        return new LinkedHashSet<String>(registered);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
        if ("POST".equals(ex.getRequestMethod()) && PUSH_PATH.equals(path)) {
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            String regId = form.get("regId");
            synchronized (this) {
                if (form.containsKey("unregister")) {
                    registered.remove(regId);
                } else if (regId != null) {
                    registered.add(regId);
                }
            }
            System.out.println("[server] push form " + form + ", registered now " + registeredDevices());
            send(ex, regId == null ? 400 : 200, "text/plain", "OK".getBytes("UTF-8"));
            return;
        }
        File file = new File(root, path);
        if ("GET".equals(ex.getRequestMethod()) && file.isFile()) {
            send(ex, 200, contentType(path), Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".php") || path.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        VideoSiteServer s = new VideoSiteServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("[server] serving " + args[0] + " on 127.0.0.1:" + s.port());
    }
}

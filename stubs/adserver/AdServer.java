// Stand-in for the ad servers of every bundled ad SDK (they can't be had here): a JDK HttpServer on 127.0.0.1 at a free
// port. Each request gets the answer file it was started with (an ad, bid or VAST answer), or no fill (HTTP 204) when it
// has none; put() serves one more file at one path (a video of a VAST answer). In served files `{{server}}` stands for
// url(). It prints each request it gets. The SDKs reach it through their URL settings (README, "Ad SDK examples").
package adserver;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdServer implements Closeable {
    private final HttpServer server;
    private final File answer;
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private AdServer(File answer) throws IOException {
        this.answer = answer;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String path = exchange.getRequestURI().getRawPath();
                String query = exchange.getRequestURI().getRawQuery();
                String request = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " "
                        + new String(read(in), StandardCharsets.UTF_8);
                requests.add(request);
                System.out.println("ad server: " + request);
                File file = files.containsKey(path) ? files.get(path) : this.answer;
                if (file == null) {
                    exchange.sendResponseHeaders(204, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (!isBinary(file)) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{{server}}", url()).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", type(file));
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts a server that answers with this file, or with no fill when it is null. */
    public static AdServer start(File answer) throws IOException {
        return new AdServer(answer);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves this file at this path (the path of the URL, e.g. "/video.mp4"). */
    public void put(String path, File file) {
        files.put(path, file);
    }

    /** The requests so far, each as "METHOD path?query body". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean isBinary(File file) {
        return type(file).startsWith("video/") || type(file).startsWith("image/") || type(file).startsWith("audio/");
    }

    private static String type(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".webm")) return "video/webm";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".flac")) return "audio/flac";
        if (name.endsWith(".avi")) return "video/x-msvideo";
        if (name.endsWith(".wav")) return "audio/wav";
        return "text/plain";
    }
}

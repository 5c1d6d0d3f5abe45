package uk.co.zalnovik.heartsfree.ads;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * An HTTPS front on 127.0.0.1 for the stand-in ad server: the com.calsavex.ads SDK fires only https
 * beacons and the web-ad SDK's HttpClient takes only https connections, so their URL settings point
 * here. Each request is passed on to the ad server, and its answer back with the server's URL turned
 * into the front's. The certificate (made once with keytool, for 127.0.0.1) is this JVM's trust store.
 */
public final class TlsFront implements Closeable {
    private static final char[] PASSWORD = "calsavex".toCharArray();
    private final HttpsServer server;
    private final String backend;

    private TlsFront(String backend) throws Exception {
        this.backend = backend;
        File store = new File(System.getProperty("java.io.tmpdir"), "calsavex-front.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "front",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        // HttpsURLConnection keeps the JVM's first default factory, made before this trust store if an earlier test opened one
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // a thread for each connection: one that is opened and left without a request (the web-ad SDK's picture download
        // connects once before it reads) would otherwise hold the server in its TLS exchange
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                HttpURLConnection call = (HttpURLConnection) new URL(backend + exchange.getRequestURI()).openConnection();
                call.setRequestMethod(exchange.getRequestMethod());
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (body.length > 0) {
                    call.setDoOutput(true);
                    call.getOutputStream().write(body);
                }
                int code = call.getResponseCode();
                byte[] answer = code == 204 ? new byte[0] : read(call.getInputStream());
                String type = call.getContentType();
                if (type != null && !type.startsWith("video/") && !type.startsWith("audio/") && !type.startsWith("image/")) {
                    answer = new String(answer, StandardCharsets.UTF_8).replace(backend, url()).getBytes(StandardCharsets.UTF_8);
                }
                if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** A front for the ad server at backend ("http://127.0.0.1:PORT"). */
    static TlsFront start(String backend) throws Exception {
        return new TlsFront(backend);
    }

    String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
    }
}

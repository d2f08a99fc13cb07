// Stand-in for the update server that ui/UpdateCheckTask asks (https://updates.example/android/checkversion.php).
package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    static final String DIR = "stubs/updateserver/";
    static final char[] PASSWORD = "updatestub".toCharArray();

    // Package name -> version, read from versions.properties; a test may change it.
    public final Properties versions = new Properties();
    private HttpsServer server;

    public UpdateServer() throws IOException {
        try (InputStream in = new FileInputStream(DIR + "versions.properties")) {
            versions.load(in);
        }
    }

    public void start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android/checkversion.php", exchange -> {
            String version = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("app=")) {
                    version = versions.getProperty(URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8));
                }
            }
            String body = version == null
                    ? "{\"error\":\"101\",\"response\":\"Application not found\"}"
                    : "{\"error\":\"0\",\"response\":[{\"version\":\"" + version + "\"}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}

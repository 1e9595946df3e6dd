package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the device: an HTTPS file server on loopback that serves the files of a folder
 * under /apps/private/CorrectiveContent/ to a client with the right Basic credentials. It uses the
 * keystore that the HttpsConnection stand-in trusts, and runs until stopped.
 */
public class DeviceServer {

  private static final String CONTEXT = "/apps/private/CorrectiveContent/";

  /**
   * Starts the server.
   * 
   * @param args The port, the folder to serve, the user name and the password.
   * @throws Exception If the server cannot start.
   */
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    Path folder = Paths.get(args[1]).toAbsolutePath();
    String expected = "Basic " + Base64.getEncoder().encodeToString((args[2] + ":" + args[3]).getBytes(StandardCharsets.UTF_8));

    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = DeviceServer.class.getResourceAsStream(
            "/com/nortelnetworks/eem/service/filetransfer/mbean/device.p12")) {
      keys.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "changeit".toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context));
    server.createContext(CONTEXT, exchange -> {
      String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
      Path file = folder.resolve(name);
      if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"device\"");
        exchange.sendResponseHeaders(401, -1);
      } else if (name.contains("/") || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
          Files.copy(file, out);
        }
      }
      exchange.close();
    });
    server.start();
    System.out.println("Device stand-in serving " + folder + " at https://localhost:" + port + CONTEXT);
  }
}

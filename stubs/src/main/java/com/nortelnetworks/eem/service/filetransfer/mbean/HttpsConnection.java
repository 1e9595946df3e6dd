package com.nortelnetworks.eem.service.filetransfer.mbean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the host's file-transfer connection: an HTTPS GET with HTTP Basic authentication,
 * handed on to the JDK. It trusts the certificate of the device stand-in, from device.p12 beside
 * this class.
 */
public class HttpsConnection {

  private final URL url;

  private final String credentials;

  private HttpsURLConnection connection;

  /**
   * Constructor.
   * 
   * @param address The device's address, host or host:port.
   * @param path The path of the file on the device.
   * @param user The user name.
   * @param password The password.
   * @throws IOException If the address does not make a URL.
   */
  public HttpsConnection(String address, String path, String user, String password) throws IOException {
    url = new URL("https://" + address + path);
    credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Sends the request.
   * 
   * @throws IOException If the device cannot be reached or answers with an error status.
   * @throws GeneralSecurityException If the trusted certificate cannot be loaded.
   */
  public void connect() throws IOException, GeneralSecurityException {
    KeyStore trusted = KeyStore.getInstance("PKCS12");
    try (InputStream in = HttpsConnection.class.getResourceAsStream("device.p12")) {
      trusted.load(in, "changeit".toCharArray());
    }
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trusted);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, tmf.getTrustManagers(), null);
    connection = (HttpsURLConnection) url.openConnection();
    connection.setSSLSocketFactory(context.getSocketFactory());
    connection.setRequestProperty("Authorization", "Basic " + credentials);
    int status = connection.getResponseCode();
    if (status >= 400) {
      throw new IOException("HTTP " + status + " for " + url);
    }
  }

  /**
   * Returns the body of the answer.
   * 
   * @return The stream of the body.
   * @throws IOException If it cannot be read.
   */
  public InputStream getInputStream() throws IOException {
    return connection.getInputStream();
  }

  /**
   * Returns the length of the body.
   * 
   * @return The length in bytes, or -1 when unknown.
   */
  public int getContentLength() {
    return connection.getContentLength();
  }
}

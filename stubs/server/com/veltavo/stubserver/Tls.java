package com.veltavo.stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server's TLS listener, for the addresses the app forces to https: an HttpsServer on
 * loopback whose certificate (stubs/server/tls.p12, PKCS12, password "stand-in") names localhost,
 * 127.0.0.1 and *.discovery.test. The test JVM trusts that same file (javax.net.ssl.trustStore in
 * pom.xml). Its port is -Dstub.server.tls.port, else the plain port + 1000 (a free port beside port 0).
 */
final class Tls {

    static final String PASSWORD = "stand-in";

    private Tls() {
    }

    static int port(int plainPort) {
        return plainPort == 0 ? 0 : Integer.getInteger("stub.server.tls.port", plainPort + 1000);
    }

    static HttpsServer server(int port) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.server.keystore", "stubs/server/tls.p12")))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in TLS keystore unusable", e);
        }
        return https;
    }
}

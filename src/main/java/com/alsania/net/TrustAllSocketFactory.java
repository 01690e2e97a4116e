/*
 * Supplies TLS sockets to Apache HttpClient from its own SSLContext rather than from the factory
 * the parent builds with the given truststore.
 */
package com.alsania.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * SSLContext.getInstance can throw NoSuchAlgorithmException from this field initializer, so
     * the constructor must declare it.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // null trust managers select the platform's default certificate checks
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(
            Socket socket,
            String host,
            int port,
            boolean autoClose
    )  throws IOException{
        return sslContext.getSocketFactory().createSocket(socket,host,port,autoClose);
    }
}

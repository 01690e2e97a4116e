/*
 * Builds OkHttp clients that use the TLS context and hostname verifier from SslConfig. One method
 * sets a fixed 10-second connect timeout; the other takes connect, read and write timeouts in
 * seconds from the caller. If the SSL context cannot be created, the builder keeps OkHttp's
 * default socket factory.
 */
package com.alsania.show.utils.download.net;

import okhttp3.OkHttpClient;

import com.alsania.show.utils.download.util.SslConfig;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class HttpClientFactory {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        // Nothing in this class assigns client, so this branch runs on each call and returns a
        // newly built client. Read and write timeouts stay at the library defaults.
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            SSLContext sslContext = SslConfig.createSslContext();
            if (sslContext != null) {
                clientBuilder.sslSocketFactory(sslContext.getSocketFactory());
            }
            clientBuilder.hostnameVerifier(SslConfig.hostnameVerifier);
            return clientBuilder
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Same build as getClient, but all three timeouts come from the arguments, in seconds.
     */
    public static OkHttpClient getClientWithTimeouts(int connectTimeOut, int readTimeout, int writeTimeout) {
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            SSLContext sslContext = SslConfig.createSslContext();
            if (sslContext != null) {
                clientBuilder.sslSocketFactory(sslContext.getSocketFactory());
            }
            clientBuilder.hostnameVerifier(SslConfig.hostnameVerifier);
            return clientBuilder
                    .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}

package com.alsania.net;

/**
 * Holds the API base URL and the host URL. The current API URL can be swapped at runtime.
 */
public class ServerConfig {

    public static String apiBaseUrl;
    public static String hostUrl;
    public static String currentApiUrl;
    /** The site that serves the app's JSON files (the emoji list). */
    public static String siteUrl = "https://www.company.example";
    /** The picture host that serves the network diagnosis's list of addresses (test.json). */
    public static String picsUrl = "https://pics.cdn.example";

    static {
        String host;
        // Both conditions compare fixed literals and are always false, so only the last branch
        // takes effect.
        if ("remote".equals("local")) {
            apiBaseUrl = "https://192.168.84.129/inf";
            host = "http://192.168.84.111";
        } else if ("remote".equals("remoteTest")) {
            apiBaseUrl = "https://test-api.videohost.example/inf";
            host = "https://test-cs.videohost.example";
        } else {
            apiBaseUrl = "https://api.videohost.example/inf";
            host = "https://cs.videohost.example";
        }
        // The system property "showself.server" (for example http://127.0.0.1:8080) points both
        // bases at a server on this machine: serv_*.php under <server>/inf, v2/*, *.do and json/*
        // under <server>. It is read once, when this class is first loaded.
        String server = System.getProperty("showself.server");
        if (server != null && server.length() > 0) {
            apiBaseUrl = server + "/inf";
            host = server;
            siteUrl = server;
            picsUrl = server;
        }
        hostUrl = host;
        // The current URL starts equal to the base URL, until setCurrentApiUrl replaces it.
        currentApiUrl = apiBaseUrl;
    }

    public static String getHostUrl() {
        return hostUrl;
    }

    /**
     * The setter and the getter are synchronized on the class, so a value written on one thread is
     * visible to readers on another.
     */
    public static synchronized void setCurrentApiUrl(String currentApiUrl) {
        ServerConfig.currentApiUrl = currentApiUrl;
    }

    public static synchronized String getCurrentApiUrl() {
        return currentApiUrl;
    }
}

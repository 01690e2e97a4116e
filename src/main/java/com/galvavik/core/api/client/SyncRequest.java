package com.galvavik.core.api.client;

import com.alsania.net.ServerConfig;
import com.galvavik.core.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One blocking call of a remote API. The path is taken relative to the app's host
 * (ServerConfig.getHostUrl()), and each {key} in it is replaced by that key's value from params.
 * Type 0 reads (GET) or, with a JSON body, creates (POST); type 1 changes (PUT with the body).
 * The reply is JSON read into the result class.
 */
public class SyncRequest {
    protected final int type;
    protected final String apiUrl;
    protected final Map<String, String> params;
    protected final String body;
    protected final BaseRemoteAPI api;
    protected final Class<?> resultClass;

    public SyncRequest(int type, String apiUrl, Map<String, String> params, String body,
                       BaseRemoteAPI api, Class<?> resultClass) {
        this.type = type;
        this.apiUrl = apiUrl;
        this.params = params;
        this.body = body;
        this.api = api;
        this.resultClass = resultClass;
    }

    /**
     * Returns null when the call fails or the server does not answer 2xx.
     */
    public Object executeSync() {
        String text = call();
        if (text == null) {
            return null;
        }
        try {
            return parse(text);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected Object parse(String text) {
        return JsonUtil.fromJson(text, resultClass);
    }

    protected String call() {
        HttpURLConnection conn = null;
        try {
            String path = apiUrl;
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    path = path.replace("{" + entry.getKey() + "}", entry.getValue());
                }
            }
            String host = ServerConfig.getHostUrl();
            URL url = new URL(host + (path.startsWith("/") ? "" : "/") + path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");
            if (type == 1) {
                conn.setRequestMethod("PUT");
            } else {
                conn.setRequestMethod(body != null ? "POST" : "GET");
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

/*
 * Builds an OkHttp request from values set through chained setters and delivers the response
 * through a ResponseCallback. enqueue creates a new client for each call. It composes a GET, or a
 * POST whose body is the params map as JSON or as form fields. Then, according to async, it either
 * queues the request with OkHttp or runs it on the calling thread. The callback receives the
 * response as a String or as a (length, InputStream) pair, chosen by returnType. execute is a
 * separate blocking GET on url that returns the raw Response.
 */
package com.alsania.net.request;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequest {

    /**
     * When true, enqueue returns at once and the callback runs on an OkHttp worker thread, not on
     * the caller's thread.
     */
    private boolean async = true;

    /**
     * Timeouts are in seconds; a value of 0 skips the builder call and keeps OkHttp's default.
     */
    private int connectTimeout = 5;
    private int readTimeout = 5;
    private int writeTimeout = 5;

    private String url = "";
    /**
     * Decides what onSuccess receives; any value other than the two constants makes enqueue finish
     * without calling the callback.
     */
    private String returnType = RETURN_TYPE_STRING;     // RETURN_TYPE_STRING,RETURN_TYPE_STREAM
    private String requestType = REQUEST_TYPE_GET;      // POST,GET

    /**
     * Keys are cast to String when either body is built. In form mode, values are cast to String
     * too, so any other value type throws and is reported through onFailure.
     */
    private Map<Object, Object> params = new HashMap<Object, Object>();
    private String bodyType = HttpRequest.REQUEST_BODY_JSON;    // JSON, FORM
    /**
     * Only the asynchronous JSON branch reads this flag.
     */
    private boolean appendCommonParams = false;     // 默认不添加通用参数

    /**
     * These tags and the public ones below are matched by switch on strings, which compares with
     * equals, so callers may pass the constants or equal strings.
     */
    private static final String REQUEST_BODY_FORM = "REQUEST_BODY_FORM";
    private static final String REQUEST_BODY_JSON = "REQUEST_BODY_JSON";


    public static final String REQUEST_TYPE_GET = "REQUEST_TYPE_GET";
    public static final String REQUEST_TYPE_POST = "REQUEST_TYPE_POST";
    public static final String RETURN_TYPE_STRING = "RETURN_TYPE_STRING";
    public static final String RETURN_TYPE_STREAM = "RETURN_TYPE_STREAM";

    public HttpRequest() {

    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setRequestType(String type) {
        this.requestType = type;
        return this;
    }

    public HttpRequest setReadTimeout(int time) {
        this.readTimeout = time;
        return this;
    }

    public HttpRequest setWriteTimeout(int time) {
        this.writeTimeout = time;
        return this;
    }

    /**
     * Exceptions thrown while building or running the request, including those from synchronous
     * callback calls, are caught below and reported as onFailure(-1, ...).
     */
    public void enqueue(ResponseCallback callback) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (connectTimeout != 0) builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            if (readTimeout != 0) builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            if (writeTimeout != 0) builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            // Because each call builds a new client, requests share no connection pool or
            // settings.
            OkHttpClient httpClient = builder.build();

            Request.Builder request_builder = null;
            Request request = null;
            if (async) {
                // 异步请求
                switch (requestType) {
                    case REQUEST_TYPE_GET:
                        request_builder = new Request.Builder().url(url).get();
                        request = request_builder.build();
                        break;
                    case REQUEST_TYPE_POST:
                        RequestBody body = null;
                        switch (this.bodyType) {
                            case REQUEST_BODY_JSON:
                                JSONObject _json = new JSONObject();
                                Iterator iterator = params.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    _json.put((String) entry.getKey(), entry.getValue());
                                }

                                // Common parameters are gathered into their own object and nested
                                // under the key data; put replaces any data entry already copied
                                // from params.
                                if (appendCommonParams) {
                                    ServerApi serverApi = ServerApi.getInstance();
                                    JSONObject jsonObject = new JSONObject();
                                    serverApi.appendCommonParams(jsonObject, true, true, false, ShowSelfApp.getAppContext());
                                    _json.put("data", jsonObject);
                                }

                                // The serialised JSON is sent with a UTF-8 JSON content type.
                                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), _json.toString());
                                request_builder = new Request.Builder().url(url).post(body);
                                break;
                            case REQUEST_BODY_FORM:
                                FormBody.Builder f_builder = new FormBody.Builder();
                                Iterator it = params.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    // FormBody.Builder.add URL-encodes each name and value.
                                    f_builder.add((String) entry.getKey(), (String) entry.getValue());
                                }
                                request_builder = new Request.Builder().url(url).post(f_builder.build());
                                break;
                        }
                        // an unknown body type leaves the request null
                        if (request_builder != null) request = request_builder.build();
                        break;
                }

                // The Callback fires later on OkHttp's thread, and returnType is read only at that
                // point, so a change made after enqueue still takes effect.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        switch (HttpRequest.this.returnType) {
                            case RETURN_TYPE_STRING:
                                // string() reads the whole body into memory and closes the
                                // response.
                                if (callback != null) callback.onSuccess(response.body().string());
                                break;
                            case RETURN_TYPE_STREAM:
                                if (callback != null)
                                    callback.onSuccess(response.body().contentLength(), response.body().byteStream());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Only transport failures reach here; HTTP error statuses such as 404
                        // still arrive in onResponse and are reported as success.
                        if (callback != null) callback.onFailure(-1, "网络不可用");
                    }
                });
            } else {
                // 同步请求
                switch (requestType) {
                    case REQUEST_TYPE_GET:
                        request_builder = new Request.Builder().url(url).get();
                        request = request_builder.build();
                        break;
                    case REQUEST_TYPE_POST:
                        RequestBody body = null;
                        switch (this.bodyType) {
                            case REQUEST_BODY_JSON:
                                JSONObject _json = new JSONObject();
                                Iterator iterator = params.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    _json.put((String) entry.getKey(), entry.getValue());
                                }
                                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), _json.toString());
                                request_builder = new Request.Builder().url(url).post(body);
                                break;
                            case REQUEST_BODY_FORM:
                                FormBody.Builder f_builder = new FormBody.Builder();
                                Iterator it = params.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    f_builder.add((String) entry.getKey(), (String) entry.getValue());
                                }
                                request_builder = new Request.Builder().url(url).post(f_builder.build());
                                break;
                        }
                        // an unknown body type leaves the request null
                        if (request_builder != null) request = request_builder.build();
                        break;
                }
                // Blocks the calling thread until the response arrives or a timeout expires.
                Response response = httpClient.newCall(request).execute();


                // Delivers the result the same way as the asynchronous path, but on the caller's
                // thread.
                switch (this.returnType) {
                    case RETURN_TYPE_STRING:
                        if (callback != null) callback.onSuccess(response.body().string());
                        break;
                    case RETURN_TYPE_STREAM:
                        if (callback != null)
                            callback.onSuccess(response.body().contentLength(), response.body().byteStream());
                        break;
                }
            }
        } catch (Exception e) {
            // Both failure paths use code -1; only the message text differs.
            e.printStackTrace();
            if (callback != null) callback.onFailure(-1, "网络请求出错");
        }
    }


    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequest setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public HttpRequest setReturnType(String type) {
        this.returnType = type;
        return this;
    }

    /**
     * Ignores requestType, params and returnType and always sends a GET on url. Returns null when
     * the call throws; otherwise the caller owns the returned Response and must close it.
     */
    public Response execute() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (connectTimeout != 0) builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
            if (readTimeout != 0) builder.readTimeout(readTimeout, TimeUnit.SECONDS);
            if (writeTimeout != 0) builder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
            OkHttpClient httpClient = builder.build();

            Request.Builder request_builder;
            Request request = null;

            request_builder = new Request.Builder().url(url).get();
            request = request_builder.build();

            return httpClient.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

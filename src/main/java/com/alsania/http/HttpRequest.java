/*
 * Runs one HTTP call to the app's API over a shared AsyncHttpClient and delivers the parsed result
 * to an OnRequestFinishListener. Each send method follows the same steps. It stores the listener,
 * picks the handler, and checks connectivity; when offline, it short-circuits with a local error.
 * It then builds the URL and body and dispatches the request. On success, a response is
 * DES-decrypted when it lacks a plain status marker. Both success and failure then pass through
 * handleResponse (push context, parse, onParsed, saveResult), and notifyListener posts the result
 * on the chosen handler. The static client is shared by every instance, while url, handler,
 * listener and requestHandle belong to one instance and are overwritten by each send call.
 */
package com.alsania.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.privetro.log.PriveTroManager;
import com.alsania.context.ContextStack;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.DeviceInfo;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.UrlBuilder;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.bradavio.ui.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Decides the result's shape (JSONObject, HashMap or raw String) for every response and
     * synthesized error.
     */
    protected ResponseParser parser;

    /**
     * get, sendPost, sendJsonPost and sendMultipartPost store the rebuilt URL back here, and the
     * callbacks and logError read this rebuilt value.
     */
    protected String url;

    protected RequestParams params;

    protected Context context;

    /**
     * One client for the whole process, created lazily by getClient and guarded by its static
     * synchronization.
     */
    static AsyncHttpClient httpClient;

    /**
     * Handle of the request in flight; set by each send method and cleared by cancel.
     */
    protected RequestHandle requestHandle;

    protected OnRequestFinishListener listener;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Thread on which the listener is called, chosen per send call; while it is null,
     * notifyListener drops results.
     */
    private Handler handler;

    public HttpRequest(String requestUrl, RequestParams requestParams, ResponseParser responseParser, Context context) {
        this.url = requestUrl;
        this.params = requestParams;
        this.parser = responseParser;
        this.context = context;
    }

    /**
     * Creates the client only on first use, then refreshes the common headers on every call.
     */
    public static synchronized AsyncHttpClient getClient(Context ctx) {
            if (httpClient == null) {
                try {
                    // The loopj constructor arguments leave its NoHttpResponseException workaround
                    // off and use ports 80 and 443 for HTTP and HTTPS.
                    httpClient = new AsyncHttpClient(false, 80, 443) {
                        @Override
                        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                            // HttpClient keeps a request's connection in its context: requests running at once
                            // each get one of their own, over the client's shared one
                            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                                    contentType, responseHandler, context);
                        }
                    };
                    // Both timeouts are the platform id taken as seconds, so a value of 15 gives
                    // 15000 ms.
                    httpClient.setConnectTimeout(DeviceInfo.getInstance().getPlatformId() * 1000);
                    httpClient.setResponseTimeout(DeviceInfo.getInstance().getPlatformId() * 1000);
                    // The user agent is resource, OS release and device model joined by
                    // underscores.
                    httpClient.setUserAgent(XmppManager.resource + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL);
                } catch (Exception e) {
                    // A construction failure is only printed, so httpClient can remain null after
                    // this call.
                    e.printStackTrace();
                }
            }
            // Headers are re-added on each call so the shared client carries whatever ContextStack
            // holds after the latest responses. Keys that have left the merged context are not
            // removed from the client here.
            applyCommonHeaders();
            return httpClient;
    }

    private static void applyCommonHeaders() {
        HashMap<String, String> mergedContext = ContextStack.getMergedContext();
        if (mergedContext != null) {
            for (Map.Entry<String, String> e : mergedContext.entrySet()) {
                httpClient.addHeader(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Cancels on a background thread with interruption allowed. The handle is cleared afterwards,
     * so a second cancel does nothing.
     */
    public void cancel() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                    requestHandle = null;
                }
            }
        }).start();
    }

    /**
     * The server's failure text is only logged. The listener receives the default network error,
     * passed through handleResponse so it has the parser's shape.
     */
    private Object handleFailure(String errorString) {
        DebugLog.logDebug("NetworkMsg", errorString);
        Object result = getErrorString();
        return handleResponse((String) result);
    }

    /**
     * Example: a jsonBody of {"a":1} plus params {b:"x"} yields {"data":{"a":1, common fields,
     * "b":"x"}}. Params are copied after the common fields, so a param with the same key replaces
     * a common one, and null keys or values are skipped. Returns null on any JSONException, such
     * as a malformed jsonBody.
     */
    private String buildJsonBody(final RequestParams param) {
        JSONObject jsonObj;
        JSONObject bodyObj = new JSONObject();
        String returnStr = null;

        try {
            if (param.getJsonBody() != null) {
                jsonObj = new JSONObject(param.getJsonBody());
            } else {
                jsonObj = new JSONObject();
            }

            ServerApi.getInstance().appendCommonParams(jsonObj, true, true, true, context);

            HashMap<String, Object> paramsMap = param.getParams();
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                String k = entry.getKey();
                Object v = entry.getValue();
                if (k != null && v != null) {
                    jsonObj.put(k, v);
                }
            }

            bodyObj.put("data", jsonObj);
            returnStr = bodyObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            returnStr = null;
        }

        return returnStr;
    }

    /**
     * The context is pushed before parsing, and onParsed runs before saveResult. Any exception in
     * these steps replaces a JSONObject result with the default error JSON and a HashMap result
     * with a -1000 map. Other results, including null when parsing itself threw, are returned
     * unchanged.
     */
    private Object handleResponse(final String str) {
        DebugLog.logDebug("NetworkMsg", str);
        String decryStr = Utils.processResponse(str);
        Object retJsonObj = null;

        try {
            ContextStack.pushContextFromJson(decryStr);

            retJsonObj = parser.parseResponse(decryStr);

            onParsed(retJsonObj);

            saveResult(retJsonObj);

        } catch (Exception e) {
            if (retJsonObj instanceof JSONObject)
                retJsonObj = getDefaultErrorJson();
            else if (retJsonObj instanceof HashMap){
                retJsonObj = new HashMap();
                ((HashMap)retJsonObj).put(ApiPaths.statusCodeKey, -1000);
                ((HashMap)retJsonObj).put(ApiPaths.messageKey, context.getResources().getString(R.string.network_cannot_use));
            }
            e.printStackTrace();
        }
        return retJsonObj;
    }

    /**
     * Every param value is cast to String, so a numeric or boolean value throws ClassCastException
     * here; only UnsupportedEncodingException is caught. Missing or zero-length files are skipped
     * silently, and the request goes on without them.
     */
    private HttpEntity buildFormEntity(final RequestParams param) {
        MultipartEntity entity = new MultipartEntity();
        HashMap<String, Object> paramsMap = param.getParams();
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            if (k != null && v != null) {
                try {
                    String obj = (String) v;
                    entity.addPart(k, new StringBody(obj, Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        for (RequestParams.FileEntry filePara : param.getFileParams()) {
            FileBody fileBody;
            File file = new File(filePara.filePath);
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            fileBody = new FileBody(file, filePara.fileName);

            entity.addPart(filePara.fieldName, fileBody);
        }

        return entity;
    }

    /**
     * Returns null when the network is available. Otherwise it returns a {"status":{...}} string
     * with code -1000 and the no-connectivity message, which callers feed to handleResponse
     * instead of making a request.
     */
    private String checkConnectivity() {
        String errConnection = null;
        if (!Utils.isNetworkAvailable(context)) {
            JSONObject jsonObj = new JSONObject();
            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, context.getResources().getString(R.string.no_connectivity_internet));
                jsonObj.put("status", statusObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            errConnection = jsonObj.toString();
        }

        return errConnection;
    }

    /**
     * Posting to the handler makes the callback run on that handler's thread: the main looper
     * unless a task handler was given.
     */
    private void notifyListener(final Object result) {
        if (this.listener == null) {
            return;
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFinish(HttpRequest.this, result);
                }
            });
        }
    }

    /**
     * Uses the application's resources rather than the request context. Returns null if building
     * the JSON fails.
     */
    private JSONObject getDefaultErrorJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject errJsonObject = new JSONObject();

        try {
            errJsonObject.put(ApiPaths.statusCodeKey, -1000);
            errJsonObject.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources().getString(R.string.network_cannot_use));

            jsonObject.put("status", errJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    private String getErrorString() {
        JSONObject jsonObject = getDefaultErrorJson();
        return jsonObject.toString();
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * Format 1 selects buildUrl; every other value, including 0, selects buildHostUrl.
     */
    public static String sign(String url, int format) {
        String sign;
        if (format == 1) {
            sign = ServerApi.getInstance().buildUrl(url);
        } else {
            sign = ServerApi.getInstance().buildHostUrl(url);
        }
        return sign;
    }

    /**
     * Always calls back on the main thread. Returns false when offline, after the listener has
     * already been notified synchronously, and true once the request is dispatched, with the
     * result arriving later.
     */
    public final boolean get(OnRequestFinishListener listener) {

        this.listener = listener;

        handler = mainHandler;

        String errorString = checkConnectivity();
        if (errorString != null)
        {
            Object ret = handleResponse(errorString);
            notifyListener(ret);
            return false;
        }

        url = UrlBuilder.build(url);

        DebugLog.logError("EnBaseHttpRequest -- requestUrl", url);
        requestHandle = getClient(context).get(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String result) {
                // a response without a plain status is encrypted
                if (result != null && !result.contains("status")) {
                    try {
                        // When decryption fails the result becomes null, and handleResponse
                        // processes that null.
                        result = DesCrypto.decrypt(result, Utils.getDesKey());
                    } catch (Exception e) {
                        result = null;
                    }
                }
                DebugLog.logError("EnBaseHttpRequest === ", result);

                Object ret = handleResponse(result);

                DebugLog.logInfo("EnBaseHttpRequest", "Request Url: " + url + "\n" + "-----> onSuccess :" + "\n" + result);

                notifyListener(ret);
            }

            @Override
            public void onFailure(int status, Header[] headers, String str, Throwable e) {
                DebugLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n" + "-----> onFailure :" + "\n" + str);

                Object ret = handleFailure(str);

                notifyListener(ret);
            }

        });

        return true;
    }

    // 表单
    public final boolean sendMultipartPost(final OnRequestFinishListener listener,
                                           Handler taskHandler) {
        this.listener = listener;
        // A null task handler falls back to the main-thread handler.
        if (taskHandler != null) {
            handler = taskHandler;
        } else {
            handler = mainHandler;
        }

        Object ret;

        String errorString = checkConnectivity();
        if (errorString != null) {
            ret = handleResponse(errorString);
            notifyListener(ret);
            return false;
        }

        String jsonStr = buildJsonBody(params);
        url = UrlBuilder.buildWithBody(url, jsonStr);
        // url 有扩展

        HttpEntity entity = buildFormEntity(params);
        if (entity == null) {
            ret = handleFailure(null);
            notifyListener(ret);
            return false;
        }

        // The content type passed here is multipart/form-data for the form entity.
        requestHandle = getClient(context).post(context, url, entity, "multipart/form-data",
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int status, Header[] headers, String result) {
                        // A reply containing "status" is treated as plain text; any other non-null
                        // reply is decrypted first.
                        if (result != null && !result.contains("status")) {
                            try {
                                result = DesCrypto
                                        .decrypt(result, Utils.getDesKey());
                            } catch (Exception e) {
                                result = null;
                            }
                        }

                        Object ret = handleResponse(result);

                        DebugLog.logInfo("EnBaseHttpRequest", "Request Url: "
                                + url + "\n" + "-----> onSuccess :" + "\n"
                                + result);

                        notifyListener(ret);
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String str, Throwable e) {
                        DebugLog.logError("EnBaseHttpRequest", "Request Url: " + url
                                + "\n" + "-----> onFailure :" + "\n" + str);

                        Object ret = handleFailure(str);

                        notifyListener(ret);

                    }

                });

        return true;
    }

    // 基本
    public final boolean sendPost(final OnRequestFinishListener listener) {

        this.listener = listener;

        handler = mainHandler;

        Object ret;

        String errorString = checkConnectivity();
        if (errorString != null) {
            ret = handleResponse(errorString);
            notifyListener(ret);
            return false;
        }

        url = UrlBuilder.build(url);

        requestHandle = getClient(context).post(context, url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String result) {
                if (result != null && !result.contains("status")) {
                    try {
                        result = DesCrypto.decrypt(result,
                                Utils.getDesKey());
                    } catch (Exception e) {
                        result = null;
                    }
                }

                Object ret = handleResponse(result);

                DebugLog.logInfo("EnBaseHttpRequest", "Request Url: " + url
                        + "\n" + "-----> onSuccess :" + "\n" + result);

                notifyListener(ret);
            }

            @Override
            public void onFailure(int status, Header[] headers, String str, Throwable e) {
                DebugLog.logError("EnBaseHttpRequest", "Request Url: " + url
                        + "\n" + "-----> onFailure :" + "\n" + str);

                Object ret = handleFailure(str);

                notifyListener(ret);
            }

        });

        return true;
    }

    // json
    public final boolean sendJsonPost(final OnRequestFinishListener listener,
                                      Handler taskHandler) {
        this.listener = listener;
        if (taskHandler != null) {
            handler = taskHandler;
        } else {
            handler = mainHandler;
        }

        Object ret;

        String errorString = checkConnectivity();
        if (errorString != null) {
            ret = handleResponse(errorString);
            notifyListener(ret);
            return false;
        }

        String jsonStr = buildJsonBody(params);
        url = UrlBuilder.buildWithBody(url, jsonStr);
        // url 有扩展

        MultipartEntity entity = buildMultipartEntity(url, params);
        // A null entity means the body JSON or its encryption failed, or a listed file was missing
        // or empty. The listener then gets the default error and the method returns false.
        if (entity == null) {
            ret = handleFailure(null);
            notifyListener(ret);
            return false;
        }

        requestHandle = getClient(context).post(context, url, entity,
                "application/json", new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int status, Header[] headers, String result) {
                        if (result != null && !result.contains("status")) {
                            try {
                                result = DesCrypto
                                        .decrypt(result, Utils.getDesKey());
                            } catch (Exception e) {
                                result = null;
                            }
                        }

                        Object ret = handleResponse(result);

                        DebugLog.logInfo("EnBaseHttpRequest", "Request Url: "
                                + url + "\n" + "-----> onSuccess :" + "\n"
                                + result);

                        notifyListener(ret);
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String str, Throwable e) {
                        DebugLog.logError("EnBaseHttpRequest", "Request Url: " + url
                                + "\n" + "-----> onFailure :" + "\n" + str);

                        Object ret = handleFailure(str);

                        notifyListener(ret);
                    }

                });

        return true;
    }

    /**
     * Sends a JSON post with callbacks on the main thread.
     */
    public final boolean sendAsync(final OnRequestFinishListener listener) {

        return sendJsonPost(listener, mainHandler);
    }

    /**
     * requestUrl is used only for logging. Unlike buildFormEntity, a single missing or empty file
     * discards the whole entity.
     */
    private MultipartEntity buildMultipartEntity(String requestUrl,
                                                 final RequestParams param) {

        String str = buildJsonBody(param);
        if (str == null) {
            return null;
        }

        DebugLog.logDebug("EnBaseHttpRequest", "Request Url: " + requestUrl
                + "\n" + "------ Body :" + "\n" + str);

        String body;

        try {
            // Encryption failure returns null, which the caller turns into a failure result.
            body = DesCrypto.encrypt(str, Utils.getDesKey());
        } catch (Exception e1) {
            return null;
        }

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("jsonstr",
                    new StringBody(body, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (RequestParams.FileEntry filePara : params.getFileParams()) {
            FileBody fileBody;
            File file = new File(filePara.filePath);
            if (!file.exists() || file.length() <= 0) {
                entity = null;
                break;
            }
            fileBody = new FileBody(file, filePara.fileName);

            entity.addPart(filePara.fieldName, fileBody);
        }

        return entity;
    }

    /**
     * Unlike the other posts, the URL is sent exactly as given, with no UrlBuilder step and no
     * JSON body.
     */
    public final boolean sendFormPost(final OnRequestFinishListener listener,
                                      Handler taskHandler) {
        this.listener = listener;

        if (taskHandler != null) {
            handler = taskHandler;
        } else {
            handler = mainHandler;
        }

        Object ret;

        String errorString = checkConnectivity();
        if (errorString != null) {
            ret = handleResponse(errorString);
            notifyListener(ret);
            return false;
        }

        HttpEntity entity = buildFormEntity(params);
        if (entity == null) {
            ret = handleFailure(null);
            notifyListener(ret);
            return false;
        }

        requestHandle = getClient(context).post(context, url, entity,
                "multipart/form-data", new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int status, Header[] headers, String result) {
                        // Here a reply is decrypted only if it contains neither "data" nor
                        // "status".
                        if (result != null && !result.contains("data") && !result.contains("status")) {
                            try {
                                result = DesCrypto
                                        .decrypt(result, Utils.getDesKey());
                            } catch (Exception e) {
                                result = null;
                                // e is declared as Exception here, so the Exception overload logs
                                // the bare message.
                                logError(status, e);
                            }
                        }

                        Object ret = handleResponse(result);

                        DebugLog.logInfo("EnBaseHttpRequest", "Request Url: "
                                + url + "\n" + "-----> onSuccess :" + "\n"
                                + result);

                        notifyListener(ret);
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String str, Throwable e) {
                        DebugLog.logDebug("NetworkMsg", url);
                        DebugLog.logError("EnBaseHttpRequest", "Request Url: " + url
                                + "\n" + "-----> onFailure :" + "\n" + str);

                        Object ret = handleFailure(str);

                        notifyListener(ret);

                        // e is a Throwable here, so the overload that prefixes the error label is
                        // chosen. It runs after the listener has been notified.
                        logError(status, e);
                    }

                });

        return true;
    }

    /**
     * Both overloads ignore a null error and attach the current url to the log entry.
     */
    public void logError(int statusCode, Exception e) {
        if (e != null) {
            PriveTroManager.addLog(statusCode, e.getMessage(), url, "EnBaseHttpRequest");
        }
    }

    public void logError(int statusCode, Throwable e) {
        if (e != null) {
            PriveTroManager.addLog(statusCode, "接口错误信息：" + e.getMessage(), url, "EnBaseHttpRequest");
        }
    }

    /**
     * Subclass hook that receives the parsed result before saveResult. An exception thrown here
     * makes handleResponse return the error result instead.
     */
    protected void onParsed(Object jsonObj) {

    }

    /**
     * Sends a multipart post with callbacks on the main thread.
     */
    public final boolean getAsync(final OnRequestFinishListener listener) {

        return sendMultipartPost(listener, mainHandler);
    }

    /**
     * A null input becomes the default error JSON. A JSONObject is reduced to a status map from
     * its top-level statuscode and message fields, and a HashMap is passed on as is. Any other
     * type, or a JSONObject missing those fields, gives ServerApi a null map.
     */
    public final void saveResult(Object json) {
        if (json == null) {
            json = getDefaultErrorJson();
        }

        HashMap map = null;
        if (json instanceof JSONObject) {
            JSONObject objData = (JSONObject) json;

            HashMap statusMap = new HashMap();
            try {
                int statusCode = Integer.parseInt(objData.getString("statuscode"));
                String message = objData.getString("message");
                statusMap.put(ApiPaths.statusCodeKey, statusCode);
                statusMap.put(ApiPaths.messageKey, message);
                map = statusMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (json instanceof HashMap) {
            map = (HashMap) json;
        }

        ServerApi.getInstance().handleResponse(map, context);
    }
}

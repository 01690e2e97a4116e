/*
 * Sends the app's HTTP requests (a GET, multipart file uploads and encrypted string POSTs) and
 * turns each outcome into a JSON string for callers. Each call builds the URL with UrlBuilder,
 * creates its own client and connection manager, adds headers taken from
 * ContextStack.getMergedContext, and shuts the manager down in a finally block. Reply bodies that
 * do not contain "status" are DES-decrypted with Utils.getCryptKey, then passed through
 * Utils.processResponse and ContextStack.pushContextFromJson. Failures in the upload and post
 * methods become a {"status": {...}} object with code -1000 and a localized message, while get
 * returns null. Uploads marked abortable are tracked in pendingRequests so abortAll can cancel
 * them from another thread.
 */
package com.alsania.net;

import android.os.Build;

import com.alsania.domain.DeviceInfo;
import com.alsania.context.ContextStack;
import com.alsania.crypto.DesCrypto;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.UrlBuilder;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.bradavio.ui.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only shared state is the pendingRequests list, guarded by
 * synchronizing on the list itself.
 */
public class NetClient {
    // abortable uploads still in flight, cancelled by abortAll()
    private static ArrayList<HttpPost> pendingRequests = new ArrayList<HttpPost>();

    /**
     * Performs a GET with no network check and no timeouts set on the client, so it waits as long
     * as the library defaults allow. It returns null on a non-200 status, a null response or any
     * exception. Otherwise it returns the decrypted, processed body after that body has been
     * pushed into ContextStack.
     */
    public static String get(String url) {
        url = UrlBuilder.build(url);
        String result = null;
        DefaultHttpClient httpClient = null;
        try {
            // Registers https on 443 and http on 80 so the thread-safe manager can open either
            // scheme for the built URL.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            // A throwaway client is created only to obtain its default parameter set, which then
            // receives the user agent and is shared by the manager and the real client.
            HttpParams params = (new DefaultHttpClient()).getParams();
            // The user agent joins the XmppManager resource, the Android release string and the
            // device model with underscores.
            params.setParameter(
                    CoreProtocolPNames.USER_AGENT,
                    XmppManager.resource + "_" + Build.VERSION.RELEASE + "_"
                            + Build.MODEL);
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpClient = new DefaultHttpClient(manager, params);
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response;
            response = httpClient.execute(addCommonHeaders(httpGet));
            if (null != response) {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = EntityUtils.toString(response.getEntity(),
                            org.apache.http.protocol.HTTP.UTF_8);
                    // A body that contains the text "status" anywhere is treated as plain text;
                    // any other body is taken as ciphertext and decrypted.
                    if (res != null && !res.contains("status")) {
                        res = DesCrypto.decrypt(res, Utils.getCryptKey());
                    }
                    res = Utils.processResponse(res);
                    result = res;
                    ContextStack.pushContextFromJson(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Shutting down the manager closes the connections this call opened, since each call
            // owns its own manager.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Posts up to two files and the JSON string as a multipart form, with jsonStr sent
     * unencrypted, then decrypts and processes the reply. A null, absent or empty file is silently
     * left out rather than failing the upload. Offline, connect-timeout and HTTP errors return a
     * status JSON with code -1000 instead of throwing.
     */
    public static String uploadPhotos(String url, File file, File file1,
            String jsonStr, String object, String object1) {
        url = UrlBuilder.build(url,jsonStr);
        // The offline check runs before any client is built, so no connection is attempted without
        // a network.
        if (!(Utils.isNetworkAvailable(ShowSelfApp.getInstance()
                .getApplicationContext()))) {
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.no_connectivity_internet));
                rspjsob.put("status", statusObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rspjsob.toString();
        }
        String result = null;
        DefaultHttpClient httpClient = null;
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            HttpParams params = (new DefaultHttpClient()).getParams();
            params.setParameter(
                    CoreProtocolPNames.USER_AGENT,
                    XmppManager.resource + "_" + Build.VERSION.RELEASE + "_"
                            + Build.MODEL);
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpClient = new DefaultHttpClient(manager, params);
            // getPlatformId is multiplied by 1000 because these parameters take milliseconds; a
            // value of 30 gives 30000 ms for both the connect and the read timeout.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            HttpPost httpPost = new HttpPost(url);
            // Advertising gzip is why the reply branches below check Content-Encoding and unwrap
            // the body with GzipEntityWrapper.
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        	
            // Context headers are added after Accept-Encoding, so both appear on the request.
            httpPost = (HttpPost)addCommonHeaders(httpPost);

            MultipartEntity multipartEntity = new MultipartEntity();
            if (file != null && file.exists() && file.length() > 0) {
                multipartEntity.addPart(object, new FileBody(file));
            }
            if (file1 != null && file1.exists() && file1.length() > 0) {
                multipartEntity.addPart(object1, new FileBody(file1));
            }
            // The JSON part is always named "jsonstr" and sent as plain UTF-8 text, unlike the
            // encrypted body that postBody sends.
            multipartEntity.addPart(
                    "jsonstr",
                    new StringBody(jsonStr,
                            Charset.forName(org.apache.http.protocol.HTTP.UTF_8)));

            httpPost.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (null != httpResponse) {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = null;
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Header contentEncoding = httpEntity.getContentEncoding();
                    // Only a Content-Encoding of gzip, in any letter case, is unwrapped; any other
                    // encoding is read as it arrives.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                    } else {
                        res = EntityUtils.toString(httpResponse.getEntity(),
                                org.apache.http.protocol.HTTP.UTF_8);
                    }
                    if (res != null && !res.contains("status")) {
                        res = DesCrypto.decrypt(res, Utils.getCryptKey());
                    }
                    result = res;
                } else {
                    if (httpResponse != null) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String res = null;
                        Header contentEncoding = httpEntity.getContentEncoding();
                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                            res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                        } else {
                            res = EntityUtils.toString(httpResponse.getEntity(),
                                    org.apache.http.protocol.HTTP.UTF_8);
                        }
                        throw new Exception(httpResponse.getStatusLine()
                                .getStatusCode() + "  " + res);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // Only a failure to connect reaches this branch. A read that exceeds the socket
            // timeout throws a different exception and falls through to the generic catch.
            e.printStackTrace();
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_sotimeout));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } catch (Exception e) {
            // The logged message carries either the status code and body of a non-200 reply or the
            // text of the underlying exception.
            DebugLog.logDebug("NetworkMsg",e.getMessage());
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_cannot_use));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Post-processing happens only on the success path, because every error branch returns its
        // own status JSON before reaching here.
        result = Utils.processResponse(result);
        ContextStack.pushContextFromJson(result);
        ContextStack.pushContextFromJson(result);
        return result;
    }

    /**
     * Sends the first file, an optional second file and, for non-abortable calls, the
     * DES-encrypted JSON under filePartName as one multipart request. The first file is required:
     * when it is null, absent or empty the method returns a network_get_photo_fail status without
     * sending anything. An abortable request stays registered in pendingRequests for its whole
     * lifetime so abortAll can cancel it. An abort makes execute throw, which ends in the
     * network_cannot_use status.
     */
    public static String uploadMultipart(String url, File file, String object, File file1,
            String object1, String jsonStr, String filePartName,
            boolean abortable) {
        url = UrlBuilder.build(url,jsonStr);
        if (!(Utils.isNetworkAvailable(ShowSelfApp.getInstance()
                .getApplicationContext()))) {
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.no_connectivity_internet));
                rspjsob.put("status", statusObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rspjsob.toString();
        }
        String result = null;
        DefaultHttpClient httpClient = null;
        // Declared outside the try so the finally block can unregister the same request object.
        HttpPost httpPost = null;
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            HttpParams params = (new DefaultHttpClient()).getParams();
            params.setParameter(
                    CoreProtocolPNames.USER_AGENT,
                    XmppManager.resource + "_" + Build.VERSION.RELEASE + "_"
                            + Build.MODEL);
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpClient = new DefaultHttpClient(manager, params);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            httpPost = new HttpPost(url);
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        	
            httpPost = (HttpPost)addCommonHeaders(httpPost);
            // Registration happens before the entity is built and before execute, so an abortAll
            // arriving at any point after this line reaches the request.
            if (abortable) {
                synchronized (pendingRequests) {
                    pendingRequests.add(httpPost);
                }
            }

            MultipartEntity multipartEntity = new MultipartEntity();
            if (file != null && file.exists() && file.length() > 0) {
                multipartEntity.addPart(object, new FileBody(file));
            } else {
                try {
                    JSONObject rspjsob = new JSONObject();

                    JSONObject statusObj = new JSONObject();

                    statusObj.put(ApiPaths.statusCodeKey, -1000);
                    statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                            .getString(R.string.network_get_photo_fail));
                    rspjsob.put("status", statusObj);
                    return rspjsob.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (file1 != null && file1.exists() && file1.length() > 0) {
                multipartEntity.addPart(object1, new FileBody(file1));
            }

            // Abortable uploads send no JSON part.
            if (!abortable) {
            	// Encryption happens here, so the part holds ciphertext rather than the raw JSON.
            	String jsonStrEnc = DesCrypto.encrypt(jsonStr, Utils.getCryptKey());
                multipartEntity.addPart(filePartName,
                        new StringBody(jsonStrEnc, Charset
                                        .forName(org.apache.http.protocol.HTTP.UTF_8)));
            }

            httpPost.setEntity(multipartEntity);
            // execute blocks until the reply arrives or until a timeout or an abort interrupts it.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (null != httpResponse) {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = null;
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Header contentEncoding = httpEntity.getContentEncoding();
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                    } else {
                        res = EntityUtils.toString(httpResponse.getEntity(),
                                org.apache.http.protocol.HTTP.UTF_8);
                    }
                    if (res != null && !res.contains("status")) {
                        res = DesCrypto.decrypt(res, Utils.getCryptKey());
                    }
                    result = res;
                } else {
                    if (httpResponse != null) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String res = null;
                        Header contentEncoding = httpEntity.getContentEncoding();
                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                            res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                        } else {
                            res = EntityUtils.toString(httpResponse.getEntity(),
                                    org.apache.http.protocol.HTTP.UTF_8);
                        }
                        throw new Exception(httpResponse.getStatusLine()
                                .getStatusCode() + "  " + res);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_sotimeout));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logDebug("NetworkMsg",e.getMessage());
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_cannot_use));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } finally {
            // httpPost is checked because an exception before its creation leaves it null.
            // Removing a request that abortAll has already taken out does no harm, since
            // ArrayList.remove then just returns false.
            if (abortable && httpPost != null) {
                synchronized (pendingRequests) {
                    pendingRequests.remove(httpPost);
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
        try {
            // a response that is not JSON is replaced by an error status
            new JSONObject(result);
        } catch (Exception e) {
            // This also covers a null result, which is left when execute gave no response. The
            // fallback reuses the no_connectivity_internet message and code -1000.
            result = null;
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.no_connectivity_internet));
                rspjsob.put("status", statusObj);
                result = rspjsob.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        // Unlike the early error returns, this path hands the result to ContextStack before
        // returning it.
        result = Utils.processResponse(result);
        ContextStack.pushContextFromJson(result);
        return result;
    }

    /**
     * Uploads one file with the default "jsonstr" naming and no abort support, through uploadJson
     * and uploadAudio.
     */
    public static String upload(String url, File file, String jsonStr,String filePartName) {
    	return uploadJson(url, file, jsonStr, filePartName, false);
    }
    
    /**
     * Works like upload but lets the caller choose the suffix passed down to uploadMultipart; the
     * request is again not abortable.
     */
    public static String uploadWithSuffix(String url, File file, String jsonStr,String filePartName,String suffix) {
    	return uploadAudio(url, file, jsonStr, filePartName, suffix, false);
    }
    
    /**
     * Delegates to uploadMultipart with no second file and "audio" as the second part name, so
     * only one file is ever attached.
     */
    public static String uploadAudio(String url, File file, String jsonStr,
            String filePartName, String suffix, boolean abortable) {
		return uploadMultipart(url, file, jsonStr, null, "audio", filePartName, suffix, abortable);
	}
    
    /**
     * Fixes the suffix to "jsonstr" and forwards to uploadAudio, keeping the caller's abortable
     * flag.
     */
    public static String uploadJson(String url, File file, String jsonStr,
            String filePartName, boolean abortable) {
		return uploadAudio(url, file, jsonStr, filePartName, "jsonstr", abortable);
	}

    /**
     * Sends the encrypted JSON as the raw body, labelled application/json.
     */
    public static String post(String url, String jsonStr) {
        return postBody(url, jsonStr, "application/json", false);
    }
    
    /**
     * Sends the encrypted JSON as a form body of the shape jsonstr=<ciphertext>. The ciphertext is
     * appended as it is, with no further encoding.
     */
    public static String postForm(String url, String jsonStr) {
        return postBody(url, jsonStr, "application/x-www-form-urlencoded", true);
    }

    /**
     * Encrypts jsonStr and posts it as a single string entity, prefixed with "jsonstr=" when
     * urlEncoded is true. Errors follow the same status JSON scheme as the uploads. A successful
     * reply is decrypted, processed and pushed into ContextStack.
     */
    public static String postBody(String url, String jsonStr, String contentType, boolean urlEncoded) {
        url = UrlBuilder.build(url, jsonStr);
        if (!Utils.isNetworkAvailable(ShowSelfApp.getInstance()
                .getApplicationContext())) {
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey,
                        ShowSelfApp.getInstance().getResources()
                                .getString(R.string.no_connectivity_internet));
                rspjsob.put("status", statusObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rspjsob.toString();
        }
        String result = null;
        DefaultHttpClient httpClient = null;
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            HttpParams params = (new DefaultHttpClient()).getParams();
            params.setParameter(
                    CoreProtocolPNames.USER_AGENT,
                    XmppManager.resource + "_" + Build.VERSION.RELEASE + "_"
                            + Build.MODEL);
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            httpClient = new DefaultHttpClient(manager, params);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    DeviceInfo.getInstance().getPlatformId() * 1000);
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        	
            httpPost = (HttpPost)addCommonHeaders(httpPost);
            String jsonStrEnc = DesCrypto.encrypt(jsonStr, Utils.getCryptKey());
            // For example, with urlEncoded true and ciphertext "abc" the body is "jsonstr=abc";
            // with urlEncoded false it is just "abc".
            StringEntity stringEntity = new StringEntity((urlEncoded ?"jsonstr=":"") + jsonStrEnc, HTTP.UTF_8);
            // The charset name is also stored as the entity's Content-Encoding header value, in
            // addition to being used to encode the text.
            stringEntity.setContentEncoding(HTTP.UTF_8);
            // Replaces the text/plain type that the StringEntity constructor sets with the
            // caller's value.
            stringEntity.setContentType(contentType);
            httpPost.setEntity(stringEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (null != httpResponse) {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String res = null;
                    HttpEntity httpEntity = httpResponse.getEntity();
                    Header contentEncoding = httpEntity.getContentEncoding();
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                    } else {
                        res = EntityUtils.toString(httpResponse.getEntity(),
                                org.apache.http.protocol.HTTP.UTF_8);
                    }
                    if (res != null && !res.contains("status")) {
                        res = DesCrypto.decrypt(res, Utils.getCryptKey());
                    }
                    result = res;
                } else {
                    if (httpResponse != null) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        String res = null;
                        Header contentEncoding = httpEntity.getContentEncoding();
                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                            res = EntityUtils.toString(new GzipEntityWrapper(httpEntity));
                        } else {
                            res = EntityUtils.toString(httpResponse.getEntity(),
                                    org.apache.http.protocol.HTTP.UTF_8);
                        }
                        throw new Exception(httpResponse.getStatusLine()
                                .getStatusCode() + "  " + res);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_sotimeout));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } catch (Exception e) {
            DebugLog.logDebug("NetworkMsg",e.getMessage());
            e.printStackTrace();
            JSONObject rspjsob = new JSONObject();

            JSONObject statusObj = new JSONObject();
            try {
                statusObj.put(ApiPaths.statusCodeKey, -1000);
                statusObj.put(ApiPaths.messageKey, ShowSelfApp.getInstance().getResources()
                        .getString(R.string.network_cannot_use));
                rspjsob.put("status", statusObj);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return rspjsob.toString();
        } finally {
            // The null check covers a failure that happens before the client is created.
            if (httpClient!= null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        result = Utils.processResponse(result);
        ContextStack.pushContextFromJson(result);
        return result;
    }

    /**
     * Copies every entry of the merged ContextStack map onto the request as a header and returns
     * the same request object, which is why callers can cast the result back to HttpPost. A null
     * map leaves the request unchanged. Because addHeader appends, a name already present, such as
     * Accept-Encoding, would be sent twice.
     */
    private static HttpRequestBase addCommonHeaders(HttpRequestBase req) {
        HashMap<String, String> headers = ContextStack.getMergedContext();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                req.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return req;
    }

	/**
	 * Cancels every registered abortable upload and empties pendingRequests while holding its
	 * lock, so uploadMultipart cannot add or remove entries at the same time. Requests are taken
	 * from the end backwards, so each remove(index) takes the last element and no indices shift;
	 * with three entries, indices 2, 1 and 0 are removed in turn. Each aborted request makes its
	 * execute call throw, and that upload returns its error status.
	 */
	public static void abortAll() {
		synchronized (pendingRequests) {
		if (pendingRequests.size() == 0)
			return;
		int index = pendingRequests.size() - 1;
		while (index >= 0) {
			HttpPost httpPost = pendingRequests.remove(index);
			// abort runs under the lock; the upload thread's own finally block then tries to
			// remove the request again and finds it already gone.
			httpPost.abort();
			index--;
		}
		}
	}

}

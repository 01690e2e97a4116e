/*
 * Thin wrappers that start the app's network calls through two request classes.
 * com.alsania.http.HttpRequest handles parsed API calls whose result goes to an
 * OnRequestFinishListener. com.alsania.net.request.HttpRequest handles raw calls that return an
 * OkHttp Response or an InputStream, or that feed an AbstractStreamCallback. The resource-version
 * methods build a url from a path through ServerApi and share sendRequest; other calls sign a path
 * with HttpRequest.sign and send asynchronously, and queueListTask passes its parameters to the
 * activity as a ServiceTask.
 */
package com.alsania.image;

import android.os.Handler;

import okhttp3.Response;
import okhttp3.ResponseBody;

import com.alsania.domain.UserRanksParser;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.net.request.AbstractStreamCallback;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.PrefsHelper;

import java.io.InputStream;
import java.util.HashMap;

public class RequestHelper {
    /**
     * Returns the Response directly from execute with async off, and the single timeout value is
     * used for connect, read and write.
     */
    public static Response executeRequest(String url, int connectTimeoutMs) {
        return new com.alsania.net.request.HttpRequest().setAsync(false).setConnectTimeout(connectTimeoutMs).setReadTimeout(connectTimeoutMs).setWriteTimeout(connectTimeoutMs).setUrl(url).execute();
    }

    /**
     * Example: resourceId 12 and version 3 give the path v2/resource/12, with version 3 and t
     * Android handed to buildUrlWithParams. requestParams stays empty because those values go to
     * buildUrlWithParams instead.
     */
    public static void loadResourceVersion(int resourceId, int version, OnRequestFinishListener listener) {
        RequestParams requestParams = new RequestParams();
        ResponseParser xmlResponseParse = new ResponseParser(1);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("version", Integer.valueOf(version));
        params.put("t", "Android");
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/resource/%s", resourceId + ""), params);
        sendRequest(url, requestParams, xmlResponseParse, listener);
    }

    /**
     * Unlike the resource calls, this one goes through HttpRequest.sign and sendAsync. The
     * bgswitch value travels in the request params and UserRanksParser reads the reply.
     */
    public static void updateBgSwitch(int bgSwitch, OnRequestFinishListener listener) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("bgswitch", bgSwitch);
        HttpRequest request = new HttpRequest(HttpRequest.sign("serv_update_bgswitch.php", 0), requestParams, new UserRanksParser(), ShowSelfApp.getAppContext());
        request.sendAsync(listener);
    }

    public static void checkResourceVersion(OnRequestFinishListener listener) {
        RequestParams requestParams = new RequestParams();
        ResponseParser xmlResponseParse = new ResponseParser(1);
        sendRequest(ServerApi.getInstance().buildUrl("v2/resource/version"), requestParams, xmlResponseParse, listener);
    }

    /**
     * Only fills the parameter map, with city and type fixed at 0. The activity receives it as
     * ServiceTask 1002 together with completeHandler.
     */
    public static void queueListTask(BaseActivity activity, int subcategory, int startIndex, int recordNum, int category, Handler completeHandler, String refresh_type) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("startindex", Integer.valueOf(startIndex));
        hashMap.put("recordnum", Integer.valueOf(recordNum));
        hashMap.put("category", Integer.valueOf(category));
        hashMap.put("subcategory", Integer.valueOf(subcategory));
        hashMap.put("city", 0);
        hashMap.put("type", 0);
        hashMap.put("refresh_type", refresh_type);
        ServiceTask task = new ServiceTask(1002, hashMap);
        activity.addTask(task, ShowSelfApp.getAppContext(), completeHandler);
    }

    public static void reportShare(SocialManager socialManager, int anchorUid) {
        int uid = PrefsHelper.getLoginUser().getUid();
        // Translates the share channel into the share source code sent to the server
        int rptType = 0;
        // Example: type 22 gives 2 and type 11 gives 5; types 2 and 2222 both give 3, and any type
        // not listed gives 6.
        switch (socialManager.getType()) {
            case 1:
                rptType = 4;
                break;
            case 2:
                rptType = 3;
                break;
            case 3:
                rptType = 1;
                break;
            case 11:
                rptType = 5;
                break;
            case 22:
                rptType = 2;
                break;
            case 2222:
                rptType = 3;
                break;
            default:
                rptType = 6;
                break;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        requestParams.put("type", socialManager.getContentType());
        requestParams.put("anchorUid", anchorUid);
        // Seconds since the epoch by integer division, so 5,999 ms gives 5.
        requestParams.put("dateline", System.currentTimeMillis() / 1000);
        requestParams.put("shareSource", rptType);
        requestParams.put("content", socialManager.getShareText());
        String url = HttpRequest.sign(ApiPaths.shareResultPath, 1);
        ResponseParser resposeParse = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, resposeParse, ShowSelfApp.getAppContext());
        // The reply is discarded, so callers get no result from this method.
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request2, Object responseObject) {
            }
        });
    }

    /**
     * Delivers the stream through the callback instead of returning it, with the same timeout for
     * connect, read and write. Compared with downloadStreamGet, this one sets async off and leaves
     * the request type unset.
     */
    public static void downloadStream(String url, int connectionTimeout, AbstractStreamCallback callback) {
        new com.alsania.net.request.HttpRequest().setAsync(false).setConnectTimeout(connectionTimeout).setReturnType("RETURN_TYPE_STREAM").setReadTimeout(connectionTimeout).setWriteTimeout(connectionTimeout).setUrl(url).enqueue(callback);
    }

    /**
     * Shared by the four resource-version methods. Each caller creates its own ResponseParser and
     * empty RequestParams.
     */
    private static void sendRequest(String url, RequestParams params, ResponseParser xmlResponseParse, OnRequestFinishListener listener) {
        HttpRequest request = new HttpRequest(url, params, xmlResponseParse, ShowSelfApp.getAppContext());
        request.get(listener);
    }

    /**
     * Returns null when there is no response, the status is outside 200 to 299, the body is
     * missing, or byteStream throws. Otherwise it returns the open body stream for the caller to
     * read.
     */
    public static InputStream openStream(String url, int timeout) {
        Response response = new com.alsania.net.request.HttpRequest().setAsync(false).setConnectTimeout(timeout).setReadTimeout(timeout).setWriteTimeout(timeout).setUrl(url).execute();
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    return body.byteStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same as loadResourceVersion, but under v2/pcsuiteservice/resource and without the t
     * parameter.
     */
    public static void loadPcSuiteResourceVersion(int resourceId, int version, OnRequestFinishListener listener) {
        RequestParams requestParams = new RequestParams();
        ResponseParser xmlResponseParse = new ResponseParser(1);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("version", Integer.valueOf(version));
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/pcsuiteservice/resource/%s", resourceId + ""), params);
        sendRequest(url, requestParams, xmlResponseParse, listener);
    }

    /**
     * PC-suite counterpart of checkResourceVersion, going through sendRequest the same way.
     */
    public static void checkPcSuiteVersion(OnRequestFinishListener listener) {
        RequestParams requestParams = new RequestParams();
        ResponseParser xmlResponseParse = new ResponseParser(1);
        sendRequest(ServerApi.getInstance().buildUrl("v2/pcsuiteservice/resource/version"), requestParams, xmlResponseParse, listener);
    }

    /**
     * Unlike downloadStream, this one sets async on and sets the request type to REQUEST_TYPE_GET.
     */
    public static void downloadStreamGet(String url, int connectionTimeout, AbstractStreamCallback callback) {
        new com.alsania.net.request.HttpRequest().setAsync(true).setConnectTimeout(connectionTimeout).setReturnType("RETURN_TYPE_STREAM").setRequestType("REQUEST_TYPE_GET").setReadTimeout(connectionTimeout).setWriteTimeout(connectionTimeout).setUrl(url).enqueue(callback);
    }

    /**
     * Same steps and the same null cases as openStream.
     */
    public static InputStream openStreamAlt(String url, int timeout) {
        Response response = new com.alsania.net.request.HttpRequest().setAsync(false).setConnectTimeout(timeout).setReadTimeout(timeout).setWriteTimeout(timeout).setUrl(url).execute();
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    return body.byteStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same settings as downloadStreamGet: async on, GET request type, stream return type and one
     * timeout for all three phases.
     */
    public static void downloadStreamAlt(String url, int connectTimeoutMs, AbstractStreamCallback callback) {
        new com.alsania.net.request.HttpRequest().setAsync(true).setConnectTimeout(connectTimeoutMs).setReturnType("RETURN_TYPE_STREAM").setRequestType("REQUEST_TYPE_GET").setReadTimeout(connectTimeoutMs).setWriteTimeout(connectTimeoutMs).setUrl(url).enqueue(callback);
    }
}

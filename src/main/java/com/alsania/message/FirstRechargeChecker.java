/*
 * Fetches the user's first-recharge popup state from the server and keeps it as a flag.
 * requestFirstRecharge ignores calls while a request is running. The response listener is kept in
 * a field; clear() and release() set it to null, so a late response is ignored and a new request
 * may start. When the reply has status 0 and a data object, the flag is updated and the listener's
 * onSuccess is called.
 */
package com.alsania.message;

import android.content.Context;
import android.os.Handler;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.utils.PrefsHelper;

import org.json.JSONObject;

public class FirstRechargeChecker implements GlobalMsgObserver {
    private Context context;
    private Handler handler;
    private boolean firstRechargeStatus;
    private OnRequestFinishListener request;
    private ResourceStateListener listener;
    private boolean requesting;
    /**
     * Read once at construction, so every request asks about that user.
     */
    private int uid;

    public FirstRechargeChecker(Context context, ResourceStateListener listener) {
        this.uid = PrefsHelper.getLoginUser().getUid();
        // The no-argument Handler constructor binds to the constructing thread's Looper, so this
        // object must be built on a thread that has one.
        this.handler = new Handler();
        register();
        this.context = context;
        this.listener = listener;
    }

    public void requestFirstRecharge() {
        if (!this.requesting) {
            this.requesting = true;
            RequestParams params = new RequestParams();
            ResponseParser parser = new ResponseParser(1);
            // The uid is formatted into the path template, which is then turned into a full URL.
            String rawPath = String.format(ApiPaths.rechargeInfoPath, Integer.valueOf(uid));
            String url = ServerApi.getInstance().buildUrl(rawPath);
            HttpRequest request = new HttpRequest(url, params, parser, context);
            request.get(this.request = new OnRequestFinishListener() {
                @Override // com.alsania.http.OnRequestFinishListener
                public final void onRequestFinish(HttpRequest httpRequest, Object obj) {
                    // ignore responses of requests that were cleared or superseded
                    if (this == FirstRechargeChecker.this.request) {
                        // Cleared before the status check, so any reply, even one with an error
                        // status, allows the next request.
                        requesting = false;
                        JSONObject object = (JSONObject) obj;
                        if (object.optInt(ResponseParser.STATUS_KEY) == 0) {
                            JSONObject data = object.optJSONObject(ResponseParser.DATA_KEY);
                            if (data != null) {
                                // Only a value of 1 sets the flag; a missing field reads as 0 and
                                // clears it.
                                firstRechargeStatus = data.optInt("firstRechargePopupStatus") == 1;
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override // com.alsania.show.utils.GlobalMsgObserver
    public void register() {
    }

    /**
     * False until a successful reply arrives.
     */
    public boolean isFirstRecharge() {
        return firstRechargeStatus;
    }

    @Override // com.alsania.show.utils.GlobalMsgObserver
    public void clear() {
        this.requesting = false;
        this.request = null;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override // com.alsania.show.utils.GlobalMsgObserver
    public void release() {
        this.requesting = false;
        this.request = null;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Unlike clear(), release() also drops the handler, so later calls to clear() or
            // release() skip it.
            this.handler = null;
        }
    }
}

/*
 * Wraps the audio room's HTTP calls. Most request methods build a URL from the room id of the
 * stored activity, send it through HttpRequest with a ResponseParser(1), and pass the reply to a
 * private handler. Each handler acts only when the reply is a JSONObject and the activity is not
 * finishing. It then reads "statuscode" and "message", gives the payload to the ResultCallback
 * when the code is 0, and otherwise shows the message as a toast. requestPk and
 * requestPkWithMinutes take their activity and room id as arguments, so their handlers are static
 * and do not touch the field.
 */
package com.alsania.audioroom;

import android.app.Activity;
import android.content.DialogInterface;

import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.net.ServerApi;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioRoomController {
    /**
     * Owning screen. Request methods read the room id from it and pass it to HttpRequest, so it
     * must be non-null when a request is built, even though most handlers check it for null.
     */
    private AudioShowActivity activity;

    /**
     * The payload type depends on the request: a JSONArray for the apply and seat lists, an
     * Integer for the room type, invite and seat action results, a String for the notice, and a
     * JSONObject (possibly null) for PK replies.
     */
    public interface ResultCallback {
        void result(Object object);
    }

    public AudioRoomController(AudioShowActivity showActivity) {
        activity = showActivity;
    }

    /**
     * GETs the apply list of the current room. The callback runs only when "data" and its
     * "entities" array are both present.
     */
    public void requestApplyList(final ResultCallback remark) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = ServerApi.getInstance().buildUrl(String.format("v2/yrooms/audio/%d/apply/list", activity.getRoomId()));
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.get((request1, object) -> onApplyListResponse(remark, request1, object));

    }

    private void onApplyListResponse(ResultCallback callback, HttpRequest req, Object object) {
        // If any of these four checks fails, the reply is dropped silently. With a null callback,
        // even the error toast is not shown.
        if (object instanceof JSONObject && activity != null && !activity.isFinishing() && callback != null) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            if (code == 0) {
                JSONObject entity = response.optJSONObject("data");
                if (entity != null) {
                    JSONArray entities = entity.optJSONArray("entities");
                    if (entities != null) {
                        callback.result(entities);
                    }
                }
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * 请求座位表
     *
     * @param remark 回调
     */
    public void requestSeatList(final ResultCallback remark) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> initParams = new HashMap<>();
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/seat/list", activity.getRoomId()), initParams);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.get((httpRequest, object) -> onSeatListResponse(remark, httpRequest, object));

    }

    /**
     * Unlike the apply list, a null callback still lets error toasts through. A success reply
     * whose "data" has no "entities" array passes null to the callback.
     */
    private void onSeatListResponse(ResultCallback remark, HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing()) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            JSONArray entities;
            JSONObject data = response.optJSONObject("data");
            // A statuscode of 0 with no "data" object also falls to the toast branch, so success
            // without data is reported as a message rather than a result.
            if (code == 0 && data != null) {
                entities = data.optJSONArray("entities");
                if (remark != null) {
                    remark.result(entities);
                }
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * Sends roomType and roomId as request params via sendAsync; the room id also appears in the
     * URL path.
     */
    public void requestRoomTypeChange(int roomType, ResultCallback remark) {
        //修改房间类型
        RequestParams params = new RequestParams();
        params.put("roomType", roomType);
        params.put("roomId", activity.getRoomId());
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> includeParams = new HashMap<>();
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/type/change", activity.getRoomId()), includeParams);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync((req, object) -> onRoomTypeResponse(remark, req, object));
    }

    /**
     * There is no null check on activity or remark here, so both must be set. A code of 0 passes
     * the Integer 0 to remark.
     */
    private void onRoomTypeResponse(ResultCallback remark, HttpRequest req, Object object) {
        if (object instanceof JSONObject && !activity.isFinishing()) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            if (code == 0) {
                remark.result(code);
            } else if (code == -44007) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                DialogManager.showConfirmDialog(activity, message, listener);
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * 请求是邀请座位
     */
    public void requestSeatInvite(String inviteUids, int position, final ResultCallback remark) {
        RequestParams params = new RequestParams();
        params.put("roomId", activity.getRoomId());
        params.put("inviteUids", inviteUids);
        params.put("seatNumber", position + 1);
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> initParams = new HashMap<>();
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/seat/invite", activity.getRoomId()), initParams);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync((request1, object) -> onInviteResponse(remark, request1, object));
    }

    private void onInviteResponse(ResultCallback remark, HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing() && remark != null) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            if (code == 0) {
                remark.result(0);
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * uid 0 means "no uid" and seatIndex -2 means "no seat", and either is left out of the params.
     * seatIndex is sent as is, without the +1 that requestSeatInvite adds. For example,
     * requestSeatAction(3, -2, 0, cb, false) sends only roomId and actionType=3.
     */
    public void requestSeatAction(int actionType, int seatIndex, int uid, final ResultCallback callback, boolean showLoading) {
        if (showLoading) {
            Utils.showProgressDialog(activity);
        }
        RequestParams params = new RequestParams();
        params.put("roomId", activity.getRoomId());
        if (uid != 0)
            params.put("uid", uid);
        // seatNumber 为 -2 时不传
        if (seatIndex != -2)
            params.put("seatNumber", seatIndex);
        params.put("actionType", actionType);
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> initParams = new HashMap<>();
        String buildUrlWithParams = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/seat/action", activity.getRoomId()), initParams);
        HttpRequest request = new HttpRequest(buildUrlWithParams, params, parser, activity);
        // actionType is captured here so the success callback can report which action completed.
        request.sendAsync((request1, object) -> onSeatActionResponse(callback, actionType, request1, object));
    }

    /**
     * The progress dialog is dismissed whenever the activity is still alive. A null callback or a
     * non-JSON result also closes the dialog. On success the
     * callback receives the actionType, not the response.
     */
    private void onSeatActionResponse(ResultCallback callback, int actionType, HttpRequest req, Object object) {
        // This runs before the JSON check and whether or not showLoading opened a dialog.
        if (activity != null && !activity.isFinishing()) {
            Utils.dismissProgressDialog(activity);
        }
        if (object instanceof JSONObject && activity != null && !activity.isFinishing()) {
            if (callback != null) {
                JSONObject response = (JSONObject) object;
                int code = response.optInt("statuscode");
                String message = response.optString("message");
                if (code == 0) {
                    callback.result(actionType);
                } else {
                    Utils.showToast(message);
                }
            }
        }
    }

    /**
     * 获取直播间通知
     */
    public void requestNotice(ResultCallback callback) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = ServerApi.getInstance().buildUrl(String.format("v2/yrooms/audio/%d/notice", activity.getRoomId()));
        HttpRequest httpRequest = new HttpRequest(url, params, parser, activity);
        httpRequest.get((request, object) -> onNoticeResponse(callback, request, object));
    }

    private void onNoticeResponse(ResultCallback callback, HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing() && callback != null) {
            // Closes any progress dialog on the activity, but only when the reply is JSON and a
            // callback was given.
            Utils.dismissProgressDialog(activity);
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            if (code == 0) {
                JSONObject entity = response.optJSONObject("data");
                if (entity != null) {
                    callback.result(entity.optString("str"));
                }
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * 主播PK请求
     *
     * @param activity activity
     * @param roomId   roomId
     * @param callback 结果回调
     */
    public void requestPk(final Activity activity, int roomId, final ResultCallback callback) {
        RequestParams requestParams = new RequestParams();
        ResponseParser responseParser = new ResponseParser(1);
        HashMap<Object, Object> initParams = new HashMap<>();
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/pk", roomId), initParams);
        HttpRequest httpRequest = new HttpRequest(url, requestParams, responseParser, activity);
        httpRequest.sendPost((req, object) -> onPkResponse(activity, callback, req, object));
    }

    /**
     * 主播PK，PK开始
     */
    public void requestPkWithMinutes(Activity activity, int roomId, int time, final ResultCallback callback) {
        RequestParams requestParams = new RequestParams();
        ResponseParser responseParser = new ResponseParser(1);
        HashMap<Object, Object> initParams = new HashMap<>();
        initParams.put("minutes", time);
        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/pk", roomId), initParams);
        HttpRequest httpRequest = new HttpRequest(url, requestParams, responseParser, activity);
        httpRequest.sendAsync((req, object) -> onPkStartResponse(activity, callback, req, object));
    }

    /**
     * 主播PK，接口响应
     *
     * @param activity Activity
     * @param callback 结果回调
     * @param req      请求实例
     * @param object   请求结果
     */
    private static void onPkResponse(final Activity activity, ResultCallback callback, HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing()) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            // "data" is read before the code check, so a success reply without it passes null to
            // the callback.
            JSONObject entity = response.optJSONObject("data");
            if (code == 0) {
                if (callback != null) {
                    callback.result(entity);
                }
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * 主播PK开始，接口响应
     *
     * @param activity Activity
     * @param callback 结果回调
     * @param req      请求实例
     * @param object   请求结果
     */
    private static void onPkStartResponse(Activity activity, ResultCallback callback, HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing()) {
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            JSONObject entity = response.optJSONObject("data");
            if (code == 0) {
                if (callback != null) {
                    callback.result(entity);
                }
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * 请求送礼币
     */
    public void requestGiftCoinAmount() {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = ServerApi.getInstance().buildUrl(String.format("v2/yrooms/audio/%d/giftCoinAmount", activity.getRoomId()));
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendPost((httpRequest, object) -> onGiftCoinResponse(httpRequest, object));
    }

    private void onGiftCoinResponse(HttpRequest req, Object object) {
        if (object instanceof JSONObject && activity != null && !activity.isFinishing()) {
            // Closes a progress dialog here even though this request does not open one.
            Utils.dismissProgressDialog(activity);
            JSONObject response = (JSONObject) object;
            int code = response.optInt("statuscode");
            String message = response.optString("message");
            if (code != 0) {
                Utils.showToast(message);
            }
        }
    }
}

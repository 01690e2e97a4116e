/*
 * Opens a live room after fetching its details. Each entry point signs a
 * v2/yrooms/<id>/initialRooms request, turns a successful response's data into a RoomInfo attached
 * to the intent, and starts the activity. Otherwise it shows the server message or a connection
 * error. The static isEntering flag is shared by both entry paths, so while one request is pending
 * any further call returns at once.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.DialogManager;
import com.alsania.show.bean.RoomInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.bradavio.ui.R;

import org.json.JSONObject;

public class RoomEnterHelper {
    /**
     * Set before a request is sent and cleared first thing in its callback, so a rejected response
     * still allows the next attempt.
     */
    private static boolean isEntering;

    /**
     * Convenience overload that targets PullStreamActivity and passes roomId and userRoute as
     * intent extras.
     */
    public static void enterRoom(final Context context, int roomId, int userRoute) {
        final Intent roomIntent = new Intent(context, PullStreamActivity.class);
        roomIntent.putExtra("roomid", roomId);
        roomIntent.putExtra("userRoute", userRoute);
        enterRoom(context, roomIntent, roomId);
    }

    public static void enterRoom(final Context context, final Intent intent, final int roomId) {
        if (isEntering) {
            return;
        }
        isEntering = true;
        RequestParams params = new RequestParams();

        ResponseParser parser = new ResponseParser(1); // 请求实体json对象
        // The %d placeholder receives roomId, e.g. 42 gives v2/yrooms/42/initialRooms, before the
        // path is passed to HttpRequest.sign.
        String url = HttpRequest.sign(String.format("v2/yrooms/%d/initialRooms", roomId),1);
        HttpRequest request = new HttpRequest(url, params, parser, context);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest task, Object object) {
                isEntering = false;
                if (object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    int statuecode = json.optInt("statuscode");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    // Success needs statuscode 0 and a data object; optInt reads a missing
                    // statuscode as 0, so then the presence of data alone decides.
                    if (statuecode == 0 && data != null) {
                        RoomInfo roomInfo = RoomInfo.jsonToBean(data.toString());
                        // Data that RoomInfo cannot turn into a bean falls back to showing the
                        // server message.
                        if (roomInfo == null) {
                            Utils.showMessage(msg);
                            return;
                        }
                        String itemicon1 = data.optString("big_avatar");
                        intent.putExtra("bigAvatar", itemicon1);
                        intent.putExtra("roomInfo", roomInfo);
                        context.startActivity(intent);
                    } else {
                        Utils.showMessage(msg);
                    }
                } else {
                    Utils.showMessageRes(R.string.dialog_text_can_not_connect_serv);
                }
            }
        });
    }

    /**
     * Works like enterRoom but sends the intent's showType extra (default 0) as a request
     * parameter, can request a result, and handles one extra status code with a dialog.
     */
    public static void enterRoomFromActivity(final BaseActivity activity, final Intent intent, final int roomInt, final int requestCode) {
        if (isEntering) {
            return;
        }
        isEntering = true;
        int roomId = roomInt;
        RequestParams params = new RequestParams();
        int showType = intent.getIntExtra("showType", 0);
        params.put("showType", showType);

        ResponseParser parser = new ResponseParser(1);// 请求实体json对象
        String url = HttpRequest.sign(String.format("v2/yrooms/%d/initialRooms", roomId),1);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest task, Object object) {
                isEntering = false;
                if (object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    int statuecode = json.optInt("statuscode");
                    String msg = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (statuecode == 0 && data != null) {
                        RoomInfo roomInfo = RoomInfo.jsonToBean(data.toString());
                        if (roomInfo != null) {
                            intent.putExtra("roomInfo", roomInfo);

                            // A requestCode of 0 means no result is expected, so plain
                            // startActivity is used.
                            if (requestCode != 0) {
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                activity.startActivity(intent);
                            }
                        } else {
                            Utils.showMessage(msg);
                        }
                    } else if (statuecode == -44006) {
                        DialogManager.showConfirmDialog(activity, msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        });
                    } else {
                        Utils.showMessage(msg);
                    }
                } else {
                    // Any result that is not a JSONObject shows the connection error string.
                    Utils.showMessageRes(R.string.dialog_text_can_not_connect_serv);
                }
            }
        });
    }
}

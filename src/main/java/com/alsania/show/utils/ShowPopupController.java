/*
 * Asks the server for the room's popup settings and acts only on the first non-null entry. Type 1
 * shows the poster popup after durationSecond seconds if today's shown count is below the daily
 * limit. Type 2 calls the listener's onFailure after the delay, checked against a separate count.
 * clear cancels pending timers and ignores any reply still on its way; release also destroys the
 * popup view and drops the handler, after which scheduling does nothing.
 */
package com.alsania.show.utils;

import android.os.Handler;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.message.ResourceStateListener;
import com.alsania.net.ApiPaths;
import com.alsania.show.view.PosterPopupView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPopupController implements GlobalMsgObserver {
    private AudioShowActivity activity;
    private PosterPopupView popupView;
    private Handler handler = new Handler();
    private ResourceStateListener dismissListener;
    private OnRequestFinishListener requestCallback;

    public ShowPopupController(AudioShowActivity activity, ResourceStateListener dismissListener) {
        register();
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    /**
     * Reports the timed type 2 event through the listener's onFailure.
     */
    private void notifyDismissed() {
        if (dismissListener != null) {
            dismissListener.onFailure();
        }
    }

    private void showPopup() {
        // The show is counted before the view appears; the view is created once and reused.
        PrefsHelper.recordKissAnchorShown();
        if (popupView == null) {
            popupView = new PosterPopupView(activity);
        }
        popupView.show();
    }

    public void requestPopupData() {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        // The popup path is filled with the room id and then signed before the GET is sent.
        String url = HttpRequest.sign(String.format(ApiPaths.popupStatusPath, activity.getRoomId()), 1);
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        requestCallback = new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object result) {
                JSONObject jsonResult = (JSONObject) result;
                // Only the latest callback may act: a reply to an older request, or one that
                // arrives after clear or release cleared the field, is ignored.
                if (requestCallback != this || jsonResult == null) {
                    return;
                }
                // Status 0 means success; any other status is ignored silently.
                if (jsonResult.optInt(ResponseParser.STATUS_KEY) == 0) {
                    JSONObject jsonData = jsonResult.optJSONObject(ResponseParser.DATA_KEY);
                    if (jsonData == null) {
                        return;
                    }
                    JSONArray arrayEntities = jsonData.optJSONArray("entities");
                    if (arrayEntities == null) {
                        return;
                    }
                    // 只处理第一个非空条目
                    for (int i = 0; i < arrayEntities.length(); i++) {
                        JSONObject item = arrayEntities.optJSONObject(i);
                        if (item == null) continue;
                        int type = item.optInt("popupType");
                        if (type == 1) {
                            if (item.optInt("popupStatus") == 1) {
                                schedulePopup(item.optInt("durationSecond"), item.optInt("totalCountPerDay"));
                            }
                        } else if (type == 2) {
                            if (item.optInt("popupStatus") == 1) {
                                scheduleDismissal(item.optInt("durationSecond"), item.optInt("totalCountPerDay"));
                            }
                        }
                        // The loop stops after the first non-null entry, even when its type is not
                        // 1 or 2 or its status is not 1.
                        break;
                    }
                }
            }
        };
        request.get(requestCallback);
    }

    /**
     * Example: duration 5 with a limit of 3 schedules showPopup 5000 ms later when the stored
     * count is 2, and does nothing when the count is 3.
     */
    public void schedulePopup(int secondsToShow, int maxCountPerDay) {
        if (handler == null) return;
        int countLeft = PrefsHelper.getKissAnchorCount();
        if (countLeft < maxCountPerDay) {
            handler.postDelayed(() -> showPopup(), secondsToShow * 1000);
        }
    }


    /**
     * Uses the first-recharge count, which within this class only resetPopupCount increases.
     */
    public void scheduleDismissal(int secondsToShow, int maxCountPerDay) {
        if (handler == null) return;
        int countLeft = PrefsHelper.getFirstRechargeCount();
        if (countLeft < maxCountPerDay) {
            handler.postDelayed(() -> notifyDismissed(), secondsToShow * 1000);
        }
    }

    public void resetPopupCount() {
        PrefsHelper.recordFirstRechargeShown();
    }

    @Override
    public void clear() {
        if (popupView != null) {
            popupView.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        requestCallback = null;
    }

    @Override
    public void release() {
        if (popupView != null) {
            popupView.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        requestCallback = null;
    }
}

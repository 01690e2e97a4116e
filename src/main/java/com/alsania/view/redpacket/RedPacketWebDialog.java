/*
 * Shows a red packet web page in a dialog at the bottom of the screen and keeps a shared map from
 * gameId to the open dialog. showRedPacketDialog adds room, game, sort and message-flag query
 * parameters to the url and loads the result into a new X5WebView. It then shows that view 420 dp
 * tall across the full width and records the dialog under its gameId. On dismiss, the entry is
 * removed first and then the optional callback runs, so the map tracks which games have a dialog
 * showing.
 */
package com.alsania.view.redpacket;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;

import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogHelper;
import com.alsania.view.X5WebView;
import com.bradavio.ui.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 红包网页 (发红包、抢红包详情、战绩排名) 的底部弹窗。打开着的弹窗按红包 gameId 记在
 * getDialogMap() 里，关闭时移除，倒计时结束时据此判断要不要再打开。
 */
public class RedPacketWebDialog {

    public interface OnDismissCallback {
        void onDismiss();
    }

    /**
     * Static and concurrent, so every caller of getDialogMap reads and writes the same entries
     * from any thread.
     */
    private static final Map<Integer, DialogHelper> DIALOGS = new ConcurrentHashMap<>();
    private static RedPacketWebDialog instance;

    /**
     * Lazily created singleton; synchronized so that two first callers cannot each build their own
     * instance.
     */
    public static synchronized RedPacketWebDialog getInstance() {
        if (instance == null) {
            instance = new RedPacketWebDialog();
        }
        return instance;
    }

    public Map<Integer, DialogHelper> getDialogMap() {
        return DIALOGS;
    }

    /**
     * url 为红包 H5 页，带上房间号、红包 gameId、排序与是否从消息打开
     */
    public void showRedPacketDialog(Activity activity, String url, int roomId, final int gameId, int sort, boolean isMsg,
                                    final OnDismissCallback callback) {
        // A finishing activity cannot host a new dialog window, so nothing is shown and nothing is
        // put into the map.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        X5WebView webView = new X5WebView(activity);
        // Parameters are appended to the url's query, e.g. roomId 5, gameId 7, sort 0 and isMsg
        // true add roomId=5&gameId=7&sort=0&isMsg=1.
        String pageUrl = Uri.parse(url == null ? "" : url).buildUpon()
                .appendQueryParameter("roomId", String.valueOf(roomId))
                .appendQueryParameter("gameId", String.valueOf(gameId))
                .appendQueryParameter("sort", String.valueOf(sort))
                .appendQueryParameter("isMsg", isMsg ? "1" : "0")
                .build().toString();
        webView.loadUrl(pageUrl);
        final DialogHelper dialog = new DialogHelper();
        dialog.setTouchOutsideCancelable(true);
        dialog.showDialog(activity, webView, 1f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(420f), 0, R.style.dialog_transparent);
        // The listener captures the final gameId and callback, so dismissing removes the map entry
        // under that same id before notifying the caller.
        dialog.setOnDismissListener(dialogInterface -> {
            DIALOGS.remove(gameId);
            if (callback != null) {
                callback.onDismiss();
            }
        });
        // Recorded after the dismiss listener is attached, so the entry is removed again as soon
        // as this dialog is dismissed.
        DIALOGS.put(gameId, dialog);
    }
}

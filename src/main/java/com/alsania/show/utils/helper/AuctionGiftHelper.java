/*
 * Requests a gift auction result from the server and shows the matching dialog. requestAuctionGift
 * sets the requesting flag, sends an async signed request with the gift id and hands the parsed
 * map to showAuctionResult. showAuctionResult clears the flag, then either shows a failure,
 * success or crown dialog, or toasts the server message when the status code is non-zero. The flag
 * blocks overlapping requests until a response has been handled.
 */
package com.alsania.show.utils.helper;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.AuctionDataRequest;
import com.alsania.domain.AuctionInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.AuctionCrownDialog;
import com.alsania.view.AuctionFailedDialog;
import com.alsania.view.AuctionSuccessDialog;
import com.alsania.view.DialogHelper;

import java.util.HashMap;

/**
 * 拍卖礼物逻辑处理类
 */

public class AuctionGiftHelper {
    /**
     * Set on send and cleared only in showAuctionResult, so another request can start only after a
     * response has reached that method.
     */
    public boolean requesting;

    /**
     * Expects the response map to carry an Integer statuscode, a message string and, on success,
     * an AuctionInfo under auctiondata.
     */
    private void showAuctionResult(final AudioShowActivity showActivity, HashMap<Object, Object> result, final String source, final int number) {
        int statuscode = (int) result.get("statuscode");
        String message = (String) result.get("message");
        requesting = false;
        if (statuscode == 0) {
            AuctionInfo auctionData = (AuctionInfo) result.get("auctiondata");
            View dialogView;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            DialogHelper dialogHelper = new DialogHelper();
            // State 1 picks between failure and success by whether a bidder avatar is present; an
            // empty or null avatar means the failure dialog.
            if ((auctionData.getState() == 1)) {
                if (auctionData.getAuctorAvatar() == null || "".equals(auctionData.getAuctorAvatar())) {
                    dialogView = new AuctionFailedDialog(showActivity, dialogHelper, auctionData, false).createView();
                } else {
                    dialogView = new AuctionSuccessDialog(showActivity, dialogHelper, auctionData, false).createView();
                }
            } else {
                // Any other state shows the crown dialog, which also takes the room id, user
                // level, bid number and source, and uses a fixed 225 by 330 dp box instead of full
                // width and content height.
                int level = showActivity.userLevelInfo.getLevel();
                dialogView = new AuctionCrownDialog(showActivity, dialogHelper, showActivity.getRoomId(), auctionData, number, level, source, true).createView();
                width = DensityUtils.dp2px(225.0F);
                height = DensityUtils.dp2px(330.0F);
            }
            dialogHelper.showDialog(showActivity, dialogView, 1.0f, Gravity.CENTER, width, height, 0);
            // The listener is attached after showDialog, and every dismissal of any of the three
            // dialogs records the same CancelCrown click event with the room id.
            dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("TreasureBox").withPage("CrownPage").withAction("CancelCrown")
                            .withType(EventType.Click).withParam("roomId", showActivity.getRoomId()).build());
                }
            });
        } else {
            Utils.showToast(message);
        }
    }

    //请求拍卖礼物
    public void requestAuctionGift(final AudioShowActivity activity, int gid, final String source, final int number) {
        // Repeated taps while a request is in flight are ignored rather than queued.
        if (requesting) {
            return;
        }
        requesting = true;
        RequestParams params = new RequestParams();
        params.put("gid", gid);
        String url = HttpRequest.sign("serv_getauctiongift.php", 0);
        AuctionDataRequest request = new AuctionDataRequest();
        new HttpRequest(url, params, request, activity).sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest seq, Object rspObj) {
                // The AuctionDataRequest parser is expected to deliver a HashMap, which is cast
                // directly without a type check.
                HashMap<Object, Object> result = (HashMap<Object, Object>) rspObj;
                showAuctionResult(activity, result, source, number);
            }
        });
    }
}

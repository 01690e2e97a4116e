/*
 * Builds the management panel for one army and handles its buttons. createView inflates the layout
 * and adapts it to the caller's role. onClick either opens the member, contribution or
 * info-editing screen, or starts the leave/disband flow, and then asks the host to dismiss.
 * Leaving and disbanding each send one asynchronous request; both share the busy flag and
 * resultMsgRes, and both send the reply to onResult, which shows a toast and notifies the listener
 * on success.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmySetInfoActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.HashMap;

/**
 * 用于处理退出或者解散部落
 */
public class ArmyManageDialog implements View.OnClickListener {

    /**
     * Lets quitArmy and dismissArmy have only one request in flight at a time; it is set before
     * sending and cleared in onResult, including when the result is null.
     */
    private boolean busy;
    private int role;
    private Button dismissButton;
    private Button changeInfoButton;
    private Button pointButton;
    private Button memberButton;
    private int armyId;
    private String armyName;
    private Context context;
    private int uid;
    private View dialogView;
    private Button cancelButton;
    private DialogHelper dialogHost;
    private OnActionListener listener;
    /**
     * String resource for the success toast. Each request method sets it before sending, so the
     * shared onResult shows the message for leaving or for disbanding.
     */
    private int resultMsgRes;

    public ArmyManageDialog(Context context, DialogHelper dialogHost, int role, int uid,
            int armyGroudId, String armyName,
            OnActionListener listener) {
        this.context = context;
        this.dialogHost = dialogHost;
        this.role = role;
        this.armyId = armyGroudId;
        this.armyName = armyName;
        this.uid = uid;
        this.listener = listener;
        busy = false;
    }

    /**
     * Sends the leave request with the user id and army id; a call while busy returns without
     * sending anything.
     */
    private void quitArmy() {
        if (busy) {
            return;
        }
        busy = true;
        resultMsgRes = R.string.quit_army_succeed;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("armyGroupId", armyId);
        String url = HttpRequest.sign("armyservice/armygroupinfo/exitarmygroup.do", 1);
        ResponseParser parser = new ResponseParser(2);
        HttpRequest httpRequest = new HttpRequest(url, params, parser, context);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object data) {
                HashMap<Object, Object> result = (HashMap<Object, Object>) data;
                onResult(result);
            }
        });

    }

    /**
     * Follows the same flow as quitArmy but uses the status-update endpoint; it is reached only
     * after the user confirms in the custom dialog opened from onClick.
     */
    private void dismissArmy() {
        if (busy) {
            return;
        }
        busy = true;
        resultMsgRes = R.string.dismiss_army_succeed;
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("armyGroupId", armyId);
        String url = HttpRequest.sign("armyservice/armygroupinfo/updatearmygroupstatus.do", 1);
        ResponseParser parser = new ResponseParser(2);
        HttpRequest httpRequest = new HttpRequest(url, params, parser, context);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object data) {
                HashMap<Object, Object> result = (HashMap<Object, Object>) data;
                onResult(result);
            }
        });
    }

    public View createView() {
        dialogView = View.inflate(context, R.layout.army_manage_dialog, null);
        memberButton = (Button) dialogView.findViewById(R.id.btn_check_army_member);
        pointButton = (Button) dialogView.findViewById(R.id.btn_check_army_member_point);
        changeInfoButton = (Button) dialogView.findViewById(R.id.btn_change_army_info);
        dismissButton = (Button) dialogView.findViewById(R.id.btn_dismiss_quit_army);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_manage_army_dialog_cancel);
        // Role 2 is the only value that gets the disband label and a visible info-editing button;
        // every other role sees the leave label, and the edit button and its divider line are
        // removed.
        if (role == 2) {
            dismissButton.setText(R.string.dismiss_army);
        } else {
            dismissButton.setText(R.string.quit_army);
        }
        if (role == 2) {
            changeInfoButton.setVisibility(View.VISIBLE);
        } else {
            changeInfoButton.setVisibility(View.GONE);
            dialogView.findViewById(R.id.v_change_army_info_line).setVisibility(View.GONE);
        }
        // All five buttons share this object as listener, so onClick tells them apart by view id;
        // cancel has no case there and only triggers the trailing dismiss.
        memberButton.setOnClickListener(this);
        pointButton.setOnClickListener(this);
        changeInfoButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return dialogView;
    }

    /**
     * Runs in the request callback. Status 0 counts as success: it toasts resultMsgRes and calls
     * onSuccess, while any other status toasts the server message. A null result clears busy and
     * returns quietly, so the listener never hears of failures.
     */
    protected void onResult(HashMap<Object, Object> result) {
        busy = false;
        if (result == null) {
            return;
        }
        int status = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (status == 0) {
            Utils.showToast(context, resultMsgRes);
            listener.onSuccess();
        } else {
            Utils.showToast(context, message);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.btn_check_army_member:
            intent = new Intent(context, TeamManagerActivity.class);
            intent.putExtra("jid", armyId);
            intent.putExtra("name", armyName);
            context.startActivity(intent);
            break;
        case R.id.btn_check_army_member_point:
            intent = new Intent(context, ArmyContributionActivity.class);
            intent.putExtra("jid", armyId);
            intent.putExtra("jname", armyName);
            context.startActivity(intent);
            break;
        case R.id.btn_change_army_info:
            intent = new Intent(context, ArmySetInfoActivity.class);
            intent.putExtra("jid", armyId);
            context.startActivity(intent);
            break;
        case R.id.btn_dismiss_quit_army:
            // 解散或则退出部落按钮
            if (role == 2) {
                // 点击解散部落
                String content = context.getString(R.string.dismiss_army_dialog_note);
                String leftButtonText = context
                        .getString(R.string.dismiss_army_dialog_left_button_text);
                String rightButtonText = context.getString(R.string.dismiss_army_dialog_right_button_text);
                int leftTextColor = Color.parseColor("#a3a3a3");
                int rightTextColor = Color.parseColor("#fc705a");
                // The note string is used as a format with the army name as its argument; only the
                // right button (isCancel false) goes on to dismissArmy.
                Utils.showCustomDialog(context, null, String.format(content, armyName), leftButtonText, leftTextColor,
                        rightButtonText, rightTextColor, new OnUserActionListener() {
                            @Override
                            public void userAction(boolean isCancel) {
                                if (!isCancel) {
                                    // 点击了解散(右边按钮)
                                    dismissArmy();
                                }
                            }
                        });
            } else {
                // Any role other than 2 leaves at once, with no confirmation step.
                quitArmy();
            }
            break;
        }
        // Runs after every click, including navigation and cancel, so this panel closes while the
        // confirmation dialog or the started activity takes over.
        dialogHost.dismissIfAttached();
    }

    /**
     * 退出或则解散后回调
     */
    public interface OnActionListener {
        void onSuccess();
    }

}

/*
 * Static helpers that build and show the app's dialogs. They use plain AlertDialogs for notices,
 * confirms and prompts, and DialogHelper or a raw Dialog for custom layouts such as bottom sheets
 * and the agreement screen. Styled one- and two-button dialogs go through Utils.showCustomDialog
 * and Utils.showSingleButtonDialog. Every show… method first checks Utils.isContextValid and
 * returns without showing anything if it fails. The only shared state is currentDialog, used by
 * showSendGiftDialog. showOffNumberDialog starts a chain: its submit button clears login tokens
 * and calls requestChatServiceAccess, whose asynchronous response goes to
 * openChatServiceFromResponse, which stores the login data and opens the chat activity.
 */
package com.alsania.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.ServiceUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.XmppManager;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.NoticeDialog;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {

    /**
     * Last gift confirmation created by showSendGiftDialog; being static, it is shared by every
     * caller and lets a new gift dialog be refused while this one is still showing.
     */
    private static NoticeDialog currentDialog;

    /**
     * Returns true only when the context is non-null and PrefsHelper.isFeatureDisabled() is true,
     * after handing off to showPatriarchalDialog; callers can use the result to stop their own
     * flow. A null context or an enabled feature returns false with nothing shown.
     */
    public static boolean tryShowPatriarchalDialog(Context context) {
        if (context == null) {
            return false;
        }
        if (PrefsHelper.isFeatureDisabled()) {
            showPatriarchalDialog(context);
            return true;
        }
        return false;
    }

    /**
     * Async callback for the loginBlock request. A null body or a non-zero statuscode stops here;
     * optInt yields 0 for an absent key, so a body without statuscode passes. It reads the account
     * and customer-service fields, saves the login and server address, records the uid for showid,
     * stores the password, enables XMPP, starts ShowselfService if needed and opens
     * ChatServiceCenterActivity. A missing field from any getX read lands in the catch before
     * anything is stored.
     */
    private static void openChatServiceFromResponse(Activity activity, String showid, String reason, HttpRequest request, Object response) {
        JSONObject body = (JSONObject) response;
        if (null == body || body.optInt("statuscode") != 0) {
            return;
        }
        JSONObject data = body.optJSONObject("data");
        DebugLog.logError("AlertDialogManager", data.toString());
        try {
            int uid = data.getInt("uid");
            String avatar = data.getString("avatar");
            String nickname = data.getString("nickname");
            String ofPass = data.getString("ofPass");
            String ofServerIp = data.getString("ofServerIp");
            String ofServerPort = data.getString("ofServerPort");
            int customerUid = data.getInt("customerUid");
            String customerNickName = data.getString("customerNickName");
            String customerAvatar = data.getString("customerAvatar");
            int customerMinUid = data.getInt("customerMinUid");
            int customerMaxUid = data.getInt("customerMaxUid");
            // Both the account uid and the customer-service uid must be positive; otherwise
            // nothing is saved and no screen opens.
            if (uid > 0 && customerUid > 0) {
                UserInfo userInfo = new UserInfo();
                userInfo.setAvatar(avatar);
                userInfo.setUid(uid);
                userInfo.setNickname(nickname);
                userInfo.setServerIp(ofServerIp);
                // ofServerPort and showid come as strings; a non-numeric value throws
                // NumberFormatException, which the catch below handles.
                userInfo.setServerPort(Integer.parseInt(ofServerPort));
                PrefsHelper.saveLoginInfo(activity, userInfo);
                // getBannedUserId returns the uid stored for this showid, and 0 means none is
                // stored. If a different uid is stored, messages between that older uid and
                // customerUid are cleared and the stored value is kept; otherwise the current uid
                // is stored. Example: stored 500 and new uid 600 clears messages of 500 with
                // customerUid, and 500 stays stored.
                if (PrefsHelper.getBannedUserId(Integer.parseInt(showid)) != 0 && PrefsHelper.getBannedUserId(Integer.parseInt(showid)) != uid) {
                    new MessageServiceImpl().clearMessageUser(PrefsHelper.getBannedUserId(Integer.parseInt(showid)), customerUid);
                } else {
                    PrefsHelper.saveBannedUserId(Integer.parseInt(showid), uid);
                }
                PrefsHelper.savePassword(activity, ofPass);
                XmppManager.getInstance().setEnabled(true, activity.getApplicationContext());
                // The service is started only when ServiceUtils reports it is not running, so
                // startService is not sent again to a running instance.
                boolean serviceEnabled = ServiceUtils.isServiceRunning(ShowselfService.class);
                if (!serviceEnabled) {
                    Intent serviceIntent = new Intent(activity.getApplicationContext(), ShowselfService.class);
                    activity.startService(serviceIntent);
                }
                // uid is the local account; fuid, favatar and fnickname describe the
                // customer-service peer; startUid and endUid carry the customerMinUid to
                // customerMaxUid range; showid and reason come from the ban data. isOfficial is
                // the string "1" while isBanner is a boolean.
                Intent chatIntent = new Intent(activity,
                        ChatServiceCenterActivity.class);
                chatIntent.putExtra("uid", uid);
                chatIntent.putExtra("fuid", customerUid);
                chatIntent.putExtra("favatar", customerAvatar);
                chatIntent.putExtra("fnickname", customerNickName);
                chatIntent.putExtra("isOfficial", "1");
                chatIntent.putExtra("isBanner", true);
                chatIntent.putExtra("startUid", customerMinUid);
                chatIntent.putExtra("endUid", customerMaxUid);
                chatIntent.putExtra("showid", showid);
                chatIntent.putExtra("reason", reason);
                activity.startActivity(chatIntent);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation whose message embeds coinNum and giftName; the choice reaches listener through
     * NoticeDialog. If the previous gift dialog is still showing, the call returns without a
     * second dialog, and this call's listener is never used.
     */
    public static void showSendGiftDialog(Context context, int coinNum, String giftName, OnUserActionListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        } else {
            currentDialog = new NoticeDialog(context, listener);
        }
        String title = "";
        String content = "是否花费" + coinNum + "秀币送出" + giftName + "礼物？";
        String hint = "";
        String negativeButton = context.getResources().getString(R.string.negative);
        int negativeColor = context.getResources().getColor(R.color.custom_dialog_negative);
        String positiveButton = context.getResources().getString(R.string.positive);
        int positiveColor = context.getResources().getColor(R.color.custom_dialog_positive);
        currentDialog.showWithButtons(title, content, hint, negativeButton, negativeColor, positiveButton, positiveColor);
    }

    /**
     * Non-cancelable AlertDialog asking the user to bind a phone number. Back and outside touches
     * do nothing, so only the two buttons close it; AlertDialog buttons dismiss even when their
     * listener is null.
     */
    public static void showPhoneBindDialog(Context context, DialogInterface.OnClickListener positiveListener,DialogInterface.OnClickListener negativeListener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("尊敬的秀色用户，为了保障您的账户安全，请先绑定手机号，再来和主播互动吧！")
                .setPositiveButton("确定",positiveListener)
                .setNegativeButton("取消",negativeListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Full-width, wrap-height bottom sheet from card_dialog with the animationStyle window
     * animation. btn_one and btn_two both pass the clicked view to the same listener and then
     * dismiss, so the caller tells them apart by view id. btn_cancel and outside touches only
     * close it.
     */
    public static void showCardDialog(final Context context, final View.OnClickListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.card_dialog, null);
        TextView btnOne = (TextView) view.findViewById(R.id.btn_one);
        TextView btnTwo = (TextView) view.findViewById(R.id.btn_two);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        btnOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The listener runs before dismiss, so it sees the dialog still open.
                listener.onClick(arg0);
                dialog.dismiss();
            }
        });
        btnTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                listener.onClick(arg0);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation for clearing beauty settings, with content from the com.sjmedia resources. The
     * slot named negative gets the positive text and colour, and the positive slot gets the
     * negative ones. How deleteListener's boolean maps to the buttons therefore depends on
     * Utils.showCustomDialog's slot order.
     */
    public static void showResetDialog(Context context, OnUserActionListener deleteListener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = "";
        String content = context.getResources().getString(com.sjmedia.R.string.submit_clear_beauty);
        String negativeButton = context.getResources().getString(R.string.positive);
        int negativeColor = context.getResources().getColor(R.color.custom_dialog_positive);
        String positiveButton = context.getResources().getString(R.string.negative);
        int positiveColor = context.getResources().getColor(R.color.custom_dialog_negative);
        Utils.showCustomDialog(context, title, content, negativeButton, negativeColor, positiveButton, positiveColor, deleteListener);
    }

    /**
     * Informational dialog whose message includes presentLevel. Title and second button are null
     * with colour 0, and the listener is empty, so tapping the only button just closes it. The
     * confirm text and colour go in the first button slot.
     */
    public static void showWealthLevelDialog(Context context, String presentLevel) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = null;
        String content = "财富等级不足" + presentLevel + ",快去升级吧!";
        String negativeButton = null;
        int negativeColor = 0;
        String positiveButton = "确定";
        int positiveColor = context.getResources().getColor(R.color.custom_dialog_positive);
        Utils.showCustomDialog(context, title, content, positiveButton, positiveColor, negativeButton, negativeColor, new OnUserActionListener() {
            @Override
            public void userAction(boolean isTrue) {
            }
        });
    }

    /**
     * Non-cancelable notice with a single confirm button; only that button closes it, whether or
     * not listener is null.
     */
    public static void showNoticeDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_notice)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_confirm, listener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * leaveListener is on the positive button and payListener on the negative one; the dialog is
     * non-cancelable, so the user must pick one.
     */
    public static void showRoomFullDialog(Context context, String message, DialogInterface.OnClickListener leaveListener, DialogInterface.OnClickListener payListener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_room_full_notice)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_leave, leaveListener)
                .setNegativeButton(R.string.dialog_button_pay, payListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Centered, non-cancelable agreement dialog. note1 formats rule_content1 with the app name,
     * note2 shows the caller's spannable, and note3 is fixed text. Decline calls userAction(false)
     * and accept calls userAction(true), each before dismissing, so onUserActionListener must not
     * be null.
     */
    public static void showUserAgreementDialog(Context context, String title, SpannableStringBuilder builderContent, OnUserActionListener onUserActionListener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        final DialogHelper dialogHelper = new DialogHelper();

        View view = LayoutInflater.from(context).inflate(
                R.layout.user_agreement_dialog, null);
        TextView titleTv = (TextView) view
                .findViewById(R.id.tv_custom_notice_dialog_title);
        titleTv.setText(title);
        final TextView note1Tv = (TextView) view
                .findViewById(R.id.tv_custom_notice_dialog_note1);
        final TextView note2Tv = (TextView) view
                .findViewById(R.id.tv_custom_notice_dialog_note2);
        final TextView note3Tv = (TextView) view
                .findViewById(R.id.tv_custom_notice_dialog_note3);
        note1Tv.setText(String.format(context.getString(R.string.rule_content1), context.getString(R.string.app_name)));
        note2Tv.setText(builderContent);
        // LinkMovementMethod lets ClickableSpans in builderContent react to taps; the transparent
        // highlight hides the colour a tapped span would otherwise flash.
        note2Tv.setHighlightColor(Color.TRANSPARENT);
        note2Tv.setMovementMethod(LinkMovementMethod.getInstance());
        note3Tv.setText(context.getString(R.string.rule_content3));
        final TextView declineBtn = (TextView) view
                .findViewById(R.id.tv_dialog_exit);
        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserActionListener.userAction(false);
                dialogHelper.dismissIfAttached();
            }
        });
        final TextView confirmBtn = (TextView) view
                .findViewById(R.id.tv_dialog_use);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserActionListener.userAction(true);
                dialogHelper.dismissIfAttached();
            }
        });
        // With both cancel flags off, only decline and accept close the dialog.
        dialogHelper.setCancelable(false);
        dialogHelper.setTouchOutsideCancelable(false);
        dialogHelper.showDialog(context, view, 1.0f, Gravity.CENTER);
    }

    /**
     * Posts showid to the signed loginBlock endpoint. The asynchronous result goes to
     * openChatServiceFromResponse together with showid and reason, so that callback can open the
     * chat screen for this ban.
     */
    private static void requestChatServiceAccess(final Activity activity, final String showid, final String reason) {
        RequestParams params = new RequestParams();
        params.put("showid", showid);
        String requestUrl = HttpRequest.sign("/v2/users/login/loginBlock", 1);
        ResponseParser parser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(requestUrl, params, parser, activity);
        request.sendAsync((req, res) -> openChatServiceFromResponse(activity, showid, reason, req, res));
    }

    /**
     * One-button notice built from the mode10, mode11 and mode12 strings. It passes a null
     * listener and a final true, whereas the tip and warning dialogs pass a listener and false.
     */
    private static void showPatriarchalDialog(Context context) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = context.getResources().getString(R.string.str_patriarchal_mode10);
        String content = context.getResources().getString(R.string.str_patriarchal_mode11);
        String hint = context.getResources().getString(R.string.str_patriarchal_mode12);
        String black = context.getResources().getString(R.string.know);
        int blackColor = context.getResources().getColor(R.color.custom_dialog_positive);
        Utils.showSingleButtonDialog(context, title, content, hint, black, blackColor, null, true);
    }

    /**
     * Bottom action sheet with block, report and cancel. Block cancels the sheet and then calls
     * listener; report calls listener but leaves the sheet open; cancel only closes it. The caller
     * tells block from report by the clicked view's id.
     */
    public static void showChatMoreDialog(final Context context, final View.OnClickListener listener) {
        if (!Utils.isContextValid(context)) {
            return;
        }
        final DialogHelper dialogHelper = new DialogHelper();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_block_action, null);

        TextView btnBlock = (TextView) view.findViewById(R.id.tv_chat_block);
        TextView btnCancel = (TextView) view.findViewById(R.id.tv_chat_cancel);
        TextView btnReport = (TextView) view.findViewById(R.id.tv_chat_report);

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });

        btnBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogHelper.cancelIfAttached();
                listener.onClick(arg0);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialogHelper.cancelIfAttached();
            }
        });

        dialogHelper.showDialog(context, view, 1.0f,Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,R.style.dialog);
    }

    /**
     * One-button tip with the mode5 content and empty title and hint; listener receives the tap
     * through Utils.showSingleButtonDialog.
     */
    public static void showPatriarchalTipDialog(Context context, OnUserActionListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = "";
        String content = context.getResources().getString(R.string.str_patriarchal_mode5);
        String hint = "";
        String black = context.getResources().getString(R.string.know);
        int blackColor = context.getResources().getColor(R.color.custom_dialog_positive);
        Utils.showSingleButtonDialog(context, title, content, hint, black, blackColor, listener, false);
    }

    /**
     * Ban notice parsed from the JSON string data: showid, reason and duetime fill three format
     * strings, and the fourth line is fixed text. optString returns an empty string for a missing
     * key, so missing fields show as blanks. Only malformed JSON returns without a dialog. The
     * submit button starts the chat-service login chain.
     */
    public static void showOffNumberDialog(final Context context, String data) {
        if(!Utils.isContextValid(context)){
            return;
        }

        String showid;
        String reason;
        String duetime;
        try {
            JSONObject jo = new JSONObject(data);
            showid = jo.optString("showid");
            reason = jo.optString("reason");
            duetime = jo.optString("duetime");
            jo.optString("official_qq");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.show_off_number_dialog,
                null);
        TextView submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView msg1 = (TextView) view.findViewById(R.id.tv_off_num_msg1);
        TextView msg2 = (TextView) view.findViewById(R.id.tv_off_num_msg2);
        TextView msg3 = (TextView) view.findViewById(R.id.tv_off_num_msg3);
        TextView msg4 = (TextView) view.findViewById(R.id.tv_off_num_msg4);
        msg1.setText(String.format(ShowSelfApp.getStringRes(R.string.off_number_id), showid));
        msg2.setText(String.format(ShowSelfApp.getStringRes(R.string.off_number_reason), reason));
        msg3.setText(String.format(ShowSelfApp.getStringRes(R.string.off_number_time), duetime));
        msg4.setText(ShowSelfApp.getStringRes(R.string.official_QQ));
        // Width is the screen width minus 30dp on each side. Example: on a 1080 px screen where
        // dp2px(30) is 90, the width is 1080 - 180 = 900 px.
        int width = Utils.getScreenWidth() - DensityUtils.dp2px(30.0f) * 2;
        final DialogHelper dialogHelper = new DialogHelper();
        // An outside touch closes the notice without starting the request.
        dialogHelper.setTouchOutsideCancelable(true);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stored login tokens are cleared before the chat request, and the cast requires context to be
                // an Activity, or a ClassCastException is thrown.
                SettingsManager.getInstance().clearLoginTokens();
                requestChatServiceAccess((Activity) context, showid, reason);
                // Dismissing right after queuing the request is fine, because the response is
                // handled later through the activity passed in.
                dialogHelper.dismissIfAttached();
            }
        });
        dialogHelper.showDialog(context, view, 1.0f, Gravity.CENTER,
                width, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * Same as showNoticeDialog but cancelable: back or an outside touch can close it without
     * calling listener.
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_notice)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_confirm, listener)
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * One-button warning with the mode8 title and mode9 content, reporting the tap to listener.
     */
    public static void showPatriarchalWarningDialog(Context context, OnUserActionListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = context.getResources().getString(R.string.str_patriarchal_mode8);
        String content = context.getResources().getString(R.string.str_patriarchal_mode9);
        String hint = "";
        String black = context.getResources().getString(R.string.know);
        int blackColor = context.getResources().getColor(R.color.custom_dialog_positive);
        Utils.showSingleButtonDialog(context, title, content, hint, black, blackColor, listener, false);
    }

    /**
     * Cancelable by default. The negative button has no listener and only closes the dialog.
     */
    public static void showPromptDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		if(!Utils.isContextValid(context)){
			return;
		}
        new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message).setPositiveButton(R.string.positive, listener).setNegativeButton(R.string.negative, null).show();
    }

    /**
     * Two-button dialog with a fixed insufficient-balance message. Negative then positive text and
     * colours are passed in that order, and listener gets the choice through
     * Utils.showCustomDialog.
     */
    public static void showInsufficientCoinsDialog(Context context, OnUserActionListener listener) {
        if(!Utils.isContextValid(context)){
            return;
        }
        String title = "";
        String content = "对不起，您的秀币余额不足。立即获取秀币？";
        String negativeButton = context.getResources().getString(R.string.negative);
        int negativeColor = context.getResources().getColor(R.color.custom_dialog_negative);
        String positiveButton = context.getResources().getString(R.string.positive);
        int positiveColor = context.getResources().getColor(R.color.custom_dialog_positive);
        Utils.showCustomDialog(context, title, content, negativeButton, negativeColor, positiveButton, positiveColor, listener);
    }
}

/*
 * Extends the anchor panel with an owner-side function menu and thin public methods that forward
 * seat, PK, mic-queue and speaking events to the base class. The menu offers mic on/off, clear
 * gift amount and start/stop PK; the last two appear only in invite-type rooms. Clearing the
 * amount and stopping PK each open a confirm dialog first. Every menu and confirm button routes to
 * the one onClick, which drops fast double clicks and dispatches by view id. micOpen and pkStarted
 * change only through their setters, and the menu reads them each time it is built.
 */
package com.alsania.audio.control;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.audioroom.AudioRoomController.ResultCallback;
import com.alsania.model.MicroSeat;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import org.json.JSONArray;

import java.util.List;

/**
 * 主播端 (ShowRoomFragment2) 的语音房面板：麦位、连麦申请列表、功能菜单 (开关麦、清除礼物金额、PK)
 * 与设置/取消管理 (17/18)。聊天层收到的麦位、PK 消息经这里更新 AudioAnchorPanel 的视图。
 */
public class AudioFunctionPanel extends AudioAnchorPanel implements View.OnClickListener {
    /** 语音房区域，非语音房时隐藏 */
    public View functionLayout;
    /** 麦位列表，与 microSeats 是同一个列表 */
    public List<MicroSeat> micUsers;
    /**
     * Starts true, so before setMicEnabled is called the menu shows the mic as open and a tap
     * sends action 5.
     */
    private boolean micOpen = true;
    /**
     * Decides whether the PK item offers start or close. It is set only by setPkStarted, not by
     * startPk or endPk.
     */
    private boolean pkStarted;
    private DialogHelper functionMenuDialog;
    private DialogHelper cleanGiftDialog;
    private DialogHelper closePkDialog;

    public AudioFunctionPanel(AudioShowActivity activity, View rootView) {
        super(activity, rootView);
        functionLayout = rootView.findViewById(R.id.rl_audio_anchor_panel);
        // Points to the same list object as the base class's microSeats.
        micUsers = microSeats;
    }

    /**
     * 观众端与 AudioMicroMenu 共用麦位列表与适配器 (麦位表上显示的是它的适配器)
     */
    public void shareSeatsWith(AudioAnchorPanel panel) {
        // Afterwards both panels share one adapter and one list, so a seat update made through
        // either panel shows in both.
        microAdapter = panel.microAdapter;
        microSeats = panel.microSeats;
        micUsers = microSeats;
    }

    /**
     * 按房间类型显示麦位或主播头像
     */
    public void refreshLayout() {
        // The area is always made visible here; showRoomView chooses what it contains.
        functionLayout.setVisibility(View.VISIBLE);
        showRoomView();
    }

    /**
     * 主播麦的开关已由 setMicEnabled 记下
     */
    @Override
    protected void onAnchorMicStateChanged() {
    }

    /**
     * 连麦申请数变了：打开着的申请列表重新取
     */
    public void refreshInviteState() {
        // The reload happens only while the list dialog is showing; otherwise this call does
        // nothing.
        microListDialog.onApplyHandled();
    }

    public void setMicEnabled(boolean enabled) {
        micOpen = enabled;
        // The base class takes the inverse flag (closed), so enabled true passes false.
        setAnchorMicClosed(!enabled);
    }

    public void updateList(JSONArray seats) {
        setMicroSeats(seats);
    }

    public void updateScores(int state, int leftValue, int rightValue) {
        updatePkValue(state, leftValue, rightValue);
    }

    public void setPkStarted(boolean started) {
        pkStarted = started;
    }

    public void startPk() {
        showPkViews();
    }

    public void startCountdown(int seconds) {
        startPkCountDown(seconds);
    }

    public void endPk() {
        hidePkViews();
    }

    public void showMicQueue(int type) {
        showMicroListDialog(type);
    }

    public List<MicroSeat> getItems() {
        return microSeats;
    }

    /**
     * 麦位操作；seatIndex 为 -2 时不传座位号
     */
    public void sendCommand(int action, int seatIndex, int uid, boolean showLoading) {
        // The result is ignored because the callback is empty.
        micOperation(action, seatIndex, uid, new ResultCallback() {
            @Override
            public void result(Object object) {
            }
        }, showLoading);
    }

    /**
     * 邀请用户上麦，uids 以逗号分隔，position 为座位下标
     */
    public void sendMessage(String uids, int position, ResultCallback callback) {
        roomController.requestSeatInvite(uids, position, callback);
    }

    /**
     * 语音引擎报告某个用户是否在说话
     */
    public void setSpeaking(String uid, boolean speaking) {
        // The base class identifies speakers as roomId_uid, e.g. room 100 with uid "7" gives
        // "100_7".
        onSpeakingChanged(activity.getRoomId() + "_" + uid, speaking);
    }

    public void showFunctionMenu() {
        // A new dialog is built on each call. The field keeps only the latest one, which is the
        // one onClick dismisses.
        functionMenuDialog = new DialogHelper();
        View menuView = View.inflate(activity, R.layout.layout_audio_room_function_menu, null);
        RelativeLayout micState = (RelativeLayout) menuView.findViewById(R.id.rl_mic_state);
        ImageView micSwitchIcon = (ImageView) menuView.findViewById(R.id.iv_mic_switch);
        TextView micStateText = (TextView) menuView.findViewById(R.id.tv_mic_state);
        RelativeLayout clearAmount = (RelativeLayout) menuView.findViewById(R.id.rl_clear_amount);
        RelativeLayout startPk = (RelativeLayout) menuView.findViewById(R.id.rl_start_pk);
        TextView pkText = (TextView) menuView.findViewById(R.id.tv_start_pk);
        // The apply-state row is always hidden in this menu.
        menuView.findViewById(R.id.rl_mic_apply_state).setVisibility(View.GONE);
        micSwitchIcon.setImageResource(micOpen ? R.drawable.room_open_mic : R.drawable.room_close_mic);
        micStateText.setText(micOpen ? R.string.tex_micro_open : R.string.tex_micro_close);
        pkText.setText(pkStarted ? R.string.tex_pk_close : R.string.tex_pk_start);
        // 清除金额与 PK 只在连麦房有意义
        boolean inviteType = activity.roomInfo.isInviteType();
        clearAmount.setVisibility(inviteType ? View.VISIBLE : View.GONE);
        startPk.setVisibility(inviteType ? View.VISIBLE : View.GONE);
        micState.setOnClickListener(this);
        clearAmount.setOnClickListener(this);
        startPk.setOnClickListener(this);
        functionMenuDialog.setTouchOutsideCancelable(true);
        // Full screen width and 100 dp high, attached to the bottom, and closed by a touch
        // outside.
        functionMenuDialog.showDialog(activity, menuView, 1.0f, Gravity.BOTTOM, Utils.getScreenWidth(), DensityUtils.dp(100.0f), 0, R.style.dialog);
    }

    private DialogHelper showConfirm(int layoutId, int cancelId, int okId) {
        DialogHelper dialog = new DialogHelper();
        View view = View.inflate(activity, layoutId, null);
        view.findViewById(cancelId).setOnClickListener(this);
        view.findViewById(okId).setOnClickListener(this);
        dialog.setTouchOutsideCancelable(false);
        // A centered 280 × 150 dp box. Touching outside does not close it, so only its two buttons
        // do.
        dialog.showDialog(activity, view, 1.0f, Gravity.CENTER, DensityUtils.dp(280.0f), DensityUtils.dp(150.0f), R.style.dialog_transparent);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // A click that Utils reports as coming too soon after the previous one is dropped, so one
        // tap cannot open two dialogs.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.rl_mic_state) {
            functionMenuDialog.dismissIfAttached();
            // 与观众端相同：开着麦时发 5，关着时发 6
            sendCommand(micOpen ? 5 : 6, -2, userInfo.getUserId(), true);
        } else if (id == R.id.rl_clear_amount) {
            functionMenuDialog.dismissIfAttached();
            cleanGiftDialog = showConfirm(R.layout.layout_clean_gift, R.id.tv_clean_gift_cancel, R.id.tv_clean_gift_correct);
        } else if (id == R.id.tv_clean_gift_correct) {
            cleanGiftDialog.dismissIfAttached();
            roomController.requestGiftCoinAmount();
        } else if (id == R.id.tv_clean_gift_cancel) {
            cleanGiftDialog.dismissIfAttached();
        } else if (id == R.id.rl_start_pk) {
            functionMenuDialog.dismissIfAttached();
            // A running PK leads to the close confirmation; otherwise showPkTimeDialog asks for a
            // duration first.
            if (pkStarted) {
                closePkDialog = showConfirm(R.layout.layout_close_pk, R.id.tv_close_pk_cancel, R.id.tv_close_pk_correct);
            } else {
                showPkTimeDialog();
            }
        } else if (id == R.id.tv_close_pk_correct) {
            closePkDialog.dismissIfAttached();
            // pkStarted is not cleared here and stays true until setPkStarted(false) is called.
            stopPk();
        } else if (id == R.id.tv_close_pk_cancel) {
            closePkDialog.dismissIfAttached();
        }
    }
}

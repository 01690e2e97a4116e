/*
 * Runs the audio-room seat menu for the current user. Seat taps, the bottom function menu and
 * several confirm dialogs all share one onClick, and most seat actions end in sendSeatRequest,
 * which hands a numeric type, seat number and uid to micOperation. When the callback for a sit
 * (10) or an accept (1) fires, micActionState moves to 1 and publishing starts through the
 * LiveAudioRoom engine. A leave (7) moves it to 2 and stops publishing. showFunctionMenu redraws
 * its rows from micActionState, micOpen and pkStarted each time it builds the menu, and the
 * constructor joins the room's audio channel, which onPauseAudio leaves.
 */
package com.alsania.audio.control;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.live.LiveAudioRoom;
import com.alsania.adapter2.MicrophoneAdapter.OnMicroClickListener;
import com.alsania.audioroom.AudioRoomController.ResultCallback;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.model.MicroSeat;
import com.alsania.show.bean.UserBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.List;

public class AudioMicroMenu extends AudioAnchorPanel implements View.OnClickListener {
    /**
     * These flags start false and are set true by loadManagerPermissions from the manager config;
     * no method in this class clears them.
     */
    public boolean hasMicPermission;
    public boolean hasPermission2;
    public boolean hasKickPermission;
    public boolean hasDropMicPermission;
    /**
     * canLockSeat shows or hides the lock entry in the seat dialog. canClearGiftAmount and
     * canStartPk are only applied in showFunctionMenu, for invite-type rooms entered with
     * hasFlipIn.
     */
    public boolean canLockSeat;
    public boolean canClearGiftAmount;
    public boolean canStartPk;
    private DialogHelper micInviteDialog;
    private View micInviteView;

    private DialogHelper showInviteDialog;
    private DialogHelper cleanGiftDialog;//主播清除礼物金额弹窗
    private DialogHelper closePkDialog;//关闭pk时弹窗
    private DialogHelper dropMicDialog;//下麦时的弹窗

    /**
     * Index into microSeats of the last tapped seat, 0 until a tap. The two-argument
     * sendSeatRequest reads its seat number from here, so leave, lock, mic-state and take-down
     * requests act on that seat.
     */
    private int selectedIndex;//选中的mic话筒。

    private int pendingAction;//上麦动麦状态
    private DialogHelper functionMenuDialog;
    private ImageView micApplyIcon;//上下麦图片
    private TextView micApplyText;//上下麦文字
    private RelativeLayout micApplyLayout;//上下麦布局

    private boolean inviteFlag;

    /**
     * True from toggleMic until stopAudio, that is, while publishing. It turns repeated toggleMic
     * calls into no-ops, turns stopAudio into a no-op when not publishing, and blocks taps on free
     * seats in bindViews.
     */
    private boolean micToggling = false;
    /**
     * Records whether the seat in the last seat dialog was locked (status 2); tv_lock sends 9 when
     * this is true and 8 otherwise.
     */
    private boolean seatLocked = false;

    /**
     * Only 0, 1 and 2 are handled. startPk overwrites this with its argument, so any other value
     * makes the apply buttons do nothing.
     */
    private int micActionState = 2;//麦状态（上麦下麦状态）默认为下麦0=上麦（正在申请当中可上麦状态） 1=下麦（正在麦上需要下麦状态） 2=申请上麦（未申请需要点击申请上麦状态）

    /**
     * Changed only by setMicOpen, which runs when the callback of a 5 or 6 request fires.
     * toggleMic reads it right after a sit.
     */
    private boolean micOpen = true;//麦状态（开关麦 true为开麦 false为关麦）

    private boolean pkStarted;//pk状态开关 true为开启 false为关闭

    private RelativeLayout micStateLayout;//话筒layout
    private ImageView micSwitchIcon;//话筒的图片
    private TextView micStateText;//话筒的文字
    private ImageView pkIcon;//pk的图片
    private TextView pkText;//pk的文字
    /**
     * Created once in the constructor for the room id; publish, mute and leave calls all go
     * through this one engine.
     */
    private LiveAudioRoom audioEngine;

    /**
     * Parses the comma-separated manager config. For example, "0,8,15" sets hasMicPermission,
     * canLockSeat and canStartPk. Unknown codes and repeats are ignored, and an empty or null
     * config leaves every flag false.
     */
    private void loadManagerPermissions() {
        String managerConfig = ResourceConstants.getManagerPermissionConfig();
        if (!TextUtils.isEmpty(managerConfig)) {
            String[] split = managerConfig.split(",");
            for (int i = 0; i < split.length; i++) {
                if ("0".equals(split[i])) {
                    this.hasMicPermission = true;
                } else if ("2".equals(split[i])) {
                    this.hasPermission2 = true;
                } else if ("5".equals(split[i])) {
                    this.hasKickPermission = true;
                } else if ("7".equals(split[i])) {
                    this.hasDropMicPermission = true;
                } else if ("8".equals(split[i])) {
                    this.canLockSeat = true;
                } else if ("14".equals(split[i])) {
                    this.canClearGiftAmount = true;
                } else if ("15".equals(split[i])) {
                    this.canStartPk = true;
                }
            }
        }
    }

    /**
     * Builds a new bottom sheet on each call. Seat status 2 offers unlock and hides the take-seat
     * row, and status 3 offers lock and shows that row. Any other status keeps the inflated texts
     * and leaves seatLocked as an earlier call set it.
     */
    private void showMicInviteDialog(MicroSeat userList) {
        this.micInviteDialog = new DialogHelper();
        this.micInviteView = LayoutInflater.from(this.activity).inflate(com.bradavio.ui.R.layout.micro_invite_dialog_layout, null);
        TextView cancel = (TextView) this.micInviteView.findViewById(com.bradavio.ui.R.id.tv_cancel);
        TextView lock = (TextView) this.micInviteView.findViewById(com.bradavio.ui.R.id.tv_lock);
        TextView shangmai = (TextView) this.micInviteView.findViewById(com.bradavio.ui.R.id.tv_shangmai);
        View line = this.micInviteView.findViewById(com.bradavio.ui.R.id.line_shangmai);
        lock.setVisibility(this.canLockSeat ? View.VISIBLE : View.GONE);
        if (userList.getSeatStatus() == 2) {
            lock.setText(com.bradavio.ui.R.string.tex_unlock);
            this.seatLocked = true;
            shangmai.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else if (userList.getSeatStatus() == 3) {
            lock.setText(com.bradavio.ui.R.string.tex_lock);
            this.seatLocked = false;
            shangmai.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // All three rows share this class's onClick, which tells them apart by view id.
        lock.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shangmai.setOnClickListener(this);
        this.micInviteDialog.showDialog(this.activity, this.micInviteView, 1.0f, Gravity.BOTTOM, -1, -2, 0, com.bradavio.ui.R.style.dialog_transparent);
    }

    /**
     * Shows a centred 240 by 200 dp dialog with the anchor's avatar. tv_yes accepts with type 1
     * after audio permission, and tv_no sends type 4; both pass seat -2.
     */
    public void showShowInviteDialog() {
        this.showInviteDialog = new DialogHelper();
        View view = LayoutInflater.from(this.activity).inflate(com.bradavio.ui.R.layout.show_invite_dialog, null);
        this.showInviteDialog.showDialog(this.activity, view, 1.0f, Gravity.CENTER, DensityUtils.dp(240.0f), DensityUtils.dp(200.0f), 0, com.bradavio.ui.R.style.dialog_transparent);
        ImageView avatar = view.findViewById(com.bradavio.ui.R.id.iv_auction_profile_avatar);
        ImageLoader2.loadCachedImage(this.activity.anchor.getAnchor_avatar(), avatar);
        TextView no = view.findViewById(com.bradavio.ui.R.id.tv_no);
        no.setOnClickListener(this);
        TextView yes = view.findViewById(com.bradavio.ui.R.id.tv_yes);
        yes.setOnClickListener(this);
    }

    /**
     * Targets the seat at selectedIndex with the last flag true, so selectedIndex must still lie
     * within microSeats.
     */
    private void sendSeatRequest(int type, int uid) {
        sendSeatRequest(type, uid, this.microSeats.get(this.selectedIndex).getSeatNumber(), true);
    }

    private void sendSeatRequest(final int type, final int uid, int seatNumber, boolean z) {
        // Requests are silently dropped while either the data manager or the activity is missing.
        if (this.roomController != null && this.activity != null) {
            micOperation(type, seatNumber, uid, new ResultCallback() {
                @Override
                public void result(Object obj) {
                    // 本人上麦 (10 入座、1 接受邀请) 或下麦 (7) 成功：记下麦状态，麦上推流，下麦停止；
                    // 麦上关麦 (5)、开麦 (6) 成功：静音或恢复
                    if (type == 10 || type == 1) {
                        // State 1 is recorded before publishing so that the menu offers the leave
                        // entry. toggleMic then sets mute from micOpen; for example, micOpen true
                        // gives setMute(false).
                        startPk(1);
                        toggleMic(micOpen);
                    } else if (type == 7) {
                        // Returns to state 2. stopAudio only stops the stream if toggleMic had
                        // started it.
                        startPk(2);
                        stopAudio();
                    } else if (type == 5 || type == 6) {
                        // Type 5 gives micOpen false and mute true, and type 6 gives the reverse.
                        setMicOpen(type == 6);
                        setAudioMicMuted(type == 5);
                    }
                }
            }, z);
        }
    }

    /**
     * The seat request is sent once RECORD_AUDIO is granted. With state 0 this re-sends the apply;
     * with state 2 it asks for the tapped seat with the last flag false.
     */
    private void checkRecordPermission(final MicroSeat microSeat) {
        this.requestRecordPermission(new PermissionResultCallback() {
            @Override
            public void onGranted() {
                if (micActionState == 0) {
                    Utils.showToast(activity.getString(com.bradavio.ui.R.string.tex_apply_inviting));
                    sendMicApply();
                } else if (micActionState == 2) {
                    inviteFlag = false;
                    sendSeatRequest(10, userInfo.getUserId(), microSeat.getSeatNumber(), false);
                }
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * The mic on/off row is only offered while the user is on a seat (state 1).
     */
    private void updateMicStateLayout() {
        if (micStateLayout == null) return;
        if (micActionState == 1) {
            micStateLayout.setVisibility(View.VISIBLE);
        } else {
            micStateLayout.setVisibility(View.GONE);
        }
    }

    private void updateMicApplyView() {
        if (micApplyLayout == null) return;
        // State 1 means the user is on a seat, so the entry shows the leave-seat icon and text. In
        // every other state the row shows the apply-seat icon and text.
        if (micActionState == 1) {
            micApplyIcon.setImageResource(R.drawable.icon_chat_menu_apply_down);
            micApplyText.setText(R.string.tex_drop_micro);
            micApplyLayout.setVisibility(View.VISIBLE);
        } else {
            micApplyIcon.setImageResource(R.drawable.icon_chat_menu_apply_up);
            micApplyText.setText(R.string.tex_up_micro);
            micApplyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icon and text follow micOpen, which changes only when a 5 or 6 callback fires, not when the
     * row is tapped.
     */
    private void updateMicSwitchView() {
        if (micSwitchIcon == null) return;
        if (micOpen) {
            micSwitchIcon.setImageResource(R.drawable.room_open_mic);
            micStateText.setText(R.string.tex_micro_open);
        } else {
            micSwitchIcon.setImageResource(R.drawable.room_close_mic);
            micStateText.setText(R.string.tex_micro_close);
        }
    }

    /**
     * Both states keep the same icon; only the text tells start from close.
     */
    private void updatePkView() {
        if (pkIcon == null) return;
        if (pkStarted) {
            pkIcon.setImageResource(R.drawable.room_start_pk);
            pkText.setText(R.string.tex_pk_close);
        } else {
            pkIcon.setImageResource(R.drawable.room_start_pk);
            pkText.setText(R.string.tex_pk_start);
        }
    }

    /**
     * Dismisses only when showing, so cancel and confirm paths can call this without checking
     * first.
     */
    private void dismissMicInviteDialog() {
        if (micInviteDialog != null && micInviteDialog.isShowing()) {
            micInviteDialog.dismissIfAttached();
        }
    }

    private void dismissFunctionMenu() {
        if (functionMenuDialog != null && functionMenuDialog.isShowing()) {
            functionMenuDialog.dismissIfAttached();
        }
    }

    /**
     * Sends type 12 for the last tapped seat, and only in state 1, so onPauseAudio sends nothing
     * while the user is off a seat.
     */
    public void requestMicTakeDown() {
        if (this.micActionState == 1) {
            sendSeatRequest(12, userInfo.getUserId());
        }
    }

    public int getMicActionState() {
        return this.micActionState;
    }

    public boolean isMicOpen() {
        return this.micOpen;
    }

    /**
     * Sends an apply of type 2 with no particular seat; the state-0 branches use it.
     */
    public void sendMicApply() {
        inviteMicro(2);
    }

    /**
     * 以自己的身份发一个不指定座位的麦位请求
     */
    private void inviteMicro(int type) {
        sendSeatRequest(type, userInfo.getUserId(), -2, true);
    }

    /**
     * audioEngine must be assigned before initAudioEngine joins the channel, or the join would
     * call a null engine.
     */
    public AudioMicroMenu(AudioShowActivity activity, View view) {
        super(activity, view);
        //初始化语音操作
        audioEngine = new LiveAudioRoom(activity.getRoomId());
        loadManagerPermissions();
        initAudioEngine();
        bindViews();
    }

    @Override
    protected void onAnchorMicStateChanged() {
    }

    /**
     * Goes straight to requestSeatInvite with seat -1. It skips sendSeatRequest's null checks and
     * result handling.
     */
    public void sendMessage(String message, ResultCallback resultcallback) {
        roomController.requestSeatInvite(message, -1, resultcallback);
    }

    /**
     * On grant, sets inviteFlag and asks for type 10 on the last tapped seat with the last flag
     * true, where checkRecordPermission passes false.
     */
    public void showPendingSeatDialog(int i) {
        pendingAction = i;
        requestRecordPermission(new PermissionResultCallback() {
            @Override
            public void onGranted() {
                inviteFlag = true;
                sendSeatRequest(10, userInfo.getUserId(), microSeats.get(selectedIndex).getSeatNumber(), true);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * z is the wanted open state, so the mute value is its inverse. The first call starts
     * publishing, and later calls do nothing until stopAudio clears micToggling.
     */
    public void toggleMic(boolean z) {
        if (micToggling) {
            return;
        }
        micToggling = true;
        setAudioMicMuted(!z);
        if (audioEngine != null) {
            audioEngine.startPublish();
        }
    }

    /**
     * Requests the opposite of the current state: open (true) sends 5 to close, and closed sends 6
     * to open. micOpen itself changes only in the callback.
     */
    public void sendMicState(boolean isOpen, int uid) {
        sendSeatRequest(isOpen ? 5 : 6, uid);
    }

    public List<MicroSeat> getSeatList() {
        return this.microSeats;
    }

    /**
     * Sets micActionState to type, mirrors it into roomBaseInfo and redraws the apply row;
     * pkStarted is left untouched.
     */
    public void startPk(int type) {
        micActionState = type;
        this.activity.roomBaseInfo.setMicroActionState(type);
        updateMicApplyView();
    }

    public void setAudioMicMuted(boolean z) {
        if (audioEngine != null) {
            audioEngine.setMute(z);
        }
    }

    public void setMicOpen(boolean z) {
        micOpen = z;
    }

    /**
     * Only opens the confirm dialog; the type 7 request goes out from tv_drop_micro_correct.
     */
    public void requestDropMic() {
        showDropMicDialog();
    }

    /**
     * Only stores the flag; updatePkView reads it the next time showFunctionMenu builds the menu.
     */
    public void setPkStarted(boolean z) {
        pkStarted = z;
    }

    /**
     * Taps past the end of microSeats are ignored. With hasFlipIn, a seat that is not occupied
     * opens the seat dialog. Otherwise, status 2 only shows a locked toast, and status 3 starts
     * the permission check unless the user is already publishing. An occupied seat (status 1)
     * passes its member to PullStreamActivity.onUserSelected in both branches and does nothing in
     * other activities.
     */
    public void bindViews() {
        microAdapter.setOnMicroClickListener(new OnMicroClickListener() {
            @Override
            public void onMicroClick(int i) {
                if ((microSeats.size() - 1) < i) {
                    return;
                }
                // Stored before any dialog opens, so later clicks in that dialog act on this seat.
                selectedIndex = i;
                MicroSeat userList = microSeats.get(i);
                if ((AudioMicroMenu.this.activity.hasFlipIn)) {
                    if ((userList.getSeatStatus() != 1)) {
                        showMicInviteDialog(userList);
                    } else if (!(activity instanceof PullStreamActivity)) {
                        return;
                    } else {
                        UserBean bean = new UserBean();
                        bean.setUid(microSeats.get(selectedIndex).getMemberUid());
                        bean.setNickname(microSeats.get(selectedIndex).getMemberNickname());
                        ((PullStreamActivity) AudioMicroMenu.this.activity).onUserSelected(bean);
                    }
                } else {
                    if ((userList.getSeatStatus() == 1)) {
                        if (!(activity instanceof PullStreamActivity)) {
                            return;
                        }
                        UserBean bean = new UserBean();
                        bean.setUid(microSeats.get(selectedIndex).getMemberUid());
                        bean.setNickname(microSeats.get(selectedIndex).getMemberNickname());
                        ((PullStreamActivity) AudioMicroMenu.this.activity).onUserSelected(bean);
                    } else if ((userList.getSeatStatus() == 2)) {
                        Utils.showToast("主播已锁定该位置");
                    } else if (userList.getSeatStatus() == 3 && !micToggling) {
                        checkRecordPermission(userList);
                    }
                }
            }
        });
    }

    /**
     * Outside touches do not close it, so the user must choose cancel or confirm; confirm calls
     * requestGiftCoinAmount.
     */
    public void showCleanGiftDialog() {
        cleanGiftDialog = new DialogHelper();
        View cleanGiftView = LayoutInflater.from(activity).inflate(R.layout.layout_clean_gift, null);
        TextView cleanGiftCancel = (TextView) cleanGiftView.findViewById(R.id.tv_clean_gift_cancel);
        TextView cleanGiftCorrect = (TextView) cleanGiftView.findViewById(R.id.tv_clean_gift_correct);
        cleanGiftCancel.setOnClickListener(this);
        cleanGiftCorrect.setOnClickListener(this);
        cleanGiftDialog.setTouchOutsideCancelable(false);
        cleanGiftDialog.showDialog(activity, cleanGiftView, 1.0f, Gravity.CENTER, DensityUtils.dp(280.0f), DensityUtils.dp(150.0f), R.style.dialog_transparent);
    }

    /**
     * Confirm sends type 7 for the last tapped seat; outside touches are disabled here too.
     */
    public void showDropMicDialog() {
        dropMicDialog  = new DialogHelper();
        View dropMicView = LayoutInflater.from(activity).inflate(R.layout.layout_drop_micro, null);
        TextView dropMicCancel = (TextView) dropMicView.findViewById(R.id.tv_drop_micro_cancel);
        TextView dropMicCorrect = (TextView) dropMicView.findViewById(R.id.tv_drop_micro_correct);
        dropMicCancel.setOnClickListener(this);
        dropMicCorrect.setOnClickListener(this);
        dropMicDialog.setTouchOutsideCancelable(false);
        dropMicDialog.showDialog(activity, dropMicView, 1.0f, Gravity.CENTER, DensityUtils.dp(280.0f), DensityUtils.dp(150.0f), R.style.dialog_transparent);
    }

    /**
     * Opened from the PK row only while pkStarted is true.
     */
    public void showClosePkDialog(){
        closePkDialog = new DialogHelper();
        View closePkView = LayoutInflater.from(activity).inflate(R.layout.layout_close_pk, null);
        TextView closePkCancel = (TextView) closePkView.findViewById(R.id.tv_close_pk_cancel);
        TextView closePkCorrect = (TextView) closePkView.findViewById(R.id.tv_close_pk_correct);
        closePkCancel.setOnClickListener(this);
        closePkCorrect.setOnClickListener(this);
        closePkDialog.setTouchOutsideCancelable(false);
        closePkDialog.showDialog(activity, closePkView, 1.0f, Gravity.CENTER, DensityUtils.dp(280.0f), DensityUtils.dp(150.0f), R.style.dialog_transparent);
    }

    /**
     * Inflates a fresh menu on each call, rebinds the row fields and redraws every row, so the
     * menu shows the state at open time. The clear and PK rows follow the manager flags only in
     * invite-type rooms entered with hasFlipIn; otherwise they keep their layout visibility.
     */
    public void showFunctionMenu() {
        functionMenuDialog = new DialogHelper();
        View menuView = View.inflate(activity, R.layout.layout_audio_room_function_menu, null);
        micStateLayout = (RelativeLayout) menuView.findViewById(R.id.rl_mic_state);//话筒rl
        micSwitchIcon = (ImageView) menuView.findViewById(R.id.iv_mic_switch);//话筒图片
        micStateText = (TextView) menuView.findViewById(R.id.tv_mic_state);//话筒文字
        RelativeLayout clearAmount = (RelativeLayout) menuView.findViewById(R.id.rl_clear_amount);//清除金额rl
        RelativeLayout startPk = (RelativeLayout) menuView.findViewById(R.id.rl_start_pk);//开始pkrl
        pkIcon = (ImageView) menuView.findViewById(R.id.iv_start_pk);//开始pk图片
        pkText = (TextView) menuView.findViewById(R.id.tv_start_pk);//开始pk文字
        micApplyLayout = (RelativeLayout) menuView.findViewById(R.id.rl_mic_apply_state);//申请上下麦rl
        micApplyIcon = (ImageView) menuView.findViewById(R.id.iv_mic_apply_state);//上下麦图片
        micApplyText = (TextView) menuView.findViewById(R.id.tv_mic_apply_state);//上下麦文字
        micStateLayout.setOnClickListener(this);
        clearAmount.setOnClickListener(this);
        startPk.setOnClickListener(this);
        micApplyLayout.setOnClickListener(this);
        updateMicStateLayout();
        updateMicApplyView();
        updateMicSwitchView();
        updatePkView();
        if (activity.roomInfo.isInviteType() && activity.hasFlipIn) {
            clearAmount.setVisibility(canClearGiftAmount ? View.VISIBLE : View.GONE);
            startPk.setVisibility(canStartPk ? View.VISIBLE : View.GONE);
        }
        functionMenuDialog.setTouchOutsideCancelable(true);
        functionMenuDialog.showDialog(activity, menuView, 1.0f, Gravity.BOTTOM, Utils.getScreenWidth(), DensityUtils.dp(100.0f), 0, R.style.dialog);
    }

    /**
     * Hides the PK views after the base panel has hidden the room view.
     */
    @Override
    public void hideRoomView() {
        super.hideRoomView();
        hidePkViews();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any dialog or request is touched.
        if (Utils.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.tv_no: {
                if (showInviteDialog != null) {
                    showInviteDialog.dismissIfAttached();
                }
                // Declining sends type 4 with seat -2 and needs no record permission.
                sendSeatRequest(4, userInfo.getUserId(), -2, true);
                break;
            }
            case R.id.tv_yes: {
                if (showInviteDialog != null) {
                    showInviteDialog.dismissIfAttached();
                }
                requestRecordPermission(new PermissionResultCallback() {
                    @Override
                    public void onGranted() {
                        // Accepting sits via type 1, whose callback starts publishing, which is
                        // why it waits for audio permission.
                        sendSeatRequest(1, userInfo.getUserId(), -2, true);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            }
            case R.id.tv_lock:
                dismissMicInviteDialog();
                // Sends uid 0 on the last tapped seat: 8 to lock, 9 to unlock.
                sendSeatRequest(seatLocked ? 9 : 8, 0);
                break;
            case R.id.tv_shangmai: {
                // In rooms that are not invite type, the dialog stays open and only a toast is
                // shown.
                if (!activity.roomInfo.isInviteType()) {
                    Utils.showToast(R.string.tex_chat_close);
                    return;
                }
                dismissMicInviteDialog();
                if (micActionState == 0) {
                    Utils.showToast(activity.getString(com.bradavio.ui.R.string.tex_apply_inviting));
                    sendMicApply();
                } else if (micActionState == 1) {
                    requestDropMic();
                } else if (micActionState == 2) {
                    // State 2 goes through showPendingSeatDialog, which needs audio permission
                    // before sitting on the selected seat.
                    showPendingSeatDialog(1);
                }
                break;
            }
            case R.id.tv_cancel:
                dismissMicInviteDialog();
                break;
            case R.id.rl_mic_state:
                dismissFunctionMenu();
                // Passes the current open state, which sendMicState turns into the opposite
                // request.
                sendMicState(isMicOpen(), userInfo.getUserId());
                break;

            case R.id.rl_clear_amount:
                //清除金额
                dismissFunctionMenu();
                showCleanGiftDialog();
                break;

            case R.id.tv_clean_gift_correct:
                //清除金额弹窗确定
                cleanGiftDialog.dismissIfAttached();
                roomController.requestGiftCoinAmount();
                break;

            case R.id.tv_clean_gift_cancel:
                //清除金额弹窗取消
                cleanGiftDialog.dismissIfAttached();
                break;

            case R.id.rl_mic_apply_state:
                if (!activity.roomInfo.isInviteType()) {
                    Utils.showToast(R.string.tex_chat_close);
                    return;
                }
                dismissFunctionMenu();
                if (micActionState == 0) {
                    Utils.showToast(activity.getString(com.bradavio.ui.R.string.tex_apply_inviting));
                    sendMicApply();
                } else if (micActionState == 1) {
                    //正在麦上需要下麦状态
                    requestDropMic();
                } else if (micActionState == 2) {
                    // Sits on selectedIndex, which is the last tapped seat, or 0 if no seat was
                    // tapped.
                    showPendingSeatDialog(1);
                }
                break;

            case R.id.tv_drop_micro_correct:
                //下麦提示框确定
                dropMicDialog.dismissIfAttached();
                // The callback for type 7 returns the state to 2 and stops publishing.
                sendSeatRequest(7, userInfo.getUserId());
                break;

            case R.id.tv_drop_micro_cancel:
                //下麦提示框取消
                dropMicDialog.dismissIfAttached();
                break;

            case R.id.rl_start_pk:
                //开始pk
                dismissFunctionMenu();
                // pkStarted changes only through setPkStarted, so tapping this row never flips it.
                if (pkStarted) {
                    showClosePkDialog();
                } else {
                    showPkTimeDialog();
                }
                break;

            case R.id.tv_close_pk_correct:
                //关闭pk弹窗确定
                closePkDialog.dismissIfAttached();
                // The close confirmation calls stopPk; the PK request without minutes is used to end a
                // running PK.
                stopPk();
                break;

            case R.id.tv_close_pk_cancel:
                //关闭pk弹窗取消
                closePkDialog.dismissIfAttached();
                break;
        }
    }

    /**
     * For example, room id 1234 joins the channel "liveroom_1234"; the constructor calls this
     * once.
     */
    public void initAudioEngine() {
        // joins the audio channel of the current room
        audioEngine.joinRoom("liveroom" + "_" + activity.getRoomId());
    }

    /**
     * The micToggling guard lets stopPublish run only after toggleMic started publishing, and
     * clearing it lets the next sit publish again.
     */
    public void stopAudio() {
        if(!micToggling) {
            return;
        }
        micToggling = false;
        if (audioEngine != null) {
            audioEngine.stopPublish();
        }
    }

    /**
     * The take-down goes out first and only when the user is on a seat; leaveRoom is called right
     * after, whatever the state.
     */
    public void onPauseAudio() {
        requestMicTakeDown();
        audioEngine.leaveRoom();
    }
}

/*
 * Drives the anchor-side panel of an audio room: it binds the room-notice text, the anchor avatar,
 * the seat grid and the PK score and timer views from a root view, and updates them from server
 * results and from speaking events. In invite-type rooms the seat grid is shown and filled from
 * the controller's seat list; in other rooms only the anchor avatar is shown. Server requests go
 * through one AudioRoomController, whose callbacks feed setMicroSeats, showRoomNotice and the list
 * dialog. The constructor must finish before other calls, since it loads the PK durations and
 * binds every view field these methods use.
 */
package com.alsania.audio.control;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.adapter2.MicrophoneAdapter;
import com.alsania.model.MicroSeat;
import com.alsania.model.VoiceLinkedUser;
import com.alsania.audioroom.AudioRoomController;
import com.alsania.domain.UserInfo;
import com.alsania.image.ConfigCache;
import com.alsania.image.ImageLoader2;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionCallback;
import com.alsania.show.utils.RoomStateListener;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.RoomNoticeActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.alsania.viewlistener.ViewActionListener;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Subclasses must implement onAnchorMicStateChanged, which runs after each setAnchorMicClosed
 * call; the room start and stop callbacks are empty here.
 */
public abstract class AudioAnchorPanel implements ViewActionListener, RoomStateListener {
    /**
     * Holds one of two overlays on the anchor avatar: the mic-closed icon set by
     * setAnchorMicClosed, or the speaking icon set by onSpeakingChanged in invite-type rooms.
     */
    private View anchorHeaderCover;
    /**
     * Only one countdown is kept; every start path cancels the previous timer before making a new
     * one, so two timers never write to pkStateText together.
     */
    private PkCountDownTimer pkTimer;
    private DialogHelper noticeDialog;
    /**
     * While true, speaking events neither hide nor replace the mic-closed overlay.
     */
    private boolean anchorMicClosed;
    /**
     * Minutes last picked in the PK duration wheel, read when the start button is pressed.
     */
    private int selectedPkDuration;
    /**
     * Created on the first record-permission request and reused, so that
     * onRequestPermissionsResult can pass results to the same instance.
     */
    private PermissionRequester permissionHelper;
    public RelativeLayout microListRoot;
    public RelativeLayout pkProgressLayout;
    public ImageView pkDecorateImage;
    public ImageView arrowImage;
    public ImageView leftPkResultImage;
    public ImageView rightPkResultImage;
    public ImageView leftPkResultBigImage;
    public ImageView rightPkResultBigImage;
    public TextView roomNoticeText;
    public TextView leftPkValueText;
    public TextView rightPkValueText;
    public TextView pkStateText;
    public SVGAImageView anchorSpeakingSvga;
    public MicrophoneAdapter microAdapter;
    public GridView microGrid;
    public ImageView anchorAvatar;
    public LinearLayout pkResultBigLayout;
    public RelativeLayout anchorAvatarLayout;
    /**
     * Seat list shared with the adapter through setSeats; setMicroSeats clears and refills this
     * same list instead of replacing it, so the adapter's reference stays valid.
     */
    public List<MicroSeat> microSeats = new ArrayList<>();
    /**
     * Kept parallel to pkDurationLabels: index i of the wheel shows label i and selects duration
     * i.
     */
    public List<Integer> pkDurations = new ArrayList<>();
    public List<String> pkDurationLabels = new ArrayList<>();
    /**
     * True shows the tall 200dp seat grid with an up arrow, false the 100dp grid with a down
     * arrow.
     */
    private boolean expanded = true;
    /**
     * A single listener for the arrow, which toggles the grid height, and for the notice text,
     * which loads and shows the room notice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_micro_room_arrow) {
                expanded = !expanded;
                updateMicroGridHeight();
            } else if (id == R.id.tv_room_notice) {
                requestRoomNotice();
            }
        }
    };
    public AudioShowActivity activity;
    public View rootView;
    public MicroListDialog microListDialog;
    public UserInfo userInfo;
    public AudioRoomController roomController;
    /**
     * Loaded once so onSpeakingChanged can compare by reference and set the background only when
     * another drawable is on the cover.
     */
    private Drawable speakingDrawable;

    /**
     * Loads the PK durations, then binds the views; the activity, controller and dialog are set
     * first because later methods read them.
     */
    public AudioAnchorPanel(AudioShowActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        microListDialog = new MicroListDialog(activity);
        userInfo = PrefsHelper.getUserInfo(activity);
        roomController = new AudioRoomController(activity);
        speakingDrawable = activity.getResources().getDrawable(R.drawable.icon_gift_micro_audio_speaking_anchor);
        loadPkDurations();
        initView();
    }

    /**
     * Builds a new notice dialog each time and keeps it in noticeDialog, which requestRoomNotice
     * checks to avoid opening a second one.
     */
    private void showRoomNotice(String notice) {
        noticeDialog = new DialogHelper();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_room_notice, null);
        ImageView closeBtn = (ImageView) view.findViewById(R.id.iv_close);
        ImageView editBtn = (ImageView) view.findViewById(R.id.iv_edit_notice);
        ((TextView) view.findViewById(R.id.tv_room_notice_content)).setText(notice);
        // 只有主播本人可以编辑公告
        editBtn.setVisibility(userInfo.getUserId() == activity.anchor.getAnchor_uid() ? View.VISIBLE : View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismissIfAttached();
            }
        });
        // Closes the notice before opening the edit screen and passes the current room id, so that
        // screen opens on this room.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticeDialog.dismissIfAttached();
                Intent intent = new Intent(activity, RoomNoticeActivity.class);
                intent.putExtra("roomId", activity.getRoomId());
                activity.startActivity(intent);
            }
        });
        // Fixed size of 335 by 265 dp converted to pixels, centred, with a transparent dialog
        // style.
        noticeDialog.showDialog(activity, view, 1.0F, Gravity.CENTER, DensityUtils.dp2px(335.0F), DensityUtils.dp2px(265.0F), 0, R.style.dialog_transparent);
    }

    /**
     * Sends the chosen length in minutes to the controller; no result callback is given.
     */
    private void startPk(int minutes) {
        roomController.requestPkWithMinutes(activity, activity.getRoomId(), minutes, null);
    }

    /**
     * Every view field is bound here, so any method that touches a view needs this call to have
     * run first.
     */
    public void initView() {
        anchorAvatar = (ImageView) rootView.findViewById(R.id.iv_anchor_center_avatar);
        anchorHeaderCover = rootView.findViewById(R.id.v_anchor_header_cover);
        // The avatar overlay starts hidden until a mic-closed or speaking event sets it.
        anchorHeaderCover.setVisibility(View.GONE);
        anchorAvatarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_anchor_center_avatar);
        roomNoticeText = (TextView) rootView.findViewById(R.id.tv_room_notice);
        microListRoot = (RelativeLayout) rootView.findViewById(R.id.rl_micro_room_list_root);
        microGrid = (GridView) rootView.findViewById(R.id.gv_micro);
        pkDecorateImage = (ImageView) rootView.findViewById(R.id.iv_micro_room_pk_decorate);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_micro_room_arrow);
        pkProgressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_micro_room_pk_progress);
        leftPkValueText = (TextView) rootView.findViewById(R.id.tv_left_pk_value);
        leftPkResultImage = (ImageView) rootView.findViewById(R.id.iv_left_pk_result);
        pkResultBigLayout = (LinearLayout) rootView.findViewById(R.id.ll_pk_result_big);
        leftPkResultBigImage = (ImageView) rootView.findViewById(R.id.iv_room_pk_result_left);
        pkStateText = (TextView) rootView.findViewById(R.id.tv_pk_state);
        rightPkResultImage = (ImageView) rootView.findViewById(R.id.iv_right_pk_result);
        rightPkValueText = (TextView) rootView.findViewById(R.id.tv_right_pk_value);
        rightPkResultBigImage = (ImageView) rootView.findViewById(R.id.iv_room_pk_result_right);
        anchorSpeakingSvga = (SVGAImageView) rootView.findViewById(R.id.iv_anchor_micro_living);
        roomNoticeText.setOnClickListener(clickListener);
        arrowImage.setOnClickListener(clickListener);
        microAdapter = new MicrophoneAdapter(activity);
        microGrid.setAdapter(microAdapter);
    }

    /**
     * Forces the grid to its expanded height and restarts the countdown; for example 90 seconds
     * gives a 90000 ms timer that ticks every 1000 ms.
     */
    public void startPkCountDown(int seconds) {
        expanded = true;
        updateMicroGridHeight();
        cancelPkTimer();
        // A zero or negative count cancels the old timer and starts no new one, leaving the state
        // text as it was.
        if (seconds > 0) {
            pkTimer = new PkCountDownTimer(seconds * 1000, 1000L);
            pkTimer.start();
        }
    }

    /**
     * Always shows both scores; the win, lose or draw icons and the end text are only set when
     * state is 1.
     */
    public void updatePkValue(int state, int leftValue, int rightValue) {
        leftPkValueText.setText("" + leftValue);
        rightPkValueText.setText("" + rightValue);
        // state 为 1 表示 PK 已结束
        if (state == 1) {
            // Stops the countdown first so that a later tick cannot overwrite the end text set
            // below.
            cancelPkTimer();
            if (leftValue > rightValue) {
                leftPkResultImage.setImageResource(R.drawable.room_pk_win);
                rightPkResultImage.setImageResource(R.drawable.room_pk_lose);
            } else if (leftValue == rightValue) {
                leftPkResultImage.setImageResource(R.drawable.room_pk_equal);
                rightPkResultImage.setImageResource(R.drawable.room_pk_equal);
            } else {
                leftPkResultImage.setImageResource(R.drawable.room_pk_lose);
                rightPkResultImage.setImageResource(R.drawable.room_pk_win);
            }
            pkStateText.setText("\u5df2\u7ed3\u675f");
        }
    }

    /**
     * Passes the action code, seat position, user id and flag to the controller unchanged.
     */
    public void micOperation(int action, int position, int uid, AudioRoomController.ResultCallback callback, boolean flag) {
        roomController.requestSeatAction(action, position, uid, callback, flag);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null && permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {}
    }

    /**
     * Handles buttons in the seat dialog: cancelling one's own invite with action 12 and the
     * current user's id, or accepting or refusing an applicant with action 2 or 3 and that
     * applicant's uid. Each passes position -2 and tells the dialog once the request returns.
     */
    @Override
    public void onAction(View view, VoiceLinkedUser user) {
        int id = view.getId();
        if (id == R.id.btn_cancel_invite) {
            micOperation(12, -2, userInfo.getUserId(), new AudioRoomController.ResultCallback() {
                @Override
                public void result(Object data) {
                    notifyInviteCancelled();
                    Utils.showToast(activity.getString(R.string.tex_apply_cancel_invite));
                }
            }, false);
        } else if (id == R.id.iv_voice_accept) {
            micOperation(2, -2, user.getUid(), new AudioRoomController.ResultCallback() {
                @Override
                public void result(Object data) {
                    notifyApplyHandled();
                }
            }, false);
        } else if (id == R.id.iv_voice_refuse) {
            micOperation(3, -2, user.getUid(), new AudioRoomController.ResultCallback() {
                @Override
                public void result(Object data) {
                    notifyApplyHandled();
                }
            }, false);
        }
    }

    /**
     * Asks for RECORD_AUDIO through the shared requester; on denial it shows the settings prompt
     * first and then tells the caller.
     */
    public void requestRecordPermission(final PermissionResultCallback callback) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(activity);
        }
        permissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(String message) {
                new PermissionSettingsNavigator(activity).showPermissionDeniedDialog(message);
                callback.onDenied();
            }
        });
    }

    /**
     * Stream ids are compared as roomId + "_" + uid, for the anchor and for every seat; for
     * example room 88 with seat member 7 matches the stream "88_7".
     */
    public void onSpeakingChanged(String streamId, boolean speaking) {
        boolean inviteType = activity.roomInfo.isInviteType();
        if (!inviteType) {
            // Outside invite rooms the overlay is only hidden, never shown, and only when the mic
            // is not closed, so a mic-closed icon stays; the SVGA animation shows speaking
            // instead.
            if (anchorHeaderCover.getVisibility() == View.VISIBLE && !anchorMicClosed) {
                anchorHeaderCover.setVisibility(View.GONE);
            }
            if (speaking) {
                ImageLoader2.loadSvgaImage(activity, "audioroom/audio_room_speaking.svga", anchorSpeakingSvga);
                anchorSpeakingSvga.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.stopSvga(anchorSpeakingSvga);
                anchorSpeakingSvga.setVisibility(View.GONE);
            }
        } else if (streamId.equals(activity.getRoomId() + "_" + activity.anchor.getAnchor_uid()) && !anchorMicClosed) {
            if (anchorHeaderCover.getBackground() != speakingDrawable) {
                anchorHeaderCover.setBackground(speakingDrawable);
            }
            anchorHeaderCover.setVisibility(speaking ? View.VISIBLE : View.GONE);
        }
        // Each seat whose member matches the stream takes the new state, then the grid redraws
        // once for the whole list.
        if (microSeats != null && microSeats.size() > 0) {
            for (MicroSeat seat : microSeats) {
                if (streamId.equals(activity.getRoomId() + "_" + seat.getMemberUid())) {
                    seat.setSpeaking(speaking);
                }
            }
            microAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized so two seat-list results on this instance cannot clear and fill the shared list
     * at once.
     */
    public synchronized void setMicroSeats(JSONArray array) {
        if (microSeats.size() > 0) {
            microSeats.clear();
        }
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object; that value is
                // passed to MicroSeat.parse as is.
                MicroSeat seat = MicroSeat.parse(array.optJSONObject(i));
                microSeats.add(seat);
            }
            microAdapter.setSeats(microSeats);
        }
    }

    /**
     * The seat dialog gets this panel as its listener, so its buttons come back through onAction.
     */
    public void showMicroListDialog(int type) {
        microListDialog.show(activity, type, activity.roomInfo.getAudioRoomType(), this);
    }

    /**
     * Shows the large result banner for 3 seconds, then updates the small score row. If left is 8
     * and right is 5, the left shows win and the right fail; on a tie both show equal; if left is
     * lower, the left shows fail and the right keeps the default win.
     */
    public void showPkResult(int state, int leftValue, int rightValue) {
        pkResultBigLayout.setVisibility(View.VISIBLE);
        int rightRes = R.drawable.room_pk_result_win_bg;
        if (leftValue > rightValue) {
            leftPkResultBigImage.setImageResource(R.drawable.room_pk_result_win_bg);
            rightPkResultBigImage.setImageResource(R.drawable.room_pk_result_fail_bg);
        } else {
            if (leftValue == rightValue) {
                rightRes = R.drawable.room_pk_result_equal_bg;
                leftPkResultBigImage.setImageResource(R.drawable.room_pk_result_equal_bg);
            } else {
                leftPkResultBigImage.setImageResource(R.drawable.room_pk_result_fail_bg);
            }
            rightPkResultBigImage.setImageResource(rightRes);
        }
        // After 3000 ms the banner is hidden and both images are cleared, so a later result does
        // not briefly show the old one.
        leftPkResultBigImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                pkResultBigLayout.setVisibility(View.GONE);
                leftPkResultBigImage.setImageResource(0);
                rightPkResultBigImage.setImageResource(0);
            }
        }, 3000L);
        // The state is passed on, so a final result here also stops the timer and sets the end
        // text.
        updatePkValue(state, leftValue, rightValue);
    }

    /**
     * Always swaps the closed-mic drawable onto the overlay, then shows it only when closed;
     * onSpeakingChanged later restores the speaking drawable when needed.
     */
    public void setAnchorMicClosed(boolean closed) {
        anchorMicClosed = closed;
        anchorHeaderCover.setBackground(activity.getResources().getDrawable(R.drawable.icon_gift_micro_audio_close_anchor));
        anchorHeaderCover.setVisibility(closed ? View.VISIBLE : View.GONE);
        onAnchorMicStateChanged();
    }

    protected abstract void onAnchorMicStateChanged();

    /**
     * dp values are turned into pixels and the grid's existing RelativeLayout params are changed,
     * so the grid must sit inside a RelativeLayout.
     */
    public void updateMicroGridHeight() {
        float height;
        if (expanded) {
            arrowImage.setImageResource(R.drawable.icon_arrow_up);
            height = 200.0F;
        } else {
            arrowImage.setImageResource(R.drawable.icon_arrow_down);
            height = 100.0F;
        }
        int heightPx = DensityUtils.dp2px(height);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) microGrid.getLayoutParams();
        layoutParams.height = heightPx;
        microGrid.setLayoutParams(layoutParams);
    }

    /**
     * Invite rooms reset the grid to expanded and request a fresh seat list; other rooms load the
     * anchor's avatar with the placeholder image for both loading and error.
     */
    public void showRoomView() {
        roomNoticeText.setVisibility(View.VISIBLE);
        if (!activity.roomInfo.isInviteType()) {
            anchorAvatarLayout.setVisibility(View.VISIBLE);
            microListRoot.setVisibility(View.GONE);
            ImageLoader2.loadImageSized(activity, activity.roomInfo.getAvatar(), R.drawable.default_placeholder_image_logo,
                    R.drawable.default_placeholder_image_logo, anchorAvatar);
        } else {
            anchorAvatarLayout.setVisibility(View.GONE);
            microListRoot.setVisibility(View.VISIBLE);
            expanded = true;
            updateMicroGridHeight();
            loadMicroList();
        }
    }

    /**
     * The controller's result is cast to a JSONArray and handed to setMicroSeats.
     */
    public void loadMicroList() {
        roomController.requestSeatList(new AudioRoomController.ResultCallback() {
            @Override
            public void result(Object data) {
                setMicroSeats((JSONArray) data);
            }
        });
    }

    /**
     * The arrow is hidden during PK, so the grid height cannot be toggled until hidePkViews brings
     * it back.
     */
    public void showPkViews() {
        pkDecorateImage.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.GONE);
        pkProgressLayout.setVisibility(View.VISIBLE);
        microAdapter.setLiveMode(true);
    }

    /**
     * The timer field is kept after cancel; cancelling it again does no harm.
     */
    public void cancelPkTimer() {
        if (pkTimer != null) {
            pkTimer.cancel();
        }
    }

    /**
     * Clears both scores, the state text and every result image, so the next PK starts from an
     * empty display.
     */
    public void hidePkViews() {
        pkDecorateImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.VISIBLE);
        pkProgressLayout.setVisibility(View.GONE);
        leftPkValueText.setText("");
        pkStateText.setText("");
        rightPkValueText.setText("");
        leftPkResultImage.setImageResource(0);
        rightPkResultImage.setImageResource(0);
        pkResultBigLayout.setVisibility(View.GONE);
        leftPkResultBigImage.setImageResource(0);
        rightPkResultBigImage.setImageResource(0);
        microAdapter.setLiveMode(false);
    }

    /**
     * Shows a toast and opens no dialog when no durations were loaded.
     */
    public void showPkTimeDialog() {
        if (pkDurations.size() == 0) {
            Utils.showToast("\u83b7\u53d6\u8d44\u6e90\u5931\u8d25");
            return;
        }
        final DialogHelper dialog = new DialogHelper();
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_chat_pk_time, null);
        WheelView wheelView = (WheelView) view.findViewById(R.id.wv_chat_pk_time);
        TextView startBtn = (TextView) view.findViewById(R.id.tv_chat_start_pk);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_chat_cancel_pk);
        // The first duration is the default, so pressing start before any wheel selection event
        // still has a value.
        selectedPkDuration = pkDurations.get(0).intValue();
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<>(pkDurationLabels));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The wheel index maps to pkDurations because the labels were built in the same
                // loop.
                selectedPkDuration = pkDurations.get(index).intValue();
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPk(selectedPkDuration);
                dialog.dismissIfAttached();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfAttached();
            }
        });
        dialog.setCancelable(true);
        dialog.showDialog(activity, view, 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
    }

    /**
     * Asks the controller for a PK request with the room id and no minutes or callback.
     */
    public void stopPk() {
        roomController.requestPk(activity, activity.getRoomId(), null);
    }

    public void requestRoomNotice() {
        // Skips the request while a notice dialog is already showing, so repeated taps do not
        // stack dialogs.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            return;
        }
        roomController.requestNotice(new AudioRoomController.ResultCallback() {
            @Override
            public void result(Object data) {
                showRoomNotice((String) data);
            }
        });
    }

    public void notifyInviteCancelled() {
        microListDialog.onInviteCancelled();
    }

    public void notifyApplyHandled() {
        microListDialog.onApplyHandled();
    }

    // 从配置中读取可选的 PK 时长（分钟，逗号分隔）
    public void loadPkDurations() {
        pkDurations.clear();
        pkDurationLabels.clear();
        try {
            String durations = ConfigCache.getPkDurations();
            if (!TextUtils.isEmpty(durations)) {
                // For a config of "5,10" this gives durations 5 and 10, each label being the item
                // followed by a space and a suffix. A non-numeric item throws in parseInt before
                // either add, so both lists stay the same length and keep the items read before
                // it.
                String[] items = durations.split(",");
                for (int i = 0; i < items.length; i++) {
                    pkDurations.add(Integer.valueOf(Integer.parseInt(items[i])));
                    pkDurationLabels.add(items[i] + " \u5206\u949f");
                }
            }
        } catch (Exception e) {
            Utils.showToast("\u83b7\u53d6\u8d44\u6e90\u5931\u8d25");
        }
    }

    /**
     * Resets the grid to expanded for the next showRoomView and stops any running countdown.
     */
    public void hideRoomView() {
        expanded = true;
        cancelPkTimer();
        roomNoticeText.setVisibility(View.GONE);
        microListRoot.setVisibility(View.GONE);
        anchorAvatarLayout.setVisibility(View.GONE);
        anchorHeaderCover.setVisibility(View.GONE);
    }

    @Override
    public void onRoomStart() {}

    @Override
    public void onRoomStop() {}

    // PK 倒计时，以 mm:ss 显示剩余时间
    class PkCountDownTimer extends CountDownTimer {
        /**
         * Both times are in milliseconds.
         */
        public PkCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Shows zero time when the countdown ends without being cancelled.
         */
        @Override
        public void onFinish() {
            pkStateText.setText("00:00");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds become whole seconds, which are split into minutes and
            // seconds; 605000 ms gives 605 s, or 10 minutes and 5 seconds, shown as "10:05".
            int seconds = Integer.parseInt(String.valueOf(millisUntilFinished)) / 1000;
            StringBuffer buffer = new StringBuffer();
            int minutes = seconds / 60;
            // Minutes from 1 to 9 get a leading zero, such as "01:" for 65 seconds, and zero
            // minutes print "00:".
            if (minutes >= 10) {
                buffer.append(minutes).append(":");
            } else if (minutes <= 0) {
                buffer.append("00:");
            } else {
                buffer.append("0").append(minutes).append(":");
            }
            // The seconds part is two digits as well: 65 seconds gives a remainder of 5 and shows
            // "05", and a remainder of 0 shows "00".
            int restSeconds = seconds % 60;
            if (restSeconds >= 10) {
                buffer.append(restSeconds);
            } else {
                buffer.append(restSeconds > 0 ? "0" + restSeconds : "00");
            }
            pkStateText.setText(buffer);
        }
    }

    /**
     * The result of requestRecordPermission; onDenied is called after the settings prompt has been
     * shown.
     */
    public interface PermissionResultCallback {
        void onGranted();

        void onDenied();
    }
}

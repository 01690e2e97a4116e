/*
 * Shows an invitation to open a red packet and drives what follows. createView binds the layout
 * and starts an OpenCountDownTimer, and it also posts message 1 to the caller's Handler after the
 * same delay. Tapping open sends a ServiceTask 200027 with reqType "Mine" through the hosting
 * BaseActivity. The reply returns on the private handler into handleResult. Depending on its
 * status, the dialog is replaced by a RedPacketResultDialog or a NullRedPacketDialog through the
 * shared DialogHelper, or a toast shows the message. Both the timer and the close button dismiss
 * the dialog if it is still showing.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.RedPacketResultBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenRedPacketDialog implements View.OnClickListener {

	private View rootView;
	private ImageView nickIcon;
	private ImageView closeButton;
	private TextView nicknameText;
	private TextView openButton;
	private Context context;
	private DialogHelper dialogManager;
	private int roomId;
	private Handler messageHandler;
	private String avatarUrl;
	private String nickname;
	private int countDownMillis;
	private OpenCountDownTimer countDown;
	private int gameId;
	private boolean showRobText;
	private String robText;
	private AudioShowActivity activity;


	/**
	 * Forwards each reply as what, obj and arg1 to handleResult, on the thread that created this
	 * dialog. Only what and obj are read there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				handleResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * activity must be an AudioShowActivity or the cast throws ClassCastException. context is
	 * later cast to BaseActivity to queue requests, so it must be one too. handler is the caller's
	 * Handler, which receives the timeout message.
	 */
	public OpenRedPacketDialog(Context context, Activity activity, DialogHelper dialogManager, int roomId, Handler handler,
							   String avatarUrl, String nickname, int countDownMillis, int gameId, boolean showRobText, String robText) {
		this.context = context;
		this.dialogManager = dialogManager;
		this.roomId = roomId;
		this.messageHandler = handler;
		this.avatarUrl = avatarUrl;
		this.nickname = nickname;
		this.countDownMillis = countDownMillis;
		this.gameId = gameId;
		this.showRobText = showRobText;
		this.robText = robText;
		this.activity = (AudioShowActivity) activity;
	}


	/**
	 * values[0] is the task id and values[1] is the reply map. A null map is ignored entirely.
	 */
	private void handleResult(Object... values) {
		int id = (Integer) values[0];
		HashMap<String, Object> results = (HashMap<String, Object>) values[1];
		if (results != null) {
			int status = (Integer) results.get(ApiPaths.statusCodeKey);
			String message = (String) results.get(ApiPaths.messageKey);
			switch (id) {
				case 200027:
					String nickname = (String) results.get("nickname");
					String avatarUrl = (String) results.get("avatar");
					// Status 0 opens the result dialog using the nickname and avatar from the
					// reply. Status -2000 opens the empty-packet dialog using the sender data
					// given to this dialog. Any other status only toasts the message and leaves
					// this dialog open.
					if (status == 0) {
						ArrayList<RedPacketResultBean> list = (ArrayList<RedPacketResultBean>) results.get("redPacket");
						showResultRedPacket(nickname, avatarUrl, list, showRobText);
					} else if (status == -2000) {
						showNullRedPacket(this.nickname, this.avatarUrl);//抢完了
					} else {
						Utils.showToast(context, message);
					}
					break;
			}
		}
	}

	private void fillViews() {
		ImageLoader.getInstance(context).displayImage(avatarUrl, nickIcon, new ScaledImageListener(nickIcon));
		nicknameText.setText(nickname);
	}

	/**
	 * Identifies the packet by room id, game id and the logged-in user from PrefsHelper. The reply
	 * arrives on the private handler, not on messageHandler.
	 */
	private void requestOpenRedPacket() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomId", roomId);
		params.put("gameId", gameId);
		params.put("uid", PrefsHelper.loadLoginUser(context).getUserId());
		params.put("reqType", "Mine");
		ServiceTask serviceTask = new ServiceTask(200027, params);
		((BaseActivity) context).addTask(serviceTask, context, handler);
	}

	public View createView() {
		rootView = View.inflate(context, R.layout.show_open_red_packet_dialog, null);
		nickIcon = (ImageView) rootView.findViewById(R.id.show_open_red_packet_nick_icon);
		closeButton = (ImageView) rootView.findViewById(R.id.show_send_red_packet_close);
		closeButton.setOnClickListener(this);
		nicknameText = (TextView) rootView.findViewById(R.id.show_open_red_packet_nickname);
		openButton = (TextView) rootView.findViewById(R.id.show_open_red_packet);
		openButton.setOnClickListener(this);
		// The timer ticks every 1000 ms, but only onFinish acts. For example, a countDownMillis of
		// 10000 dismisses the dialog after about 10 s, unless it was already closed or replaced.
		countDown = new OpenCountDownTimer(countDownMillis, 1000);
		countDown.start();
		fillViews();
		// The caller's handler receives what = 1 after the same delay as the timer. This message
		// is independent of the timer and nothing here removes it when the dialog closes early.
		messageHandler.sendEmptyMessageDelayed(1, countDownMillis);
		// In rob-text mode, the extra banner shows robText and the default open caption is hidden.
		// The same flag later picks the result dialog's title.
		if (showRobText) {
			LinearLayout showPswRedBg = (LinearLayout) rootView.findViewById(R.id.lv_rob_psd_red_bg);
			showPswRedBg.setVisibility(View.VISIBLE);
			TextView mRobPswRedTex = (TextView) rootView.findViewById(R.id.tv_rob_psd_red_tex);
			mRobPswRedTex.setText(robText);
			TextView openRedTex = (TextView) rootView.findViewById(R.id.show_open_red_packet_tv);
			openRedTex.setVisibility(View.GONE);
		}
		return rootView;
	}


	/**
	 * Cancelling the timer first keeps its onFinish from dismissing the replacement, which shares
	 * the same DialogHelper. The current dialog is dismissed, then the new view is shown at the
	 * bottom, full width, with wrap-content height.
	 */
	public void showNullRedPacket(String nickname, String avatarUrl) {
		if (countDown != null)
			countDown.cancel();
		if (dialogManager != null && dialogManager.isShowing()) {
			dialogManager.dismissIfAttached();
		}
		NullRedPacketDialog nullPacket = new NullRedPacketDialog(context, dialogManager, nickname, avatarUrl);
		dialogManager.showDialog(context, nullPacket.createView(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * Follows the same replacement order as showNullRedPacket. The list is passed on, and
	 * RedPacketResultDialog reads its first element.
	 */
	public void showResultRedPacket(String nickname, String avatarUrl, ArrayList<RedPacketResultBean> list, boolean showRobText) {
		if (countDown != null)
			countDown.cancel();
		if (dialogManager != null && dialogManager.isShowing()) {
			dialogManager.dismissIfAttached();
		}
		RedPacketResultDialog resultPacket = new RedPacketResultDialog(context, dialogManager, nickname, avatarUrl, list, showRobText);
		dialogManager.showDialog(context, resultPacket.createView(), 1.0F, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.show_open_red_packet) {
			// Each tap that passes the fast-click check sends a fresh request.
			requestOpenRedPacket();
		} else if (id == R.id.show_send_red_packet_close) {
			if (countDown != null)
				countDown.cancel();
			if (dialogManager != null && dialogManager.isShowing()) {
				dialogManager.dismissIfAttached();
			}
		}
	}

	/**
	 * Interval ticks do nothing; the timer only closes a still-showing dialog when time runs out.
	 */
	class OpenCountDownTimer extends CountDownTimer {

		public OpenCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			if (dialogManager != null && dialogManager.isShowing()) {
				dialogManager.dismissIfAttached();
			}
		}
	}
}

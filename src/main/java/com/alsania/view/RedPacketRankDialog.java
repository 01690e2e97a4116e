/*
 * Shows the top list of a red packet game together with a button to follow the room's host.
 * createView binds the layout, sets the follow button from the room's relation, starts a
 * RankCountDownTimer that dismisses the dialog, and sends a ServiceTask 200027 with reqType
 * "Top10". Replies to that request and to the 10052 follow request both come back on the private
 * handler. handleResult either fills the title, the winner count and the RedPacketRankAdapter, or
 * updates the button and room relation and posts an ActionEvent through EventBus. The requested
 * flag limits requestRelation to one request per instance.
 */
package com.alsania.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.RedPacketRankAdapter;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.BaseInfoInRoom;
import com.alsania.show.bean.RedPacketResultBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class RedPacketRankDialog implements View.OnClickListener {

	private View rootView;
	private ImageView closeButton;
	private TextView luckNum;
	private ListView rankList;
	private TextView sendButton;
	private TextView rankName;
	private Context context;
	private DialogHelper dialogManager;
	private int roomId;
	private int gameId;
	private int countDownMillis;
	private RankCountDownTimer countDown;
	private AudioShowActivity activity;
	private BaseInfoInRoom roomInfo;
	private ArrayList<RedPacketResultBean> redPackets;
	private RedPacketRankAdapter rankAdapter;
	private int targetUid;
	/**
	 * Set on the first requestRelation call and never reset, so a follow that fails cannot be sent
	 * again from this instance.
	 */
	private boolean requested = false;

	/**
	 * Passes each reply's what and obj to handleResult on the thread that created this dialog.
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
	 * context must be a BaseActivity, because both requests are queued through that cast. room
	 * both supplies the starting relation and receives the updated one.
	 */
	public RedPacketRankDialog(Context context, AudioShowActivity activity, DialogHelper dialogManager, int roomId, int gameId,
							   int countDownMillis, BaseInfoInRoom room, int targetUid) {
		this.context = context;
		this.dialogManager = dialogManager;
		this.roomId = roomId;
		this.gameId = gameId;
		this.countDownMillis = countDownMillis;
		this.activity = activity;
		this.roomInfo = room;
		this.targetUid = targetUid;
	}

	private void handleResult(Object... values) {
		int id = (Integer) values[0];
		HashMap<String, Object> results = (HashMap<String, Object>) values[1];
		if (results != null) {
			int status = (Integer) results.get(ApiPaths.statusCodeKey);
			String message = (String) results.get(ApiPaths.messageKey);
			switch (id) {
				case 200027:
					// Only status 0 changes the view; other statuses leave the title and list
					// unchanged, with no toast. Both tip texts are HTML with the value in a fixed
					// color. For example, a count of 5 shows 5 in that color.
					if (status == 0) {
						String nickname = (String) results.get("nickname");
						int money = (int) results.get("count");
						redPackets = (ArrayList<RedPacketResultBean>) results.get("redPacket");
						String tipText = "感谢<font color=\"#dc4160\">" + nickname + "</font>发出的红包";
						rankName.setText(Html.fromHtml(tipText));
						String luckUser = "本次有<font color=\"#dc4160\">" + money + "</font>位幸运用户抢到红包";
						luckNum.setText(Html.fromHtml(luckUser));
						rankAdapter.setResults(redPackets);
					}
					break;
				case 10052:
					// Either ApiPaths.lastStatus or -770 counts as handled. Only when the reply's
					// type is 1 does the room relation become 2, the value createView treats as
					// already followed, and the button is locked. The message is toasted for every
					// status.
					if (status == ApiPaths.lastStatus || status == -770) {
						int relationValue = (Integer) results.get("type");
						if (relationValue == 1) {
							roomInfo.setRelation(2);
							sendButton.setBackgroundResource(R.drawable.liveshow_wallet_no_follow_bg);
							sendButton.setText("关注成功！");
							sendButton.setClickable(false);
							// Posts RELATION_CHANGE_STATE with params 1 and targetUid, so other
							// EventBus subscribers can refresh.
							EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.RELATION_CHANGE_STATE,
									new ActionEvent.ActionParams(1, targetUid)));
						}
					}
					Utils.showToast(activity, message);
					break;
			}
		}
	}


	private void requestRank() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomId", roomId);
		params.put("gameId", gameId);
		params.put("uid", PrefsHelper.loadLoginUser(context).getUserId());
		params.put("reqType", "Top10");
		ServiceTask serviceTask = new ServiceTask(200027, params);
		((BaseActivity) context).addTask(serviceTask, context, handler);
	}


	public View createView() {
		rootView = View.inflate(context, R.layout.show_red_packet_rank_dialog, null);
		closeButton = (ImageView) rootView.findViewById(R.id.show_send_red_packet_close);
		closeButton.setOnClickListener(this);
		rankName = (TextView) rootView.findViewById(R.id.show_red_packet_rank_name);
		luckNum = (TextView) rootView.findViewById(R.id.show_red_packet_rank_luck_num);
		rankList = (ListView) rootView.findViewById(R.id.ll_show_red_packet);
		sendButton = (TextView) rootView.findViewById(R.id.show_send_red_packet_send);
		rankAdapter = new RedPacketRankAdapter(context);
		rankList.setAdapter(rankAdapter);
		sendButton.setOnClickListener(this);
		// Relation 2 or 3 shows the button as already followed and not clickable. Any other value
		// leaves it clickable for requestRelation(1).
		if (roomInfo.getRelation() == 2 || roomInfo.getRelation() == 3) {
			sendButton.setBackgroundResource(R.drawable.liveshow_wallet_no_follow_bg);
			sendButton.setText("已关注本房间主播");
			sendButton.setClickable(false);
		} else {
			sendButton.setBackgroundResource(R.drawable.liveshow_wallet_home_send);
			sendButton.setText("关注本房间直播");
			sendButton.setClickable(true);
		}
		// Ticks every 1000 ms are ignored. onFinish closes the dialog after countDownMillis if it
		// is still showing.
		countDown = new RankCountDownTimer(countDownMillis, 1000);
		countDown.start();
		requestRank();
		return rootView;
	}

	/**
	 * relation is sent as type and targetUid as fuid. Any later call is ignored once requested is
	 * set.
	 */
	public void requestRelation(int relation) {
		if (!requested) {
			requested = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", targetUid);
			params.put("type", relation);
			ServiceTask mTask = new ServiceTask(10052, params);
			((BaseActivity) context).addTask(mTask, context, handler);
		}
	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick())
			return;
		int id = v.getId();
		if (id == R.id.show_send_red_packet_close) {
			// The timer's onFinish also checks isShowing, so an early close is not dismissed a
			// second time.
			dialogManager.dismissIfAttached();
			if (countDown != null)
				countDown.cancel();
		} else if (id == R.id.show_send_red_packet_send) {
			requestRelation(1);
		}
	}

	/**
	 * Only onFinish acts; it closes a still-showing dialog.
	 */
	class RankCountDownTimer extends CountDownTimer {
		public RankCountDownTimer(long millisInFuture, long countDownInterval) {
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

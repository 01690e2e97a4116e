/*
 * Sends a mass message for an army group to a room id entered by the user. onCreate loads the
 * logged-in user, the hint list from the "massHint" extra and the group id from "jid" before init
 * runs, because init uses them. init wires the views and renders the hints as colored HTML.
 * Tapping send shows a progress dialog and posts uid, armyGroupId and roomId as an async request.
 * handleSendMassResult closes the dialog and shows the success string or the server message.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.StatusRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.MassHintListBean;
import com.alsania.utils.Utils;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群发
 * 
 */
public class SendMassTeamActivity extends BaseActivity{
	private EditText roomIdInput;
	private TextView sendButton;
	private TextView tipView;
	private TextView massTipView;
	private UserInfo userInfo;
	private ArrayList<MassHintListBean> hintList;
	/**
	 * Read from the "jid" extra; it is 0 when the extra is missing.
	 */
	private int armyGroupId;
	/**
	 * Joins each hint as a font tag whose color is "#" followed by getColor(). Example: color
	 * ff0000 and text A give <font color="#ff0000">A</font>. A null list leaves the tip view
	 * unchanged; an empty list sets empty text.
	 */
	private void showHintText() {
		StringBuffer htmlString = new StringBuffer();
		if (hintList != null) {
			for (int i = 0; i < hintList.size(); i++) {
				MassHintListBean bean = hintList.get(i);
				htmlString.append("<font color=\"#" + bean.getColor() + "\">"
						+ bean.getText() + "</font>");
			}
			tipView.setText(Html.fromHtml(htmlString.toString()));
		}
	}
	
	/**
	 * 发送群发信息
	 * @param rommId
	 */
	private void sendMass(String rommId) {
		// A progress dialog is shown before the request; handleSendMassResult dismisses it.
		Utils.showProgress(this);
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("armyGroupId", armyGroupId);
		params.put("roomId", rommId);
		
		String url = HttpRequest.sign("armyservice/custarmygroupsendmass/sendmass.do", 1);
		StatusRequest parser = new StatusRequest();
		HttpRequest request = new HttpRequest(url, params,parser,this);
		request.sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleSendMassResult(data);
			}
		});
	}
	
	// 处理发送群发信息的返回结果
	private void handleSendMassResult(HashMap<Object, Object> data) {
		// The dialog is dismissed before any check, so it also closes for a null result, which
		// shows no message.
		Utils.dismissProgress(this);
		if (data != null) {
			int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
			String message = (String) data.get(ApiPaths.messageKey);
			// Status 0 shows a fixed success string; any other status shows the server message.
			if (statusCode == 0) {
				Utils.showToastText(this, this.getResources().getString(
						R.string.army_start_assemble));
			} else {
				Utils.showToastText(SendMassTeamActivity.this, message);
			}
		}
	}
	@Override
	public void init() {
		((TextView)this.findViewById(R.id.tv_nav_title)).setText(R.string.army_send_mass);
		((Button)this.findViewById(R.id.btn_nav_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		roomIdInput = (EditText)this.findViewById(R.id.et_send_mass_roomid);
		sendButton = (TextView)this.findViewById(R.id.tv_send_mass);
		tipView = (TextView)this.findViewById(R.id.army_send_mass_tip);
		massTipView = (TextView)this.findViewById(R.id.army_mass_tip);
		// The tip label is the prompt string followed by a colon.
		massTipView.setText(this.getResources().getString(R.string.prompt)+":");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed room id is sent as it is, including an empty one.
				if (roomIdInput.getText().toString() != null) {
					sendMass(roomIdInput.getText().toString());
				}
			}
		});
		showHintText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.army_send_mass);
		userInfo = PrefsHelper.loadLoginUser(this);
		// Both extras must be read before init, which renders hintList and enables sending with
		// armyGroupId.
		hintList = (ArrayList<MassHintListBean>) getIntent().getSerializableExtra("massHint");
		armyGroupId = this.getIntent().getIntExtra("jid", 0);
		init();
	}

	@Override
	public void refresh(Object... params) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

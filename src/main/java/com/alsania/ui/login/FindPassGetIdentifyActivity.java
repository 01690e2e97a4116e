/*
 * Recovers a password in two requests. The first asks for a verification code (task 10034), and
 * the second submits that code (task 20019). A successful first reply starts a 60-step countdown,
 * driven by Handler messages, that locks the code button. A successful second reply opens
 * FindPassEnterNewPasswordActivity with the token from the reply. Both requests share the
 * requesting flag, so while one is in flight the other is ignored. In fast-login mode the account
 * field is filled from the stored login user and locked, and getAccount may send a stored value
 * instead of the typed one.
 */
package com.alsania.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 找回密码获取验证码
 *
 */
public class FindPassGetIdentifyActivity extends BaseActivity {
	/** 后退按钮 */
	private Button backButton;
	/** 标题 */
	private TextView titleView;
	/** 账号编辑框 */
	private EditText accountInput;
	/** 验证码编辑框 */
	private EditText pinInput;
	/** 提交按钮 */
	private Button submitButton;
	/** 获取验证码的按钮 */
	private Button pinButton;
	/** 等待时间倒计时 */
	private int countdown;
	/** 验证码是否已获取 */
	private boolean pinWaiting;
	/** 请求获取验证码防止重复点击 */
	private boolean requesting = false;
	/** 帐号 */
	private String account;
	/** 是否快速登陆 */
	private boolean fastLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.WHITE);
		StatusBarUtils.setLightStatusBar(this, false);
		setContentView(R.layout.findpass_get_act);
		fastLogin = getIntent().getBooleanExtra("fastLogin", false);
		init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		accountInput = (EditText) findViewById(R.id.et_findpass_account);
		pinInput = (EditText) findViewById(R.id.et_findpass_pin);
		submitButton = (Button) findViewById(R.id.btn_findpass_getidentify_submit);
		pinButton = (Button) findViewById(R.id.btn_get_pin);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		pinButton.setOnClickListener(clickListener);
		// 快速登陆设置登陆密码
		if (fastLogin) {
			titleView.setText(getResources().getString(R.string.set_password));
			// Fills the field with the value returned by the stored user's isShumeiUpdated() and
			// locks it, so only the code needs typing.
			accountInput.setText(PrefsHelper.loadLoginUser(this)
					.isShumeiUpdated());
			accountInput.setEnabled(false);
			accountInput.setFocusable(false);
			pinInput.setSelected(true);
		} else {
			titleView.setText(getResources().getString(R.string.find_password));
		}
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The submit button shows the selectable drawable only when the code is exactly 6
				// characters and the account is not empty; submitPin itself checks only that both
				// are non-empty.
				if (pinInput.getText().toString().length() == 6
						&& !TextUtils.isEmpty(arg0)) {
					submitButton
							.setBackgroundResource(R.drawable.custom_next_button_sel);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.custom_next_button_dis);
				}
			}
		});
		pinInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Same rule as the account watcher, seen from the code field.
				if (arg0.length() == 6
						&& !TextUtils.isEmpty(accountInput.getText()
								.toString())) {
					submitButton
							.setBackgroundResource(R.drawable.custom_next_button_sel);
				} else {
					submitButton
							.setBackgroundResource(R.drawable.custom_next_button_dis);
				}
			}
		});
	}

	/**
	 * Returns the stored user's getAttentionCountToday() value only in fast-login mode when
	 * getFirstRechargeCount() is not 8; in every other case it returns the account field. Callers
	 * set that field from the input just before calling.
	 */
	private String getAccount(){
		if(fastLogin && PrefsHelper.loadLoginUser(this).getFirstRechargeCount()!= 8){
			return PrefsHelper.loadLoginUser(this).getAttentionCountToday();
		}else{
			return account;
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops handling if the handler field is null.
			if (mHandler == null) {
				return;
			}
			try {
				switch (msg.what) {
				case 0:
					// Each tick lowers the count by one and redraws the button. Starting from 60,
					// the button shows 59 right away, then counts down once per second, and
					// returns to its normal state when it reaches 0.
					countdown--;
					updatePinButton();
					if (countdown > 0) {
						// Schedules the next tick only while time remains, so the chain stops by
						// itself at 0.
						sendEmptyMessageDelayed(0, 1000);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void updatePinButton() {
		// pinWaiting is derived from countdown, and the click listener reads it to block new code
		// requests.
		pinWaiting = countdown > 0;
		if (pinWaiting) {
			// The button is widened to 126dp for the countdown text and set back to 99dp
			// afterwards.
			pinButton.getLayoutParams().width = DensityUtils.dip2px(this, 126.0F);
			pinButton
					.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			// Shows the seconds left followed by the wait string.
			pinButton.setText(countdown
					+ getString(R.string.register_pin_button_wait));
		} else {
			pinButton.getLayoutParams().width = DensityUtils.dip2px(this, 99.0F);
			pinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
			pinButton.setText(getString(R.string.register_pin_button));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// 获取验证码按钮
			case R.id.btn_get_pin:
				// Taps during the countdown are dropped.
				if (!pinWaiting)
					requestPin();
				break;
			// 提交按钮
			case R.id.btn_findpass_getidentify_submit:
				submitPin();
				break;
			// 后退键
			case R.id.btn_nav_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void requestPin() {
		// The empty check uses the typed text even in fast-login mode, while getAccount decides
		// what is actually sent.
		account = accountInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Utils.showToast((Context) this, R.string.register_get_pin_num_note);
			return;
		}
		// This flag is shared with submitPin, so a code request and a code submit cannot overlap.
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(this, getString(R.string.getpining), false, false);
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type", 2);
			map.put("account", getAccount());
			ServiceTask task = new ServiceTask(10034, map);
			addTask(task, this);
		}
	}

	private void submitPin() {
		account = accountInput.getText().toString().trim();
		String pin = pinInput.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Utils.showToast((Context) this, R.string.register_get_pin_num_note);
			return;
		}
		if (TextUtils.isEmpty(pin)) {
			Utils.showToast((Context) this, R.string.input_code);
			return;
		}
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(this);
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("yz", pin);
			map.put("account", getAccount());
			ServiceTask task = new ServiceTask(20019, map);
			addTask(task, this);
		}
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		requesting = false;
		// params[0] is the task code that was queued, and it decides how the reply is handled.
		int type = (Integer) params[0];
		HashMap<?, ?> map = (HashMap<?, ?>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (ApiPaths.lastStatus == statusCode) {
				switch (type) {
				case 10034:
					// sendEmptyMessage only queues the first tick; the count is set to 60 on the
					// next line.
					mHandler.sendEmptyMessage(0);
					countdown = 60;
					Utils.showToast(this, message);
					break;
				case 20019:
					// The token from the reply is passed to the next screen, along with the same
					// account that getAccount sent here, and both go into that screen's request.
					String token = (String) map.get("token");
					Intent intent = new Intent();
					intent.setClass(this, FindPassEnterNewPasswordActivity.class);
					intent.putExtra("fastLogin", fastLogin);
					intent.putExtra("account", getAccount());
					intent.putExtra("token", token);
					startActivity(intent);
				default:
					break;
				}
			} else {
				// Shows the server message for a failed request; the flag is already cleared, so
				// the user can retry.
				Utils.showToast(this, message);
			}

		}
		// Runs after every reply, including when the map is null.
		RequestCenter.unregisterUi(this);
	}
}

/*
 * Collects a new password twice and submits it with the account and token that arrive as Intent
 * extras. Text watchers on both fields switch the finish button between its selectable and
 * disabled drawables; they only change the background, so every tap still reaches submit, which
 * checks the input again. submit sets the submitting flag and queues task 10131, and the reply
 * comes back through refresh, which clears the flag. On success, fastLogin decides where the user
 * is sent before this screen closes.
 */
package com.alsania.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.message.LaunchRouter;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 找回密码输入新密码
 *
 */
public class FindPassEnterNewPasswordActivity extends BaseActivity {
	/** 后退按钮 */
	private Button backButton;
	/** 标题 */
	private TextView titleView;
	/** 完成按钮 */
	private Button finishButton;
	/** 新密码编辑框 */
	private EditText newPasswordInput;
	/** 再次输入密码编辑框 */
	private EditText confirmPasswordInput;
	/** 提交中，防止重复点击 */
	private boolean submitting = false;
	/** 密码 */
	private String password;
	/** 帐号 */
	private String account;
	/** 后台返回引用令牌 */
	private String token;
	/** 是否快速登陆 */
	private boolean fastLogin = false;
	/**
	 * Used only on the fast-login success path in refresh.
	 */
	private LaunchRouter loginHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.WHITE);
		StatusBarUtils.setLightStatusBar(this, false);
		setContentView(R.layout.findpass_submit_act);
		loginHelper = new LaunchRouter();
		// getStringExtra gives null when the extra is missing, and that null is then sent as is in
		// the request map.
		account = getIntent().getStringExtra("account");
		token = getIntent().getStringExtra("token");
		fastLogin = getIntent().getBooleanExtra("fastLogin", false);
		// Must run after setContentView, because init looks up views from that layout.
		init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		finishButton = (Button) findViewById(R.id.btn_findpass_finish);
		newPasswordInput = (EditText) findViewById(R.id.et_new_pw);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_pw);
		backButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
		// 快速登陆设置登陆密码
		if (fastLogin) {
			titleView.setText(getResources().getString(R.string.set_password));
		} else {
			titleView.setText(getResources().getString(R.string.find_password));
		}
		newPasswordInput.addTextChangedListener(new TextWatcher() {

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
				// Compares the raw, untrimmed text, while submit trims first. For example, "abc "
				// and "abc" show the disabled background here, yet submit accepts them as equal.
				if (!TextUtils.isEmpty(confirmPasswordInput.getText()
						.toString())
						&& !TextUtils.isEmpty(arg0.toString())
						&& arg0.toString().equals(
								confirmPasswordInput.getText().toString())) {
					finishButton
							.setBackgroundResource(R.drawable.custom_green_button_sel);
				} else {
					finishButton
							.setBackgroundResource(R.drawable.custom_green_button_dis);
				}
			}
		});
		confirmPasswordInput.addTextChangedListener(new TextWatcher() {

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
				// Mirrors the other watcher with the roles swapped, so the state is right
				// whichever field is edited last.
				if (!TextUtils.isEmpty(newPasswordInput.getText().toString())
						&& !TextUtils.isEmpty(arg0.toString())
						&& arg0.toString().equals(
								newPasswordInput.getText().toString())) {
					finishButton
							.setBackgroundResource(R.drawable.custom_green_button_sel);
				} else {
					finishButton
							.setBackgroundResource(R.drawable.custom_green_button_dis);
				}
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			// 提交按钮
			case R.id.btn_findpass_finish:
				// Runs whatever background the button shows, since submit does its own checks.
				submit();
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

	private void submit() {
		// Stored in a field, but it is read only in this method.
		password = newPasswordInput.getText().toString().trim();
		String confirmPassword = confirmPasswordInput.getText().toString()
				.trim();
		// The checks run in order: empty, empty confirmation, mismatch, then format. The first one
		// that fails shows a toast and returns without sending anything.
		if (TextUtils.isEmpty(password)) {
			Utils.showToast((Context) this, R.string.input_pwd);
			return;
		}
		if (TextUtils.isEmpty(confirmPassword)) {
			Utils.showToast((Context) this, R.string.input_pwd);
			return;
		}
		if (!confirmPassword.equals(password)) {
			Utils.showToast((Context) this, R.string.pw_not_equal);
			return;
		}
		if (!Utils.isValidPassword(confirmPassword)) {
			Utils.showToast((Context) this, R.string.error_pwd);
			return;
		}
		// Stays true until refresh resets it, so taps while a request is in flight do nothing.
		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(this);
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("account", account);
			map.put("password", password);
			map.put("token", token);
			// The reply is handled in refresh.
			ServiceTask task = new ServiceTask(10131, map);
			addTask(task, this);
		}
	}

	@Override
	public void refresh(Object... params) {
		// Reset before the response is read, so the screen can be used again even when the map is
		// null.
		Utils.dismissProgressDialog(this);
		submitting = false;
		// params[1] carries the response map; this screen ignores params[0].
		HashMap<?, ?> map = (HashMap<?, ?>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			// Success means the status code equals ApiPaths.lastStatus; any other code only shows
			// the server message.
			if (ApiPaths.lastStatus == statusCode) {
				Utils.showToast(this, message);
				// A normal password reset opens LoginListActivity. Fast login instead hands
				// routing to loginHelper and turns off the guide.
				if (!fastLogin) {
					Intent intent = new Intent();
					intent.setClass(FindPassEnterNewPasswordActivity.this,
							LoginListActivity.class);
					startActivity(intent);
				}else {
					loginHelper.checkResourcesThenRoute(this,0,null);
					//跳转到登录页面后 是否显示引导页
					SettingsManager.getInstance().setShowGuide(false);
				}
				// Runs after either route, so pressing Back does not return to this finished form.
				finish();
			} else {
				Utils.showToast(this, message);
			}

		}
		// Runs after every reply, including when the map is null.
		RequestCenter.unregisterUi(this);
	}
}

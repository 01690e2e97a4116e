/*
 * Turns juvenile supervision on or off with a four-digit password. The current state comes from
 * the saved login user's supervision switch. When supervision is on, one entry is sent to the
 * cancel endpoint; when it is off, the password is typed twice and the match is sent to the
 * supervise endpoint. On success, the saved user's switch is flipped and persisted. The screen
 * then opens a home screen, chosen by home type, or the juvenile hall, and finishes. The
 * requesting flag drops new submissions while a request is pending.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.juvenile.JuvenilePasswordDotView;
import com.alsania.ui.juvenile.guard.JuvenileEventHolder;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 未成年人模式密码输入页
 */

public class JuvenileChangeStateActivity extends BaseActivity implements View.OnClickListener {
	private Button navLeftButton;
	private TextView navTitle;
	private TextView stateText;
	/** 是否正在请求 */
	private boolean requesting;

	/**
	 * Four indicators mirroring the typed length; PasswordTextWatcher keeps them in step.
	 */
	private JuvenilePasswordDotView dotView1, dotView2, dotView3, dotView4;
	private EditText passwordInput;
	private TextView forgetPasswordText;
	/** 第一次输入的密码 */
	private String firstPassword = "";

	/**
	 * Read once in init and flipped locally after a successful request; it picks both the flow and
	 * the endpoint.
	 */
	private boolean isSupervised;// 是否已开启

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juvenile_change_state_activity_layout);
		init();
	}
	
	@Override
	public void init() {
		navLeftButton = (Button)findViewById(R.id.btn_nav_left);
		navLeftButton.setBackgroundResource(R.drawable.juvenile_left_icon_black);
		navLeftButton.setOnClickListener(this);
		
		navTitle = (TextView)findViewById(R.id.tv_nav_title);
		stateText = (TextView)findViewById(R.id.tv_juvenile_state);
		passwordInput = (EditText)findViewById(R.id.et_content);
        dotView1 = (JuvenilePasswordDotView)findViewById(R.id.d1);
        dotView2 = (JuvenilePasswordDotView)findViewById(R.id.d2);
        dotView3 = (JuvenilePasswordDotView)findViewById(R.id.d3);
        dotView4 = (JuvenilePasswordDotView)findViewById(R.id.d4);

        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					handlePasswordInput(passwordInput.getText().toString());
					return true;
				}
				return false;
			}
		});
        forgetPasswordText = (TextView)findViewById(R.id.tv_forget_password);

        // Only a switch value of 1 counts as on; any other value is treated as off.
        isSupervised = PrefsHelper.loadLoginUser(this).getSupervisionSwitch()==1;
        // The forgot-password link is styled, wired and shown only when supervision is already on;
        // otherwise it is hidden.
        if (isSupervised) {
            navTitle.setText(getString(R.string.juvenile_input_password));
            forgetPasswordText.setVisibility(View.VISIBLE);

			SpannableString line = new SpannableString(getString(R.string.juvenile_forget_password_title));
			line.setSpan(
					new URLSpan(""), 0, getString(R.string.juvenile_forget_password_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			line.setSpan(new ForegroundColorSpan(Color.parseColor("#ff003f")), 0,
					getString(R.string.juvenile_forget_password_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			forgetPasswordText.setText(line);
			forgetPasswordText.setOnClickListener(this);
        } else {
            navTitle.setText(getString(R.string.juvenile_mode_to_open));
            forgetPasswordText.setVisibility(View.GONE);
        }
	}

	/**
	 * With supervision on, one four-character entry is submitted directly. With it off, the first
	 * "1234" is stored and a confirmation is requested. A matching "1234" is submitted, while
	 * "1235" clears the stored entry and starts over.
	 */
	private void handlePasswordInput(String password) {
		// Shorter text is ignored; longer text arriving through Enter is passed on unchanged.
		if (password.length() < 4) return;
		if (isSupervised) {
			submitPassword(password);
		} else {
			if (firstPassword.equals("")) {
				firstPassword = password;
				stateText.setText(getString(R.string.juvenile_confirm_password));
				// Clearing the field makes the watcher deselect all dots for the confirmation
				// entry.
				passwordInput.setText("");
			} else {
				if (!firstPassword.equals(password)) {
                    Utils.showToast(R.string.juvenile_password_not_match);
					firstPassword = "";
					stateText.setText(getString(R.string.juvenile_input_password));
					passwordInput.setText("");
					return;
				}
				submitPassword(password);
			}
		}
	}

	private void submitPassword(String inputPassword) {
		if (!Utils.isNetworkAvailable(JuvenileChangeStateActivity.this)) {
            Utils.showToast(R.string.network_cannot_use);
			return;
		}
		// Drops a second submission while one is in flight; the network check above runs before
		// this guard.
		if (requesting) {
			return;
		}
		requesting = true;
		// Cancelling and enabling supervision use different endpoints, chosen only by
		// isSupervised.
		String url = HttpRequest.sign(isSupervised?"v2/users/usersupervisions/cancelSupervision":"v2/users/usersupervisions/supervise", 1);
		RequestParams params = new RequestParams();
		params.put("password", inputPassword);
		
		ResponseParser responseParser = new ResponseParser(1);
		HttpRequest request = new HttpRequest(url, params, responseParser, this);
		request.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object object) {
				try {
					// Cleared first so every outcome, including a null result or an exception,
					// allows the next attempt.
					requesting = false;
					if (object == null) {
                        Utils.showToast(R.string.network_cannot_use);
						return;
					}
					JSONObject result = (JSONObject)object;
					int statusCode = result.optInt("statuscode");
					String message = result.optString("message");
					JSONObject data = result.optJSONObject("data");
					// Failure restarts entry from the first password in either mode and shows the
					// server message.
					if (statusCode != 0 || data == null) {
						stateText.setText(getString(R.string.juvenile_input_password));
						passwordInput.setText("");
						firstPassword = "";
                        Utils.showMessage(message);
						return;
					}
					boolean success = data.optBoolean("success");
					if (success) {
						// The saved user is loaded, its switch changed below, and written back
						// before navigating.
						UserInfo userInfo = PrefsHelper.loadLoginUser(JuvenileChangeStateActivity.this);
						Intent intent = new Intent();
						if (isSupervised) {
							userInfo.setSupervisionSwitch(0);
							Utils.showToast(R.string.juvenile_mode_close_success);

							// Posted only when supervision is turned off.
							EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.FINISH_ACTIVITY));
							// Home type 2 opens HomeVestActivity; any other value opens
							// HomeActivity.
							if (userInfo.getHomeType()==2) {
								intent.setClass(JuvenileChangeStateActivity.this, HomeVestActivity.class);
							} else {
								intent.setClass(JuvenileChangeStateActivity.this, HomeActivity.class);
							}
						} else {
							userInfo.setSupervisionSwitch(1);
							Utils.showToast(R.string.juvenile_mode_open_success);

							intent.setClass(JuvenileChangeStateActivity.this, JuvenileHallActivity.class);
							// The juvenile hall receives spvSwitch = 1 when supervision has just
							// been turned on.
							intent.putExtra("spvSwitch",1);
						}
						// Keeps the local flag in line with the switch value saved below.
						isSupervised = !isSupervised;
						PrefsHelper.saveLoginInfo(JuvenileChangeStateActivity.this, userInfo);
						startActivity(intent);
						Utils.hideKeyboard(JuvenileChangeStateActivity.this);
						finish();
					} else {
                        // A wrong password while cancelling gets a fixed message; a failed enable
                        // shows the server's message.
                        if (isSupervised) {
                            Utils.showToast(R.string.juvenile_password_error);
                        } else {
                            Utils.showMessage(message);
                        }
						stateText.setText(getString(R.string.juvenile_input_password));
						passwordInput.setText("");
						firstPassword = "";
					}
				} catch (Exception e) {
                    Utils.showToast(R.string.network_cannot_use);
				}
			}
		});
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
            Utils.hideKeyboard(this);
            finish();
			break;
            case R.id.tv_forget_password:
                Intent i = new Intent(this, JuvenileForgetPasswordActivity.class);
                startActivity(i);
                break;
		}
	}

    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Lengths above four match no case and leave the dots unchanged; exactly four submits
            // automatically.
            switch (s.toString().length()) {
                case 0:
                    dotView1.deselect();
                    dotView2.deselect();
                    dotView3.deselect();
                    dotView4.deselect();
                    break;
                case 1:
                    dotView1.select();
                    dotView2.deselect();
                    dotView3.deselect();
                    dotView4.deselect();
                    break;
                case 2:
                    dotView1.select();
                    dotView2.select();
                    dotView3.deselect();
                    dotView4.deselect();
                    break;
                case 3:
                    dotView1.select();
                    dotView2.select();
                    dotView3.select();
                    dotView4.deselect();
                    break;
                case 4:
                    dotView1.select();
                    dotView2.select();
                    dotView3.select();
                    dotView4.select();

                    handlePasswordInput(s.toString());
                    break;
            }
        }
    }
}

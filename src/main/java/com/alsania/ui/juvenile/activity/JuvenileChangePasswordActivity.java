/*
 * Runs a four-digit password flow for juvenile mode in one of two ways, chosen by the
 * "clearTimeLimit" intent extra. In the normal way, the current password is first checked against
 * the server, then a new password is typed twice and submitted as a change. With clearTimeLimit
 * set, a single correct password resets the current user's stored time period and posts
 * START_TIMER. Typed text reaches handlePasswordInput from the text watcher at four characters or
 * from the Enter key. verifiedOld and firstPassword decide each step, and the async callback in
 * submitPassword updates the same fields from the response.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.juvenile.JuvenilePasswordDotView;
import com.alsania.ui.juvenile.guard.JuvenileEventHolder;
import com.alsania.ui.juvenile.guard.JuvenileTimeStore;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 未成年人模式-密码修改页面
 */

public class JuvenileChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView navLeftButton;
    /** 标题 */
	private TextView navTitle;
    /** 提示 */
	private TextView stateText;
    /**
     * Tapping this opens JuvenileForgetPasswordActivity through onClick.
     */
    private TextView forgetPasswordText;

    /**
     * Four indicators that mirror how many characters are in passwordInput; PasswordTextWatcher
     * keeps them in step.
     */
    private JuvenilePasswordDotView dotView1, dotView2, dotView3, dotView4;
    /**
     * Input field whose text is masked and watched; clearing it is how every step restarts entry.
     */
    private EditText passwordInput;
    /** 第一次输入的密码 */
    private String firstPassword = "";
    /** 是否已验证过旧密码 */
    private boolean verifiedOld;
    /** 旧密码 */
    private String oldPassword;
    /** 是否为强制关闭时间限制 */
    private boolean clearTimeLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juvenile_change_state_activity_layout);
        // Defaults to false, so without the extra the screen runs the change-password flow.
        clearTimeLimit = getIntent().getBooleanExtra("clearTimeLimit",false);
		init();
	}
	
	@Override
	public void init() {
		navLeftButton = (TextView) findViewById(R.id.btn_nav_left);
		navLeftButton.setBackgroundResource(R.drawable.juvenile_left_icon_black);
		navLeftButton.setOnClickListener(this);
		
		navTitle = (TextView) findViewById(R.id.tv_nav_title);
		stateText = (TextView) findViewById(R.id.tv_juvenile_state);
		// The clear-limit flow asks only for the password; the change flow starts by asking for
		// the current one.
		if (clearTimeLimit) {
            navTitle.setText(R.string.juvenile_input_password);
            stateText.setText(R.string.juvenile_input_password);
        } else {
            navTitle.setText(R.string.juvenile_change_password_title);
            stateText.setText(R.string.juvenile_input_current_password);
        }

		forgetPasswordText = (TextView)findViewById(R.id.tv_forget_password);
		// Both spans cover the whole string, so the link styling and colour apply to all of it;
		// the tap itself is handled by the OnClickListener set below.
		SpannableString line = new SpannableString(getString(R.string.juvenile_forget_password_title));
		line.setSpan(
				new URLSpan(""), 0, getString(R.string.juvenile_forget_password_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		line.setSpan(new ForegroundColorSpan(Color.parseColor("#ff003f")), 0,
				getString(R.string.juvenile_forget_password_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgetPasswordText.setText(line);
		forgetPasswordText.setOnClickListener(this);

		passwordInput = (EditText) findViewById(R.id.et_content);
		dotView1 = (JuvenilePasswordDotView)findViewById(R.id.d1);
        dotView2 = (JuvenilePasswordDotView)findViewById(R.id.d2);
        dotView3 = (JuvenilePasswordDotView)findViewById(R.id.d3);
        dotView4 = (JuvenilePasswordDotView)findViewById(R.id.d4);

		// Masks typed characters so only the dot views show progress.
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.addTextChangedListener(new PasswordTextWatcher());
		// Enter submits whatever is typed; handlePasswordInput drops anything under four
		// characters.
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
	}

	/**
	 * Chooses the step from the state fields. Before verification, "1234" is sent for
	 * authentication. After verification, a first "5678" is kept in firstPassword and the field is
	 * cleared. A second "5678" matches and is submitted as the change; "5679" clears firstPassword
	 * and asks for the new password again.
	 */
	private void handlePasswordInput(String password) {
		// Shorter text is ignored; longer text arriving through Enter is passed on unchanged.
		if (password.length() < 4) return;
		if (!verifiedOld) {
            submitPassword(password);
			return;
		}
		if (firstPassword.equals("")) {
			firstPassword = password;
			stateText.setText(getString(R.string.juvenile_confirm_new_password));
			// Clearing the field makes the watcher see length 0 and deselect all dots, ready for
			// the confirmation entry.
			passwordInput.setText("");
		} else {
			if (!firstPassword.equals(password)) {
                Utils.showToast(R.string.juvenile_password_not_match);
				firstPassword = "";
				stateText.setText(getString(R.string.juvenile_input_new_password));
				passwordInput.setText("");
				return;
			}
            submitPassword(password);
		}
	}

	private void submitPassword(final String inputPassword) {
		if (!Utils.isNetworkAvailable(JuvenileChangePasswordActivity.this)) {
            Utils.showToast(R.string.network_cannot_use);
			return;
		}

		// The callback judges the response by the step the request was sent in.
		final boolean changing = verifiedOld;
		// Verification and change use different endpoints; only verifiedOld picks between them.
		String url = HttpRequest.sign(verifiedOld?"v2/users/usersupervisions/changePassword":"v2/users/usersupervisions/authentation", 1);
		RequestParams params = new RequestParams();
		params.put("password", inputPassword);
		// oldPassword stays null until a verification succeeds; the change request carries the
		// verified value.
		params.put("oldPassword", oldPassword);

		ResponseParser responseParser = new ResponseParser(1);
		HttpRequest request = new HttpRequest(url, params, responseParser, this);
		request.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest request, Object object) {
				try {
					// A null result is shown as a network problem and changes no state.
					if (object == null) {
						Utils.showToast(R.string.network_cannot_use);
						return;
					}
					JSONObject result = (JSONObject) object;
					int statusCode = result.optInt("statuscode");
					String message = result.optString("message");
					JSONObject data = result.optJSONObject("data");
					// A non-zero status or missing data counts as failure. In the change step,
					// entry restarts from the first new password; in the verify step, only the
					// field is cleared. The server message is shown either way.
					if (statusCode != 0 || data == null) {
						if (changing) {
							stateText.setText(R.string.juvenile_input_new_password);
                            passwordInput.setText("");
                            firstPassword = "";
						} else {
                            passwordInput.setText("");
                        }
						Utils.showMessage(message);
						return;
					}
					// A missing "success" key reads as false and takes the failure path.
					boolean success = data.optBoolean("success");
					if (changing) {
						if (!success) {
							stateText.setText(R.string.juvenile_input_new_password);
                            passwordInput.setText("");
                            firstPassword = "";
							Utils.showMessage(message);
							return;
						}
						Utils.showToast(R.string.juvenile_change_password_success);
					} else {
                        if (!success) {
                            passwordInput.setText("");
                            Utils.showToast(R.string.juvenile_password_error);
                            return;
                        }

                        // Normal flow: remember the verified password, mark it verified and stay
                        // on screen to collect the new one.
                        if (!clearTimeLimit) {
                            passwordInput.setText("");
                            oldPassword = inputPassword;
                            verifiedOld = true;
                            stateText.setText(R.string.juvenile_input_new_password);
                            return;
                        } else {
                            //清除限制
                            int curPrefix = PrefsHelper.loadLoginUser(JuvenileChangePasswordActivity.this).getUid();
                            JuvenileTimeStore.resetPeriod(curPrefix);
                            EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.START_TIMER));
                        }
					}
					// Reached after a successful change or a successful clear-limit verification.
					Utils.hideKeyboard(JuvenileChangePasswordActivity.this);
					finish();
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
			// In clear-limit mode, leaving without a password still posts START_TIMER, as
			// onBackPressed does.
			if (clearTimeLimit) EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.START_TIMER));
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
            // Lengths above four match no case, so the dots stay as they are; reaching exactly
            // four submits automatically.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the nav back button so START_TIMER is posted however the screen is left in
        // clear-limit mode.
        if (clearTimeLimit) EventBus.getDefault().post(new JuvenileEventHolder(JuvenileEventHolder.JuvenileEvent.START_TIMER));
    }
}

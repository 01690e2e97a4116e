/*
 * Runs the sign-up form: account and password fields, gender buttons, an agreement toggle and a
 * register button. initViews wires the views, defaults the gender to male and marks the agreement
 * as accepted. A gender tap also writes a matching default avatar JPEG into the cache directory.
 * Register checks the inputs locally, then sends an account check through the host's task queue; a
 * status of 0 in the reply opens the nickname screen with the collected values, and any other
 * status shows the server message.
 */
package com.alsania.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.army.BaseFragment;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NicknameAfterRegisterActivity;
import com.alsania.ui.R;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	private String registerType;
	private int roomId;
	private String account;
	private String password;
	private int gender;
	private Bitmap avatarBitmap;
	/**
	 * Blocks a second account check while one is outstanding; it is cleared when the reply
	 * arrives.
	 */
	private boolean requesting;
	private InputMethodManager inputMethodManager;
	private Context context;
	private EditText accountInput;
	private EditText passwordInput;
	private Button manButton;
	private Button womanButton;
	private Button registerButton;
	private Button agreeButton;
	private TextView agreementText;
	private RelativeLayout container;
	private ScrollView scrollView;

	/**
	 * The room id goes into the arguments under "roomid", which onCreate reads back.
	 */
	public static RegisterFragment newInstance(int roomid) {
		RegisterFragment f = new RegisterFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", roomid);
		f.setArguments(args);
		return f;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG under the given name in the app cache directory,
	 * replacing any earlier file, and returns what compress reports.
	 */
	private boolean saveAvatar(Bitmap jpg, String curFileName) {
		FileOutputStream out = null;
		File file = new File(context.getCacheDir(), curFileName);
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean success = jpg.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// handler is compared to null so a message arriving after the field is cleared does
			// nothing.
			if (handler == null) {
				return;
			}
			// Any exception while handling the reply is printed and swallowed, so a malformed
			// reply does not crash the screen.
			try {
				onRequestResult(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.lehai_reg_fragment_layout, null);
	}

	protected void updateNextButton(boolean enabled) {
		// Only swaps the button's background; the button stays clickable, and attemptRegister
		// checks the fields again.
		int res = enabled ? R.drawable.custom_next_button_sel : R.drawable.custom_next_button_dis;
		registerButton.setBackgroundResource(res);
	}

	// 处理账号检查的返回结果
	protected void onRequestResult(Object... vals) {
		// The flag and the progress dialog are cleared first, so even a null result lets the user
		// retry.
		requesting = false;
		Utils.dismissProgressDialog(context);
		HashMap<String, Object> resultCode = (HashMap<String, Object>) vals[1];
		if (resultCode != null) {
			Integer statusCode = (Integer) resultCode.get(ApiPaths.statusCodeKey);
			String message = (String) resultCode.get(ApiPaths.messageKey);
			if (statusCode == 0) {
				// Carries the room id, the trimmed account and password, registerType and gender
				// on to the next screen.
				Intent intent = new Intent(context, NicknameAfterRegisterActivity.class);
				intent.putExtra("roomid", roomId);
				intent.putExtra("account", account);
				intent.putExtra("password", password);
				intent.putExtra("registerType", registerType);
				intent.putExtra("gender", gender);
				startActivity(intent);
			} else {
				Utils.showToast(context, message);
			}
		}
	}

	@Override
	protected void initViews() {
		context = getActivity();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		accountInput = (EditText) findView(R.id.et_lehai_reg_account);
		passwordInput = (EditText) findView(R.id.et_reg_password);
		manButton = (Button) findView(R.id.btn_register_gender_man);
		womanButton = (Button) findView(R.id.btn_register_gender_woman);
		registerButton = (Button) findView(R.id.btn_lehai_reg);
		agreeButton = (Button) findView(R.id.btn_reg_agree);
		agreementText = (TextView) findView(R.id.tv_reg_lehai_agreement);
		scrollView = (ScrollView) findView(R.id.sv_reg_list_root);
		container = (RelativeLayout) findView(R.id.rl_reg_container);
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (accountInput.hasFocus()) {
					accountInput.clearFocus();
				}
				if (passwordInput.hasFocus()) {
					passwordInput.clearFocus();
				}
				scrollView.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
			}
		});
		manButton.setOnClickListener(this);
		womanButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		accountInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		// Starts with the agreement accepted and gender 1 (male) selected; no avatar file is
		// written until a gender button is tapped.
		agreeButton.setSelected(true);
		manButton.setSelected(true);// 默认性别为男
		gender = 1;
		womanButton.setSelected(false);
		accountInput.setFocusable(true);
		accountInput.setFocusableInTouchMode(true);
		// Focus starts in the account field, and loadData hides the soft keyboard.
		accountInput.requestFocus();// 获取焦点
	}

	@Override
	public void loadData() {
		inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register_gender_man:// 男
				gender = 1;
				manButton.setSelected(true);
				womanButton.setSelected(false);
				try {
					// The decoded bitmap is kept in avatarBitmap and saved as file_avatar.jpg; a
					// failure is only printed, and the gender change stays.
					avatarBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.boy_avatar));
					saveAvatar(avatarBitmap, "file_avatar.jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_register_gender_woman:// 女
				gender = 2;
				manButton.setSelected(false);
				womanButton.setSelected(true);
				try {
					avatarBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.girl_avatar));
					saveAvatar(avatarBitmap, "file_avatar.jpg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_lehai_reg:// 注册
				attemptRegister();
				break;
			case R.id.btn_reg_agree:// 同意約定
				// Toggles the selection; attemptRegister refuses to go on while it is off.
				if (agreeButton.isSelected()) {
					agreeButton.setSelected(false);
				} else {
					agreeButton.setSelected(true);
				}
				break;
			case R.id.tv_reg_lehai_agreement:// 打開協議
				openAgreement();
				break;
		}
	}

	//检验输入框
	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// Checks both fields on every edit, so the background turns to the enabled style only
			// when neither field is empty.
			updateNextButton(!TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(passwordInput.getText()));
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private void attemptRegister() {

		// Both values are trimmed, so input made only of spaces counts as empty.
		account = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();  //返回输入框中的内容作为字符串

		// Checks run in order: empty account, empty password, account format, password format,
		// gender, agreement; the first failure shows a toast and stops.
		if (TextUtils.isEmpty(account)) {
			Utils.showToast(context, getString(R.string.input_login_name));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Utils.showToast(context, getString(R.string.input_pwd));
			return;
		}

		if (!Utils.isValidAccount(account)) {
			Utils.showToast(context, getString(R.string.error_login_name));
			// A field that fails the format check is cleared, while the other field keeps its
			// text.
			accountInput.setText("");
			return;
		}

		if (!Utils.isValidPassword(password)) {
			Utils.showToast(context, getString(R.string.error_pwd));
			passwordInput.setText("");
			return;
		}

		if (gender != 1 && gender != 2) {
			Utils.showToast(context, getString(R.string.select_gender));
			return;
		}

		if (!agreeButton.isSelected()) {
			Utils.showToast(context, getString(R.string.register_disagree_note));
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
		// Set only here; it goes to the next screen with the other values once the account check
		// succeeds.
		registerType = "username";

		checkAccount();
	}

	// 验证账号是否存在
	private void checkAccount() {
		// A tap while a check is running is ignored rather than queued.
		if (requesting) {
			return;
		}
		requesting = true;
		Utils.showProgressDialog(context, getString(R.string.check_account), false, false);
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("value", account);
		parameters.put("type", "account");

		// The reply returns on handler and is handled in onRequestResult.
		ServiceTask task = new ServiceTask(10054, parameters);
		getTaskHost().addTask(task, getTaskHost(), handler);
	}

	private void openAgreement() {
		Intent intent = new Intent();
		intent.setClass(context, HtmlDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", "https://static.example/mobile/app/privacyPolicy.html");
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads "roomid" from the arguments; without them getArguments returns null, so the
		// fragment has to be made through newInstance.
		roomId = this.getArguments().getInt("roomid");
	}
}

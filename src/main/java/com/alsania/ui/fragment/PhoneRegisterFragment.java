/*
 * Drives sign-up with a mobile number: the user asks for a PIN, then submits the number, PIN,
 * password and an optional promo code. Both requests go through getTaskHost().addTask with this
 * fragment's handler. The same handler also carries the once-a-second countdown ticks, and server
 * replies end in handleResponse. A PIN reply with status 0 starts a 60-second countdown that
 * blocks new PIN requests, and a register reply with status 0 opens NicknameAfterRegisterActivity
 * with the entered details. The submitting flag is shared, so only one of the two requests can be
 * in flight, and every reply clears it. initViews must run before any click, since the handlers
 * read the views and context it sets.
 */
package com.alsania.ui.fragment;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Registration with a mobile number, password and PIN code.
 */
public class PhoneRegisterFragment extends BaseFragment implements OnClickListener {
	/**
	 * Read from the "roomid" argument in onCreate and only passed on to
	 * NicknameAfterRegisterActivity.
	 */
	private int roomId;
	private String phone;
	private String password;
	private String pinCode;
	private int gender;
	/**
	 * Seconds left before another PIN may be requested; a successful PIN reply sets it to 60.
	 */
	private int countdown;
	/**
	 * Message code for countdown ticks; handleMessage treats every other code as a server reply
	 * whose what is the request code, 20019 or 10054.
	 */
	private int countdownWhat = 1;
	/**
	 * Shared by the PIN and register requests: while either is in flight, a call to the other is
	 * ignored. handleResponse clears it.
	 */
	private boolean submitting;
	/**
	 * True while the countdown is shown; a click on the PIN button does nothing then.
	 */
	private boolean pinWaiting;
	private Context context;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText pinInput;
	private Button getPinButton;
	private Button manButton;
	private Button womanButton;
	private Button registerButton;
	private Button agreeButton;
	private RelativeLayout container;
	private InputMethodManager inputMethodManager;
	private ScrollView rootScroll;
	/**
	 * Set to "mobile" just before the register request and passed on with the other sign-up
	 * details.
	 */
	private String registerType;
	private EditText promoCodeInput;
	private Bitmap avatar;
	private TextView agreementText;

	public PhoneRegisterFragment() {

	}

	public static PhoneRegisterFragment newInstance(int roomId) {
		PhoneRegisterFragment fragment = new PhoneRegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("roomid", roomId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			try {
				// Each tick lowers the count by one and queues the next tick a second later while
				// the count is above zero. Trace: the PIN reply sets countdown to 60, the first
				// tick shows 59 at once, and the tick that reaches 0 restores the button about 59
				// seconds later.
				if (msg.what == countdownWhat) {
					countdown--;
					updatePinButton();
					if (countdown > 0) {
					sendEmptyMessageDelayed(countdownWhat, 1000);
						}
				} else {
					handleResponse(msg.what, msg.obj, msg.arg1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Drops queued countdown ticks so none run after the fragment is destroyed.
		handler.removeMessages(countdownWhat);
		super.onDestroy();
	}

	/**
	 * While countdown is above 0 the button gets the wide waiting style and shows the seconds left
	 * followed by the wait text, e.g. 42 and then that text; otherwise it returns to the normal
	 * style and text. Widths are 126 and 99 dp converted to pixels for this screen.
	 */
	protected void updatePinButton() {
		if (countdown > 0) {
			getPinButton.getLayoutParams().width = DensityUtils.dip2px(context, 126);
			getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			getPinButton.setText(countdown + getString(R.string.register_pin_button_wait));
			pinWaiting = true;
		} else {
			getPinButton.getLayoutParams().width = DensityUtils.dip2px(context, 99);
			getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
			getPinButton.setText(getString(R.string.register_pin_button));
			pinWaiting = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		roomId = getArguments().getInt("roomid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg_get_pin:
			if (!pinWaiting) {
				requestPinCode();
			}
			break;
		case R.id.btn_register_gender_man:
			// Choosing a gender also writes the matching default avatar to file_avatar.jpg in the
			// cache; both choices use that name, so the last one wins. Decode or save failures are
			// printed and the gender choice stays.
			gender = 1;
			manButton.setSelected(true);
			womanButton.setSelected(false);
			try {
				avatar = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.boy_avatar));
				saveAvatar(avatar, "file_avatar.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_register_gender_woman:
			gender = 2;
			manButton.setSelected(false);
			womanButton.setSelected(true);
			try {
				avatar = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.girl_avatar));
				saveAvatar(avatar, "file_avatar.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_phone_reg:
			submitRegister();
			break;
		case R.id.btn_reg_agree:
			// Toggles agreement; submitRegister refuses to go on unless it is selected.
			if (agreeButton.isSelected()) {
				agreeButton.setSelected(false);
			} else {
				agreeButton.setSelected(true);
			}
			break;
		case R.id.tv_reg_lehai_agreement:
			openAgreement();
			break;
		}

	}

	/** Writes the bitmap as JPEG into the cache directory. */
	private boolean saveAvatar(Bitmap bmp, String fileName) {
		// Writes at JPEG quality 100 into the cache directory, replacing any file of the same
		// name, and returns what compress reports.
		boolean success;
		FileOutputStream fos = null;
		try {
			File file = new File(context.getCacheDir(), fileName);
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only changes the register button's look: it gets the enabled style when the phone
			// has 11 characters, the password at least 6 and the PIN exactly 6. Lengths are of
			// untrimmed text, and the button stays clickable either way, since submitRegister does
			// its own checks.
			boolean enableNext = phoneInput.getText().toString().length() == 11 && passwordInput.getText().toString().length() >= 6 && pinInput.getText().toString().length() == 6;
			updateNextButton(enableNext);
		}
	};

	protected void updateNextButton(boolean enableNext) {
		if (enableNext) {
			registerButton.setBackgroundResource(R.drawable.custom_next_button_sel);
		} else {
			registerButton.setBackgroundResource(R.drawable.custom_next_button_dis);
		}
	}

	private void submitRegister() {

		// Checks run in order and the first failure shows a toast and stops. They are: phone
		// length 11, password present, password accepted by Utils.isValidPassword (only this
		// failure clears the field), PIN present, gender 1 or 2, agreement selected.
		phone = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		pinCode = pinInput.getText().toString().trim();
		if (phone.length() != 11) {
			Utils.showToast(context, getString(R.string.register_get_pin_num_note));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Utils.showToast(context, getString(R.string.input_pwd));
			return;
		}
		if (!Utils.isValidPassword(password)) {
			Utils.showToast(context, getString(R.string.error_pwd));
			passwordInput.setText("");
			return;
		}
		if (TextUtils.isEmpty(pinCode)) {
			Utils.showToast(context, getString(R.string.input_code));
			return;
		} else {
			if (gender != 1 && gender != 2) {
				Utils.showToast(context, getString(R.string.select_gender));
				return;
			}
		}
		if (!agreeButton.isSelected()) {
			Utils.showToast(context, getString(R.string.register_disagree_note));
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
		registerType = "mobile";
		requestRegister();
	}

	private void requestRegister() {
		// Ignored while another request is in flight. handleResponse closes the progress dialog
		// opened here. Only the mobile number, the PIN and the untrimmed promo code are sent; the
		// password is kept for the next screen.
		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(context, getString(R.string.checking_pin), false, false);
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("mobile", phone);
			data.put("yz", pinCode);
			data.put("promo_code", promoCodeInput.getText().toString());

			ServiceTask task = new ServiceTask(20019, data);
			getTaskHost().addTask(task, getTaskHost(), handler);
		}
	}

	private void requestPinCode() {
		phone = phoneInput.getText().toString().trim();
		// Only checks that the number is not empty; the 11-character check is made in
		// submitRegister alone.
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(getActivity(), R.string.register_get_pin_num_note);
			return;
		}

		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(context, getString(R.string.getpining), false, false);
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("value", phone);
			data.put("type", "mobile");

			ServiceTask task = new ServiceTask(10054, data);
			getTaskHost().addTask(task, getTaskHost(), handler);
		}
	}

	@Override
	public void loadData() {
		// Hides the soft keyboard using the phone field's window token.
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
	}

	protected void handleResponse(Object... objects) {
		// The dialog and submitting are reset for every reply, even one with a null map, so the
		// user can try again.
		Utils.dismissProgressDialog(context);
		submitting = false;
		HashMap<String, Object> map = (HashMap<String, Object>) objects[1];
		int what = (Integer) objects[0];
		if (map != null) {
			int status = (Integer) map.get(ApiPaths.statusCodeKey);
			String message = (String) map.get(ApiPaths.messageKey);
			if (status == 0) {
				// Status 0 for 20019 opens the nickname screen and returns without a toast. Status
				// 0 for 10054 starts the countdown and still shows the server message. A non-zero
				// status for either request shows the message.
				switch (what) {
				case 20019: {
					Intent intent = new Intent(context, NicknameAfterRegisterActivity.class);
					intent.putExtra("roomid", roomId);
					intent.putExtra("account", phone);
					intent.putExtra("password", password);
					intent.putExtra("registerType", registerType);
					intent.putExtra("gender", gender);
					intent.putExtra("promocode", promoCodeInput.getText().toString());
					startActivity(intent);
				}
					return;
				case 10054:
					// The tick is only queued here and runs after this method returns, so it
					// already sees countdown set to 60.
					handler.sendEmptyMessage(countdownWhat);
					countdown = 60;
					break;
				default:
					return;
				}
			}
			Utils.showToast(context, message);
		}
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout, null);
	}

	@Override
	protected void initViews() {
		// context is the host activity and stays null until this runs.
		context = getActivity();
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		phoneInput = (EditText) findView(R.id.et_phone_reg_num);
		passwordInput = (EditText) findView(R.id.et_reg_password);
		pinInput = (EditText) findView(R.id.et_reg_pin);
		getPinButton = (Button) findView(R.id.btn_reg_get_pin);
		manButton = (Button) findView(R.id.btn_register_gender_man);
		womanButton = (Button) findView(R.id.btn_register_gender_woman);
		registerButton = (Button) findView(R.id.btn_phone_reg);
		agreeButton = (Button) findView(R.id.btn_reg_agree);
		agreementText = (TextView) findView(R.id.tv_reg_lehai_agreement);
		promoCodeInput = (EditText) findView(R.id.et_reg_promo_code);
		getPinButton.setOnClickListener(this);
		manButton.setOnClickListener(this);
		womanButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		agreeButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);

		rootScroll = (ScrollView) findView(R.id.sv_reg_list_root);
		container = (RelativeLayout) findView(R.id.rl_reg_container);
		// A tap on the background clears focus from the three fields, moves it to the scroll view
		// and hides the keyboard.
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneInput.hasFocus()) {
					phoneInput.clearFocus();
				}
				if (passwordInput.hasFocus()) {
					passwordInput.clearFocus();
				}
				if (pinInput.hasFocus()) {
					pinInput.clearFocus();
				}
				rootScroll.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		pinWaiting = false;
		phoneInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		pinInput.addTextChangedListener(textWatcher);
		// Defaults are agreement accepted and male chosen, with gender 1 set directly, so no
		// avatar file is written until a gender button is tapped.
		agreeButton.setSelected(true);
		manButton.setSelected(true);
		gender = 1;
		womanButton.setSelected(false);
	}

	private void openAgreement() {
		// Opens HtmlDisplayActivity with a title, display type 2 and the policy page address as
		// extras.
		Intent intent = new Intent();
		intent.setClass(context, HtmlDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", "https://pics.app.example/mobile/privacyPolicy.html");
		startActivity(intent);
	}
}

/*
 * Runs the quick-login screen, where the user enters a phone number and a six-digit verification
 * code. A shared text watcher on both fields switches the submit button's background by input
 * length. The get-code button asks LoginController for a code, and the controller's countdown
 * ticks come back through onCountdownTick, which relabels the button and sets pinCounting so that
 * no new request can start mid-countdown. The area-code dialog reports back through
 * updateCountryCode, and submit hands the trimmed number, the code and the room id to the same
 * controller, which is released in onDestroy.
 */
package com.alsania.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.login.AreaCodeDialog;
import com.alsania.ui.login.LoginController;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.watcher.SimpleTextWatcher;

/**
* @Description: 快速登录
*/
public class PhoneRegActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneNumEdit, pinEdit;
    private Button getPinButton, registerButton;
    private InputMethodManager imm;
    private TextView titleView, phoneTagView;
    private Button leftNavButton;
    private Button noRecordButton;
    private LoginController pinCountdownHelper;
    private int roomId;
    /**
     * Dialing code sent with each verification-code request; it stays 86 until the area-code
     * dialog picks another.
     */
    private int countryCode = 86;
    private String phoneNumber, pinCode;
    /**
     * True while the countdown shows a positive number of seconds; the get-code click checks it
     * first, so taps during a countdown send nothing.
     */
    private boolean pinCounting;
    private AreaCodeDialog areaCodePopup;
    private TextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Lengths are of the untrimmed text, e.g. an 11-character number plus "123456" gives
            // the active background; only the look changes, since the submit click calls submit
            // whatever the lengths are.
            boolean enabled = phoneNumEdit.getText().toString().length() == 11 && pinEdit.getText().toString().length() == 6;
            updateSubmitButton(enabled);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_rapid_login);
        int statusBarColor;
        // The boolean returned by setStatusBarDarkText picks a white or black bar colour, applied
        // on the next line.
        if (StatusBarUtils.setStatusBarDarkText(this, false)) {
            statusBarColor = Color.WHITE;
        } else {
            statusBarColor = Color.BLACK;
        }
        StatusBarUtils.setStatusBarColor(this, statusBarColor, 0);
        // Room id defaults to 0 when the intent has no "roomid" extra; it is only forwarded to the
        // login call.
        roomId = getIntent().getIntExtra("roomid", 0);
        init();
    }

    @Override
    public void init() {
        EventBuilder event = EventBuilder.create().withCategory("Login")
                .withPage("MobileLoginPage").withAction("Page").withType(EventType.View);
        Tracker.getInstance().track(event.build());
        leftNavButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("快速登录");
        leftNavButton.setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        phoneNumEdit = (EditText) findViewById(R.id.et_phone_reg_num);
        pinEdit = (EditText) findViewById(R.id.et_reg_pin);
        getPinButton = (Button) findViewById(R.id.btn_reg_get_pin);
        registerButton = (Button) findViewById(R.id.btn_phone_reg);
        phoneTagView = (TextView) findViewById(R.id.tv_reg_phone_tag);
        noRecordButton = (Button) findViewById(R.id.btn_no_record);
        noRecordButton.setSelected(true);
        noRecordButton.setOnClickListener(this);
        getPinButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneTagView.setOnClickListener(this);
        pinCounting = false;
        phoneNumEdit.addTextChangedListener(inputWatcher);
        pinEdit.addTextChangedListener(inputWatcher);
        // The controller gets this activity and a method reference, so each countdown tick ends up
        // in updateCountdown.
        pinCountdownHelper = new LoginController(this,this::onCountdownTick);
    }

    private void onCountdownTick(int i) {
        updateCountdown(i);
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * Submits the phone number and verification code to log in.
     */
    private void submit() {
        // Both values are stored in fields before validation, so they hold the last attempt even
        // when a check fails.
        phoneNumber = phoneNumEdit.getText().toString().trim();
        pinCode = pinEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.toast(getString(R.string.register_get_pin_num_note));
            return;
        }
        if (TextUtils.isEmpty(pinCode)) {
            Utils.toast(getString(R.string.input_code));
            return;
        }
        // The keyboard is hidden before the asynchronous login call so the screen is not covered
        // while it runs.
        imm.hideSoftInputFromWindow(phoneNumEdit.getWindowToken(), 0);
        pinCountdownHelper.loginByPassword(phoneNumber,pinCode,roomId);
    }

    private void updateCountryCode(int countryCode,String phoneNumberType) {
        this.countryCode = countryCode;
        // Label format, e.g. code 86 with type "X" gives "+86   X" with three spaces between.
        phoneTagView.setText("+" + this.countryCode + "   " + phoneNumberType);
    }

    protected void updateCountdown(int seconds) {
        // Any value of 0 or below ends the countdown: 30 widens the button to 126dp with a waiting
        // background and text "30s", while 0 restores 99dp, the normal background and the default
        // label.
        boolean countdowning = seconds > 0;
        if (countdowning) {
            getPinButton.getLayoutParams().width = DensityUtils.dip2px(this, 126);
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setText(seconds + "s");
        } else {
            getPinButton.getLayoutParams().width = DensityUtils.dip2px(this, 99);
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setText(getString(R.string.register_pin_button));
        }
        // Updated last so pinCounting always matches what the button shows.
        pinCounting = countdowning;
    }

    protected void updateSubmitButton(boolean enabled) {
        registerButton.setBackgroundResource(enabled ? R.drawable.custom_green_button_sel : R.drawable.custom_green_button_dis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_nav_left:
            finish();
            break;
        case R.id.btn_no_record:
            // Flips the selected state, which init starts as true.
            noRecordButton.setSelected(!noRecordButton.isSelected());
            break;

        case R.id.tv_reg_phone_tag:
            // The dialog is created once and reused; if it is already showing it is dismissed and
            // shown again rather than stacked.
            if (areaCodePopup == null) {
                areaCodePopup = new AreaCodeDialog(this, this::updateCountryCode);
            }
            if (areaCodePopup.isShowing()) {
                areaCodePopup.dismiss();
            }
            areaCodePopup.show();
            break;
        case R.id.btn_reg_get_pin:
            // The && short-circuits, so no request is made while counting, and focus moves to the
            // code field only when requestVerifyCode returns true.
            if (!pinCounting && pinCountdownHelper.requestVerifyCode(phoneNumEdit.getText().toString().trim(), countryCode)) {
                phoneNumEdit.clearFocus();
                pinEdit.requestFocus();
            }
            break;
        case R.id.btn_phone_reg:
            submit();
            break;
        }
    }

    @Override
    public void onDestroy() {
        // The controller is released before super.onDestroy so its countdown stops calling back
        // into this activity.
        pinCountdownHelper.release();
        super.onDestroy();
    }
}

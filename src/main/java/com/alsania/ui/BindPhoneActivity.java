/*
 * Lets the logged-in user bind a phone number or, when the launching intent marks the phone as
 * already bound, unbind it with a code sent to the stored number. onCreate reads the intent extras
 * before init builds one of the two layout variants. The pin button calls requestPinCode and the
 * submit button calls submitBindPhone, each queuing a ServiceTask whose result comes back through
 * refresh. A successful code request starts a one-second countdown through countdownHandler and
 * updatePinButton. A successful submit saves the new bind state and closes the screen, and the
 * requesting flag, cleared in refresh, lets only one request be pending.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 1 selects the unbind flow; any other value, including the default 0 when the extra is
     * absent, selects the bind flow.
     */
    private int bindPhoneStatus;
    private UserInfo user;
    private String pinCode = null;
    private Button navLeftButton;
    private Button getPinButton;
    private Button submitButton;
    /**
     * Sent as the request "type": 4 in the unbind flow and 1 in the bind flow; submitBindPhone
     * also uses it to decide whether an empty code gets a toast.
     */
    private int pinType;
    /**
     * Number used by the last request; refresh saves it as the user's phone after a successful
     * submit.
     */
    private String mobile;
    private EditText accountInput;
    private EditText pinInput;
    private EditText boundPinInput;
    private boolean isFromRoom;
    private int roomId;
    private TextView titleView;
    /**
     * True while the countdown runs; onClick ignores the pin button while it is set.
     */
    private boolean pinCountingDown;
    /**
     * Seconds left before another code can be requested; refresh sets it to 60 and
     * countdownHandler takes one off per tick.
     */
    protected int countdownSeconds;
    private TextView boundPhoneView;
    /**
     * Set before a request is queued and cleared in refresh, so repeated taps send nothing more
     * while one is pending.
     */
    private boolean requesting;
    /**
     * The message code countdownHandler reacts to; messages with any other what value are ignored.
     */
    protected int countdownTarget;

    /**
     * Each matching message removes one second, redraws the pin button and, while seconds remain,
     * posts itself again after 1000 ms, so a count of 60 steps down to 0 and the button then
     * returns to its normal state.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownHandler == null) {
                return;
            }
            // An exception while updating the button is printed and ends that tick without posting
            // the next one.
            try {
                if (msg.what == countdownTarget) {
                    countdownSeconds--;
                    updatePinButton();
                    if (countdownSeconds > 0) {
                        sendEmptyMessageDelayed(countdownTarget, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void init() {
        // The unbind branch below and refresh both dereference this saved login user.
        user = PrefsHelper.loadLoginUser(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        accountInput = (EditText) findViewById(R.id.et_findpass_account);
        pinInput = (EditText) findViewById(R.id.et_findpass_pin);
        pinInput.setInputType(InputType.TYPE_CLASS_PHONE);
        getPinButton = (Button) findViewById(R.id.btn_get_pin);
        submitButton = (Button) findViewById(R.id.btn_findpass_getidentify_submit);

        // Unbind variant: hides both input fields, shows the masked stored number and a separate
        // code field, and relabels the submit button.
        if (bindPhoneStatus == 1) { // 手机已绑定
            String phone = user.getPhone();
            // Masks characters 3 to 6, e.g. 13812345678 becomes 138****5678; the number must have
            // at least 7 characters, and String.replace swaps every occurrence of those four
            // characters.
            String safePhone = phone.replace(phone.subSequence(3, 7), "****");
            titleView.setText(R.string.remove_bind_phone);
            accountInput.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
            findViewById(R.id.tv_binded_phone).setVisibility(View.VISIBLE);
            boundPhoneView = (TextView) findViewById(R.id.tv_binded_phone_num);
            boundPhoneView.setText(safePhone);
            boundPhoneView.setVisibility(View.VISIBLE);
            boundPinInput = (EditText) findViewById(R.id.et_input_pin);
            boundPinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Submit is clickable only when the code has exactly 6 characters; any other
                    // length disables it and shows the disabled background.
                    if (s.length() == 6) {
                        submitButton
                                .setBackgroundResource(R.drawable.custom_green_button_sel);
                        submitButton.setClickable(true);
                    } else {
                        submitButton.setClickable(false);
                        submitButton
                                .setBackgroundResource(R.drawable.custom_green_button_dis);
                    }
                }
            });
            boundPinInput.setVisibility(View.VISIBLE);
            boundPinInput.setInputType(InputType.TYPE_CLASS_PHONE);
            submitButton.setText(R.string.remove_bind);
            submitButton.setBackgroundResource(R.drawable.remove_bind_phone_bg);
        } else {
            titleView.setText(R.string.bind_phone);
            accountInput.setHint(R.string.register_get_pin_num_note);
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            submitButton.setText(R.string.ensure);
            pinInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 6) {
                        submitButton
                                .setBackgroundResource(R.drawable.custom_green_button_sel);
                        submitButton.setClickable(true);
                    } else {
                        submitButton.setClickable(false);
                        submitButton
                                .setBackgroundResource(R.drawable.custom_green_button_dis);
                    }
                }
            });

        }
        findViewById(R.id.rl_warm_prompt).setVisibility(View.VISIBLE);
        navLeftButton.setOnClickListener(this);
        getPinButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        pinCountingDown = false;
        requesting = false;
    }

    /**
     * Sends the code check as action 10035: the stored number with type 4 when unbinding, or the
     * typed number with type 1 when binding.
     */
    private void submitBindPhone(){
        if (bindPhoneStatus == 1) {
            mobile = user.getPhone();
            pinCode = boundPinInput.getText().toString().trim();
            pinType = 4;
        } else {
            mobile = accountInput.getText().toString().trim();
            pinCode = pinInput.getText().toString().trim();
            pinType = 1;
        }
        // An empty number shows the number prompt; an empty code shows a toast only in the bind
        // flow and does nothing in the unbind flow.
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToastRes((Context) this, R.string.register_get_pin_num_note);
        } else if (TextUtils.isEmpty(pinCode)) {
            if (pinType == 1)
                Utils.showToastRes((Context) this, R.string.input_code);
        } else {
            if(requesting){
                return;
            }
            requesting = true;
            Utils.showProgress(this);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("yz", pinCode);
            params.put("type", pinType);
            params.put("mobile", mobile);
            addTask(new ServiceTask(10035, params), this);
        }
    }

    /**
     * Asks for a code to be sent as action 10034, to the stored number when unbinding or to the
     * typed number when binding.
     */
    private void requestPinCode(){
        if (bindPhoneStatus == 1) {
            mobile = user.getPhone();
            pinType = 4;
        } else {
            mobile = accountInput.getText().toString().trim();
            pinType = 1;
        }
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToastRes((Context) this, R.string.register_get_pin_num_note);
        } else if (!TextUtils.isEmpty(mobile) && mobile.length() != 11) {
            Utils.showToastRes((Context) this, R.string.register_phone_num_nonstandard);
        } else {
            if(requesting){
                return;
            }
            requesting = true;
            Utils.showProgressDialog(this, getString(R.string.getpining), false, false);
            HashMap<Object, Object> params1 = new HashMap<Object, Object>();
            params1.put("type", pinType);
            params1.put("mobile", mobile);
            addTask(new ServiceTask(10034, params1),
                    this);
        }
    }

    /**
     * Above 0 the button is widened to 130 dp, uses the wait background and shows the seconds
     * followed by the wait text; at 0 or below it returns to 99 dp with its normal label, and
     * pinCountingDown follows the same split.
     */
    protected void updatePinButton() {
        if (countdownSeconds > 0) {
            pinCountingDown = true;
            getPinButton.getLayoutParams().width = DensityUtils.dip2px(this, 130.0F);
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setText(countdownSeconds
                    + getString(R.string.register_pin_button_wait));

        } else {
            pinCountingDown = false;
            getPinButton.getLayoutParams().width = DensityUtils.dip2px(this, 99.0F);
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setText(getString(R.string.register_pin_button));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                // When opened from a room, the room stream is reopened before this screen
                // finishes.
                if (isFromRoom) {
                    ActivityLauncher.openRoomStream(BindPhoneActivity.this, roomId);
                }
                finish();
                break;
            case R.id.btn_findpass_getidentify_submit: // 绑定手机号请求
                submitBindPhone();
                break;
            case R.id.btn_get_pin:
                if (!pinCountingDown) {
                    requestPinCode();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, -1);
        StatusBarUtils.setLightStatusBar(this, false);
        setContentView(R.layout.findpass_get_act);
        Bundle extras = getIntent().getExtras();
        // Each extra is read only when present, so missing keys keep the field defaults;
        // bindPhoneStatus and roomid must be stored as Integer for the casts.
        if (extras != null && extras.containsKey("bindPhoneStatus")) {
            bindPhoneStatus = (Integer) extras.get("bindPhoneStatus");
        }
        if (extras != null && extras.containsKey("isFromRoom")) {
            isFromRoom = extras.getBoolean("isFromRoom", false);
        }
        if (extras != null && extras.containsKey("roomid")) {
            roomId = (Integer) extras.get("roomid");
        }
        // init runs after setContentView because it looks up views in that layout.
        init();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Back from a room-launched screen reopens the room stream, then the default key handling
    	// proceeds.
    	if (keyCode == KeyEvent.KEYCODE_BACK && isFromRoom) {
    		ActivityLauncher.openRoomStream(BindPhoneActivity.this, roomId);
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * params[0] is the action id and params[1] the result map, which may be null.
     */
    @Override
    public void refresh(Object... params) {
        // The flag and progress are cleared before the result is read, so a null or failed result
        // still lets the user try again.
        requesting = false;
        Utils.dismissProgress(this);
        int action = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result != null) {
            int resultCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String msg = (String) result.get(ApiPaths.messageKey);
            // Only a status equal to ApiPaths.lastStatus counts as success; any other status just
            // shows the returned message.
            if (ApiPaths.lastStatus == resultCode) {
                switch (action) {
                    case 10034:
                        countdownHandler
                                .sendEmptyMessage(countdownTarget);
                        countdownSeconds = 60;
                        Utils.showToast(this, msg);
                        break;
                    case 10035:
                        // Success flips the stored bind status, to 0 after an unbind and to 1
                        // after a bind, records mobile as the phone and saves the user before
                        // leaving.
                        if (bindPhoneStatus == 1) { // 已绑定手机解绑成功
                            user.setBindPhoneStatus(0);
                        } else {
                            user.setBindPhoneStatus(1);
                        }
                        user.setPhone(mobile);
                        PrefsHelper.saveLoginInfo(this, user);
                        if (isFromRoom) {
                            ActivityLauncher.openRoomStream(BindPhoneActivity.this, roomId);
                        }
                        finish();
                        Utils.showToast(this, msg);
                        break;
                    default:
                        break;
                }
            } else {
                Utils.showToast(this, msg);
            }
        }
        // Runs after every result, including a null one.
        RequestCenter.unregisterUi(this);
    }

}

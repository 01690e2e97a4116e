/*
 * Lets a logged-in user delete their account after ticking a read checkbox and entering a phone
 * number and an SMS verification code. The flow runs in three requests. requestVerifyCode sends
 * the code and starts a 60-second countdown on the send view. The cancel button validates the
 * input and calls fetchAssets, which reads the user's wealth and shows it in a dialog, and the
 * dialog's continue action calls deleteAccount, which on success broadcasts a session-expired
 * action and closes the screen. All three request paths share the requesting flag and take the uid
 * from the user loaded in init.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CancellationActivity extends BaseActivity implements View.OnClickListener {

    private Button cancelButton;
    private CheckBox checkRead;
    private TextView sendCodeView;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Set when a verify-code send starts and cleared in every request callback. While it is set,
     * further sends, asset lookups and deletions are ignored.
     */
    private boolean requesting;
    /**
     * Non-null while a countdown has been started and not finished; onFinish resets it to null.
     */
    private CodeCountDownTimer countDownTimer;
    private UserInfo userInfo;
    /**
     * Created anew by each showAssetsDialog call. The abandon action can only be clicked from that
     * dialog, so the field is set by then.
     */
    private DialogHelper dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        StatusBarUtils.setLightStatusBar(this, false);
        setContentView(R.layout.activity_cancellation_layout);
        this.init();
    }

    @Override
    public void init() {
        TextView navTitle = (TextView) this.findViewById(R.id.tv_nav_title);
        navTitle.setText(R.string.tex_cancellation);
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        checkRead = (CheckBox) findViewById(R.id.check_read);

        sendCodeView = (TextView) findViewById(R.id.tv_get_verify_code);
        sendCodeView.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneInput.addTextChangedListener(textWatcher);
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        codeInput.addTextChangedListener(textWatcher);

        // Supplies the uid for all three requests. When the mobile status is 1, the stored number
        // is filled in and locked.
        userInfo = PrefsHelper.loadLoginUser(this);
        if (userInfo.getMobileStatus() == 1) {
            // setText fires the text watcher before cancelButton is assigned below, which is why
            // updateSubmitButton checks it for null.
            phoneInput.setText(userInfo.getMobile());
            phoneInput.setEnabled(false);
        }

        cancelButton = (Button) findViewById(R.id.btn_canclelation);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click for which Utils.isFastClick() returns true is dropped before dispatch.
        if (Utils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;

            case R.id.tv_get_verify_code:
                requestVerifyCode();
                break;

            case R.id.btn_canclelation:
                confirmCancel();
                break;
            // The abandon and continue ids belong to the dialog layout, whose clicks
            // showAssetsDialog routes to this method.
            case R.id.tv_abandon:
                dialog.dismissIfAttached();
                break;
            case R.id.tv_continue:
                deleteAccount();
                break;
            default:
                break;
        }
    }

    private void requestVerifyCode() {
        // 0 means no problem was found. Otherwise it holds the string resource of the failing
        // check, which is shown as a toast at the end.
        int warning = 0;
        if (!checkRead.isChecked()) {
            warning = R.string.remove_account_read_prompt;
        } else {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                warning = R.string.remove_account_phone_type_in;
            } else {
                if (Utils.isPhoneNumber(phone)) {
                    // A second tap while a send is outstanding is ignored without a toast.
                    if (!requesting) {
                        requesting = true;
                        String path = HttpRequest.sign(ApiPaths.deleteSmsVerifySendPath, 1);
                        RequestParams params = new RequestParams();
                        params.put("phone", phone);
                        params.put("uid", userInfo.getUid());
                        params.put("source", 3);
                        params.put("type", 3);
                        // The callback casts this parser's result to a HashMap, while the account
                        // requests below use ResponseParser(1) and cast to a JSONObject.
                        ResponseParser parser = new ResponseParser(2);
                        HttpRequest request = new HttpRequest(path, params, parser, this);
                        request.sendAsync(new OnRequestFinishListener() {
                            @Override
                            public void onRequestFinish(HttpRequest request, Object data) {
                                requesting = false;
                                HashMap dataMap = (HashMap) data;
                                // A null result only clears requesting; no message is shown and
                                // the send view stays enabled.
                                if (dataMap != null) {
                                    int statusCode = (Integer) dataMap.get(ApiPaths.statusCodeKey);
                                    String message = (String) dataMap.get(ApiPaths.messageKey);
                                    // Status 0 means success: the send view is disabled, shows 60s
                                    // and then counts down once a second.
                                    if (statusCode == 0) {
                                        sendCodeView.setBackgroundResource(R.drawable.remove_account_verify_code_negative_bg);
                                        sendCodeView.setText("60s");
                                        sendCodeView.setEnabled(false);
                                        sendCodeView.setTextColor(Color.parseColor("#888888"));
                                        // A finished countdown has already nulled the field, so a
                                        // success normally builds a fresh timer; an existing one
                                        // is restarted.
                                        if (countDownTimer == null) {
                                            countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
                                        }
                                        countDownTimer.start();
                                    } else {
                                        Utils.showError(message);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    warning = R.string.remove_account_phone_format_error;
                }
            }
        }
        if (warning != 0) {
            Utils.showToast(warning);
        }

    }

    /**
     * Builds the confirmation dialog. The amount is appended after the assets label and coloured
     * by a span covering only its digits, so a label of length 10 followed by 250 gets the span
     * from 10 to 13.
     */
    private void showAssetsDialog(int assets) {
        dialog = new DialogHelper();
        View dialogLayout = View.inflate(this, R.layout.remove_account_dialog_layout, null);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.remove_account_current_assets));
        int start = builder.length();
        builder.append(Integer.toString(assets));
        int end = builder.length();
        // EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge of the amount out of
        // the colour.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView assetsView = (TextView) dialogLayout.findViewById(R.id.tv_assets);
        assetsView.setText(builder);

        // Both dialog buttons report to this activity's onClick, which dismisses the dialog or
        // goes on to deleteAccount.
        dialogLayout.findViewById(R.id.tv_abandon).setOnClickListener(this);
        dialogLayout.findViewById(R.id.tv_continue).setOnClickListener(this);
        dialog.showDialog(this,
                dialogLayout, 1f, Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.anim_sclae_inout_style, R.style.dialog);
    }

    /**
     * Checks run in order and only the first failure is reported: read checkbox, empty phone,
     * phone format, empty code, code format. The asset query, and so the dialog, happens only when
     * all of them pass.
     */
    private void confirmCancel() {
        int warning = 0;
        if (!checkRead.isChecked()) {
            warning = R.string.remove_account_read_prompt;
        } else {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                warning = R.string.remove_account_phone_type_in;
            } else if (!Utils.isPhoneNumber(phone)) {
                warning = R.string.remove_account_phone_format_error;
            } else if (TextUtils.isEmpty(code)) {
                warning = R.string.remove_account_verify_code_type_in;
            } else if (!Utils.isVerifyCode(code)) {
                warning = R.string.remove_account_verify_code_format_error;
            } else {
                fetchAssets();
            }
        }
        if (warning != 0) {
            Utils.showToast(warning);
        }

    }

    private void fetchAssets() {
        // Does nothing while requesting is set, and this path never sets the flag itself.
        if (!requesting) {
            // The uid is formatted into the path template before the path is signed.
            String path = HttpRequest.sign(String.format(ApiPaths.deleteUserWealthPath, userInfo.getUid()), 1);
            RequestParams params = new RequestParams();
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(path, params, parser, this);
            // Fetched with a GET. The JSONObject result is read with opt methods, so missing keys
            // fall back to 0 or an empty string.
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest request, Object data) {
                    requesting = false;
                    JSONObject dataMap = (JSONObject) data;
                    if (dataMap != null) {
                        int statusCode = dataMap.optInt(ApiPaths.statusCodeKey);
                        String message = dataMap.optString(ApiPaths.messageKey);
                        if (statusCode == 0) {
                            JSONObject accessDataMap = dataMap.optJSONObject("data");
                            // A success without a data object shows neither the dialog nor a
                            // message.
                            if (accessDataMap != null) {
                                showAssetsDialog(accessDataMap.optInt("wealth"));
                            }
                        } else {
                            Utils.showError(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the phone and code again at click time, so the server checks whatever the fields hold
     * when continue is pressed.
     */
    private void deleteAccount() {
        if (!requesting) {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            String path = HttpRequest.sign(String.format(ApiPaths.deleteUserPath, userInfo.getUid()), 1);
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("code", code);
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(path, params, parser, this);
            request.sendAsync(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest request, Object data) {
                    requesting = false;
                    JSONObject dataMap = (JSONObject) data;
                    if (dataMap != null) {
                        int statusCode = dataMap.optInt(ApiPaths.statusCodeKey);
                        String message = dataMap.optString(ApiPaths.messageKey);
                        if (statusCode == 0) {
                            // On success the image URL cache is cleared before the broadcast goes
                            // out.
                            ImageUrlProvider.getInstance().clear();
                            Intent intent = new Intent();
                            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            // setPackage limits delivery to receivers in this app's own package.
                            intent.setPackage(Utils.getAppPackageName());
                            intent.putExtra("skip_to_page", 1);
                            sendBroadcast(intent);
                            Utils.showToast(R.string.tex_remove_account_result_topic);
                            finish();
                        } else {
                            Utils.showError(message);
                        }
                    }
                }
            });
        }

    }


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitButton();
        }
    };

    /**
     * Only changes how the button looks. It stays clickable in either style, and confirmCancel
     * repeats the checks and shows the messages.
     */
    private void updateSubmitButton() {
        if (cancelButton != null) {
            // The checkbox is read here but has no listener of its own, so ticking it restyles the
            // button only at the next text change.
            if (!checkRead.isChecked()
                    || !Utils.isPhoneNumber(phoneInput.getText().toString().trim())
                    || !Utils.isVerifyCode(codeInput.getText().toString().trim())) {
                cancelButton.setBackgroundResource(R.drawable.circle_cancellation_bg);
                cancelButton.setTextColor(getResources().getColor(R.color.card_anchor_cover_verify_status_ongoing));
            } else {
                cancelButton.setBackgroundResource(R.drawable.circle_cancellation_selected_bg);
                cancelButton.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and the finish callback from touching sendCodeView after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Counts down the resend delay on sendCodeView in whole seconds, then restores the send view.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        /**
         * Kept so onTick converts milliseconds to seconds with the same step the timer was built
         * with.
         */
        private long interval;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            interval = countDownInterval;
        }

        @Override
        public void onFinish() {
            // Clearing the field lets the next successful send create a new timer before the view
            // is restored and re-enabled.
            countDownTimer = null;
            sendCodeView.setBackgroundResource(R.drawable.circle_cancellation_time_def_bg);
            sendCodeView.setTextColor(Color.WHITE);
            sendCodeView.setText(R.string.remove_account_get_verify_code);
            sendCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with a 1000 ms step, 59,400 ms left shows as "59s".
            long leftTime = millisUntilFinished / interval;
            if (leftTime >= 0) {
                sendCodeView.setText(leftTime + "s");
            }
        }


    }
}

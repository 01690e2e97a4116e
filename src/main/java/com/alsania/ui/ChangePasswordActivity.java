/*
 * Lets the user change the account password. The three fields are read and checked locally, then a
 * service task carrying the old and new password is queued with this activity as the receiver. The
 * reply arrives in refresh. On status 0 it stores the new password for the saved account and
 * closes the screen; otherwise it shows the server message. submitForm must run before refresh,
 * because it loads the account manager and login info that refresh reads. isSubmitting keeps a
 * second request from being queued until a reply arrives.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.net.ApiPaths;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Results of tasks queued through addTask with this activity come back through the refresh
 * override below.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPasswordInput;

    private EditText newPasswordInput;

    private EditText confirmPasswordInput;

    private NavClickListener clickListener;

    /**
     * True from the moment a request is queued until refresh runs. While it is set,
     * requestPasswordChange does nothing, so repeated submits send only one request.
     */
    boolean isSubmitting;

    /**
     * Copied from the field when the request is built, so refresh saves the password that was
     * actually sent even if the field is edited while waiting.
     */
    private String newPassword;

    private String oldPassword;

    private SettingsManager accountManager;

    /**
     * Login info for the current login type, loaded in submitForm; its "account" entry is saved
     * with the new password on success.
     */
    private HashMap<Object, Object> accountInfo;

    /**
     * Handles both title bar buttons: the left one closes the screen and the right one submits the
     * form.
     */
    private class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    // Taps that Utils.isFastClick reports as too quick are dropped before any
                    // validation runs.
                    if (Utils.isFastClick())
                        return;
                    submitForm();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * 验证校验密码
     */
    private void submitForm() {
        String oldPasswordString = oldPasswordInput.getText().toString();
        String newPasswordString = newPasswordInput.getText().toString();
        String comfimPasswordString = confirmPasswordInput.getText()
                .toString();

        // Checks run in order, and the first failure shows a toast and stops: empty old password,
        // empty new password, new password rejected by Utils.isValidPassword, then new and confirm
        // not equal. An empty confirm field fails the last check, since the new password is
        // non-empty by then.
        if (TextUtils.isEmpty(oldPasswordString)) {
            Toast.makeText(this, R.string.input_old_password,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPasswordString)) {
            Toast.makeText(this, R.string.input_new_password,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utils.isValidPassword(newPasswordString)) {
            Toast.makeText(this, R.string.change_faild, Toast.LENGTH_SHORT)
                    .show();
            // Only the new field is cleared; the old password stays filled in.
            newPasswordInput.setText("");
            return;
        }
        if (!newPasswordString.equals(comfimPasswordString)) {
            Toast.makeText(this, R.string.error_change_password_affirm,
                    Toast.LENGTH_SHORT).show();
            // The comparison is exact and case-sensitive. On a mismatch both the new and confirm
            // fields are cleared, so they are typed again together.
            newPasswordInput.setText("");
            confirmPasswordInput.setText("");
            return;
        }
        // Both fields must be set before the reply arrives, since refresh reads them on success.
        accountManager = SettingsManager.getInstance();
        accountInfo = accountManager.getLoginInfo(accountManager.getLoginType());
        requestPasswordChange();
    }

    /**
     * 请求修改密码
     */
    private void requestPasswordChange() {
        if (!isSubmitting) {
            isSubmitting = true;
            newPassword = newPasswordInput.getText().toString();
            oldPassword = oldPasswordInput.getText().toString();
            HashMap<Object, Object> pwMap = new HashMap<>();
            pwMap.put("old_password", oldPassword);
            pwMap.put("password", newPassword);
            // Task id 1006 carries a map with the keys old_password and password; the reply comes
            // back through refresh.
            addTask(new ServiceTask(1006, pwMap), this);
        }
    }

    @Override
    public void init() {
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);
        Button rightButton = (Button) findViewById(R.id.btn_nav_right);

        // The right button shows only a drawable. Its height is 13 dp converted to pixels and its
        // width is five thirds of that with integer division, e.g. 39 px high gives 39 * 5 / 3 =
        // 65 px wide.
        rightButton.setText(null);
        rightButton.getLayoutParams().height = DensityUtils.dipToPx(this, 13F);
        rightButton.getLayoutParams().width = rightButton.getLayoutParams().height * 5 / 3;
        rightButton.setBackgroundResource(R.drawable.custom_navi_right_confirm);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.modification_passeword);

        oldPasswordInput = (EditText) findViewById(R.id.et_setting_changepw_old);
        newPasswordInput = (EditText) findViewById(R.id.et_setting_changepw_new);
        confirmPasswordInput = (EditText) findViewById(R.id.et_setting_changepw_affirm);

        // A single-thread scheduler toggles the soft keyboard once, 200 ms after init, using the
        // input method service from the old password field's context.
        ScheduledExecutorService scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) oldPasswordInput
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager
                        .toggleSoftInput(
                                0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200, TimeUnit.MILLISECONDS);

        clickListener = new NavClickListener();
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_changepassword);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 接收消息 完成请求
     */
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Cleared before anything else, so even a null response lets the user submit again.
        isSubmitting = false;
        HashMap<Object, Object> response = (HashMap<Object, Object>) params[1];
        if (response != null) {
            // Status and message are read under the ApiPaths keys; status 0 counts as success and
            // any other value shows the message.
            int status = (Integer) response.get(ApiPaths.statusCodeKey);
            String message = (String) response.get(ApiPaths.messageKey);
            switch (status) {
                case 0:
                    // Stores the account name together with newPassword, so the saved login
                    // matches the changed password.
                    accountManager.saveAccount(0, (String) accountInfo.get("account"),
                            newPassword);
                    Utils.showToast(R.string.change_success);
                    finish();
                    break;
                default:
                    Utils.showMessage(message);
                    break;
            }
        }
        // Runs for every reply, whether it succeeded or not.
        RequestCenter.unregisterUi(this);
    }
}

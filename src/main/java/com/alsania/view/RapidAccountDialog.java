/*
 * Dialog that lets a user set an account name and password, validates them locally, and submits
 * them as service command 10131 through the hosting BaseActivity, so it must be created with a
 * BaseActivity context. The reply comes back through the handler into handleLoginResult, which
 * clears the in-flight flag. On success it saves the credentials, acts on source and dismisses.
 * The canSubmit and submitting flags keep a repeated tap from sending a second request. On
 * dismissal the note button's state sets whether push is enabled, unless the note option is
 * hidden.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsania.domain.UserInfo;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.Calendar;
import java.util.HashMap;

public class RapidAccountDialog extends Dialog implements View.OnClickListener {

    private Context context; 			//上下文
    private Button closeButton, confirmButton, noteButton;
    private EditText accountInput, passwordInput;
    private String account;	//账号
    private String password;	//密码
    /**
     * Cleared before submitting and set again only when there is no network or the server returns
     * a non-zero code, so confirm taps are ignored until then.
     */
    private Boolean canSubmit = true;
    private SettingsManager accountManager;
    /**
     * Chooses the success follow-up in handleLoginResult. 0 updates the stored login user. 1 sends
     * command 10128, clears the image cache and broadcasts a session-expired action. Other values
     * do neither.
     */
    private int source = -1;
    private boolean hideNote = false;
    /**
     * True from sending the request until handleLoginResult runs.
     */
    private boolean submitting;

    public RapidAccountDialog(Context context, int theme, int source) {
        super(context, theme);
        this.source = source;
        this.context = context;
        accountManager = SettingsManager.getInstance();
    }


    private void bindListeners() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        noteButton.setSelected(false); //默认都是接收的
    }



    /**
     * No network resets canSubmit so the user can retry; otherwise the request goes to
     * BaseActivity.addTask with this dialog's handler as the reply target.
     */
    private void submitLogin() {
        if (!Utils.isNetworkAvailable(context)){
            Utils.showToast(context, context.getResources().getString(R.string.no_connectivity_internet));
            canSubmit = true;
            return;
        }

        if (submitting){ //防止发送多次请求
            return;
        }
        submitting = true; //正在提交
        Utils.showLoading(context);
        Calendar cal = Calendar.getInstance();
        cal.set(1993,2, 3);
        HashMap<Object, Object> paramsMap = new HashMap<Object, Object>();
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        ServiceTask mTask = new ServiceTask(10131, paramsMap);
        ((BaseActivity)context).addTask(mTask, context, handler);
    }

    /**
     * Only takes effect if called before the dialog is first shown, since onCreate reads it to
     * hide the note controls, and the dismiss listener reads it too.
     */
    public void setHideNote(boolean hideNote) {
        this.hideNote = hideNote;
    }


    /**
     * Expects msgs[0] to be the command number and msgs[1] the result map. Replies for other
     * commands, or with a null map, are ignored apart from clearing the loading state.
     */
    public void handleLoginResult(Object... msgs) {
        submitting = false; //清除提交标记
        Utils.dismissLoading(context);
        int cmd = (Integer) msgs[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> result = (HashMap<String, Object>) msgs[1];
        if ((result != null) && (cmd == 10131)) {
            Integer code = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            // A status code of 0 means success; a missing code counts as failure and the server
            // message is shown.
            if (code != null && code == 0) {
                accountManager.saveAccount(0,account,password);
                if (source == 0) {
                    UserInfo userInfo = PrefsHelper.loadLoginUser(context.getApplicationContext());
                    userInfo.setLoginType(0);
                    userInfo.setAccount(account);
                } else if (source == 1) {
                    ServiceTask mTask = new ServiceTask(10128, new HashMap<Object, Object>());
                    ((BaseActivity)context).addTask(mTask, context,null);
                    ImageUrlProvider.getInstance().clearCache();
                    Intent intent = new Intent();
                    // The broadcast is limited to the com.alsania.ui package and asks it to go to
                    // page 1.
                    intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                    intent.setPackage("com.alsania.ui");
                    intent.putExtra("skip_to_page", 1);
                    context.sendBroadcast(intent);
                }
                Utils.showToast(context, message);
                dismiss();
            } else {
                canSubmit = true;
                Utils.showToast(context, message);
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rapid_dialog_close: //关闭
                dismiss();
                break;

            // Checks run in order and stop at the first failure: empty account, account format,
            // password format (clearing the bad field), empty password, then length. A password
            // must be 6 to 20 characters and an account 4 to 18, so a 21-character password that
            // passed the format check is still rejected.
            case R.id.btn_rapid_dialog_confirm: //确定
                account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)){
                    Utils.showToast(context,"请输入登录名");
                    return;
                }
                if (!Utils.isValidAccount(account)){
                    Utils.showToast(context, R.string.error_login_name);
                    accountInput.setText("");
                    return;
                }
                if (!Utils.isValidPassword(password)) {
                    Utils.showToast(context, R.string.error_pwd);
                    passwordInput.setText("");
                    return;
                }
                if (TextUtils.isEmpty(password)){
                    Utils.showToast(context,"请输入密码");
                    return;
                }
                if (password.length() > 20 || password.length() < 6)
                {
                    Utils.showToast(context,"密码不符合规则"); //密码长度：6-20个字符
                    return;
                }
                if (account.length() > 18 || account.length() < 4)
                {
                    Utils.showToast(context,"用户名不符合规则");
                    return;
                }
                if (canSubmit) {
                    canSubmit = false;
                    submitLogin();
                }
                break;

            case R.id.btn_rapid_dialog_not_note:
                // Selected means push notifications are turned off when the dialog is dismissed.
                noteButton.setSelected(noteButton.isSelected() ? false : true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rapid_regist_change_acc_and_pw_dialog);
        accountInput = (EditText) findViewById(R.id.tv_rapid_dialog_account);
        passwordInput = (EditText) findViewById(R.id.tv_rapid_dialog_pw);
        closeButton = (Button) findViewById(R.id.btn_rapid_dialog_close);
        confirmButton = (Button) findViewById(R.id.btn_rapid_dialog_confirm);
        noteButton = (Button) findViewById(R.id.btn_rapid_dialog_not_note);
        if (hideNote) {
            noteButton.setVisibility(View.GONE);
            findViewById(R.id.tv_no_note).setVisibility(View.GONE);
        }
        bindListeners();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (!hideNote) { //如果之前显示通知选项，则设置
                    ShowSelfApp.setPushEnabled(!noteButton.isSelected());
                }
            }
        });

        //设置弹框大小
        getWindow().setLayout(-1, -2);
    }

    /**
     * Every message goes to handleLoginResult with what as the command and obj as the result map;
     * arg1 is passed too but not read there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null){ //如果已经被置空
                return;
            }
            switch (msg.what) {
                default:
                    handleLoginResult(msg.what, msg.obj,msg.arg1);
                    break;
            }
        }
    };
}

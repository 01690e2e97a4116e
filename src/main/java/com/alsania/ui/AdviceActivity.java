/*
 * One text-entry screen that serves several purposes, chosen by the intent's "type" extra. Type 1
 * uploads feedback, type 3 saves a declaration on the server, type 2 hands the text back to the
 * caller, and type 4 only sets the report title. The field is prefilled from the "declaration"
 * extra, and the keyboard is opened shortly after init. Server replies come back through refresh,
 * keyed by task id. On success the screen finishes, and after a declaration save it also returns a
 * result.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdviceActivity extends BaseActivity {

    /**
     * Read from the "type" extra and defaulting to 0. It picks both the title and what the confirm
     * button does. Type 0 and type 4 have no confirm action.
     */
    private int pageType;
    /**
     * Sent as "aid" with a declaration save. It defaults to 0 when the extra is absent.
     */
    private int adviceId;
    private EditText adviceInput;

    /**
     * Overwritten with the trimmed input on every nav click, so refresh returns the text as it was
     * when confirm was pressed.
     */
    private String declaration;

    @Override
    public void init() {
        TextView title = findViewById(R.id.tv_nav_title);
        Button nav_left = findViewById(R.id.btn_nav_left);
        Button nav_right = findViewById(R.id.btn_nav_right);

        nav_right.setVisibility(View.VISIBLE);

        this.adviceInput = (EditText) this.findViewById(R.id.et_setting_advice);

        adviceInput.setFocusable(true);
        adviceInput.setFocusableInTouchMode(true);
        adviceInput.requestFocus();

        Intent intent = getIntent();
        this.pageType = intent.getIntExtra("type", 0);
        this.adviceId = intent.getIntExtra("aid", 0);
        this.declaration = intent.getStringExtra("declaration");
        adviceInput.setText(declaration);

        if (pageType == 1) {
            title.setText(R.string.opinion_retroaction);
        } else if (pageType == 2 || pageType == 3) {
            title.setText(R.string.manifesto);
        } else if (pageType == 4) {
            title.setText(R.string.report);
        }

        // The confirm button is 13 dp high and 5/3 of that wide. For example, 39 px high gives 39
        // * 5 / 3 = 65 px wide.
        nav_right.getLayoutParams().height = DensityUtils.dpToPx(AdviceActivity.this, 13);
        nav_right.getLayoutParams().width = nav_right.getLayoutParams().height * 5 / 3;
        nav_right.setBackgroundResource(R.drawable.custom_navi_right_confirm);

        // The keyboard is toggled 200 ms later on the executor's own thread, after the focus
        // request above has been made.
        ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
        schedule.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200, TimeUnit.MILLISECONDS);

        AdviceNavClickListener listener = new AdviceNavClickListener();
        nav_left.setOnClickListener(listener);
        nav_right.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        StatusBarUtils.setStatusBarMode(this, false);
        setContentView(R.layout.setting_advice);
        init();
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
     * The progress dialog is dismissed first for every reply. params[0] must be the Integer task
     * id and params[1] the response map. A null map skips both branches but still reaches the
     * unregister call.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        int taskId = (Integer) params[0];
        HashMap<String, Object> hashMap = (HashMap<String, Object>) params[1];
        if (hashMap != null) {
            String message = (String) hashMap.get(ApiPaths.messageKey);
            Integer statusCode = (Integer) hashMap.get(ApiPaths.statusCodeKey);
            switch (taskId) {
                case 10031:
                    // Failure for a feedback upload shows the failed text followed by the server
                    // message. Success confirms and closes the screen.
                    if (!(statusCode == 0)) {
                        Toast.makeText(this, getString(R.string.feedback_uploaded_faild) + message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.feedback_uploaded_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                case 10060:
                    // On a successful declaration save, the trimmed text goes back to the caller
                    // with result code 900.
                    if (statusCode != 0) {
                        Utils.showToast(AdviceActivity.this, message);
                    } else {
                        Utils.showToast((Context) this, R.string.change_success);
                        Intent intent = new Intent();
                        intent.putExtra("declaration", declaration);
                        setResult(900, intent);
                        finish();
                    }
                    break;
            }
        }

        // Runs after every reply, including a null map, so this screen stops receiving further
        // callbacks.
        RequestCenter.unregisterUi(this);
    }

    private class AdviceNavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Captured before the switch so that both the type 2 and type 3 paths use the trimmed
            // input.
            declaration = adviceInput.getText().toString().trim();
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    switch (pageType) {
                        case 1:
                            submitAdvice();
                            break;
                        case 3:
                            // 签名
                            if (!TextUtils.isEmpty(declaration)) {
                                Utils.showProgressDialog(AdviceActivity.this);
                                HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
                                hashMap.put("aid", adviceId);
                                hashMap.put("declaration", declaration);
                                ServiceTask updateSignature = new ServiceTask(10060, hashMap);
                                addTask(updateSignature, AdviceActivity.this);
                            }
                            break;
                        // No request is made here; the text is returned directly with result code
                        // 500.
                        case 2:
                            Intent intent = new Intent();
                            intent.putExtra("declaration", declaration);
                            setResult(500, intent);
                            finish();
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * Reads the input again instead of using declaration. Empty text shows a prompt and sends
     * nothing. Otherwise the note is sent with type 1.
     */
    private void submitAdvice() {
        String str = adviceInput.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, R.string.input_your_suggest, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        hashMap.put("note", str);
        hashMap.put("type", 1);
        ServiceTask setting_advice = new ServiceTask(10031, hashMap);
        addTask(setting_advice, AdviceActivity.this);
    }

}

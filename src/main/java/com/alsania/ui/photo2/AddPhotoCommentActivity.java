/*
 * Screen for writing a comment on a photo. It reads the target ids from the launching intent,
 * shows an input capped at 50 characters with a remaining-character count, and on publish
 * validates the trimmed text. Valid text is submitted as service task 10051 together with the
 * logged-in user's uid and nickname. The answer arrives in refresh, which either shows a success
 * toast, sets result 888 and closes, or shows the server's message. A submitting flag ignores
 * repeat presses until refresh clears it.
 */
package com.alsania.ui.photo2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 添加相片的评论
 */
public class AddPhotoCommentActivity extends BaseActivity {

    private Button btnNavLeft;  //返回按钮
    private TextView tvTitle;   //相片点评标题
    private Button btnNavRight; //发布观点部分
    private EditText etContent; //评论内容
    private TextView tvTextNum; //剩余字数
    private ImageView ivClear;

    /**
     * These ids come from the intent and are sent unchanged with the comment.
     */
    private int pid;            //添加评论的id
    /**
     * Shared by the live counter, the text watcher's trimming and submitComment's length check.
     */
    private int maxLength = 50; //评论内容的最大长度
    private int type = 0;       //类型
    /**
     * Resolved when the activity object is constructed. It is used both as the bar title and as
     * the prefix of the success toast.
     */
    private String title = ShowSelfApp.getInstance().getString(R.string.notification_discuss);
    private boolean submitting = false; //提交

    private int fuid;
    private int buid;
    private String bnickname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo_act);

        // Each key is optional. A missing key leaves its field at the default: 0, or null for
        // bnickname.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("pid")) {
            pid = bundle.getInt("pid");
        }
        if (bundle.containsKey("fuid")) {
            fuid = bundle.getInt("fuid");
        }
        if (bundle.containsKey("type")) {
            type = bundle.getInt("type");
        }

        if (bundle.containsKey("buid")) {
            buid = bundle.getInt("buid");
        }
        if (bundle.containsKey("bnickname")) {
            bnickname = bundle.getString("bnickname");
        }
        init();
    }

    //页面初始化
    @Override
    public void init() {
        btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        btnNavRight = (Button) findViewById(R.id.btn_nav_right);
        tvTitle.setText(title);        //相片点评标题
        btnNavRight.setText(R.string.publish_talent); //观点
        btnNavRight.setVisibility(View.VISIBLE);

        btnNavLeft.setOnClickListener(clickListener);   //返回按钮监听
        btnNavRight.setOnClickListener(clickListener);  //右边设置的监听

        etContent = (EditText) findViewById(R.id.et_share_photo_content);
        tvTextNum = (TextView) findViewById(R.id.tv_share_photo_textnum);
        ivClear = (ImageView) findViewById(R.id.iv_share_photo_clear);

        etContent.addTextChangedListener(textWatcher);
        // The counter starts at the full limit because the field is empty.
        tvTextNum.setText(String.valueOf(maxLength));
        ivClear.setVisibility(View.GONE);

        etContent.setFocusable(true);

        // The soft keyboard is toggled 200 ms later from a separate single-thread scheduler. This
        // gives the screen time to appear before the input method is asked.
        Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    //对页面some操作的监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    submitComment();
                    break;
            }
        }
    };

    //提交评论
    private void submitComment() {
        // Validation runs on the trimmed text. Empty text gives content_cannot_benull, and 51 or
        // more characters gives content_toomuch. Valid text returns early, so the final toast only
        // runs for those two errors.
        String content = etContent.getText().toString().trim();
        int tipsNote = -1;
        if (content.length() <= 0)
            tipsNote = R.string.content_cannot_benull;
        else if (content.length() > maxLength) {
            tipsNote = R.string.content_toomuch;
        } else {
            // While a submission is pending, further presses do nothing and show no message.
            if (!submitting) {
                submitting = true;
                HashMap<Object, Object> params = new HashMap<>();
                params.put("pid", pid);
                params.put("type", type);
                params.put("fuid", fuid);
                params.put("buid", buid);
                params.put("bnickname", bnickname);
                params.put("auid", PrefsHelper.loadLoginUser(this).getUid());
                params.put("anickname", PrefsHelper.loadLoginUser(this).getNickname());
                params.put("note", content);
                // The code 10051 is what refresh switches on to recognise this reply.
                addTask(new ServiceTask(10051, params), this);
            }
            return;
        }
        Utils.showToast(this, tipsNote);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence temp;
        private int start;
        private int end;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows how many characters remain. For example, 12 typed characters show 38.
            int num = maxLength - s.length();
            tvTextNum.setText(num + "");
            start = etContent.getSelectionStart();
            end = etContent.getSelectionEnd();

            // temp is the text captured in onTextChanged. When it goes past the limit, the range
            // from one before the cursor to the selection end is removed, the text is written back
            // and the cursor is restored. This keeps pasted or typed overflow out of the field.
            if (temp.length() > maxLength) {
                s.delete(start - 1, end);
                int tempSelection = end;
                etContent.setText(s);
                etContent.setSelection(tempSelection);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void refresh(Object... params) {
        // Cleared before the status is examined, so a failed submission can be retried.
        submitting = false;
        // params[0] is the service code and params[1] is the reply map, which may be null.
        int serviceCode = (Integer) params[0];
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            switch (serviceCode) {
                case 10051:
                    if ((Integer) data.get(ApiPaths.statusCodeKey) == 0) {
                        //主播对自己的相片点评时没有好感度提示
                        String str;
                        // Commenting on your own photo, where fuid equals the logged-in uid, shows
                        // plain success. Otherwise the affinity-increase text is added, followed
                        // by the value looked up for "17" when that value is nonzero.
                        if (fuid == PrefsHelper.loadLoginUser(this).getUid()) {
                            str = getString(R.string.success);
                        } else {
                            str = getString(R.string.success) + "," + getString(R.string.affinity_value_increase);
                            int value1 = ShowSelfApp.getAffinityValue("17");
                            if (value1 != 0) {
                                str = str + value1;
                            }
                        }
                        // The format string is "%s" followed by str, so the toast reads the title
                        // directly followed by the success text.
                        String format = String.format("%s" + str, title);
                        Utils.showToast(this, format);
                        // Result code 888 tells the launching screen that the comment was posted.
                        setResult(888);
                        finish();
                    } else {
                        String message = (String) data.get(ApiPaths.messageKey);
                        Utils.showToast(this, message);
                    }

                    break;


            }
        }
        // Runs after every reply, including one with a null map.
        RequestCenter.unregisterUi(this);
    }

}

/*
 * Shows a single-field editor for a profile value whose title, initial text, hint and character
 * limit arrive as intent extras, and returns the trimmed text to the caller as the "edit" extra
 * with RESULT_OK. The confirm button checks length rules chosen by the title string before
 * returning. A text watcher keeps a remaining-character counter in step with the input. A timer
 * raises the soft keyboard shortly after creation and is cancelled in onDestroy.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends BaseActivity {

    private Button navLeftButton;
    private Button navRightButton;
    private TextView titleView;
    private EditText contentEdit;
    private TextView numView;
    /**
     * Runs the delayed keyboard task once; it is kept as a field so onDestroy can cancel it.
     */
    private Timer countdownTimer;

    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
        StatusBarUtils.setLightStatusBar(this, false);

        setContentView(R.layout.edit_tab);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        final String title = bundle.getString("title");
        final String content = bundle.getString("context");
        String hint = bundle.getString("hint");
        // A missing "editnum" extra reads as 0, which makes the LengthFilter below reject all
        // typed text and the counter start at 0.
        final int maxNum = bundle.getInt("editnum");
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        navLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        navRightButton = (Button) findViewById(R.id.btn_nav_right);
        navRightButton.setBackgroundDrawable(null);
        navRightButton.setVisibility(View.VISIBLE);
        navRightButton.setText(null);
        // The confirm icon is sized in code: the height is 13dp converted to pixels and the width
        // keeps a 5:3 ratio, e.g. 39px high gives 39*5/3 = 65px wide with integer division.
        navRightButton.getLayoutParams().height = DensityUtils.dpToPx(this, 13.0f);
        navRightButton.getLayoutParams().width = navRightButton.getLayoutParams().height*5/3 ;
        navRightButton.setBackgroundResource(R.drawable.custom_navi_right_confirm);
        navRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Length rules depend on the exact title. The announcement title (公告) needs 5 to
                // 30 characters, the welcome-message title (欢迎语) 5 to 50, and the nickname title
                // (昵称) any non-empty text. Any other title skips validation. Lengths are counted
                // on the untrimmed text.
                if ("公告".equals(title)) {
                    if (contentEdit.getText().length() < 5
                            || contentEdit.getText().length() > 30) {
                        Toast.makeText(EditActivity.this, "公告不能少于5个字或大于30个字",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else if ("欢迎语".equals(title)) {
                    if (contentEdit.getText().length() < 5
                            || contentEdit.getText().length() > 50) {
                        Toast.makeText(EditActivity.this, "欢迎语不能少于5个字或大于50个字",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else if ("昵称".equals(title)) {
                    if (contentEdit.getText().length() == 0) {
                        Utils.showToast("昵称不能为空");
                        return;
                    }

                }
                // setResult delivers this intent only to whichever activity started this one for a
                // result, whatever class is set on it.
                Intent intent = new Intent();
                intent.setClass(EditActivity.this, ProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("edit", contentEdit.getText().toString().trim());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(title);
        contentEdit = (EditText) findViewById(R.id.et_edit_contxt);

        // 延时弹出软键盘
        countdownTimer = new Timer();
        // The task runs once, 100 ms later, on the timer's background thread rather than the main
        // thread.
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
        // With no initial content, the hint is used if one is given; otherwise the field is set
        // empty. Existing content is passed through ConstellationHelper.parseEmoji before display.
        if (TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(hint))
                contentEdit.setHint(hint);
            else
                contentEdit.setText("");
        } else {
            contentEdit.setText(ConstellationHelper.getInstance().parseEmoji(content));
        }
        numView = (TextView) findViewById(R.id.tv_edit_num);
        // The starting counter uses the raw content length, e.g. maxNum 30 with 12 characters of
        // content shows 18.
        if (content != null && !content.equals("")) {
            numView.setText("" + (maxNum - content.length()));
        } else {
            numView.setText("" + maxNum);
        }
        // The filter caps typed input at maxNum. The check in onTextChanged leaves the counter
        // unchanged whenever the remaining count would go negative.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if ((maxNum - s.length()) >= 0) {
                    numView.setText("" + (maxNum - s.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != countdownTimer) {
            // Cancelling drops the keyboard task if it has not run yet, and nulling the field
            // makes a repeated call do nothing.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    @Override
    public void refresh(Object... params) {

    }
}

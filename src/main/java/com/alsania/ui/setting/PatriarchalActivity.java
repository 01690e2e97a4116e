/*
 * Screen for switching parental mode on and off. The state lives in PrefsHelper. Every change is
 * saved first and then showState re-reads it, so the label and button always match what was stored
 * rather than a local flag. Turning the mode off is immediate, while turning it on waits for the
 * positive button of a confirmation dialog.
 */
package com.alsania.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.PrefsHelper;
import com.bradavio.ui.R;

/**
 * 家长模式：开启后无法充值、消费（DialogManager.tryShowPatriarchalDialog 据此拦截），
 * 状态按用户存在 PrefsHelper 中，设置页的“家长模式”一行显示它。
 */
public class PatriarchalActivity extends BaseActivity {
    private TextView stateText;
    private Button switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patriarchal_activity_layout);
        init();
    }

    @Override
    public void init() {
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.str_patriarchal_mode8);
        // The back button and the switch both use this activity as their listener; onClick tells
        // them apart by id.
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        stateText = (TextView) findViewById(R.id.tv_patriarchal_state);
        switchButton = (Button) findViewById(R.id.btn_patriarchal_switch);
        switchButton.setOnClickListener(this);
        showState();
    }

    private void showState() {
        boolean on = PrefsHelper.isPatriarchalModeOn();
        stateText.setText(on ? "已开启" : "未开启");
        switchButton.setText(on ? "关闭家长模式" : "开启家长模式");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nav_left) {
            finish();
        } else if (v.getId() == R.id.btn_patriarchal_switch) {
            // The stored value is read again at click time, so the direction follows the saved
            // state, not the text on the button.
            if (PrefsHelper.isPatriarchalModeOn()) {
                PrefsHelper.savePatriarchalModeState(false);
                showState();
            } else {
                // 开启前确认：开启后无法充值、消费
                new AlertDialog.Builder(this)
                        .setMessage(R.string.str_patriarchal_mode9)
                        .setNegativeButton(R.string.negative, null)
                        .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling leaves the mode off: the negative button has no
                                // listener, so this is the only path that saves true.
                                PrefsHelper.savePatriarchalModeState(true);
                                showState();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }
}

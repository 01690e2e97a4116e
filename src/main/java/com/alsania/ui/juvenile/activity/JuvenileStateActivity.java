/*
 * Shows whether juvenile mode is on for the logged-in user and links to screens that change the
 * mode or its password. init binds the views and click handlers once. onResume reloads the user
 * from prefs every time the screen becomes visible, so returning from JuvenileChangeStateActivity
 * shows the new state. A spvSwitch of 1 selects the open layout; any other value selects the
 * closed one, and both show the hour window and the minute limit from JuvenileConfig.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.juvenile.guard.JuvenileConfig;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;

public class JuvenileStateActivity extends BaseActivity implements View.OnClickListener {

    private View stateBackground;
    private TextView stateText;
    private TextView promptOne;
    private TextView promptTwo;
    private LinearLayout promptFourLayout;
    private TextView actionButton;
    private TextView changePasswordButton;
    private TextView navLeftButton;

    @Override
    public void init() {
        navLeftButton = (TextView) findViewById(R.id.btn_nav_left);
        navLeftButton.setOnClickListener(this);
        stateBackground = findViewById(R.id.view_juvenile_mode_state);
        stateText = (TextView) findViewById(R.id.tv_juvenile_mode_state);
        promptOne = (TextView) findViewById(R.id.tv_juvenile_mode_prompt_1);
        promptTwo = (TextView) findViewById(R.id.tv_juvenile_mode_prompt_2);
        promptFourLayout = (LinearLayout) findViewById(R.id.ll_juvenile_prompt_4);
        actionButton = (TextView) findViewById(R.id.tv_juvenile_mode_action);
        actionButton.setOnClickListener(this);
        changePasswordButton = (TextView) findViewById(R.id.tv_juvenile_mode_change_password);
        changePasswordButton.setOnClickListener(this);
    }

    /**
     * Clicks are routed by view id. Back finishes the screen; the other two buttons open the
     * state-change and password-change screens.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_juvenile_mode_action:
                intent = new Intent(this, JuvenileChangeStateActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_juvenile_mode_change_password:
                intent = new Intent(this, JuvenileChangePasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling is applied before setContentView.
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
        StatusBarUtils.setStatusBarTranslucent(this);
        setContentView(R.layout.juvenile_state_activity_layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read here rather than in init so that a mode change made on another screen
        // appears on return.
        UserInfo userInfo = PrefsHelper.loadLoginUser(this);
        // Only 1 counts as open, so 0, 2 and any other value show the closed layout.
        if (userInfo.getSpvSwitch() == 1) {
            stateBackground.setBackgroundResource(R.drawable.juvenile_mode_state_open);
            stateText.setText(R.string.juvenile_mode_state_open);
            // Both prompt formats take the last hour first and the first hour second, and the two
            // branches keep that order.
            promptOne.setText(String.format(getString(R.string.juvenile_mode_prompt_close),
                    JuvenileConfig.getLastHour(), JuvenileConfig.getFirstHour()));
            promptTwo.setText(String.format(getString(R.string.juvenile_mode_prompt_2),
                    JuvenileConfig.getMaxMins()));
            // The fourth prompt and the change-password button are visible only while the mode is
            // open.
            promptFourLayout.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.juvenile_mode_to_close);
            changePasswordButton.setVisibility(View.VISIBLE);
        } else {
            stateBackground.setBackgroundResource(R.drawable.juvenile_mode_state_closed);
            stateText.setText(R.string.juvenile_mode_state_closed);
            promptOne.setText(String.format(getString(R.string.juvenile_mode_prompt_open),
                    JuvenileConfig.getLastHour(), JuvenileConfig.getFirstHour()));
            promptTwo.setText(String.format(getString(R.string.juvenile_mode_prompt_2),
                    JuvenileConfig.getMaxMins()));
            promptFourLayout.setVisibility(View.GONE);
            actionButton.setText(R.string.juvenile_mode_to_open);
            changePasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is done here, since this screen issues no service tasks.
     */
    @Override
    public void refresh(Object... params) {

    }

}

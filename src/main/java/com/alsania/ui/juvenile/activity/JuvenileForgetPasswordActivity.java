/*
 * Shows a static forgotten-password help screen with a title, a back button that only finishes the
 * activity, and prompt text taken from JuvenileConfig. It makes no requests and keeps no state
 * beyond its views. JuvenileChangePasswordActivity and JuvenileChangeStateActivity both open it
 * from their forgot-password link.
 */
package com.alsania.ui.juvenile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.R;
import com.alsania.ui.juvenile.guard.JuvenileConfig;

/**
 * 忘记密码
 */

public class JuvenileForgetPasswordActivity extends BaseActivity {

	private TextView promptText;
	private TextView navTitle;
	private TextView navLeftButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juvenile_forget_password_activity_layout);
		init();
	}

	@Override
	public void init() {
        navTitle = (TextView) findViewById(R.id.tv_nav_title);
        navTitle.setText(R.string.juvenile_forget_password_title);

        navLeftButton = (TextView) findViewById(R.id.btn_nav_left);
        navLeftButton.setBackgroundResource(R.drawable.juvenile_left_icon_black);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		promptText = (TextView)findViewById(R.id.tv_prompt);
        // The prompt text comes from JuvenileConfig, built with this activity as context.
        promptText.setText(JuvenileConfig.getSupervisionEmailText(this));
	}
	

	@Override
	public void refresh(Object... params) {

	}
}

/*
 * Hosts one fragment whose class name, screen title and mode come from intent extras. The fragment
 * is added to find_content with its class name as its tag. Mode 1, the default, hides the right
 * nav button; any other mode shows it, and tapping it opens FriendActivity for the logged-in
 * user's id.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsania.utils.PrefsHelper;

public class FindActivity extends BaseActivity implements View.OnClickListener {

	private String className;
	private String title;
	private Button rightButton;
	private int type = 1;

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		if (type != 1) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		} else {
			rightButton.setVisibility(View.GONE);
		}

		titleView.setText(title);
		// A recreated activity already has the fragment restored under its tag, so it is added only once.
		if (getSupportFragmentManager().findFragmentByTag(className) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.find_content,
							Fragment.instantiate(this.getBaseContext(), className),
							className).commit();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_nav_left:
			onBackPressed();
			break;
		case R.id.btn_nav_right:
			Intent intent = new Intent(FindActivity.this, FriendActivity.class);
			// The logged-in user's id is passed as "fuid", which FriendActivity reads to choose
			// whose lists to show.
			intent.putExtra("fuid", (PrefsHelper.loadLoginUser(getApplicationContext())).getUserId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_content_layout);
		// The extras must be read before init, because init uses title, className and type.
		className = getIntent().getStringExtra("className");
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 1);
		init();
	}

	@Override
	public void refresh(Object... params) {

	}
}

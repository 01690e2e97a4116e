/*
 * Acts as a generic host that shows a single fragment in content_frame, built by class name from
 * the intent with the intent extras as its arguments. The fragment is saved under "mContent"
 * across recreation and receives this activity's onActivityResult calls.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 页面容器Activity，替换不同的Fragment做为页面显示
 */
public class FragmentContainerActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private Fragment contentFragment;

	@Override
	public void init() {

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode,
				resultCode, data);
		// Forwarding lets the hosted fragment see results for requests started through this
		// activity.
		if(contentFragment != null){
			contentFragment.onActivityResult(requestCode,
					resultCode, data);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();

		// After recreation the saved fragment instance is reused; only a fresh start builds one
		// from the className extra.
		if (savedInstanceState != null)
			contentFragment = fragmentManager.getFragment(savedInstanceState,
					"mContent");

		if (contentFragment == null) {
			String className = getIntent().getStringExtra("className");
			contentFragment = Fragment.instantiate(getApplicationContext(),
					className, getIntent().getExtras());
		}

		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, contentFragment).commit();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment needs contentFragment to be in this manager, which the replace in onCreate
		// provides.
		fragmentManager.putFragment(outState, "mContent", contentFragment);
	}

	@Override
	public void refresh(Object... params) {

	}
}

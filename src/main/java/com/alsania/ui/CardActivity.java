/*
 * Hosts one user-card fragment in content_frame and passes activity results, new intents and saved
 * state on to it. On a fresh start it chooses the fragment: a separate UserCardFragment from
 * another package when the login user's vest mode is 2, otherwise OwnCardFragment when the
 * intent's "id" equals the logged-in uid and the usercard UserCardFragment when it does not. After
 * recreation, the fragment saved under "mContent" is reused instead of building a new one.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alsania.domain.UserInfo;
import com.alsania.ui.usercard.OwnCardFragment;
import com.alsania.ui.usercard.UserCardFragment;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.StatusBarUtils;

public class CardActivity extends BaseActivity implements KeyEvent.Callback{

	private Fragment content;
	private FragmentManager fragmentManager;
	private boolean isVestMode;

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... params) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.content != null){
			this.content.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		StatusBarUtils.setTranslucentForImageView(this,0,null);
		fragmentManager = this.getSupportFragmentManager();
		// A restored fragment is kept, and the choice below is skipped.
		if (savedInstanceState != null) {
			content = fragmentManager.getFragment(savedInstanceState, "mContent");
		} 
		isVestMode = PrefsHelper.getLoginUser().getVestMode() ==2;
		if (content == null) {
			if(isVestMode){
				content = new com.galtenix.checkVersion.home.UserCardFragment();
			}else{
				UserInfo userInfo = PrefsHelper.loadLoginUser(this);
				if (userInfo != null){
					Bundle bundle = getIntent().getExtras();
					int id = bundle.getInt("id");
					if (userInfo.getUid() == id) {
						content = new OwnCardFragment();
					} else{
						content = new UserCardFragment();
					}
					content.setArguments(bundle);
				}
			}
			// The intent extras become the arguments in every branch, so each fragment can read
			// the same "id".
			content.setArguments(getIntent().getExtras());
		}

		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, content).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key-down finishes the activity before the default handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the usercard UserCardFragment, or a subclass, receives the new intent.
		if (content instanceof UserCardFragment) {
			UserCardFragment userCardFragment = (UserCardFragment) content ;
			userCardFragment.forwardIntent(intent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key onCreate reads back after recreation.
		fragmentManager.putFragment(outState, "mContent", content);
	}
}

/*
 * The contract each platform implements: login with a callback, share with a listener, an int type
 * that selects the share target, and forwarding of activity results.
 */
package com.alsania.ui.social;

import android.content.Intent;

import com.alsania.ui.photo.AccountInfo;

public interface SocialPlatform {

	void setLoginCallback(LoginCallback callback);

	void setShareListener(ShareListener listener);

	void setType(int type);

	int getType();

	void release();

	void login();

	void share(AccountInfo info, int scene);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean isAvailable();
}

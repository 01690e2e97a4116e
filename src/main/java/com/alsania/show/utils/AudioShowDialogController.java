/*
 * Shows the room's chat dialogs from the bottom of the screen. showListDialog opens a
 * ChatMenuLayout, and picking an item in it opens a profile dialog holding either a
 * ServiceCenterChatView or a ChatRoomView. A show request is ignored while the held dialog of that
 * kind is still showing, so at most one of each is open. Each dismiss listener clears the held
 * references and sends the notificationNumAction broadcast. The activity must pass its
 * onActivityResult calls here so that a shown service-center view receives them.
 */
package com.alsania.show.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.domain.db.MessageUserInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConfig;
import com.alsania.view.ChatMenuLayout;
import com.alsania.view.ChatRoomView;
import com.alsania.view.DialogHelper;
import com.alsania.view.ServiceCenterChatView;
import com.bradavio.ui.R;

public class AudioShowDialogController implements GlobalMsgObserver {
	private DialogHelper listDialog;
	private DialogHelper profileDialog;
	private View profileView;
	private AudioShowActivity activity;

	public AudioShowDialogController(AudioShowActivity activity) {
		this.activity = activity;
		register();
	}

	private void onDialogDismissed(DialogInterface dialog) {
		// Dropping both references lets the next item click build a fresh profile dialog and stops
		// onActivityResult from reaching the closed view.
		profileDialog = null;
		profileView = null;
		activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
	}

	private void dismissProfileDialog(View v) {
		if (profileDialog != null && profileDialog.isShowing()) {
			profileDialog.dismissIfAttached();
		}
	}

	private void showProfileDialog(Boolean isServiceCenter, Object[] args) {
		if (profileDialog != null && profileDialog.isShowing()) {
			return;
		}
		profileDialog = new DialogHelper();
		View.OnClickListener closeListener = v -> dismissProfileDialog(v);
		// The item's flag decides what args[0] holds: an Integer for the service-center view, and
		// a MessageUserInfo otherwise.
		if (isServiceCenter) {
			profileView = new ServiceCenterChatView(activity, (Integer) args[0], closeListener);
		} else {
			profileView = new ChatRoomView(activity, (MessageUserInfo) args[0], closeListener);
		}
		profileDialog.showDialog(activity,
				profileView, 1f, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0, R.style.dialog_transparent);
		profileDialog.setOnDismissListener((DialogInterface dialog) -> onDialogDismissed(dialog));
	}

	private void onListDialogDismissed(DialogInterface dialog2) {
		activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
		listDialog = null;
	}

	private void openProfileDialog(Boolean isServiceCenter, Object[] args) {
		showProfileDialog(isServiceCenter, args);
	}

	public void showListDialog() {
		if (listDialog != null && listDialog.isShowing()) {
			return;
		}
		listDialog = new DialogHelper();
		ChatMenuLayout menuList = new ChatMenuLayout(activity, activity.anchor);
		menuList.setOnItemClickListener((flag, args) -> openProfileDialog(flag, args));
		listDialog.showDialog(activity, menuList, 1f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
		listDialog.setOnDismissListener((DialogInterface dialog2) -> onListDialogDismissed(dialog2));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a showing ServiceCenterChatView gets the result; when a ChatRoomView profile is
		// open, the result is not passed on.
		if (profileDialog != null && profileDialog.isShowing() && profileView != null && profileView instanceof ServiceCenterChatView) {
			((ServiceCenterChatView) profileView).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void clear() {
	}

	@Override
	public void release() {

	}
}

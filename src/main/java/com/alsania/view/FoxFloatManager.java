package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alsania.adapter.FoxDialogAdapter;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class FoxFloatManager {
	public static boolean foxVisible = false;
	private RelativeLayout foxLayout;
	private ImageView foxTail;
	private Dialog listDialog;
	private int screenWidth;
	private static WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private SettingsManager settingsManager;
	private ListView messageList;
	private List<ActionGroup> messages;
	private FoxDialogAdapter adapter;
	private ImageView leftButton;
	private ImageView rightButton;
	private RelativeLayout listWrap;
	private Context context;
	private int frameCounter;
	private static FoxFloatManager instance;

	private FoxFloatManager(Context context) {
		this.context = context;
		settingsManager = SettingsManager.getInstance();
	}

	public static FoxFloatManager getInstance() {
		return instance;
	}

	public static FoxFloatManager getOrCreateInstance(Context context) {
		if (instance == null) {
			instance = new FoxFloatManager(context);
		}
		return instance;
	}

	public static boolean isFoxVisible() {
		return foxVisible;
	}

	private void showMessageDialog() {
		if (listDialog != null && listDialog.isShowing()) {
			return;
		}
		ImageUrlProvider holder = ImageUrlProvider.getInstance();
		UserInfo myUser = PrefsHelper.loadLoginUser(context);
		int unreadCount = holder.getUnreadCount(myUser.getUserId());
		if (unreadCount <= 0) {
			hideFox();
			return;
		}
		try {
			listDialog = new Dialog(context, R.style.dialog);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View popUpView = layoutInflater.inflate(R.layout.fox_list_dialog,
					null);
			messageList = (ListView) popUpView
					.findViewById(R.id.lv_fox_dialog_messages);
			leftButton = (ImageView) popUpView.findViewById(R.id.iv_left_btn);
			rightButton = (ImageView) popUpView
					.findViewById(R.id.iv_right_btn);
			listWrap = (RelativeLayout) popUpView
					.findViewById(R.id.rl_wrap_listview);
			((ShowselfService) context).sessionId = myUser.getUserId();
			messages = holder.getMessages(myUser.getUserId());
			adapter = new FoxDialogAdapter(context, messages, this, listDialog);
			messageList.setAdapter(adapter);
			ViewGroup.LayoutParams llp;
			if (messages.size() > 5) {
				llp = listWrap.getLayoutParams();
				llp.height = DensityUtils.dip2px(context, 325.0F);
			} else {
				llp = listWrap.getLayoutParams();
				llp.height = messages.size()
						* DensityUtils.dip2px(context, 65.0F);
			}
			popUpView.setLayoutParams(llp);
			leftButton.setOnClickListener(new ClickHandler());
			rightButton.setOnClickListener(new ClickHandler());
			listDialog.setContentView(popUpView);
			listDialog.setCancelable(true);
			listDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
			listDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			listDialog.show();
			WindowManager.LayoutParams lp2 = listDialog.getWindow()
					.getAttributes();
			Display defaultDisplay = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			if (defaultDisplay.getHeight() > defaultDisplay.getWidth()) {
				lp2.width = defaultDisplay.getWidth() * 1;
			} else {
				lp2.width = (int) (defaultDisplay.getWidth() * 0.5);
			}
			listDialog.getWindow().setAttributes(lp2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean animFlip = false;

	public boolean shouldAdvanceFrame() {
		frameCounter++;
		if (frameCounter >= 2) {
			frameCounter = 0;
			return true;
		}
		return false;
	}

	public void startTailAnimation() {
		if (animFlip) {
			foxTail.setBackgroundResource(R.drawable.foxanimationpart1);
			animFlip = false;
		} else {
			foxTail.setBackgroundResource(R.drawable.foxanimationpart1);
			animFlip = true;
		}

		AnimationDrawable mAnimationDrawable = (AnimationDrawable) foxTail
				.getBackground();
		mAnimationDrawable.start();
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent mainIntent;
			switch (v.getId()) {
			case R.id.iv_fox_tail:
				showMessageDialog();
				break;
			case R.id.iv_left_btn:
				mainIntent = new Intent(
						ShowSelfApp.getInstance().getAppContext(),
						HomeActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ShowSelfApp.getInstance().getAppContext()
						.startActivity(mainIntent);
				listDialog.dismiss();
				break;
			case R.id.iv_right_btn:
				listDialog.dismiss();
				break;
			}
		}
	}

	public void showFox() {
		frameCounter = 0;
		foxLayout = (RelativeLayout) View.inflate(context,
				R.layout.foxdialog, null);
		foxTail = (ImageView) foxLayout.findViewById(R.id.iv_fox_tail);
		foxTail.setOnClickListener(new ClickHandler());
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// saved position is stored as "x#y"
		String foxFloatPos = settingsManager.getFoxPosition();
		if (foxFloatPos == null) {
			layoutParams.x = -screenWidth;
			layoutParams.y = -150;
		} else {
			layoutParams.x = Integer.parseInt(foxFloatPos.split("#")[0]);
			layoutParams.y = Integer.parseInt(foxFloatPos.split("#")[1]);
		}
		windowManager.addView(foxLayout, layoutParams);
		foxVisible = true;
		startTailAnimation();
		// touch and drag control
		foxTail.setOnTouchListener(new DragTouchListener());
	}

	public void refreshMessageDialog() {
		UserInfo myUser = PrefsHelper.loadLoginUser(context);
		int unreadCount = ImageUrlProvider.getInstance().getUnreadCount(myUser.getUserId());
		if (unreadCount > 0) {
			if (listDialog != null) {
				listDialog.dismiss();
			}
		} else {
			instance.hideFox();
		}
	}

	public void hideFox() {
		if (foxVisible) {
			if ((listDialog != null) && listDialog.isShowing()) {
				listDialog.dismiss();
			}
			windowManager.removeView(foxLayout);
			foxVisible = false;
			frameCounter = 0;
		}
	}

	private class DragTouchListener implements View.OnTouchListener {
		int downX;
		int downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settingsManager.saveFoxPosition(layoutParams.x, layoutParams.y);
				break;
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();

				int xMove = x - downX;
				int yMove = y - downY;

				if (!dragging) {
					if (Math.abs(xMove) >= 5 || Math.abs(yMove) >= 5) {
						dragging = true;
					}
				}

				if (dragging) {
					layoutParams.x = layoutParams.x + xMove;
					layoutParams.y = layoutParams.y + yMove;
					windowManager.updateViewLayout(foxLayout, layoutParams);
					// reset the reference point for the next move
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
				}
				break;
			}
			return dragging;
		}
	}

	boolean dragging = false;
}

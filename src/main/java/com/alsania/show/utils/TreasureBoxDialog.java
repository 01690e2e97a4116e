/*
 * Builds the treasure-box panel for an audio show room and carries out what its items do.
 * createView inflates one of two layouts, depending on whether TreasureBoxHelper.instanceCounter
 * is zero. bindViews then fills a ViewPager with the activity's box items, eight per page, and
 * adds radio-button page dots. A click on an item goes to handleItemClick, which dispatches on the
 * item's type and codeKey: it starts a game, opens a deep link or H5 page, shows a confirmation
 * dialog, flips a static effect flag or sends a ServiceTask 20004 request. Request results come
 * back through taskHandler into onTaskResult, which updates the activity's state and calls
 * bindViews(dialogView) again, so createView must have run first.
 */
package com.alsania.show.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.image.DialogManager;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.adapter.ChestPagerAdapter;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.PropEvent;
import com.alsania.show.event.VisibilityEvent;
import com.alsania.show.fragment.ShowRoomFragment2;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.OnUserActionListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class TreasureBoxDialog {

	private ChestPagerAdapter chestAdapter;

	/**
	 * Static, so one flag is shared by every instance in the process. toggleGiftEffects flips it,
	 * and when it is switched off the activity removes its pending gift animations.
	 */
	public static boolean giftEffectsEnabled = true;  // 礼物特效默认开启

	public static boolean enterRoomEffectsEnabled = true;  // 座驾特效默认开启

	private AudioShowActivity activity;

	private UserInfo currentUser;

	private Context context;

	private ViewPager giftViewPager;

	private RadioGroup.LayoutParams dotLayoutParams;

	private RadioGroup dotGroup;

	private ArrayList<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();

	/**
	 * Number of ViewPager pages, computed in bindViews. onPageSelected uses it as the modulus when
	 * it picks a dot.
	 */
	private int pageCount = 0;

	/**
	 * Kept across calls to bindViews, so the pager reopens on the page the user last viewed after
	 * the adapter is rebuilt.
	 */
	private int currentPage = 0;

	private int anchorUid;

	private View dialogView;

	/**
	 * Only loads the logged-in user and the settings singleton here; no views exist until
	 * createView calls bindViews.
	 */
	public TreasureBoxDialog(AudioShowActivity mActivity) {
		activity = mActivity;
		context = activity.getApplicationContext();
		currentUser = PrefsHelper.loadLoginUser(context);
		settingsManager = SettingsManager.getInstance();
	}

	/**
	 * Adds one dot per page and checks the first dot. A single page, or none, gets no dots at all.
	 */
	private void addPageDots(int pages) {
		if (pages > 1) {
			for (int i = 0; i < pages; i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setButtonDrawable(new BitmapDrawable());
				radioButton.setBackgroundResource(R.drawable.show_chestbox_radio);
				radioButton.setLayoutParams(dotLayoutParams);
				dotGroup.addView(radioButton);
			}
			((RadioButton) dotGroup.getChildAt(0)).setChecked(true);
		}
	}

	/**
	 * Created with no explicit Looper, so it handles messages on the looper of the thread that
	 * built this object. It passes msg.what, msg.obj and msg.arg1 to onTaskResult as results[0],
	 * results[1] and results[2].
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (taskHandler == null)
				return;
			onTaskResult(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * 宝箱
	 */
	public interface ChestItemClickListener {
		/**
		 * 监听宝箱中的道具的点击
		 * 
		 * @param boxItemBean
		 *            该位置的道具
		 */
		void onChestItemClicked(BoxItemBean boxItemBean);
	}

	/**
	 * 绑定一些控件
	 * 
	 * @param layout
	 */
	private void bindViews(View layout) {
		// With no room info the method returns before any view is looked up or filled, so the
		// pager and dots stay empty.
		if (activity.roomBaseInfo == null)
			return;
		giftViewPager = (ViewPager) layout.findViewById(R.id.vp_show_gift_scroll);
		dotGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
		dotLayoutParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 7));
		dotLayoutParams.rightMargin = DensityUtils.dp2px(context, 7);

		// The first anchor's uid is sent as "fuid" in the subscribe and unsubscribe requests.
		anchorUid = activity.roomBaseInfo.getAnchors().get(0).getAnchor_uid();

		dotGroup.removeAllViews();
		boxItems.clear();

		// 加载宝箱道具
		loadBoxItems();

		dotGroup.removeAllViews();
		// Ceiling division by eight items per page. For example, 17 items give 17/8 + 1 = 3 pages,
		// and 16 items give exactly 2.
		pageCount = boxItems.size() % 8 == 0 ? (boxItems.size() / 8) : (boxItems.size() / 8 + 1);
		addPageDots(pageCount);
		giftViewPager.setOnPageChangeListener(new PageChangeListener());
		chestAdapter = new ChestPagerAdapter(activity, boxItems, new ChestItemClickListener() {
			@Override
			public void onChestItemClicked(BoxItemBean boxItemBean) {
				// 关闭弹窗
				handleItemClick(boxItemBean);
			}
		});
		giftViewPager.setAdapter(chestAdapter);
		// Restores the page kept in currentPage rather than always opening on the first page.
		giftViewPager.setCurrentItem(currentPage);
	}

	private void handleItemClick(BoxItemBean boxItem) {
		// Drops repeated taps within the utility's double-click window.
		if (Utils.isFastDoubleClick())
			return;

		// Posted before the dispatch below, so the panel is dismissed for every item, including
		// items that go on to open their own dialogs.
		EventBus.getDefault().post(new PropEvent(PropEvent.PropEventType.DISMISS_DIALOG));
		// When tryShowPatriarchalDialog returns true, the game is not started.
		if (boxItem.type.equals("Interaction")) { // 游戏
			if (DialogManager.tryShowPatriarchalDialog(context)) {
				return;
			}
			activity.startGame(boxItem.gameCode);
			// Game code 58 is tracked on its own and also turns off the game hint in
			// SettingsManager.
			if (boxItem.gameCode == 58) {
				Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("GamePage").withAction("Game").withType(EventType.Click).withParam("gameCode", 58).build());
				SettingsManager.getInstance().setShowGameHint(false);
			}
			return;
		}

		// Deep-link items build an intent from the item's url. Any exception is printed and
		// swallowed, so a bad url does nothing visible.
		if (boxItem.type.equals("Refer")) { // 深链跳转专用
			try {
				Intent intent = SchemeIntentFactory.buildIntent(boxItem.url, activity);
				SchemeIntentFactory.launchFromIntent(activity, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// trackMallClick sends an event only for codeKey 27. The url gets the app's common
		// parameters appended before the activity plays it.
		if (boxItem.type.equals("H5Page")) { // H5 页面
			try {
				trackMallClick(boxItem);
				String url = boxItem.url;
				activity.playUrl(Utils.appendCommonParams(context, url));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		// Any type other than the four handled here is ignored. NativeCode items then branch on
		// codeKey.
		if (!boxItem.type.equals("NativeCode")) {
			return;
		}

		if (boxItem.codeKey == 4) { // 订阅
			toggleNotification();
		} else if (boxItem.codeKey == 28) { // 礼物特效
			toggleGiftEffects(boxItem);
		} else if (boxItem.codeKey == 29) { // 进房特效
			toggleEnterRoomEffects(boxItem);
		} else if (boxItem.codeKey == 24) { // 海报
			// posterState 0 asks to turn the poster on and 1 asks to turn it off; any other value
			// shows nothing. Both branches post the same CHANGE_POSTER_STATE event and differ only
			// in the tracked "status".
			switch (activity.posterState) {
			case 0:// 海报未开启
				Utils.showCustomDialog(activity, activity.getString(R.string.room_post_open_title), activity.getString(R.string.room_post_open_note), activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive), activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative), new OnUserActionListener() {
					@Override
					public void userAction(boolean isOK) {
						if (!isOK) {
							return;
						}
						Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction("Poster").withType(EventType.Click).withParam("roomId", activity.getRoomId()).withParam("status", true).build());
						EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.CHANGE_POSTER_STATE));
					}
				});
				break;
			case 1:// 海报已开启
				Utils.showCustomDialog(activity, activity.getString(R.string.room_post_close_title), activity.getString(R.string.room_post_close_note), activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive), activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative), new OnUserActionListener() {
					@Override
					public void userAction(boolean isOK) {
						if (!isOK) {
							return;
						}
						Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction("Poster").withType(EventType.Click).withParam("roomId", activity.getRoomId()).withParam("status", false).build());
						EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.CHANGE_POSTER_STATE));
					}
				});
				break;
			}
		} else if (boxItem.codeKey == 17) { // 匿名
			toggleAnonymous();
		} else if (boxItem.codeKey == 26) { // 飞屏
			// The dialog title and text are chosen from the current shouldHandleTouch. On confirm
			// the flag is flipped, listeners are told through a VisibilityEvent, and bindViews
			// runs again to refresh the items.
			String title = activity.shouldHandleTouch ? context.getString(R.string.room_fly_screen_close_title) : context.getString(R.string.room_fly_screen_open_title);
			String note = activity.shouldHandleTouch ? context.getString(R.string.room_fly_screen_close_note) : context.getString(R.string.room_fly_screen_open_note);
			Utils.showCustomDialog(activity, title, note, context.getString(R.string.positive), context.getResources().getColor(R.color.custom_dialog_negative_btn), context.getString(R.string.negative), context.getResources().getColor(R.color.custom_dialog_positive_btn), new OnUserActionListener() {
				@Override
				public void userAction(boolean isOK) {
					if (!isOK) {
						return;
					}
					activity.shouldHandleTouch = !activity.shouldHandleTouch;
					EventBus.getDefault().post(new VisibilityEvent(VisibilityEvent.VisibilityType.SET_VISIBILITY));
					bindViews(dialogView);
				}
			});
		} else {
			// Every other NativeCode key is handed to EventBus listeners as a GET_PROP event that
			// carries the codeKey.
			EventBus.getDefault().post(new PropEvent(PropEvent.PropEventType.GET_PROP, false, boxItem.codeKey));
		}
	}

	/**
	 * The progress dialog is dismissed and the UI unregistered before the null check, so even an
	 * empty result clears them. results[2] (msg.arg1) is not used.
	 */
	private void onTaskResult(Object... results) {
		Utils.dismissProgressDialog(activity);
		RequestCenter.unregisterUi(activity);
		int action = (Integer) results[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> resultMap = (HashMap<String, Object>) results[1];
		if (resultMap == null) {
			return;
		}
		// A status code of 0 means success; any other code only shows the server message.
		int statusCode = (Integer) resultMap.get(ApiPaths.statusCodeKey);
		String messageResult = (String) resultMap.get(ApiPaths.messageKey);
		if (statusCode == 0) { // success
			switch (action) {
			// Only request 20004 is handled. Its echoed "action" tells subscribe (34), unsubscribe
			// (35) and anonymous mode (55) apart.
			case 20004: {
				int type = (Integer) resultMap.get("action");
				switch (type) {
				case 34: { // 订阅
					String notice = activity.getString(R.string.affinity_online_notice);
					// A nonzero affinity is appended to the toast and added to the shared
					// ShowRoomFragment2 total. For example, a value of 5 shows the notice followed
					// by "5" and raises the total by 5. retryCount 1 marks the room as subscribed.
					int affinity = ShowSelfApp.getAffinityValue("15On");
					if (affinity != 0)
						notice += affinity;
					Utils.showToast(context, notice);
					ShowRoomFragment2.affinityValue += affinity;
					activity.retryCount = 1;
				}
					break;
				case 35: { // 取消订阅
					String notice = activity.getString(R.string.affinity_cancel_online_notice);
					// The toast shows the absolute value while the signed value is added to the
					// total. For example, -5 displays "5" and lowers the total by 5.
					int affinity = ShowSelfApp.getAffinityValue("15Off");
					if (affinity != 0)
						notice += Math.abs(affinity);
					Utils.showToast(context, notice);
					ShowRoomFragment2.affinityValue += affinity;
					activity.retryCount = 0;
				}
					break;
				case 55: { // 匿名模式
					Utils.showToast(context, messageResult);
					// Flips the local anonymous flag to match the server. The anonymous name is
					// stored only when anonymity is being switched on.
					if (activity.roomBaseInfo.getAnonymous() == 1) { // close anonymous
						activity.roomBaseInfo.setAnonymous(0);
					} else {
						activity.roomBaseInfo.setAnonymous(1);
						activity.roomBaseInfo.setAnonymousName((String) resultMap.get("anonyname"));
					}
				}
					break;
				// An unknown action returns before the rebind below.
				default:
					return;
				}
				// Rebinding refreshes the items so they show the new subscription or anonymous
				// state.
				bindViews(dialogView);
			}
				break;
			}
		} else {
			Utils.showToast(context, messageResult);
		}
	}

	/**
	 * retryCount serves as the subscription state here. With 1 the user is asked to confirm
	 * unsubscribing, 0 sends a subscribe request (action 34), and any other value does nothing.
	 */
	private void toggleNotification() {
		if (activity.retryCount == 1) { // 已经订阅
			showUnsubscribeDialog();
		} else if (activity.retryCount == 0) { // 没有订阅

			Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction("Notification").withType(EventType.Click).withParam("roomId", activity.getRoomId()).withParam("status", true).build());
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("roomid", activity.getRoomId());
			params.put("fuid", anchorUid);
			params.put("action", 34);
			ServiceTask service = new ServiceTask(20004, params);
			activity.addTask(service, context, taskHandler);
		}
	}

	private SettingsManager settingsManager;

	/**
	 * The dialog text reflects the current flag. Only on confirm does the flag flip, the item's
	 * displayState change and the adapter refresh in place, with no call to bindViews.
	 */
	private void toggleGiftEffects(final BoxItemBean boxItem) {
		int title = giftEffectsEnabled ? R.string.gift_effects_close_title : R.string.gift_effects_open_title;
		int note = giftEffectsEnabled ? R.string.gift_effects_close_note : R.string.gift_effects_open_note;
		showConfirmDialog(title, note, new Runnable() {
			@Override
			public void run() {
				giftEffectsEnabled = !giftEffectsEnabled;
				if (!giftEffectsEnabled)
					activity.removeAnimationDelayed(1);
				trackToggle("GiftEffect", giftEffectsEnabled);
				Utils.showToast(giftEffectsEnabled ? R.string.gift_effects_open_succeed_note : R.string.gift_effects_close_succeed_note);
				// 2 为开启，1 为关闭
				boxItem.displayState = giftEffectsEnabled ? 2 : 1;
				chestAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Assigns whatever list the activity returns. With a null activity, the list cleared in
	 * bindViews is kept as it is.
	 */
	private void loadBoxItems() {
		if (activity != null)
			boxItems = activity.getBoxItems();
	}

	/**
	 * Same flow as toggleGiftEffects, except that switching off passes 2 to
	 * removeAnimationDelayed.
	 */
	private void toggleEnterRoomEffects(final BoxItemBean boxItem) {
		int title = enterRoomEffectsEnabled ? R.string.enter_room_effects_close_title : R.string.enter_room_effects_open_title;
		int note = enterRoomEffectsEnabled ? R.string.enter_room_effects_close_note : R.string.enter_room_effects_open_note;
		showConfirmDialog(title, note, new Runnable() {
			@Override
			public void run() {
				enterRoomEffectsEnabled = !enterRoomEffectsEnabled;
				if (!enterRoomEffectsEnabled)
					activity.removeAnimationDelayed(2);
				trackToggle("EnterRoomEffect", enterRoomEffectsEnabled);
				Utils.showToast(enterRoomEffectsEnabled ? R.string.enter_room_effects_open_succeed_note : R.string.enter_room_effects_close_succeed_note);
				// 2 为开启，1 为关闭
				boxItem.displayState = enterRoomEffectsEnabled ? 2 : 1;
				chestAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 显示一个确认 dialog。 当用户点击确认，才会执行 onOk 这个操作。否则不执行。
	 * 
	 * @param title
	 * @param notice
	 * @param onOk
	 */
	private void showConfirmDialog(int title, int notice, final Runnable onOk) {
		// A null action returns at once, so no dialog is shown at all.
		if (onOk == null)
			return;
		Utils.showCustomDialog(activity, Utils.getString(title), Utils.getString(notice), Utils.getString(R.string.positive), Utils.getColor(R.color.custom_dialog_positive), Utils.getString(R.string.negative), Utils.getColor(R.color.custom_dialog_negative), new OnUserActionListener() {
			@Override
			public void userAction(boolean isOK) {
				if (!isOK)
					return;
				if (onOk != null)
					onOk.run();
			}
		}, true);
	}

	/**
	 * Confirming sends the unsubscribe request (action 35), which onTaskResult handles. The
	 * negative button only closes the dialog.
	 */
	private void showUnsubscribeDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.startremind_title).setMessage("您确定要取消订阅主播" + activity.anchor.getAnchor_nickname() + "的开播通知吗？").setPositiveButton(R.string.positive,

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction("Notification").withType(EventType.Click).withParam("roomId", activity.getRoomId()).withParam("status", false).build());
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put("roomid", activity.getRoomId());
						params.put("fuid", anchorUid);
						params.put("action", 35);
						ServiceTask service = new ServiceTask(20004, params);
						activity.addTask(service, context, taskHandler);
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	public View createView() {
		// A count of zero selects the small layout; any other count selects the full one.
		if (TreasureBoxHelper.instanceCounter == 0) {
			dialogView = View.inflate(context, R.layout.show_chestbox_small_dialog, null);
		} else {
			dialogView = View.inflate(context, R.layout.show_chestbox_dialog, null);
		}
		bindViews(dialogView);
		return dialogView;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int currentIndex) {
			// Storing the index lets bindViews restore this page. The modulo keeps the dot index
			// below pageCount.
			currentPage = currentIndex;
			((RadioButton) dotGroup.getChildAt(currentIndex % pageCount)).setChecked(true);
		}
	}

	/**
	 * 发送 跳转商城 的打点信息
	 *
	 *            如果点击的 item 不是跳转商城 ，direct return
	 */
	private void trackMallClick(BoxItemBean item) {
		// Only the mall item, codeKey 27, is tracked; any other H5 item returns without an event.
		if (item.codeKey != 27) {
			return;
		}
		Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction("Mall").withType(EventType.Click).withParam("roomId", activity.getRoomId()).build());
	}

	/**
	 * Sends the same click event for both effect toggles, with the new on/off state as "status".
	 */
	private void trackToggle(String toggleId, boolean isOn) {
		Tracker.getInstance().track(EventBuilder.create().withCategory("TreasureBox").withPage("TreasureBoxPage").withAction(toggleId).withType(EventType.Click).withParam("status", isOn).withParam("roomId", activity.getRoomId()).build());
	}

	private void toggleAnonymous() {
		// Asks for the opposite of the current state. Anonymous 0 sends def_anonymous 1, and any
		// other value sends 0. Case 55 of onTaskResult applies the change locally once the server
		// succeeds.
		int action = activity.roomBaseInfo.getAnonymous() == 0 ? 1 : 0;
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", activity.getRoomId());
		params.put("action", 55);
		params.put("def_anonymous", action);
		ServiceTask service = new ServiceTask(20004, params);
		activity.addTask(service, context, taskHandler);
	}

}

/*
 * Keeps the app's background work running while it is open: it receives XMPP chat packets, polls
 * the server for notifications on a timer, runs a repeating alarm, and shows floating overlay
 * dialogs that walk the user through server-sent action lists. XmppPacketListener stores incoming
 * chat data through MessageServiceImpl, updates the unread badge and tells the rest of the app
 * through broadcasts and EventBus. Requests started through RequestCenter come back to onResult,
 * which either continues the current action chain or hands work to messageHandler on the service's
 * thread. ForegroundReceiver stops the timer, alarm, XMPP connection and gyroscope listener when
 * the app goes to the background and restarts them when it returns. The single dialog field, the
 * actions list and actionIndex are shared by the dialog methods, onResult and executeAction2.
 */
package com.alsania.ui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.ActivityListFragment;
import com.alsania.army.AvenueOfStarsFragment;
import com.alsania.army.SettingFragment;
import com.alsania.domain.ChatMessage;
import com.alsania.domain.DeviceInfo;
import com.alsania.domain.GiftItem;
import com.alsania.domain.GroupInfo2;
import com.alsania.domain.Post;
import com.alsania.domain.ShareAction;
import com.alsania.domain.UnreadBadge;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.service.RequestCenter;
import com.alsania.service.ResponseListener;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.ArgsEvent;
import com.alsania.show.event.EmojiEvent;
import com.alsania.show.event.RecallEvent;
import com.alsania.ui.activity.DialogActivity;
import com.alsania.ui.activity.DialogH5Activity;
import com.alsania.ui.fragment.NearbyUsersFragment;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.MessageRetryManager;
import com.alsania.ui.photo2.PhotoCommentsActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.DebugLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppManager;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowselfService extends Service implements SensorEventListener, ResponseListener {

	/**
	 * Registered for updates only while the logged-in user has sensorEnabled equal to 1, both in
	 * onCreate and when the app returns to the foreground.
	 */
	private Sensor gyroscope;
	private SensorManager sensorManager;
	/**
	 * Set in onCreate and onStart and cleared at the end of onDestroy, so getInstance returns null
	 * whenever no service is alive.
	 */
	private static ShowselfService instance;
	/**
	 * Written by ForegroundReceiver: false after the background broadcast, true after the
	 * foreground or finish-launch broadcasts.
	 */
	public static boolean inForeground = false;
	/**
	 * When true, packet types 1010, 1003 and 1006 are dropped before any work is done, and no
	 * acknowledgement is sent for them.
	 */
	public static boolean suppressDialogs = false;
	public static boolean isUpdating = false;
	public PacketListener packetListener;
	private UserInfo currentUser;
	private ForegroundReceiver foregroundReceiver;
	private Timer pollTimer;
	/**
	 * Shared by packet types 1001, 1002 and 1004: whichever of them arrives first in the life of
	 * this service also has its body saved to preferences, and every later one of any of the three
	 * kinds is only broadcast.
	 */
	private boolean firstNotification = true;
	private FoxFloatManager dialogListener;
	private MessageServiceImpl messageProvider;
	public int sessionId;
	private ImageUrlProvider statusProvider;
	private String chatUser;
	/**
	 * Action chain set from a push dialog; actionIndex points at the step being run and is
	 * advanced by onResult and the action dialog button.
	 */
	private List<ShareAction> actions;
	/**
	 * Starts at -100 and is only set to 0 by the push dialog button, so the actionIndex == 0 check
	 * in onResult can be true only after a push dialog started a chain.
	 */
	private int actionIndex = -100;
	/**
	 * The one overlay dialog; every show method dismisses the one still on screen before replacing
	 * it, so at most one is visible.
	 */
	Dialog dialog;


	/**
	 * Returns the running service, or null before onCreate or after onDestroy.
	 */
	public static ShowselfService getInstance() {
		return instance;
	}


	/**
	 * Reads the login user from preferences before anything else, because the sensor check, the
	 * XMPP login and both timers depend on it.
	 */
	public void onCreate() {
		super.onCreate();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
		// The gyroscope listener is registered only for users with sensorEnabled equal to 1; for
		// others onSensorChanged is never called.
		if (currentUser.sensorEnabled == 1) {
			sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
		}
		// Published before the receiver and timers start so code reacting to them can reach the
		// service through getInstance.
		instance = this;
		foregroundReceiver = new ForegroundReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alsania.action_enter_background");
		intentFilter.addAction("com.alsania.action_enter_foreground");
		intentFilter.addAction("com.alsania.action_finish_launch");
		intentFilter.addAction("com.alsania.receive_move_task_to_front");
		registerReceiver(foregroundReceiver, intentFilter);
		initPacketListener();
		// Logs in only when XMPP is not already enabled and not turned off in settings; the login
		// is a network call, so it runs on a new thread, and the connect timer is started there
		// only after loginAccount returns.
		if (!XmppManager.getInstance().getEnabled() && !SettingsManager.isXmppDisabled()) {
			new Thread() {
				public void run() {
					XmppManager xmppMgr = XmppManager.getInstance();
					if (xmppMgr != null) {
						xmppMgr.loginAccount(currentUser.getUid());
					}
					startXmppTimer();
				}
			}.start();
		}
		// Both schedules check isAppInForeground themselves, so if the service starts behind
		// another app they stay off until the foreground broadcast arrives.
		startPollTimer();
		startMidAlarm();
		ShowSelfApp.getInstance().service = this;
	}


	/**
	 * Builds a new listener each time it is called; packetListener is public so the XMPP layer can
	 * read it from the service.
	 */
	public void initPacketListener() {
		packetListener = new XmppPacketListener();
	}


	/**
	 * Decodes each incoming XMPP packet as a chat message carrying a JSON body and dispatches on
	 * its type: 0 updates a sent message, 1, 2, 3, 5 and 8 store an incoming message, 4 marks a
	 * chat read, 9 removes a message, and the 1000-range types are forwarded as broadcasts,
	 * EventBus events or dialog activities. Any exception, such as a body that is not valid JSON
	 * or a seq that is not a number, is caught and printed, and that packet is then not
	 * acknowledged.
	 */
	public class XmppPacketListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			try {
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				// Seconds since the epoch, passed to MessageUserInfo as the receive time of stored
				// messages.
				long time = System.currentTimeMillis() / 1000;
				String jsonString = message.getBody();
				// The user can be null if it was cleared after onCreate, so it is reloaded before
				// its uid is used below.
				if (currentUser == null) {
					currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
				}
				// Only packets of chat type are handled; any other message type falls through to
				// the end and is ignored.
				if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
					if (messageProvider == null) {
						messageProvider = new MessageServiceImpl();
					}
					ChatMessage chatMessage = ChatMessage.fromJson(jsonString);
					switch (chatMessage.getType()) {
					// Receipt for a message this client sent: the pending resend for that seq is
					// cancelled and its stored status set to 3. Unlike the other handled cases
					// this one returns without sendAck.
					case 0:
						MessageRetryManager.getInstance(getApplicationContext()).cancelSend(Long.valueOf(Long.parseLong(chatMessage.getSeq())));
						messageProvider.updateMessageStatus(chatMessage.getSeq(), 3);
						// The sender id is the part of the JID before "@", e.g. a From of
						// "12345@host/res" gives addrs[0] "12345".
						String[] addrs = packet.getFrom().trim().split("@");
						MessageUserInfo userInfo = messageProvider.getMessageUser(currentUser.getUid(), addrs[0]);
						// The cached profile of the sender is refreshed only when the receipt
						// carries a non-empty signature, so receipts without profile fields leave
						// the stored profile as it was.
						if (userInfo != null && !StringUtils.isEmpty(chatMessage.getSignature())) {
							userInfo.setSignature(chatMessage.getSignature());
							userInfo.setNickname(chatMessage.getNickname());
							userInfo.setAvatar(chatMessage.getAvatar());
							userInfo.setGender(chatMessage.getGender());
							userInfo.setLevel(chatMessage.getLevel());
							userInfo.setVip(chatMessage.getVipLevel());
							userInfo.setBadge(chatMessage.getMedal());
							messageProvider.saveMessageUser(userInfo);
						}
						UnreadBadge.getInstance().setChatUnreadCount(messageProvider.getMessageTotal(currentUser.getUid()));
						sendOrderedBroadcast(new Intent("com.alsania.send_openfiremsg_success"), null);
						return;
					case 1:
					case 2:
					case 3:
					case 5:
					case 8:
						addrs = packet.getFrom().trim().split("@");
						// A type 5 packet with state -1 is a failed send: the resend is cancelled,
						// the message is marked status 4 and an error toast event is posted with
						// the packet's message text, then the method returns with no ack.
						if (chatMessage.getType() == 5 && chatMessage.getState() == -1) {
							MessageRetryManager.getInstance(getApplicationContext()).cancelSend(Long.valueOf(Long.parseLong(chatMessage.getSeq())));
							messageProvider.updateMessageStatus(chatMessage.getSeq(), 4);
							UnreadBadge.getInstance().setChatUnreadCount(messageProvider.getMessageTotal(currentUser.getUid()));
							EventBus.getDefault().post(new EmojiEvent(EmojiEvent.EmojiType.SHOW_ERROR_TOAST, new EmojiEvent.EmojiParams(chatMessage.getMessage())));
							sendOrderedBroadcast(new Intent("com.alsania.send_openfiremsg_success"), null);
							return;
						} else {
							MessageInfo messageInfo = MessageInfo.fromChatMessage(addrs, currentUser, chatMessage);
							MessageUserInfo messageUserInfo = MessageUserInfo.fromChatMessage(addrs, currentUser, chatMessage, time);
							if (statusProvider == null) {
								statusProvider = ImageUrlProvider.getInstance();
							}
							// Checks status "5" for the pair (current user, sender); when it is
							// not set the stored message gets send status 6, when it is set the
							// current user's messages are deleted first.
							boolean isSO = statusProvider.hasStatus("5", currentUser.getUid(), Integer.parseInt(addrs[0]));
							if (!isSO) {
								messageInfo.setSendStatus(6);
							} else {
								messageProvider.deleteMessage(currentUser.getUid());
							}
							// Duplicate packets are skipped here, so a resent message is not
							// stored or broadcast twice, but it is still acknowledged below so the
							// sender stops resending.
							if (!messageProvider.hasMessage(messageInfo)) {
								messageProvider.saveNotification(messageUserInfo, false);
								messageProvider.saveMessage(messageInfo);
								messageProvider.markRead(1, messageInfo.getChatId(), currentUser.getUid());
								UnreadBadge.getInstance().setChatUnreadCount(messageProvider.getMessageTotal(currentUser.getUid()));
								// Broadcast after the database writes so receivers that read the
								// message store already see the new message and unread count.
								sendOpenFireBroadcast(addrs[0], chatMessage.getType());
							}
						}
						sendAck(packet, chatMessage);
						break;
					// Read notice from the other side: every message in the chat with that sender
					// is marked read, the badge is recounted and listeners are told.
					case 4:
						addrs = packet.getFrom().trim().split("@");
						messageProvider.markRead(1, Integer.parseInt(addrs[0]), currentUser.getUid());
						UnreadBadge.getInstance().setChatUnreadCount(messageProvider.getMessageTotal(currentUser.getUid()));
						sendOpenFireBroadcast(addrs[0], chatMessage.getType());
						sendAck(packet, chatMessage);
						break;
					// Both branches send the same broadcast; the first branch also saves the body
					// to preferences, as described for firstNotification.
					case 1001:
						if (firstNotification) {
						    firstNotification = false;
							PrefsHelper.saveShowAnchor(ShowselfService.this, jsonString);
							Intent broadcast = new Intent();
							broadcast.setAction("com.alsania.show_anchor");
							broadcast.putExtra("msg", jsonString);
						    sendBroadcast(broadcast);
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.alsania.show_anchor");
							broadcast.putExtra("msg", jsonString);
							sendBroadcast(broadcast);
						}
						sendAck(packet, chatMessage);
						break;
					// Unlike 1001 and 1002, the broadcast and ack come first and the body is saved
					// only afterwards, to both the hall and card keys.
					case 1004:
						Intent broadcast = new Intent();
						broadcast.setAction("com.alsania.suspend_button");
						broadcast.putExtra("msg", jsonString);
						sendBroadcast(broadcast);
						sendAck(packet, chatMessage);
						if (firstNotification) {
							firstNotification = false;
							PrefsHelper.saveSuspendHall(jsonString);
							PrefsHelper.saveSuspendCard(jsonString);
						}
						break;
					case 1002:
						if (firstNotification) {
						    firstNotification = false;
							PrefsHelper.saveFate(ShowselfService.this, jsonString);
							Intent send = new Intent();
							send.setAction("com.alsania.fate");
							send.putExtra("msg", jsonString);
						    sendBroadcast(send);
						} else {
							Intent send = new Intent();
							send.setAction("com.alsania.fate");
							send.putExtra("msg", jsonString);
							sendBroadcast(send);
						}
						sendAck(packet, chatMessage);
						break;
					// The body's "message" field is itself a JSON string, so it is parsed a second
					// time before being posted as an ArgsEvent.
					case 1010:
						if (suppressDialogs) return;
						JSONObject o = new JSONObject(jsonString);
						JSONObject msgobj = new JSONObject(o.optString("message"));
						EventBus.getDefault().post(new ArgsEvent(msgobj));
						sendAck(packet, chatMessage);
						break;
					// The service has no activity of its own, so FLAG_ACTIVITY_NEW_TASK is needed
					// for startActivity to work from here.
					case 1003:
						if (suppressDialogs) return;
						Intent intent = new Intent(ShowselfService.this, DialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("msg", jsonString);
						startActivity(intent);
						sendAck(packet, chatMessage);
						break;
					// Needs a non-empty body with a non-empty "ref" field; if either is missing
					// the packet is dropped without an ack. Otherwise the ack is sent before the
					// H5 dialog activity is started.
					case 1006:
						if (suppressDialogs) return;
						if (TextUtils.isEmpty(jsonString)) break;
						JSONObject json = new JSONObject(jsonString);
						String ref = json.optString("ref");
						if (TextUtils.isEmpty(ref)) break;
						sendAck(packet, chatMessage);
						Intent h5DialogIntent = new Intent(ShowselfService.this, DialogH5Activity.class);
						h5DialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						h5DialogIntent.putExtra("msg", jsonString);
						startActivity(h5DialogIntent);
						break;
					// Recall: the message with the packet's key is removed, the badge is
					// recounted, and both the notification-count broadcast and a RecallEvent tell
					// the UI.
					case 9:
						messageProvider.removeMessage(chatMessage.getMessageKey());
						UnreadBadge.getInstance().setChatUnreadCount(messageProvider.getMessageTotal(currentUser.getUid()));
						sendBroadcast(new Intent(AppConfig.notificationNumAction));
						EventBus.getDefault().post(new RecallEvent(RecallEvent.RecallEventType.RECALLED_MESSAGE));
						sendAck(packet, chatMessage);
						break;
					// Unknown types are neither processed nor acknowledged.
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Follows app visibility broadcasts. Background stops the poll timer, the alarm, the XMPP
	 * connection and the gyroscope; foreground restarts them and records the change with Tracker;
	 * finish-launch restarts the schedules without sensor or tracking; move-to-front brings the
	 * app's task forward.
	 */
	private class ForegroundReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("com.alsania.action_enter_background".equals(intent.getAction())) {
					inForeground = false;
					cancelPollTimer();
					cancelMidAlarm();
					// Disconnecting runs on its own thread, so the toast and the tracking event
					// below do not wait for it.
					stopXmppConnect();
					if (sensorManager != null) {
						sensorManager.unregisterListener(ShowselfService.this);
					}
					Utils.showToast(R.string.app_backgroud_note);
					Tracker
						.getInstance()
						.track(
								EventBuilder.create().withCategory("Application").withPage("Application")
										.withAction("Background").withType(EventType.Status).build());
				} else if ("com.alsania.action_enter_foreground".equals(intent.getAction())) {
					inForeground = true;
					startPollTimer();
					startXmppTimer();
					startMidAlarm();
					// Registers the gyroscope again only when the saved user still has
					// sensorEnabled equal to 1, matching onCreate.
					if (currentUser != null && currentUser.sensorEnabled == 1) {
						if (sensorManager != null) {
							sensorManager.registerListener(ShowselfService.this, gyroscope, SensorManager.SENSOR_DELAY_UI);
						}
					}
					Tracker
						.getInstance()
						.track(
								EventBuilder.create().withCategory("Application").withPage("Application")
										.withAction("Foreground").withType(EventType.Status).build());
				} else if ("com.alsania.action_finish_launch".equals(intent.getAction())) {
					inForeground = true;
					startPollTimer();
					startXmppTimer();
					startMidAlarm();
				} else if ("com.alsania.receive_move_task_to_front".equals(intent.getAction())) {
					// Checks up to 100 running tasks and moves the first one whose top activity
					// belongs to this package to the front.
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> appTasks = am.getRunningTasks(100);
					for (ActivityManager.RunningTaskInfo task : appTasks) {
						if (task.topActivity.getPackageName().equals(context.getPackageName())) {
							am.moveTaskToFront(task.id, 0);
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Cancels any existing alarm first, then, only when the app is on top, sets a repeating alarm
	 * that starts this service with the mid_notification action every getMidNotifyInterval()
	 * seconds, first firing at once. ELAPSED_REALTIME does not wake the device. For example an
	 * interval of 300 gives a period of 300000 ms.
	 */
	private void startMidAlarm() {
		SettingsManager settings = SettingsManager.getInstance();
		cancelMidAlarm();
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (isAppInForeground()) {
			int interval = settings.getMidNotifyInterval();
			Intent alarmIntent = new Intent(getApplicationContext(), ShowselfService.class);
			alarmIntent.setAction("com.alsania.ui.mid_notification");
			PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
					(interval * 1000), pi);
		}
	}


	/**
	 * Rebuilds the PendingIntent with the same component, action and request code 0 that
	 * startMidAlarm uses, which is what lets cancel find and remove the alarm that was set.
	 */
	private void cancelMidAlarm() {
		try {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(getApplicationContext(), ShowselfService.class);
			alarmIntent.setAction("com.alsania.ui.mid_notification");
			PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Starts the notification poll only when the app is on top and the user has a token. Any older
	 * timer is cancelled first so only one runs. The interval comes from the user and is raised to
	 * at least 60 seconds, e.g. 30 becomes 60 and gives a 60000 ms period; the first run is
	 * immediate.
	 */
	private void startPollTimer() {
		if (isAppInForeground() && currentUser != null && currentUser.getToken() != null) {
			cancelPollTimer();
			pollTimer = new Timer();
			int interval = currentUser.getPollInterval();
			if (interval < 60) {
				interval = 60;
			}
			pollTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {

						if (currentUser == null) {
							currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
						}
						// The foreground check is repeated on each tick because the timer keeps
						// running until a background broadcast cancels it.
						if (isAppInForeground() && currentUser.getToken() != null) {
							boolean promote = false;
							long today = PrefsHelper.getLuckNotifiTime(currentUser.getUid());
							// promote is true on the very first poll for this uid and then at most
							// once per 24 hours (86,400,000 ms), measured from the time saved with
							// saveLuckNotifiTime; e.g. last saved 25 hours ago gives true and
							// saves the new time.
							if (today == 0) {
								promote = true;
								int uid = currentUser.getUid();
								PrefsHelper.saveLuckNotifiTime(uid);
							} else {
								if ((System.currentTimeMillis() - today) > (1000 * 60 * 60 * 24)) {
									promote = true;
									int uid = currentUser.getUid();
									PrefsHelper.saveLuckNotifiTime(uid);
								}
							}
							// Replies are posted to messageHandler, which runs the dialog and
							// request work on the service's thread.
							ServerApi.getInstance().getNotifications(null, null, getApplicationContext(), messageHandler, promote);
							FoxFloatManager dialogListener = FoxFloatManager.getInstance();
							// When the floating fox is visible and says a frame should advance,
							// message 6 starts its tail animation on the handler thread.
							if (dialogListener != null &&  FoxFloatManager.foxVisible && dialogListener.shouldAdvanceFrame()) {
								messageHandler.sendEmptyMessage(6);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0L, (interval * 1000));
		}
	}


	/**
	 * Safe to call repeatedly; the field is cleared so startPollTimer can tell there is nothing
	 * left to cancel.
	 */
	private void cancelPollTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}


	/**
	 * Connects only when XMPP is not turned off and the app is on top; the work runs on a new
	 * thread and is skipped when the loaded uid is 0.
	 */
	private void startXmppTimer() {
		Log.d("ShowselfService", "startXmppTimer");
		if (!SettingsManager.isXmppDisabled() && isAppInForeground()) {
			new Thread() {
				public void run() {
					if (currentUser == null) {
						currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
					}
					if (currentUser.getUid() != 0) {
						XmppManager.getInstance().ensureConnected(0);
					}
				}
			}.start();
		}
	}


	/**
	 * Disconnects on a new thread; when XMPP is turned off in settings nothing is done.
	 */
	private void stopXmppConnect() {
		Log.d("ShowselfService", "stopXmppConnect");
		if (!SettingsManager.isXmppDisabled()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					XmppManager.getInstance().disconnect();
				}
			}).start();
		}
	}


	/**
	 * Acknowledges a packet by sending {"_res": seq} back to the sender's id. Nothing is sent when
	 * the message is null or has an empty seq.
	 */
	private void sendAck(Packet packet, ChatMessage chatMessage) {
		String[] addrs = packet.getFrom().trim().split("@");
		if (chatMessage == null || TextUtils.isEmpty(chatMessage.getSeq())) return;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("_res", chatMessage.getSeq());
			String msggram = jsonObject.toString();
			XmppManager.getInstance().sendMessage2(addrs[0], msggram, getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * True only when the top activity of the most recent running task belongs to this app's
	 * package; an empty task list gives false.
	 */
	private boolean isAppInForeground() {
		String packageName = getPackageName();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Scales each gyroscope axis by 100 and rounds it to four decimal places, e.g. 0.0123456
	 * becomes 1.23456, then 12345.6 after times 10000, rounds to 12346 and divides back to 1.2346.
	 * The three values are joined with Utils.getSeparator() and stored through
	 * DeviceInfo.setModel.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			float a1 = Math.round(event.values[0] * 100 * 10000.0f) / 10000.0f;
			float a2 = Math.round(event.values[1] * 100 * 10000.0f) / 10000.0f;
			float a3 = Math.round(event.values[2] * 100 * 10000.0f) / 10000.0f;
			String sensorInfo = "" + a1 + Utils.getSeparator() + a2 + Utils.getSeparator() + a3;
			DeviceInfo.getInstance().setModel(sensorInfo);
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	/**
	 * Sets instance again here in case it was cleared while the system still delivers a start to
	 * this object.
	 */
	public void onStart(Intent intent, int startId) {
		instance = this;
		super.onStart(intent, startId);
	}


	/**
	 * An alarm tick with the mid_notification action only reloads the user when it is missing; the
	 * return value is the default from Service.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		if (action != null && action.equals("com.alsania.ui.mid_notification")) {
			if (currentUser == null) {
				currentUser = PrefsHelper.loadLoginUser(getApplicationContext());
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}


	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Stops both schedules, the receiver, the sensor and any RequestCenter registration, and
	 * disconnects XMPP on a separate thread; instance is cleared last.
	 */
	public void onDestroy() {
		super.onDestroy();
		cancelPollTimer();
		cancelMidAlarm();
		if (foregroundReceiver != null) {
			unregisterReceiver(foregroundReceiver);
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		RequestCenter.unregisterListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				XmppManager.getInstance().disconnect();
			}
		}).start();
		instance = null;
	}


	/**
	 * Sent as an ordered broadcast, so receivers run one at a time by priority and any of them can
	 * stop it going further.
	 */
	private void sendOpenFireBroadcast(String from, int type) {
		Intent i = new Intent();
		i.putExtra("from", from);
		i.putExtra("type", type);
		i.setAction("com.alsania.receive_openfiremsg");
		sendOrderedBroadcast(i, null);
	}


	public void setDialogListener(FoxFloatManager dialogListener) {
		this.dialogListener = dialogListener;
	}


	public void setChatUser(String chatUser) {
		this.chatUser = chatUser;
	}


	public void setActions(List<ShareAction> actions) {
		this.actions = actions;
	}


	/**
	 * Callback for RequestCenter results; args[0] is the request id and args[1] the result map.
	 * Every id except 10073 unregisters this service first. A null map ends the call before the
	 * status code is read.
	 */
	@Override
	public void onResult(Object... args) {
		int id = (Integer) args[0];
		if (id != 10073) {
			RequestCenter.unregisterListener(this);
		}
		final HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		if (data == null) {
			return;
		}
		int statusCode = (Integer) data.get(ApiPaths.statusCodeKey);
		String message = (String) data.get(ApiPaths.messageKey);
		switch (id) {
			// Results of the action requests sent by executeAction2. On success the server message
			// is shown, the status for chatUser and sessionId is updated when the finished step
			// was the first one, the fox dialog is refreshed, and the next action is run: type 1
			// and 3 show a dialog, type 2 runs at once. E.g. with three actions and actionIndex 0,
			// success makes it 1, and since 3 >= 2 actions.get(1) runs. When no actions are left
			// the chain ends.
			case 10021:
			case 10052:
			case 10074:
				if (statusCode == ApiPaths.lastStatus) {
					Utils.showToast(getApplicationContext(), message);
					if (actionIndex == 0) {
						ImageUrlProvider.getInstance().updateStatus(chatUser,sessionId);
					}
					if (dialogListener != null) {
						dialogListener.refreshMessageDialog();
					}
					actionIndex++;
					if (actions.size() >= (actionIndex + 1)) {
						ShareAction shareAction = actions.get(actionIndex);
						if (Integer.parseInt(shareAction.getActionType()) == 1) {
							showActionDialog(shareAction);
						} else if (Integer.parseInt(shareAction.getActionType()) == 2) {
							executeAction2(shareAction);
						} else if (Integer.parseInt(shareAction.getActionType()) == 3){
							showActionDialog(shareAction);
						}
					}
				} else {
					Utils.showToast(getApplicationContext(), message);
				}
				break;
			case 10121:
				// On success the "allData" map is posted as message 8, with arg1 set to 1 when
				// show_type is 1 and to 2 for any other value.
				if (statusCode == ApiPaths.lastStatus) {
					Message postMessage = messageHandler.obtainMessage();
					HashMap<String, Object> allData = (HashMap<String, Object>) data.get("allData");
					int showType = (Integer) allData.get("show_type");
					if (showType == 1) {
						postMessage.arg1 = 1;
					} else {
						postMessage.arg1 = 2;
					}
					postMessage.what = 8;
					postMessage.obj = allData;
					messageHandler.sendMessage(postMessage);
				} else {
					Utils.showToast(this, message);
				}
				break;
			// Downloads every reward and extra reward icon on a new thread and stores each decoded
			// bitmap on its item; only after all are loaded is message 5 posted with the whole
			// result map. Any failure while loading drops the result silently.
			case 10089:
				final Message msg = messageHandler.obtainMessage();
				final ArrayList<GiftItem> rewards = (ArrayList<GiftItem>) data.get("rewards");
				final ArrayList<GiftItem> extras = (ArrayList<GiftItem>) data.get("extra_rewards");
				new Thread() {
					public void run() {
						try {
							for (GiftItem item : rewards) {
								URL url = new URL(item.icon);
								InputStream is = url.openStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								item.bitmap = bitmap;
							}
							for (GiftItem item : extras) {
								URL url = new URL(item.icon);
								InputStream is = url.openStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								item.bitmap = bitmap;
							}
							msg.what = 5;
							msg.obj = data;
							messageHandler.sendMessage(msg);
						} catch (Exception e) {
						}
					}
				}.start();
				break;
			default:
				break;
		}
	}

	/**
	 * Created while the service object is being built, so its messages run on that thread's
	 * looper; the poll timer, onResult and the dialog code use it to run UI work there.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showTextDialog((String) msg.obj);
					break;
				// Shows the floating fox only when it is not already visible, the app is on top
				// and the current activity's simple name does not occur in the underscore-joined
				// list of excluded screen names; the test is a substring search on that string.
				case 2:
					if (!FoxFloatManager.isFoxVisible() && isAppInForeground() && (!"LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity".contains(((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName()))) {
						FoxFloatManager.getOrCreateInstance(ShowselfService.this).showFox();
					}
					break;
				// Push group. When its first item has action type 10, a 10121 request is sent
				// instead of a dialog and the method returns; otherwise the open dialog is closed,
				// the fox dialog refreshed, and the push dialog shown with the fox tail animation
				// when the app is on top and not on an excluded screen.
				case 3:
					GroupInfo2 groupInfo = (GroupInfo2) msg.obj;
					if (Integer.parseInt(groupInfo.getItems().get(0).getActionType()) == 10) {
						HashMap<Object, Object> map = new HashMap<Object, Object>();
						map.put("category", 10);
						map.put("sub_category", Integer.parseInt(groupInfo.getItems().get(0).getActionSubType()));
						map.put("pushid", Integer.parseInt(groupInfo.getPushId()));
						ServiceTask task = new ServiceTask(10121, map);
						RequestCenter.registerListener(ShowselfService.this);
						RequestCenter.startRequestFromActivity(task, ShowselfService.this);
						return;
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					FoxFloatManager foxFloatManager = FoxFloatManager.getInstance();
					if (foxFloatManager != null) {
						foxFloatManager.refreshMessageDialog();
					}
					String curActivity = ((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName();
					if(isAppInForeground() && (!"LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity".contains(curActivity))) {
						if (foxFloatManager != null && FoxFloatManager.foxVisible) {
							foxFloatManager.startTailAnimation();
						}
						showPushDialog(groupInfo);
					}
					break;
				case 4:
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					ServiceTask task = new ServiceTask(10089, map);
					RequestCenter.registerListener(ShowselfService.this);
					RequestCenter.startRequestFromActivity(task, ShowselfService.this);
					break;
				// Sent by the poll timer to animate the fox's tail when the fox is visible.
				case 6:
					foxFloatManager = FoxFloatManager.getInstance();
					if (foxFloatManager != null && FoxFloatManager.foxVisible) {
						foxFloatManager.startTailAnimation();
					}
					break;
				case 7:
					map = new HashMap<Object, Object>();
					map.put("category", 1);
					task = new ServiceTask(10121, map);
					RequestCenter.registerListener(ShowselfService.this);
					RequestCenter.startRequestFromActivity(task, ShowselfService.this);
					break;
				// Carries the map from the 10089 result after its icons are loaded; the reward
				// dialog is shown only on a non-excluded foreground screen and only if it is not
				// already showing.
				case 5:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					curActivity = ((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName();
					if(isAppInForeground() && (!"LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity".contains(curActivity))) {
						RewardDialog rewardDialog = RewardDialog.getInstance(ShowselfService.this);
						if (!rewardDialog.isShowing()) {
							HashMap<String, Object> allData = (HashMap<String, Object>) msg.obj;
							rewardDialog.setRewardSlots((Integer) allData.get("day"), (ArrayList<GiftItem>) allData.get("rewards"), (ArrayList<GiftItem>) allData.get("extra_rewards"));
							rewardDialog.show(false, false);
						}
					}
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Shows an overlay dialog for a push group using the text and button label of its first item.
	 * The button reports 10073 with type 2 and starts the action chain at index 0, running the
	 * first action right away unless its type is 3; the close icon reports type 1; the fox icon
	 * opens HomeActivity. The whole build is wrapped so any failure only prints its trace.
	 */
	private void showPushDialog(final GroupInfo2 groupInfo) {
		try {
			final List<ShareAction> list = groupInfo.getItems();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.message_second_dialog, null);
			Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
			final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
			final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
			ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
			ImageView iv_fox = (ImageView) dialogView.findViewById(R.id.iv_fox);
			tv_content.setText(list.get(0).getContent());
			btn_cancel.setText(list.get(0).getFirstButton());

			// Runs 100 ms later so the text view has been laid out and reports its line count; the
			// content area is then sized to 90 dp plus 15 dp per extra line, e.g. 3 lines give 90
			// + 2 × 15 = 120 dp.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					int line = tv_content.getLineCount();
					ViewGroup.LayoutParams params = rl_message_content.getLayoutParams();
					params.height = DensityUtils.dip2px(getApplicationContext(), 90 + (line - 1) * 15);
					rl_message_content.setLayoutParams(params);
				}
			}, 100);

			dialog.setContentView(dialogView);

			dialog.setCancelable(true);
			// The second setType call replaces this one: the overlay type on Android 8.0 and
			// later, the system alert type before it.
			dialog.getWindow().setType(2008);
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Portrait screens get a full-width dialog and landscape ones half width, e.g. 1080
			// wide in portrait gives 1080 and 1920 wide in landscape gives 960.
			if (display.getHeight() > display.getWidth()) {
				params.width = (int) (display.getWidth() * 1.0);
			} else {
				params.width = (int) (display.getWidth() * 0.5);
			}
			dialog.getWindow().setAttributes(params);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					map.put("type", 2);
					map.put("pushid", Integer.parseInt(groupInfo.getPushId()));
					map.put("foxid", 0);
					ServiceTask task = new ServiceTask(10073, map);
					// This 10073 request is started without registering a listener, unlike the
					// action requests, and onResult leaves registration in place for this id.
					RequestCenter.startRequestFromActivity(task, ShowselfService.this);
					if (list != null && list.size() > 0) {
						setActions(list);
						setActionIndex(0);
						ShareAction shareAction = list.get(0);
						// A first action of type 3 is not run here; the chain then only moves on
						// from the server side or another dialog.
						if (Integer.parseInt(shareAction.getActionType()) != 3) {
							executeAction2(shareAction);
						}
					}
					dialog.cancel();
				}
			});
			iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					map.put("type", 1);
					map.put("pushid", Integer.parseInt(groupInfo.getPushId()));
					map.put("foxid", 0);
					ServiceTask task = new ServiceTask(10073, map);
					RequestCenter.startRequestFromActivity(task, ShowselfService.this);
					dialog.cancel();
				}
			});
			iv_fox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), HomeActivity.class);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows one step of an action chain in the shared dialog, with the same sizing and overlay
	 * type as the push dialog. For a type 1 action the button runs that action, whose result then
	 * advances the chain in onResult; for any other type the button skips straight to the next
	 * action in actions. The close icon only cancels, which ends the chain.
	 */
	private void showActionDialog(final ShareAction action) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.message_second_dialog, null);
			Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
			final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
			final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
			ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
			ImageView iv_fox = (ImageView) dialogView.findViewById(R.id.iv_fox);
			tv_content.setText(action.getContent());
			btn_cancel.setText(action.getFirstButton());

			new Handler().postDelayed(new Runnable() {
				public void run() {
					int line = tv_content.getLineCount();
					ViewGroup.LayoutParams params = rl_message_content.getLayoutParams();
					params.height = DensityUtils.dip2px(getApplicationContext(), 90 + (line - 1) * 15);
					rl_message_content.setLayoutParams(params);
				}
			}, 100);

			dialog.setContentView(dialogView);

			dialog.setCancelable(true);
			dialog.getWindow().setType(2008);
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display.getHeight() > display.getWidth()) {
				params.width = (int) (display.getWidth() * 1.0);
			} else {
				params.width = (int) (display.getWidth() * 0.5);
			}
			dialog.getWindow().setAttributes(params);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
					if (action != null && Integer.parseInt(action.getActionType()) == 1) {
						executeAction2(action);
					} else {
						// Advances the shared index directly, e.g. from 1 to 2, and runs
						// actions.get(2) only when the list holds at least 3 items.
						actionIndex++;
						if (actions.size() >= (actionIndex + 1)) {
							ShareAction shareAction = actions.get(actionIndex);
							if (Integer.parseInt(shareAction.getActionType()) == 1) {
								showActionDialog(shareAction);
							} else if (Integer.parseInt(shareAction.getActionType()) == 2) {
								executeAction2(shareAction);
							} else if (Integer.parseInt(shareAction.getActionType()) == 3){
								showActionDialog(shareAction);
							}
						}
					}
				}
			});
			iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			iv_fox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), HomeActivity.class);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setActionIndex(int actionIndex) {
		this.actionIndex = actionIndex;
	}


	/**
	 * Plain message in the shared overlay dialog; both the button and the close icon only cancel
	 * it, and the height is adjusted after layout as in the other dialogs.
	 */
	private void showTextDialog(String value) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.message_second_dialog, null);
			Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
			final RelativeLayout rl_message_content = (RelativeLayout) dialogView.findViewById(R.id.rl_message_content);
			final TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
			ImageView iv_message_dialog_close = (ImageView) dialogView.findViewById(R.id.iv_message_dialog_close);
			tv_content.setText(value);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					int line = tv_content.getLineCount();
					ViewGroup.LayoutParams params = rl_message_content.getLayoutParams();
					params.height = DensityUtils.dip2px(getApplicationContext(), 90 + (line - 1) * 15);
					rl_message_content.setLayoutParams(params);
				}
			}, 100);

			dialog.setContentView(dialogView);

			dialog.setCancelable(true);
			dialog.getWindow().setType(2008);
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display.getHeight() > display.getWidth()) {
				params.width = (int) (display.getWidth() * 1.0);
			} else {
				params.width = (int) (display.getWidth() * 0.5);
			}
			dialog.getWindow().setAttributes(params);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs one action by its subtype. Subtypes 1, 2, 3, 4 and 6 send requests with this service
	 * registered, so their results reach onResult and continue the chain; the others open a screen
	 * started from the app's current activity, with 10 going through ActivityLauncher and 12 doing
	 * nothing. Any failure, such as an id that is not a number, is only logged and the chain
	 * stops.
	 */
	public void executeAction2(ShareAction action) {
		try {
			Intent intent = null;
			switch (Integer.parseInt(action.getActionSubType())) {
				case 1:
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					map.put("pid", Integer.parseInt(action.getPid()));
					map.put("type", "praisephoto");
					ServiceTask task = new ServiceTask(10021, map);
					RequestCenter.registerListener(this);
					RequestCenter.startRequestFromActivity(task, this);
					break;
				case 2:
					map = new HashMap<Object, Object>();
					map.put("pid", Integer.parseInt(action.getFuid()));
					map.put("type", "love");
					map.put("note", "");
					task = new ServiceTask(10021, map);
					RequestCenter.registerListener(this);
					RequestCenter.startRequestFromActivity(task, this);
					break;
				case 3:
					map = new HashMap<Object, Object>();
					map.put("fuid", Integer.parseInt(action.getFuid()));
					map.put("type", 1);
					task = new ServiceTask(10052, map);
					RequestCenter.registerListener(this);
					RequestCenter.startRequestFromActivity(task, this);
					break;
				case 4:
					map = new HashMap<Object, Object>();
					// Unlike the other request subtypes, the vote request passes the id fields as
					// they are, without parsing them to numbers.
					map.put("pid", action.getActId());
					map.put("type", "vote");
					map.put("fuid", action.getFuid());
					task = new ServiceTask(10021, map);
					RequestCenter.registerListener(this);
					RequestCenter.startRequestFromActivity(task, this);
					break;
				case 6:
					map = new HashMap<Object, Object>();
					map.put("pid", Integer.parseInt(action.getPid()));
					task = new ServiceTask(10074, map);
					RequestCenter.registerListener(this);
					RequestCenter.startRequestFromActivity(task, this);
					break;
				case 7:
					intent = new Intent(((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity(), HomeActivity.class);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 8:
					intent = new Intent(((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity(), CardActivity.class);
					intent.putExtra("id", Integer.parseInt(action.getFuid()));
					intent.putExtra("tab", 2);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 9:
					intent = new Intent(((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity(), CardActivity.class);
					intent.putExtra("id", Integer.parseInt(action.getFuid()));
					intent.putExtra("tab", 1);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 10:
					ActivityLauncher.openRechargeIfLoggedIn(ShowselfService.this);
					break;
				case 11:
					intent = new Intent();
					intent.setClass(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), FragmentContainerActivity.class);
					intent.putExtra("className", ActivityListFragment.class.getName());
					((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 12:
					break;
				case 13:
					intent = new Intent();
					intent.setClass(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), FindActivity.class);
					intent.putExtra("className", NearbyUsersFragment.class.getName());
					intent.putExtra("title", "附近");
					((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 16:
					intent = new Intent(((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity(), PhotoCommentsActivity.class);
					intent.putExtra("pid", Integer.parseInt(action.getPid()));
					intent.putExtra("fuid", Integer.parseInt(action.getFuid()));
					intent.putExtra("fnickname", action.getNickname());
					intent.putExtra("imageurl", action.getBigUrl());
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 19:
					intent = new Intent(((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity(), ChatActivity.class);
					MessageUserInfo userInfo = new MessageUserInfo();
					userInfo.setScore(Integer.parseInt(action.getFuid()));
					userInfo.setSignature(action.getAvatar());
					userInfo.setAvatar(action.getNickname());
					intent.putExtra("userInfo", userInfo);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 21:
					intent = new Intent();
					intent.setClass(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), FragmentContainerActivity.class);
					intent.putExtra("className", AvenueOfStarsFragment.class.getName());
					((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 23:
					intent = new Intent();
					intent.setClass(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), FragmentContainerActivity.class);
					intent.putExtra("className", SettingFragment.class.getName());
					((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 25:
					intent = new Intent();
					intent.setClass(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), SearchUserActivity.class);
					((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				case 26:
					// Places a single post built from the action's fields in PhotoAlbumCache and
					// opens PhotoScrollActivity at index 0 with phototype 3, so that screen reads
					// the cached one-item list.
					List<Post> list = new ArrayList<Post>();
					Post item = new Post();
					item.setPostId(Integer.parseInt(action.getPid()));
					item.setBigUrl(action.getBigUrl());
					item.setCommentNum(Integer.parseInt(action.getCommentNum()));
					item.setPraiseNum(Integer.parseInt(action.getPraiseNum()));
					item.setUid(Integer.parseInt(action.getFuid()));
					item.setGender(Integer.parseInt(action.getGender()));
					item.setAvatar(action.getAvatar());
					item.setNickname(action.getNickname());
					item.setActionId(Integer.parseInt(action.getIsPrise()));
					list.add(item);
					DebugLog.logDebug("PhotoScrollActivity", "set photo list 3  size is " + list.size());
					PhotoAlbumCache.setPhotoList(list);
					intent = new Intent(((ShowSelfApp) ShowselfService.this.getApplication()).getCurrentActivity(), PhotoScrollActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("phototype", 3);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(intent);
					break;
				// Opens the action's URL with an ACTION_VIEW intent, then updates the status for
				// chatUser and sessionId, as the first chain step does in onResult.
				case 35:
					String url = action.getBigUrl();
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					((ShowSelfApp)ShowselfService.this.getApplication()).getCurrentActivity().startActivity(it);
					ImageUrlProvider.getInstance().updateStatus(chatUser,sessionId);
				default:
					break;
			}
		} catch (Exception e) {
			DebugLog.logInfo("ShowselfService", "executeAction()-->error");
		}
	}
}

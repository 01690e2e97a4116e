/*
 * Shows a full-screen, swipeable viewer over the photo list copied from PhotoAlbumCache, with
 * per-photo actions: praise, comment, share, chat, delete, download, follow and report. onCreate
 * reads the intent extras. init builds the views and the pager, setupViewsForType picks which
 * action buttons show for photoType, and updatePlayerView sets up the optional audio and
 * description bar. Network actions go through addTask with task ids 10021 or 10052, and their
 * results come back in refresh, which uses requestType to tell praise, delete and download apart.
 * Audio playback shares the AudioPlayer singleton with other screens and is kept in step through
 * local broadcasts and a progress Handler that re-posts itself.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alsania.image.ImageLoader;
import com.alsania.adapter.PhotoPagerAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.Post;
import com.alsania.domain.ShareContent;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.imagesave.ImageSaveListener;
import com.alsania.imagesave.ImageSaver;
import com.alsania.image.RequestHelper;
import com.alsania.net.ApiPaths;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionRequester;
import com.alsania.permission.PermissionSettingsNavigator;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.event.ListEvent;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.photo2.PhotoCommentsActivity;
import com.alsania.ui.photo2.ReportPhotoActivity;
import com.alsania.ui.social.ShareListener;
import com.alsania.ui.social.SocialManager;
import com.alsania.utils.Utils;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.DebugLog;
import com.alsania.utils.media.audio.AudioPlayer;
import com.alsania.utils.zoom.graphics.FastBitmapDrawable;
import com.alsania.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图查看界面
 */
public class PhotoScrollActivity extends BaseActivity implements AudioPlayer.PlayerListener {
	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * Static and public, so it outlives this instance and can be changed from outside. Every
	 * action here reads photos.get(currentIndex), so it must stay inside 0..photos.size()-1.
	 */
	public static int currentIndex;
	/**
	 * downloadPhoto reads the bitmap from this view's drawable; when it is null the download fails
	 * at once.
	 */
	public ImageView photoView;//放大图控件

	private int currentType;
	private int userId;
	private String nickname;
	private String avatarUrl;
	private RelativeLayout praiseLayout, commentLayout, shareLayout, chatLayout, chatLayoutAlt, deleteLayout, moreLayout, downLayout;
	private TextView praiseCountView, commentCountView, titleView;
	/**
	 * These strings become requestType, which refresh compares to decide what a task 10021 result
	 * means.
	 */
	private String praiseType = "praisephoto";
	private String deleteType = "deleteimage";
	private String downloadType = "download";
	private String downloadActType = "download_act";
	private String requestType = "";
	/**
	 * Filled in init from PhotoAlbumCache; onDestroy clears it and sets it to null.
	 */
	public List<Post> photos = new ArrayList<Post>();
	/**
	 * Blocks a second praise or delete while one is in flight; refresh and the failure and denial
	 * paths set it back to false.
	 */
	private boolean requesting = false;
	Post currentPhoto;
	/**
	 * Defaults to 3 when the intent has no "phototype" extra.
	 */
	private int photoType = 0; //0 被人页，1 自己页面，2 搜索页面， 3 认证列表，4.活动现场，5 面试团

	private int relation = 0;//0 未关注 1 粉丝 2 关注了 3 相互关注
	/**
	 * Set just before followUser: 1 asks to follow, 2 asks to unfollow. refresh reads it to update
	 * relation.
	 */
	private int relationType;
	/**
	 * Static, so it is shared by every instance. confirmDelete only calls deletePhoto when it is 1
	 * and sets it to 0 first. Each early exit in deletePhoto and each task 10021 result in refresh
	 * sets it back to 1.
	 */
	private static int deleteGuard = 1;// 防止重复删除
	private SettingsManager configManager;
	private UserInfo userSettings;
	private Button leftButton;
	private SeekBar seekBar;
	private TextView timeView;
	private TextView descView;
	private ImageView playIcon;
	private ProgressBar loadingBar;
	private View playerLayout;
	private View playButton;
	/**
	 * Index of the page whose audio was last prepared; -1 means no page owns playback.
	 */
	private int playingIndex = -1;
	/**
	 * Runs on the thread that creates the activity. Message 100 drives the seek bar, and messages
	 * 1 to 3 turn share callbacks into toasts.
	 */
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Each tick posts the next one 500 ms later, so the loop runs until some code
				// calls removeMessages(100). For example, a 30 second clip gets about 60 ticks.
				// The bar only moves while the prepared page is the current one.
				case 100: {
					if (playingIndex == currentIndex) {
						seekBar.setProgress(audioPlayer.getCurrentPosition());
					}
					Message message = obtainMessage();
					message.what = 100;
					message.arg1 = audioPlayer.getCurrentPosition();
					sendMessageDelayed(message, 500);
					break;
				}
				case 1:
					Utils.showToast(PhotoScrollActivity.this, R.string.share_fail);
					break;
				case 2:
					Utils.showToast(PhotoScrollActivity.this, R.string.share_success);
					// After a successful share, the share is also reported through RequestHelper.
					RequestHelper.reportShare(shareHelper, -1);
					break;
				case 3:
					Utils.showToast(PhotoScrollActivity.this, R.string.share_cancel);
					break;
			}
		}
	};
	ImageLoader imageLoader;
	private SocialManager shareHelper;
	/**
	 * The share SDK callbacks only post a message; the handler shows the matching toast.
	 */
	private ShareListener shareCallback = new ShareListener() {
		@Override
		public void onSuccess() {
			playHandler.sendEmptyMessage(2);
		}

		@Override
		public void onError() {
			playHandler.sendEmptyMessage(1);
		}

		@Override
		public void onCancel() {
			playHandler.sendEmptyMessage(3);
		}
	};
	private PermissionRequester permissionHelper;
	/**
	 * From the "min_photo" extra. For photoType 4, deletePhoto refuses to delete when the list is
	 * already this size.
	 */
	private int minPhotoCount;
	private int roomId;
	private ImageUrlProvider dataProvider;
	private int gender;
	/**
	 * Set once the player reports it is prepared. updatePlayerView uses it to tell "still loading"
	 * apart from "ready".
	 */
	private boolean playStarted;
	/**
	 * True once the current page's audio is prepared. The player button then resumes with start()
	 * instead of preparing again.
	 */
	private boolean playing;
	private AudioPlayer audioPlayer;
	/**
	 * Kept in step with onPause and onResume. onPlaybackStarted will not start audio while paused,
	 * and resetPlayState only acts while paused.
	 */
	private boolean paused;
	private ImageSaveListener downloadListener = new ImageSaveListener() {
		@Override
		public void onStart() {
			Utils.showProgress(PhotoScrollActivity.this);
		}

		@Override
		public void onFailure() {
			requesting = false;
			Utils.dismissProgress(PhotoScrollActivity.this);
			Toast.makeText(getApplicationContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess() {
			Utils.dismissProgress(PhotoScrollActivity.this);
			Toast.makeText(getApplicationContext(), getString(R.string.download_succ), Toast.LENGTH_SHORT).show();

			// A finished download is reported as task 10021 with the download requestType. refresh
			// takes no further action on success for these types.
			final HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("pid", currentPhoto.getPostId());
			map.put("type", requestType);

			ServiceTask serviceTask = new ServiceTask(10021, map);
			addTask(serviceTask, PhotoScrollActivity.this);
		}
	};

	/**
	 * Asks for storage write permission and, once granted, passes the big URL and the bitmap to
	 * ImageSaver. The bitmap is null when the shown drawable is not a FastBitmapDrawable.
	 */
	private void downloadImage(Bitmap bitmap){
		if (permissionHelper == null) permissionHelper = new PermissionRequester(this);
		permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
			@Override
			public void onGranted() {
				ImageSaver.getInstance().saveImage(getApplicationContext(), currentPhoto.getBigUrl(), bitmap, downloadListener);
			}

			@Override
			public void onDenied(String permission) {
				// Clears the flag so that a denied permission does not block later praise or
				// delete actions.
				requesting = false;
				PermissionSettingsNavigator permissionSettings = new PermissionSettingsNavigator(PhotoScrollActivity.this);
				permissionSettings.showPermissionDeniedDialog(permission);
			}
		});
	}

	/**
	 * Fully stops playback and forgets which page owned it. It is called from finish, onDestroy
	 * and the stop broadcast. seekBar and playIcon are only assigned in setupViewsForType, so a
	 * finish() that happens earlier reaches this method with them still null.
	 */
	private void resetPlayback() {
		playHandler.removeMessages(100);
		playing = false;
		audioPlayer.stop();
		playStarted = false;
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		if (playIcon != null) {
			playIcon.setSelected(false);
		}
		
		playingIndex = -1;
	}
	/**
	 * Leaves playing and playStarted unchanged. The next tap on the player therefore takes the
	 * resume branch and calls start() instead of preparing again.
	 */
	private void pausePlayback() {
		audioPlayer.pause();
		playHandler.removeMessages(100);
		playIcon.setSelected(false);
	}

	/**
	 * 设置点赞等按钮布局
	 */
	private void setupViewsForType() {
		DebugLog.logDebug("打印currentPhotoType", photoType + "");
		// Type 3 and any unlisted value use the default branch. Type 4 leaves downLayout as the
		// layout declares it.
		switch (photoType) {
			case 1:
				praiseLayout.setVisibility(View.VISIBLE);
				// On the user's own photos the praise icon is shown but is not clickable, and
				// updatePraiseState is not run here.
				praiseLayout.setClickable(false);
				praiseIcon.setBackgroundResource(R.drawable.icon_photo_user_praise);
				commentLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.GONE);
				chatLayoutAlt.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				downLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				praiseLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
				chatLayout.setVisibility(View.VISIBLE);
				chatLayoutAlt.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				downLayout.setVisibility(View.GONE);
				updatePraiseState();
				break;
			case 4://活动现场
				praiseLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.GONE);
				chatLayoutAlt.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				break;
			case 5://面试团全屏页
				praiseLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE);
				chatLayout.setVisibility(View.GONE);
				downLayout.setVisibility(View.VISIBLE);
				chatLayoutAlt.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				// The card area opens CardActivity for the photo's owner; see the layout_card case
				// in clickListener.
				findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_card).setOnClickListener(clickListener);
				break;
			default:
				praiseLayout.setVisibility(View.VISIBLE);
				commentLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.GONE);
				chatLayout.setVisibility(View.VISIBLE);
				chatLayoutAlt.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				downLayout.setVisibility(View.GONE);
				findViewById(R.id.layout_card).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_card).setOnClickListener(clickListener);
				updatePraiseState();
				break;
		}

		// The player views are looked up here for every type. updatePlayerView and the playback
		// callbacks depend on this having run.
		playerLayout = findViewById(R.id.layout_player);
		playButton = findViewById(R.id.player);
		timeView = (TextView) findViewById(R.id.tv_time);
		playIcon = (ImageView) findViewById(R.id.iv_player);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Consumes every touch, so the bar only shows progress. It moves through the handler ticks
		// and cannot be dragged.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		descView = (TextView) findViewById(R.id.tv_desc);
		loadingBar = (ProgressBar) findViewById(R.id.pb);
		playButton.setOnClickListener(clickListener);
		playerLayout.setOnClickListener(clickListener);
	}

	/**
	 * 更新标题
	 */
	private void updatePageTitle() {
		// For example, currentIndex 0 in a 5-photo list shows "1/5".
		titleView.setText((currentIndex + 1) + "/" + photos.size());
	}
	private ImageView praiseIcon;

	/**
	 * 更新赞图标状态
	 */
	private void updatePraiseState() {
		if (photos.size() == 0) {
			return;
		}
		currentPhoto = photos.get(currentIndex);
		// A non-zero actionId marks the photo as already praised, so the praise button is
		// disabled. refresh sets actionId to 1 after a successful praise.
		if (currentPhoto != null && currentPhoto.getActionId() != 0) {
			praiseLayout.setEnabled(false);
		} else {
			// For the user's own photos this returns before touching the icon, so the setup from
			// setupViewsForType stays as it is.
			if (photoType == 1) {
				return;
			}
			praiseLayout.setEnabled(true);
		}
		praiseIcon.setBackgroundResource(R.drawable.icon_photo_user_praise);
	}

	/**
	 * 关注/取消关注用户
	 */
	private void followUser() {
		// Sends the follow or unfollow request for the current photo's owner. The caller must set
		// relationType first; the result is handled in refresh under task 10052.
		currentPhoto = photos.get(currentIndex);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("fuid", currentPhoto.getUid());
		map.put("type", relationType);
		ServiceTask task = new ServiceTask(10052, map);
		addTask(task, PhotoScrollActivity.this);
		Utils.showProgress(PhotoScrollActivity.this);
	}

	/**
	 * 给指定图片点赞
	 */
	private void praisePhoto() {
		// While an earlier request is pending, a further tap is dropped.
		if (requesting) {
			return;
		}
		requesting = true;
		requestType = praiseType;
		currentPhoto = photos.get(currentIndex);
		final HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("pid", currentPhoto.getPostId());
		map.put("type", requestType);

		ServiceTask serviceTask = new ServiceTask(10021, map);
		addTask(serviceTask, PhotoScrollActivity.this);
		Utils.showProgress(PhotoScrollActivity.this);
	}

	/**
	 * 下载指定的图片
	 */
	private void downloadPhoto() {
		// Unlike praise, this does not check requesting before setting it. Types 4 and 5 report
		// the download under download_act.
		requesting = true;
		requestType = photoType == 4 || photoType == 5 ? downloadActType : downloadType;
		currentPhoto = photos.get(currentIndex);
		if(photoView != null){
			Drawable drawable = photoView.getDrawable();
			Bitmap bitmap = null;
			// A bitmap is taken only from a FastBitmapDrawable; any other drawable passes null.
			if(drawable instanceof FastBitmapDrawable){
				FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) drawable;
				bitmap = fastBitmapDrawable.getBitmap();
			}
			downloadImage(bitmap);
		}else{
			// With no photo view, this reuses the failure path: it resets requesting and shows the
			// fail toast.
			downloadListener.onFailure();
		}
	}

	/**
	 * 打开评论界面
	 */
	private void openComments() {
		// Opens comments with request code 101. onActivityResult reads the new count back when the
		// result code is 202.
		currentPhoto = photos.get(currentIndex);
		Intent intent = new Intent(this, PhotoCommentsActivity.class);
		intent.putExtra("pid", currentPhoto.getPostId());
		intent.putExtra("fuid", currentPhoto.getUid());
		// The nickname passed in the extras wins over the one stored on the post.
		intent.putExtra("fnickname", nickname == null ? currentPhoto.getNickname() : nickname);
		intent.putExtra("imageurl", currentPhoto.getBigUrl());
		startActivityForResult(intent, 101);
	}

	/**
	 * 显示分享框
	 */
	private void showShareDialog() {
		// Builds a bottom-anchored, full-width dialog. Every channel button and the cancel button
		// go to ShareDialogListener.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		ShareDialogListener listener = new ShareDialogListener(dialog);
		View view = View.inflate(this, R.layout.share_layout, null);
		view.findViewById(R.id.share_other).setOnClickListener(listener);
		view.findViewById(R.id.share_wx).setOnClickListener(listener);
		view.findViewById(R.id.share_sina).setOnClickListener(listener);
		view.findViewById(R.id.share_qzone).setOnClickListener(listener);
		view.findViewById(R.id.bt_cancle).setOnClickListener(listener);
		view.findViewById(R.id.share_qq).setOnClickListener(listener);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Takes the first object of the JSON array stored in preferences and fills in its templates.
	 * For example, with nickname "Ann", a title "{nickname}'s photo" becomes "Ann's photo".
	 * Returns null when the preference is empty or the JSON does not parse.
	 */
	private ShareContent buildShareContent() {
		ShareContent shareContent = null;
		String picShare = PrefsHelper.getPicShare();
		if (!TextUtils.isEmpty(picShare)) {
			try {
				JSONArray categoryShare = new JSONArray(picShare);
				JSONObject jsonObject = categoryShare.optJSONObject(0);
				ShareContent content = new ShareContent();
				String shareName = nickname == null ? photos.get(currentIndex).getNickname() : nickname;
				if (shareName == null) shareName = "";
				content.content = jsonObject.optString("content").replace("{nickname}", shareName);
				content.title = jsonObject.optString("title").replace("{nickname}", shareName);
				// A non-zero roomId is put into the "url" template; for example, roomId 42
				// replaces {roomId} with "42". Otherwise the fixed "userUrl" is used.
				if (roomId != 0) {
					content.url = jsonObject.optString("url").replace("{roomId}", roomId + "");
				} else {
					content.url = jsonObject.optString("userUrl");
				}
				content.imageUrl = photos.get(currentIndex).getBigUrl();
				content.shareType = 3;
				shareContent = content;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utils.dismissProgress(PhotoScrollActivity.this);
			Utils.showToast(PhotoScrollActivity.this, "分享失败");
		}
		return shareContent;
	}

	/**
	 * 打开聊天界面
	 */
	private void openChat() {
		// Records the private-chat click before opening the chat screen.
		Tracker.getInstance().track(EventBuilder.create().withCategory("Me")
				.withPage("UserAvatar")
				.withAction("PrivateChat")
				.withType(EventType.Click)
				.build());
		Post post = photos.get(currentIndex);

		Intent intent = new Intent(this, ChatActivity.class);
		// For type 3 the gender and nickname fields are overwritten from the post, and they keep
		// these values for later actions.
		if (photoType == 3) {
			gender = post.getGender();
			nickname = post.getNickname();
		}
		MessageUserInfo userInfo = new MessageUserInfo();
		// Falls back to the extras' userId when the post's uid is 0, and to avatarUrl when the
		// post has no avatar.
		userInfo.setScore(post.getUid() == 0 ? userId : post.getUid());
		userInfo.setSignature(TextUtils.isEmpty(post.getAvatar()) ? avatarUrl : post.getAvatar());
		userInfo.setAvatar(nickname);
		userInfo.setFanCount(gender);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}

	/**
	 * 删除当前图片
	 */
	private void deletePhoto() {
		// Each early exit sets the guard back to 1 so that confirmDelete can run again.
		if (requesting) {
			deleteGuard = 1;
			return;
		}
		// Activity photos cannot drop below minPhotoCount. For example, with min_photo 3 and three
		// photos left, only a toast is shown.
		if (photoType == 4 && photos.size() == minPhotoCount) {
			Utils.showToast(
					this,
					getString(R.string.album_at_lease1) + minPhotoCount + getString(R.string.max_upload_photo));
			deleteGuard = 1;
		} else {
			requesting = true;
			int len = photos.size();
			// An empty list, or an index past the end, closes the screen instead of sending a
			// request.
			if (len == 0 || (len > 0 && currentIndex > len - 1)) {
				finish();
				deleteGuard = 1;
			} else {
				Post post = photos.get(currentIndex);
				final HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("pid", post.getPostId());
				// Activity photos use their own delete type. refresh accepts both this one and
				// deleteType.
				if (photoType == 4) {
					requestType = "delete_act_image";
					map.put("type", requestType);
				} else {
					requestType = deleteType;
					map.put("type", deleteType);
				}

				ServiceTask serviceTask = new ServiceTask(10021, map);
				addTask(serviceTask, PhotoScrollActivity.this);
				Utils.showProgress(PhotoScrollActivity.this);
			}
		}
	}

	/**
	 * 展示更多菜单
	 */
	private void showMoreMenu() {
		// Builds one to three labels from photoType, and relation for type 2. Any other type
		// leaves the array null, and the method returns before showing the dialog.
		String[] moreMenuArr = null;
		if (photoType == 5) {//面试团
			moreMenuArr = new String[]{getString(R.string.report)};
		} else if (photoType == 2) {
			if (relation == 2 || relation == 3) {
				moreMenuArr = new String[]{
						getString(R.string.photo_download),
						getString(R.string.canle_attention),
						getString(R.string.report)};
			} else {
				moreMenuArr = new String[]{
						getString(R.string.photo_download),
						getString(R.string.card_user_follow),
						getString(R.string.report)};
			}
		} else if (photoType == 3) {
			moreMenuArr = new String[]{
					getString(R.string.photo_download),
					getString(R.string.share_bigphoto_menu),
					getString(R.string.report)};
		}
		DialogHelper dialogHelper = new DialogHelper();
		MoreMenuListener listener = new MoreMenuListener(dialogHelper);
		// Reuses a three-button dialog layout and relabels its buttons. MoreMenuListener maps each
		// button back to an action by position.
		View view = View.inflate(this, R.layout.sex_selecte_dialog, null);
		Button male = (Button) view.findViewById(R.id.bt_men);
		Button female = (Button) view.findViewById(R.id.bt_women);
		Button all = (Button) view.findViewById(R.id.bt_all);
		male.setOnClickListener(listener);
		female.setOnClickListener(listener);
		all.setOnClickListener(listener);
		view.findViewById(R.id.bt_cancle).setOnClickListener(listener);

		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.more_bigphoto_menu));
		if (moreMenuArr == null) {
			return;
		}
		// Two labels hide the third button, one label hides the second and third, and three labels
		// fill all of them.
		if (moreMenuArr.length == 2) {
			male.setText(moreMenuArr[0]);
			female.setText(moreMenuArr[1]);
			all.setVisibility(View.GONE);
		} else if (moreMenuArr.length == 1) {
			male.setText(moreMenuArr[0]);
			female.setVisibility(View.GONE);
			all.setVisibility(View.GONE);
		} else {
			male.setText(moreMenuArr[0]);
			female.setText(moreMenuArr[1]);
			all.setText(moreMenuArr[2]);
		}
		dialogHelper.showDialog(this, view, 1.0f, Gravity.BOTTOM);
	}

	/**
	 * 打开举报界面
	 */
	private void openReport() {
		Post post = photos.get(currentIndex);
		Intent intent = new Intent(this, ReportPhotoActivity.class);
		intent.putExtra("pid", post.getPostId());
		startActivity(intent);
	}

	/**
	 * Maps each button to an action according to photoType. bt_men downloads for every type but 5,
	 * where it reports. bt_women shares for type 3, follows or unfollows for type 2, and does
	 * nothing for type 5. bt_all reports.
	 */
	private class MoreMenuListener implements View.OnClickListener {
		private DialogHelper dialogHelper;

		public MoreMenuListener(DialogHelper dialogHelper) {
			this.dialogHelper = dialogHelper;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bt_men:
					if (photoType == 3 || photoType != 5) {
						downloadPhoto();
					} else {
						openReport();
					}
					break;
				case R.id.bt_women:
					if (photoType != 5 && !(photoType == 2)) {
						if (photoType == 3)
							showShareDialog();
					} else if (photoType == 5) {

					} else {
						// Already following (2) or mutual (3) means the request unfollows;
						// otherwise it follows.
						if (relation == 2 || relation == 3) {
							relationType = 2;
						} else {
							relationType = 1;
						}
						followUser();
					}
					break;
				case R.id.bt_all:
					openReport();
					break;
			}
			// The dialog is closed after any button press.
			dialogHelper.cancelIfAttached();
		}
	}

	/**
	 * 基本的点击监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes clicks from the nav bar, the bottom action bar, the card area and the player.
			switch (v.getId()) {
				// Returns relation with result code 212, as the back key does, so the caller can
				// see any follow change.
				case R.id.btn_nav_left: {
					Intent intent = new Intent();
					intent.putExtra("relation", relation);
					PhotoScrollActivity.this.setResult(212, intent);
					PhotoScrollActivity.this.finish();
					break;
				}
				case R.id.fl_photoscroll_praise:
					praisePhoto();
					break;
				case R.id.fl_photoscroll_comment:
					openComments();
					break;
				case R.id.fl_photoscroll_share:
					showShareDialog();
					break;
				case R.id.fl_photoscroll_chat:
				case R.id.fl_photoscroll_chat1:
					openChat();
					break;
				case R.id.fl_photoscroll_delete:
					confirmDelete();
					break;
				case R.id.btn_nav_right_more:
					showMoreMenu();
					break;
				case R.id.fl_down:
				case R.id.fl_photoscroll_more:
					downloadPhoto();
					break;
				case R.id.layout_card:
					Intent intent = new Intent(getApplicationContext(), CardActivity.class);
					// Uses the uid from the extras when one was given, otherwise the current
					// photo's owner.
					intent.putExtra("id", userId == 0 ? currentPhoto.getUid() : userId);
					startActivity(intent);
					break;
				case R.id.player:
					// There are three states. A selected icon means audio is playing, so it
					// pauses. playing means the audio is prepared but paused, so it resumes and
					// restarts the ticks. Otherwise the current photo's audio is prepared from
					// scratch.
					if (playIcon.isSelected()) {
						pausePlayback();
						// Returns early because pausePlayback has already cleared the icon; the
						// toggle below would select it again.
						return;
					} else if (playing) {
						audioPlayer.start();
						Message message = playHandler.obtainMessage();
						message.what = 100;
						message.arg1 = audioPlayer.getCurrentPosition();
						playHandler.sendMessage(message);
					} else {
						// Tells other listeners to clear their playback state. This activity's own
						// receiver ignores it here because it is not paused.
						sendBroadcast(new Intent("com.alsania.reset_play_state"));
						playingIndex = currentIndex;
						playButton.setEnabled(false);
						playIcon.setVisibility(View.GONE);
						loadingBar.setVisibility(View.VISIBLE);
						playHandler.removeMessages(100);
						playStarted = false;
						playing = false;
						// Preparing is asynchronous; onPlaybackStarted re-enables the button and
						// starts playback.
						audioPlayer.prepare(currentPhoto.getAudioUrl(), PhotoScrollActivity.this);
						audioPlayer.setPlayerListener(PhotoScrollActivity.this);
						// The saved URL and uid are cleared again in onDestroy.
						PrefsHelper.savePlayUrl(currentPhoto.getAudioUrl(), getApplicationContext());
						PrefsHelper.savePlayUid(currentPhoto.getUid(), getApplicationContext());
						currentPhoto.getPostId();
					}
					playIcon.setSelected(!playIcon.isSelected());
					break;
			}
		}
	};

	public void confirmDelete()
	{
		// Shows a yes/no dialog. Only the positive button, and only while deleteGuard is 1, goes
		// on to deletePhoto.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.delete_pic_prompt))
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (deleteGuard == 1)
						{
							deleteGuard = 0;
							deletePhoto();
						}
					}
				})
				.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).create().show();
	}

	/**
	 * Both bars follow the nav bar's current state, so they always show or hide together.
	 */
	public void toggleToolbar() {
		View toolView = findViewById(R.id.photoscorll_navigation);
		int visibility = toolView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		findViewById(R.id.photoscorll_navigation).setVisibility(visibility);
		findViewById(R.id.layout_bottom).setVisibility(visibility);
	}

	/**
	 * 更新相关个数数据
	 */
	public void refreshPhotoInfo() {
		// Redraws the page title and the praise state for the current photo.
		updatePageTitle();
		updatePraiseState();
	}

	public void updateCountViews() {
		// A count of zero hides its label instead of showing "0".
		currentPhoto = photos.get(currentIndex);
		int praise = currentPhoto.getPraiseNum();
		int comment = currentPhoto.getCommentNum();

		if (praise > 0) {
			praiseCountView.setVisibility(View.VISIBLE);
			praiseCountView.setText(String.valueOf(praise));
		} else {
			praiseCountView.setVisibility(View.GONE);
		}
		if (comment > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(comment));
		} else {
			commentCountView.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理请求结果
	 */
	@Override
	public void refresh(Object... params) {
		// params[0] is the task id and params[1] is the result map. Every result clears requesting
		// and the progress dialog before the map is checked.
		requesting = false;
		Utils.dismissProgress(PhotoScrollActivity.this);
		RequestCenter.unregisterUi(this);
		int flag = (Integer) params[0];
		HashMap<?, ?> result = (HashMap<?, ?>) params[1];
		if (result == null) {
			return;
		}
		switch (flag) {
			case 10052: {
				Integer status = (Integer) result.get(ApiPaths.statusCodeKey);
				// Status 0 or -770 counts as success. relation then becomes 2 after a follow or 0
				// after an unfollow, and is returned to the caller on exit.
				if (status != 0 && status != -770) {
					Utils.showToast(this, (String) result.get(ApiPaths.messageKey));
				} else {
					if (relationType == 1) {
						relation = 2;
					} else {
						relation = 0;
					}
					Utils.showToast(this, (String) result.get(ApiPaths.messageKey));
					sendBroadcast(new Intent("com.alsania.updata"));
				}
			}
			break;
			case 10021: {
				int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
				if (statusCode == 0) {
					String msg = getString(R.string.affinity_value_increase);
					msg = "已赞！" + msg;
					// A praise is applied locally: actionId 1 disables the button and the count
					// goes up by one without a reload.
					if (requestType.equals(praiseType)) {
						// The affinity value is appended to the toast only when it is non-zero.
						int affinity = ShowSelfApp.getAffinityValue("18");
						if (affinity != 0) {
							msg += affinity;
						}
						Utils.showToast(this, msg);
						currentPhoto = photos.get(currentIndex);
						currentPhoto.setActionId(1);
						currentPhoto.setPraiseNum(currentPhoto.getPraiseNum() + 1);
						updateCountViews();
						refreshPhotoInfo();

					} else if (requestType.equals(deleteType) || requestType.equals("delete_act_image")) {
						// When the last photo is deleted, the new page is one before it. For
						// example, deleting index 3 of 4 gives page 2. Otherwise currentIndex is
						// kept, and after the removal it points at the next photo.
						int deletePage = -1;
						if (currentIndex == photos.size() - 1) {
							deletePage = photos.size() - 2;
						}
						photos.remove(currentIndex);
						pagerAdapter.notifyDataSetChanged();
						if (photos.size() > 0) {
							DebugLog.logDebug("PhotoScrollActivity", "set photo list 1  size is " + photos.size());
							// The remaining list is written back to the cache, and the activity is
							// restarted with the same extras and a new "index". The finish() below
							// closes this instance.
							PhotoAlbumCache.setPhotoList(photos);
							Intent intent = getIntent();
							if (deletePage != -1) {
								intent.putExtra("index", deletePage);
							} else {
								intent.putExtra("index", currentIndex);
							}
							startActivity(intent);
						}

						sendBroadcast(new Intent("com.alsania.updata"));
						// Notifies list screens and the activity screen, including the index that
						// was removed.
						sendBroadcast(new Intent("com.alsania.updata.activity").putExtra("type", 800).putExtra("index", currentIndex));

						EventBus.getDefault().post(new ListEvent(ListEvent.ListEventType.REFRESH_USER_INFO));
						deleteGuard = 1;
						Utils.showGlobalToast((String) result.get(ApiPaths.messageKey));
						finish();
					} else if (requestType.equals(downloadType)) {
						// 下载成功无需额外处理
					}
				} else {
					Utils.showToast(this, (String) result.get(ApiPaths.messageKey));
				}
				// Every task 10021 result sets the delete guard back to 1, whether it succeeded or
				// failed.
				deleteGuard = 1;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the receiver is registered, the extras are read, init builds the
		// views and pager from the cache, and setupViewsForType then uses those views. Only after
		// that are the current photo, the counts and the player set up.
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.WHITE);
		StatusBarUtils.setStatusBarDarkText(this, false);
		setContentView(R.layout.photoscroll_act);
		receiver = new PlaybackReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alsania.pause_play");
		intentFilter.addAction("com.alsania.stop_play");
		intentFilter.addAction("com.alsania.reset_play_state");
		registerReceiver(receiver, intentFilter);
		Bundle bundle = getIntent().getExtras();
		if (!bundle.isEmpty()) {
			currentIndex = bundle.containsKey("index") ? bundle.getInt("index") : 0;
			// Without a "phototype" extra, the screen behaves as type 3.
			photoType = bundle.containsKey("phototype") ? bundle.getInt("phototype") : 3;
			if (bundle.containsKey("relation"))
				relation = bundle.getInt("relation");
			if (bundle.containsKey("fnickname"))
				nickname = bundle.getString("fnickname");
			if (bundle.containsKey("fuid"))
				userId = bundle.getInt("fuid");
			if (bundle.containsKey("favatar"))
				avatarUrl = bundle.getString("favatar");
			if (bundle.containsKey("gender"))
				gender = bundle.getInt("gender");
			if (bundle.containsKey("currentType"))
				currentType = bundle.getInt("currentType");
			if (bundle.containsKey("roomId"))
				roomId = bundle.getInt("roomId");
			if (bundle.containsKey("min_photo")) {
				minPhotoCount = bundle.getInt("min_photo");
			}
			// A "pid" extra means a single photo described by string extras. It is built into a
			// Post and put into the cache so that init shows just that photo. Integer.parseInt
			// throws when one of these extras is missing or not numeric.
			if (bundle.containsKey("pid")) {
				Post post = new Post();
				post.setActionId(Integer.parseInt(bundle.getString("actionid")));
				post.setAvatar(Utils.normalizeUrl(bundle.getString("favatar")));
				post.setBigUrl(Utils.normalizeUrl(bundle.getString("bigurl")));
				post.setCommentNum(Integer.parseInt(bundle.getString("praisenum")));
				post.setNickname(bundle.getString("fnickname"));
				post.setAudioUrl(Utils.normalizeUrl(bundle.getString("audio_url")));
				if (bundle.containsKey("duration")) {
					post.setDuration(Integer.parseInt(bundle.getString("duration")));
				}
				post.setNote(bundle.getString("note"));
				post.setPostId(Integer.parseInt(bundle.getString("pid")));
				post.setPraiseNum(Integer.parseInt(bundle.getString("praisenum")));
				post.setUid(Integer.parseInt(bundle.getString("fuid")));
				post.setUrl(Utils.normalizeUrl(bundle.getString("url")));
				List<Post> posts = new ArrayList<Post>();
				posts.add(post);
				DebugLog.logDebug("PhotoScrollActivity", "set photo list 2  size is " + posts.size());
				PhotoAlbumCache.setPhotoList(posts);
			}
		}
		dataProvider = ImageUrlProvider.getInstance();
		userSettings = PrefsHelper.loadLoginUser(this);
		configManager = SettingsManager.getInstance();
		// A singleton, so playback state is shared with other screens; the broadcasts below keep
		// them in step.
		audioPlayer = AudioPlayer.getInstance();
		init();
		setupViewsForType();
		// With nothing to show, the screen closes before the counts and the player are touched.
		if (photos.size() > 0) {
			currentPhoto = photos.get(currentIndex);
		} else {
			finish();
			return;
		}
		updateCountViews();
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		updatePlayerView();
	}

	private PlaybackReceiver receiver;
	@Override
	protected void onDestroy() {
		// Clears only this activity's copy of the list; init filled it with addAll, so the cache
		// keeps its own list object. Stored playback details are reset so that other screens see
		// nothing playing.
		super.onDestroy();
		unregisterReceiver(receiver);
		if (null != photos) {
			photos.clear();
		}
		photos = null;
		resetPlayback();
		PrefsHelper.savePlayUrl("", this);
		PrefsHelper.savePlayUid(0, this);
	}

	/**
	 * 系统按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same 212 result as the nav back button. The default handling then closes the
		// screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					Intent intent = new Intent();
					intent.putExtra("relation", relation);
					PhotoScrollActivity.this.setResult(212, intent);
					break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		configManager = SettingsManager.getInstance();
		// Allows onPlaybackStarted to start audio again, and makes resetPlayState ignore
		// broadcasts.
		paused = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		// The more button is shown for every type except the user's own photos (1) and activity
		// photos (4).
		if (photoType != 1 && photoType != 4) {
			findViewById(R.id.btn_nav_right_more).setOnClickListener(clickListener);
			findViewById(R.id.btn_nav_right_more).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_nav_right_more).setBackgroundDrawable(
					Utils.createStateDrawable(R.drawable.right_more_btn_pressed,
							R.drawable.right_more_btn));
		}
		leftButton.setOnClickListener(clickListener);
		praiseLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_praise);

		praiseIcon = (ImageView) findViewById(R.id.iv_photoscroll_praise);
		commentLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_comment);
		shareLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_share);
		chatLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat);
		deleteLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_delete);
		moreLayout = (RelativeLayout) findViewById(R.id.fl_photoscroll_mores);
		downLayout = (RelativeLayout) findViewById(R.id.fl_down);

		praiseCountView = (TextView) findViewById(R.id.tv_photoscroll_praise_number);
		commentCountView = (TextView) findViewById(R.id.tv_photoscroll_comment_number);
		chatLayoutAlt = (RelativeLayout) findViewById(R.id.fl_photoscroll_chat1);

		praiseLayout.setOnClickListener(clickListener);
		commentLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		chatLayout.setOnClickListener(clickListener);
		chatLayoutAlt.setOnClickListener(clickListener);
		deleteLayout.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		downLayout.setOnClickListener(clickListener);

		// When the cache is empty, finish() is requested but the pager is still built, over an
		// empty list.
		if (PhotoAlbumCache.getPhotoList() != null) {
			photos.addAll(PhotoAlbumCache.getPhotoList());
		} else {
			finish();
		}
		updatePageTitle(); 
		Bundle args = new Bundle();
		// Passed to the pager adapter so that each page knows the viewer type and the owner.
		args.putInt("photoType", photoType);
		args.putInt("fuid", userId);
		args.putInt("gender", gender);

		viewPager = (ViewPager) findViewById(R.id.vp_photo_scroll);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photos, args);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		// Keeps one page on each side in memory.
		viewPager.setOffscreenPageLimit(1);
	}

	/**
	 * activity返回值处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for these request codes go to the share SDK helper created for the last share.
		if (shareHelper != null && (requestCode == 10103 || requestCode == 10001 || requestCode == 10104)) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Comments came back with an updated count; a count of 0 or less hides the label.
		if (resultCode == 202 && requestCode == 101) {
			int num = 0;
			if (data != null) {
				num = data.getIntExtra("commentNum", 0);
			}
			if (num > 0) {
				commentCountView.setVisibility(View.VISIBLE);
				commentCountView.setText(String.valueOf(num));
				currentPhoto.setCommentNum(num);
			} else {
				commentCountView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void addTask(ServiceTask task, Context context) {
		super.addTask(task, context);
	}


	@Override
	public void onPlayError(Exception e) {
		// Errors are only logged; the player views are left as they are.
		DebugLog.logDebug("onPlayError", e.getMessage());
	}

	/**
	 * Cancels the dialog first, then starts the chosen channel. share_other and share_wx use
	 * SocialManager type 2, qzone and qq use type 1, and share_sina and cancel only close the
	 * dialog. When the app for the chosen channel is not available, a toast is shown instead.
	 */
	private class ShareDialogListener implements View.OnClickListener {
		private Dialog dialog;

		public ShareDialogListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.cancel();
			switch (v.getId()) {
				case R.id.share_other:
					shareHelper = new SocialManager(2, PhotoScrollActivity.this);
					if (shareHelper.isAvailable()) {
						ShareUtils.share(
								buildShareContent(),
								shareHelper,
								22,
								100003,
								shareCallback);
					} else {
						Utils.dismissProgress(PhotoScrollActivity.this);
						Utils.showGlobalToast(getResources().getString(R.string.no_install_wx_tip));
					}

					break;
				case R.id.share_wx:
					shareHelper = new SocialManager(2, PhotoScrollActivity.this);
					if (shareHelper.isAvailable()) {
						ShareUtils.share(buildShareContent(),
								shareHelper,
								2,
								100003,
								shareCallback);
					} else {
						Utils.dismissProgress(PhotoScrollActivity.this);
						Utils.showGlobalToast(getResources().getString(R.string.no_install_wx_tip));
					}
					break;
				case R.id.share_qzone:
					shareHelper = new SocialManager(1, PhotoScrollActivity.this);
					if (shareHelper.isAvailable()) {
						ShareUtils.share(buildShareContent(),
								shareHelper,
								11,
								100003,
								shareCallback);
					} else {
						Utils.dismissProgress(PhotoScrollActivity.this);
						Utils.showGlobalToast(ShowSelfApp.getInstance()
								.getResources().getString(R.string.no_install_qq));
					}
					break;
				case R.id.share_sina:
					break;
				case R.id.share_qq:
					shareHelper = new SocialManager(1, PhotoScrollActivity.this);
					if (shareHelper.isAvailable()) {
						ShareUtils.share(
								buildShareContent(),
								shareHelper,
								1,
								100003,
								shareCallback);
					} else {
						Utils.dismissProgress(PhotoScrollActivity.this);
						Utils.showGlobalToast(ShowSelfApp.getInstance()
								.getResources().getString(R.string.no_install_qq));
					}
					break;
				case R.id.bt_cancle:
					break;
			}
		}

	}

	@Override
	public void onPlaybackStarted() {
		// Playback is marked as playing only if the prepared page is still the current one.
		if (playingIndex == currentIndex) {
			playing = true;
		}
		playStarted = true;
		playButton.setEnabled(true);
		loadingBar.setVisibility(View.GONE);
		playIcon.setVisibility(View.VISIBLE);
		// While paused, the audio stays prepared but silent; a later tap resumes it through the
		// playing branch of the player click.
		if (!paused) {
			audioPlayer.start();
			if (playingIndex == currentIndex) {
				playIcon.setSelected(true);
			}
			Message message = playHandler.obtainMessage();
			message.what = 100;
			message.arg1 = audioPlayer.getCurrentPosition();
			playHandler.sendMessage(message);
		}
	}

	@Override
	public void onPlaybackReset() {
		// Leaves playStarted unchanged, so a prepared player can be started again.
		playing = false;
		seekBar.setProgress(0);
		playHandler.removeMessages(100);
		playIcon.setSelected(false);
		playingIndex = -1;
	}

	@Override
	public void finish() {
		// Every way out stops the audio and tells other screens to clear their playback state.
		resetPlayback();
		sendBroadcast(new Intent("com.alsania.reset_play_state"));
		super.finish();
	}

	public void updatePlayerView() {
		// The list is null after onDestroy.
		if(photos == null){
			Utils.showToast(getApplicationContext(),"图片信息已失效，请重新进入");
			finish();
		}
		Post post = photos.get(currentIndex);
		boolean hasDesc = !TextUtils.isEmpty(post.getDisplayTitle());
		boolean hasAudio = !TextUtils.isEmpty(post.getAudioUrl());
		// The bar hides only when there is neither audio nor a description.
		if (!(hasAudio || hasDesc)) {
			playerLayout.setVisibility(View.GONE);
		} else {
			playButton.setEnabled(true);
			playerLayout.setVisibility(View.VISIBLE);
			if (hasAudio) {
				playButton.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
			}
			if (hasDesc) {
				((View) descView.getParent()).setVisibility(View.VISIBLE);
				descView.setText(post.getDisplayTitle());
			} else {
				((View) descView.getParent()).setVisibility(View.GONE);
			}
			// The duration is shown in seconds and the bar maximum is in thousandths; for example,
			// 15 gives "15\"" and a maximum of 15000.
			timeView.setText(post.getDuration() + "\"");
			seekBar.setProgress(0);
			seekBar.setMax(post.getDuration() * 1000);
			playIcon.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			// For the page that owns playback, this restores the right look: a spinner while it is
			// still preparing, a selected icon while audio plays, and otherwise the idle icon.
			if (playingIndex != currentIndex) {
				playing = false;
			} else {
				playing = true;
				if (!playStarted) {
					playIcon.setVisibility(View.GONE);
					loadingBar.setVisibility(View.VISIBLE);
					playButton.setEnabled(false);
					return;
				}
				if (audioPlayer.isPlaying()) {
					playIcon.setSelected(true);
					return;
				}
			}
			playIcon.setSelected(false);
		}
	}

	private class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.alsania.pause_play".equals(action)) {
				pausePlayback();
			} else if ("com.alsania.stop_play".equals(action)) {
				resetPlayback();
			} else if ("com.alsania.reset_play_state".equals(action)) {
				resetPlayState();
			}
		}
	}

	private void resetPlayState() {
		// Acts only while paused, so the reset broadcast this activity sends when it starts its
		// own playback does not wipe its fresh state.
		if (paused) {
			playHandler.removeMessages(100);
			playing = false;
			playStarted = false;
			seekBar.setProgress(0);
			playIcon.setSelected(false);
			playingIndex = -1;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so that PermissionRequester can call the matching onGranted or
		// onDenied callback.
		if (permissionHelper != null && permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {

		}
	}
}

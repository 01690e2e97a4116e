/*
 * Shows a profile popup for a room member. A ShowDialogEvent received on the main thread starts an
 * HTTP request for that user's room profile. A successful reply rebuilds the cached UserBean,
 * inflates a new content view, binds and fills it, and shows it centered through a reused
 * DialogHelper. Button clicks close the popup and then post EventBus events or start activities.
 * The instance registers with EventBus in its constructor and needs release() to unregister;
 * profile, user, uid and contentView are shared across all steps.
 */
package com.alsania.show.utils;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.audio.control.AudioFunctionPanel;
import com.alsania.audio.control.AudioMicroMenu;
import com.alsania.model.MicroSeat;
import com.alsania.domain.resource.DedalsModel;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ImageLoader2;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.GetRoomUserProfileParser;
import com.alsania.show.bean.RoomUserProfileBean;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.event.DialogEvent;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.show.event.UserEvent;
import com.alsania.ui.CardActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.ShowImageLoadListener;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeViewSmall;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示玩家信息弹框
 */
public class UserProfileDialog implements GlobalMsgObserver {

	/** 涉及的布局控件ID */
	private int[] carStarViewIds = {R.id.car_star_1, R.id.car_star_2, R.id.car_star_3, R.id.car_star_4,
			R.id.car_star_5, R.id.car_star_6};

	/**
	 * Six medal slots, in display order; medalViews is rebuilt from these ids on every bind, so
	 * the two stay index-aligned.
	 */
	private int[] medalViewIds = {R.id.iv_user_profile_medal_0, R.id.iv_user_profile_medal_1, R.id.iv_user_profile_medal_2,
			R.id.iv_user_profile_medal_3, R.id.iv_user_profile_medal_4, R.id.iv_user_profile_medal_5};

	/**
	 * Holds the medal ImageViews of the current contentView only; fillProfile writes into it by
	 * index, for both real medals and placeholders.
	 */
	private ArrayList<ImageView> medalViews = new ArrayList<>();

	/**
	 * Null from the start of a request until a successful reply; bindViews and the click handlers
	 * read it without re-fetching.
	 */
	private RoomUserProfileBean profile;

	private AudioShowActivity activity;

	/**
	 * Replaced on every inflate; findView searches only this view, so all lookups target the
	 * latest layout.
	 */
	private View contentView;
	/**
	 * Created lazily on the first successful reply and reused for every later profile.
	 */
	private DialogHelper dialog;
	private ImageLoader imageLoader;
	private UserBean user;

	/**
	 * Uid of the member being shown, set by requestProfile before the reply arrives. It is copied
	 * into the new UserBean, chooses the own-profile layout, and is the id sent when the avatar is
	 * tapped.
	 */
	private int uid;
	/**
	 * Seat list read during bindViews; it is only overwritten when a branch there finds a seat
	 * source, so it otherwise keeps the value from an earlier bind.
	 */
	private List<MicroSeat> lianMaiUsers;

	// manager
	private ManagerMenuPopup manager;

	// views
	private ImageView avatarView;
	private TextView genderView;
	private TextView nicknameView;
	private ImageView wealthLevelView;
	private ImageView starLevelView;
	private ArmyBadgeViewSmall armyBadgeView;
	private ImageView rankView;
	private ImageView vipView;
	private TextView fansNumView;
	private TextView followNumView;
	private TextView introView;
	private View manageView; // 管理按钮
	private TextView talkToOtherView; // 聊天
	private TextView privateWordsView; // 私聊
	private TextView sendGiftView; // 送礼物
	private TextView stampView; // 贴图
	private ImageView carView;// 车
	private TextView carPlateView; //车牌
	private TextView inviteChatRoomView;//加入麦序

	private LinearLayout starsLayout;

	private ImageView clothesView;

	/**
	 * One listener shared by all buttons; its switch on view id decides the action.
	 */
	private ProfileClickListener clickListener;

    /**
     * Registration must come after the fields are set, because onUserProfileEvent may run as soon
     * as the bus knows this object.
     */
    public UserProfileDialog(AudioShowActivity activity) {
        this.activity = activity;
        this.manager = new ManagerMenuPopup(this.activity);
        this.clickListener = new ProfileClickListener();
        this.imageLoader = ImageLoader.getInstance(this.activity);

        EventBus.getDefault().register(this);
        register();
    }

	/**
	 * Needs contentView inflated and both profile and user non-null, since the invite check reads
	 * profile.getUid() and user.getUid(). inflateView, its only caller, is reached from
	 * onProfileResponse after both are set.
	 */
	private void bindViews() {
		avatarView = (ImageView) findView(R.id.iv_user_profile_avatar);
		rankView = (ImageView) findView(R.id.iv_profile_rank);
		vipView = (ImageView) findView(R.id.iv_profile_vip);
		genderView = (TextView) findView(R.id.tv_user_profile_gender);
		fansNumView = (TextView) findView(R.id.tv_user_profile_fans_num);
		followNumView = (TextView) findView(R.id.tv_user_profile_follow_num);
		introView = (TextView) findView(R.id.tv_user_profile_intro);
		manageView = findView(R.id.view_user_profile_manage);
		nicknameView = (TextView) findView(R.id.tv_user_profile_nickname);
		wealthLevelView = (ImageView) findView(R.id.iv_user_profile_wealth_level);
		starLevelView = (ImageView) findView(R.id.iv_user_profile_star_level);
		carView = (ImageView) findView(R.id.iv_user_profile_car);
		armyBadgeView = (ArmyBadgeViewSmall) findView(R.id.abv_user_profile_army);
		carPlateView = (TextView) findView(R.id.tv_user_profile_car_plate);
		inviteChatRoomView= (TextView) findView(R.id.tv_invite_chat_room);

		clothesView = (ImageView)findView(R.id.iv_cloth);
		starsLayout = (LinearLayout) findView(R.id.ll_stars);
		// Same flag that fillProfile checks before painting car stars, so the row only appears
		// when it will be filled.
		if (ResourceConstants.isVehicleH5Enabled()){
			starsLayout.setVisibility(View.VISIBLE);
		}else {
			starsLayout.setVisibility(View.GONE);
		}

		// Without this the list would keep views from the previous layout at indexes 0-5, and
		// medals would be drawn into detached views.
		medalViews.clear(); //防止重复添加
		for (int i = 0; i < medalViewIds.length; i++) {
			medalViews.add((ImageView)findView(medalViewIds[i]));
		}

		talkToOtherView = (TextView) findView(R.id.view_talk_to_other);
		privateWordsView = (TextView) findView(R.id.view_private_words);
		sendGiftView = (TextView) findView(R.id.view_send_gift);
		stampView = (TextView) findView(R.id.view_stamp);

		avatarView.setOnClickListener(clickListener);
		manageView.setOnClickListener(clickListener);
		talkToOtherView.setOnClickListener(clickListener);
		privateWordsView.setOnClickListener(clickListener);
		sendGiftView.setOnClickListener(clickListener);
		stampView.setOnClickListener(clickListener);
		//加入麦序
		if (inviteChatRoomView != null) {
			boolean canLianMai = false;
			boolean isAnthor = false;
			// Only the room's anchor, or a viewer whose mic menu grants mic permission, may see the
			// invite button.
			if (activity.anchor != null && PrefsHelper.loadLoginUser(activity).getUserId() == activity.anchor.getAnchor_uid()) {
				isAnthor = true;
			}
			// Only a PullStreamActivity can grant mic permission here; in any other activity
			// canLianMai stays false.
			if (activity instanceof PullStreamActivity) {
				PullStreamActivity pullStreamActivity = (PullStreamActivity) activity;
				if (pullStreamActivity.showControlFragment.audioMicroMenu != null) {
					canLianMai = pullStreamActivity.showControlFragment.audioMicroMenu.hasMicPermission;
				}
			}
			if (isAnthor || canLianMai) {
				// The invite button only makes sense in an invite-type room, with a known anchor,
				// for someone who is not the anchor.
				if (activity.roomInfo.isInviteType() && activity.anchor != null && profile.getUid() != activity.anchor.getAnchor_uid()) {
					if (activity instanceof PullStreamActivity) {
						PullStreamActivity pullStreamActivity = (PullStreamActivity) activity;
						AudioMicroMenu audioMicroMenu = pullStreamActivity.showControlFragment.audioMicroMenu;
						if (audioMicroMenu != null) {
							lianMaiUsers = audioMicroMenu.getSeatList();
						}
					}
					// The push side reads its seat items from showControlFragment.talkController,
					// but only when audioPushFragment is also non-null.
					if (activity instanceof PushStreamActivity) {
						PushStreamActivity pushStreamActivity = (PushStreamActivity) activity;
						AudioFunctionPanel audioFunctionPanel = null;
						if (pushStreamActivity.audioPushFragment != null && pushStreamActivity.showControlFragment.talkController != null) {
							audioFunctionPanel = pushStreamActivity.showControlFragment.talkController;
							lianMaiUsers = audioFunctionPanel.getItems();
						}
					}
					// Example: seats with member uids 5 and 9. If the shown user is 9, isInSets
					// becomes true and the button hides; if the user is 7, it shows. A null or
					// empty seat list also shows it.
					boolean isInSets = false;
					if (lianMaiUsers != null && lianMaiUsers.size() > 0) {
						for (int indexOfLianMai = 0; indexOfLianMai < lianMaiUsers.size(); indexOfLianMai++) {
							if (lianMaiUsers.get(indexOfLianMai).getMemberUid() == user.getUid()) {
								isInSets = true;
							}
						}
						if (isInSets) {
							// 已经在麦上
							inviteChatRoomView.setVisibility(View.GONE);

						} else {
							// 不在麦上
							inviteChatRoomView.setVisibility(View.VISIBLE);

						}
					} else {
						// 不在麦上
						inviteChatRoomView.setVisibility(View.VISIBLE);

					}
				} else {
					// 非邀请模式或对象是主播
					inviteChatRoomView.setVisibility(View.GONE);

				}
			} else {
				// 不是主播且无连麦权限
				inviteChatRoomView.setVisibility(View.GONE);

			}
			// Attached even while the button is hidden, so a later visibility change needs no
			// rebinding.
			inviteChatRoomView.setOnClickListener(clickListener);
		}
		// Runs last, after every view field has been bound to the new layout.
		fillProfile();
	}

	/**
	 * Quietly ignores replies that come after the activity starts finishing. Status 0 with a bean
	 * rebuilds user from the profile and shows the popup. Status 0 without a bean does nothing,
	 * and any other status shows the server message as a toast.
	 */
	private void onProfileResponse(HashMap<Object, Object> map) {
		if (map == null || activity == null || activity.isFinishing()) {
			return;
		}
		int statusCode = (Integer) map.get(ApiPaths.statusCodeKey);
		String message = (String) map.get(ApiPaths.messageKey);
		if (statusCode == 0) {
			profile = (RoomUserProfileBean)map.get("RoomUserProfileBean");
			if (profile != null) {
				user = new UserBean();
				user.setUid(uid);
				user.setNickname(profile.getNickname());
				user.setAvatar(profile.getAvatar());
				user.setRole(profile.getRole());

				// If a popup is already showing, it is closed first; the same helper then shows it
				// again with the freshly inflated content.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismissIfAttached();
				}
				if (dialog == null) {
					dialog = new DialogHelper();
				}
				dialog.showDialog(activity, inflateView(uid), 1f, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
			}
		} else {
			Utils.showToast(activity, message);
		}
	}

	/**
	 * Your own uid gets a separate layout; either way the views are bound again and refilled from
	 * the current profile.
	 */
	private View inflateView(int uid) {
		if (uid == PrefsHelper.loadLoginUser(activity).getUserId()) {
			contentView = View.inflate(activity, R.layout.room_user_profile_own_layout, null);
		} else {
			contentView = View.inflate(activity, R.layout.room_user_profile_layout, null);
		}
		bindViews();
	    return contentView;
	}

	private View findView(int viewId) {
		return contentView.findViewById(viewId);
	}

	/**
	 * Gender 1 picks the male drawable; any other value picks the female one.
	 */
	private void fillProfile() {
		if (profile == null) {
			return;
		}
		imageLoader.displayImage(profile.getAvatar(), avatarView, new ScaledImageListener(avatarView));
		genderView.setBackgroundResource(profile.getGender() == 1 ? R.drawable.room_user_profile_gender_male : R.drawable.room_user_profile_gender_female);
		nicknameView.setText(profile.getNickname());

		String wealthLevelUrl = Utils.getWealthLevelIcon(profile.getWealthLevel());
		String starLevelUrl = Utils.getStarLevelIcon(profile.getStarLevel());
		imageLoader.displayShowImage(wealthLevelUrl, wealthLevelView, new ShowImageLoadListener(wealthLevelView, 1, 3, activity));
		imageLoader.displayShowImage(starLevelUrl, starLevelView, new ShowImageLoadListener(starLevelView, 1, 3, activity));

		if (!TextUtils.isEmpty(profile.getArmyName())) {
			armyBadgeView.setVisibility(View.VISIBLE);
			armyBadgeView.setBadge(profile.getArmyLevel(), profile.getArmyName(), profile.getBadge());
            // The cast requires the badge's parent to be a LinearLayout; the negative 13dp left
            // margin pulls the badge toward its left neighbour.
            LinearLayout.LayoutParams armyParam = (LinearLayout.LayoutParams)armyBadgeView.getLayoutParams();
            armyParam.setMargins(DensityUtils.dip2px(activity, -13), 0, 0, 0);
			armyBadgeView.setArmyTitle(profile.getArmy_title());
            armyBadgeView.setLayoutParams(armyParam);
            armyBadgeView.setOnClickListener(new ProfileClickListener());
		} else {
			armyBadgeView.setVisibility(View.GONE);
		}
//获取需要显示的medal图标
		List<DedalsModel> dedalsModelList = ResourceConstants.getResourceList(DedalsModel.class, "medals");
		List<String> imgList = profile.getMedalList();
		// count is how many medal slots are already used by earned medals; placeholders continue
		// from there.
		int count = 0;
		if (imgList != null) {
			count = imgList.size();
			for (int i = 0; i < medalViewIds.length && i < imgList.size(); i++) {
				imageLoader.displayImage(imgList.get(i), medalViews.get(i));
			}
		}
		// Example: earned [A, B] fill slots 0-1 and count is 2. With resources [A, C, D, E, F], A
		// is skipped as earned, and the none-images of C, D, E and F go to slots 2-5. The loop
		// stops once count reaches the slot count. With more than six earned medals, no
		// placeholder is drawn.
		if (dedalsModelList != null && dedalsModelList.size() > 0) {
			for (int i = 0; i < dedalsModelList.size() && count < medalViews.size(); i++) {
				String imgUrl = dedalsModelList.get(i).getUrl();
				if (imgList == null || !imgList.contains(imgUrl)) {
					String noneImgUrl = dedalsModelList.get(i).getNoneUrl();
					imageLoader.displayImage(noneImgUrl, medalViews.get(count++));
				}
			}
		}
		// VIP 0 hides the icon. Otherwise the URL comes from the profile or from Utils depending
		// on the flag, and an empty URL also hides the icon.
		if (profile.getVip() != 0) {
			String vipUrl = "";
			if(ResourceConstants.isUserProfileVipH5()){
				vipUrl = profile.getVipUrl();
			}else{
				vipUrl = Utils.getVipIcon(profile.getVip());
			}

			if (!TextUtils.isEmpty(vipUrl)) {
				vipView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(vipUrl, vipView,
						new ShowImageLoadListener(vipView, 1, 4, activity));
			} else {
				vipView.setVisibility(View.GONE);
			}
		} else {
			vipView.setVisibility(View.GONE);
		}
		// Ward 0 hides the rank icon. When the guard flag is off, the icon is looked up in the
		// vehicles resource table by the ward value.
		if (profile.getWard() != 0) {
			String rankUrl = "";
			if (ResourceConstants.isGuardH5Enabled()) {
				rankUrl = ResourceConstants.getWandIcon(profile.getWard(), profile.getWandNumber());
			} else {
				rankUrl = ResourceConstants.getStringValue("vehicles", "vehicleId", profile.getWard(), "icon");
			}
			if (!TextUtils.isEmpty(rankUrl)) {
				rankView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(activity).displayShowImage(rankUrl, rankView,
						new ShowImageLoadListener(rankView, 1, 4, activity));
			} else {
				rankView.setVisibility(View.GONE);
			}
		} else {
			rankView.setVisibility(View.GONE);
		}

		// Appending "" turns the counts into strings; passing an int to setText would be treated
		// as a string resource id.
		this.fansNumView.setText(profile.getFollowers() + "");
		this.followNumView.setText(profile.getFollowings() + "");
		// Vehicle 0 leaves the car image and stars as inflated. Example: 3 stars marks slots 0-2
		// selected and 3-5 unselected; any value of 6 or more selects all six.
		if (profile.getVehicle() != 0) {
			String carUrl = ResourceConstants.getStringValue("vehicles", "vehicleId", profile.getVehicle(), "icon");
			if (!TextUtils.isEmpty(carUrl)) {
				ImageLoader.getInstance(activity).displayImage(carUrl, carView);
			}
			if (ResourceConstants.isVehicleH5Enabled()){
				int stars = profile.getVehicleStar();
				for (int i = 0; i < carStarViewIds.length; i++) {
					if (i < stars){
						findView(carStarViewIds[i]).setBackgroundResource(R.drawable.psersonal_car_star_selected);
					}else {
						findView(carStarViewIds[i]).setBackgroundResource(R.drawable.psersonal_car_star_unselected);
					}
				}
			}
		}
		this.introView.setText(profile.getIntro());
		// Plate name, colour and image are applied only when a plate image URL exists; the text
		// colour is changed only when a colour string is given.
		if (!TextUtils.isEmpty(profile.getCarPlateUrl())){
            this.carPlateView.setText(profile.getCarPlateName());
            if (!TextUtils.isEmpty(profile.getCarPlateColor())){
            	int color = Color.parseColor(profile.getCarPlateColor());
            	this.carPlateView.setTextColor(color);
			}
            ImageLoader2.loadImageIntoView(activity, profile.getCarPlateUrl(), carPlateView);
		}
        if (!TextUtils.isEmpty(profile.getClothes())){
        	ImageLoader2.loadImageIntoView(activity, profile.getClothes(), clothesView);
		}

	}

	/**
	 * Clearing profile first means no click handler or fillProfile call can act on the previous
	 * member's data while this request is pending. The room id and uid go both into the signed
	 * path and into the query params.
	 */
	private void requestProfile(int uid) {
        this.uid = uid;
        this.profile = null;
		RequestParams params = new RequestParams();
		String url = HttpRequest.sign(String.format("v2/yrooms/%s/user/%s", activity.getRoomId(), uid), 1);
		GetRoomUserProfileParser profileParser = new GetRoomUserProfileParser();
		params.put("uid", uid);
		params.put("roomid", activity.getRoomId());
		new HttpRequest(url, params, profileParser, activity).get(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest request, Object result) {
				// A null result means the request failed; the toast is shown and any open popup is
				// left as it was.
				if (result == null) {
					Utils.showToastRes(R.string.tex_get_http_error);
					return;
				}
				onProfileResponse((HashMap<Object, Object>) result);
			}
		});
	}


	/**
	 * Updates only the cached UserBean used for later actions such as the manage menu. It does
	 * nothing before the first profile loads and does not redraw the popup.
	 */
	public void setRole(int role) {
	    if (user != null) {
	        user.setRole(role);
        }
    }

	/**
	 * The isFastClick guard drops rapid repeat taps before any action runs.
	 */
	public class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(Utils.isFastClick()){
				return;
			}
			Intent intent;
			switch (v.getId()) {
				// Both ActionParams fields carry the shown user's uid; the popup closes after the
				// invite event is posted.
				case R.id.tv_invite_chat_room:
					// 邀请上麦
					EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.INVITE_LIAN_MAI, new ActionEvent.ActionParams(user.getUid(), user.getUid())));
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
					break;
				// The popup is closed and other dialogs are told to hide before the card activity
				// opens with the requested uid.
				case R.id.iv_user_profile_avatar:
					if (dialog != null) {
						dialog.dismissIfAttached(); // 强制dismiss
					}
                    EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.HIDE_DIALOG, null));
					reportAction("UserDetail", "User");
					intent = new Intent(activity, CardActivity.class);
					intent.putExtra("id", uid);
					activity.startActivity(intent);
					break;
				// Leaves the profile popup open and hands the cached user to the manager menu.
				case R.id.view_user_profile_manage:
					manager.show(user);
					break;
				// Private chat, gift and chat share one pattern: close this popup, broadcast the
				// dismiss events, then act only if a user is loaded. Private chat passes true in
				// ChatParams, plain chat passes false.
				case R.id.view_private_words: // 私聊
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
                    EventBus.getDefault().post(new DialogEvent(DialogEvent.DialogAction.DISMISS_DIALOG));
                    EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.HIDE_DIALOG, null));
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.DISSMISS_WEBVIEW_DIALOG));
					if (user != null) {
						reportAction("Chat", "Whisper");
						EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.APPEND_USER, new ChatEvent.ChatParams(user, true)));
					}
					break;
				case R.id.view_send_gift: // 送礼物
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
                    EventBus.getDefault().post(new DialogEvent(DialogEvent.DialogAction.DISMISS_DIALOG));
                    EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.HIDE_DIALOG, null));
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.DISSMISS_WEBVIEW_DIALOG));
					if (user != null) {
						reportAction("Gift", "SendGift");
						EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.SHOW_DIALOG, new UserEvent.UserParams(user)));

					}
					break;
				case R.id.view_talk_to_other: // 聊天
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
                    EventBus.getDefault().post(new DialogEvent(DialogEvent.DialogAction.DISMISS_DIALOG));
                    EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.HIDE_DIALOG, null));
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.DISSMISS_WEBVIEW_DIALOG));
					if (user != null) {
						reportAction("Chat", "Chat");
						EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.APPEND_USER, new ChatEvent.ChatParams(user, false)));

					}
					break;
				// Opens the same card activity as the avatar, but with user's uid, without
				// tracking, and without the web-view dismiss event.
				case R.id.view_stamp: // 贴图
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
                    EventBus.getDefault().post(new DialogEvent(DialogEvent.DialogAction.DISMISS_DIALOG));
                    EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.HIDE_DIALOG, null));
					if (user != null) {
						intent = new Intent(activity, CardActivity.class);
						intent.putExtra("id", user.getUid());
						activity.startActivity(intent);
					}
					break;
				// Opens the team page for the profile's army id; the listener is attached only
				// when an army name is present.
				case R.id.abv_user_profile_army:
					if (profile != null) {
						Intent armyIntent = new Intent(activity, TeamPersonActivity.class);
						armyIntent.putExtra("jid", profile.getArmyId());
						activity.startActivity(armyIntent);
					}
					break;
			}
		}

	}

	/**
	 * Reads user.getUid(), so user must already be loaded; the page name is fixed and the room id
	 * comes from the activity.
	 */
	public void reportAction(String catagory,String action){
		Tracker.getInstance()
				.track(EventBuilder.create().withCategory(catagory).withPage("ActionToUserPage").withAction(action)
						.withType(EventType.Click).withParam("uid", user.getUid())
						.withParam("roomId",activity.getRoomId())
						.build());
	}

    /**
     * Runs on the main thread so the request and the later view work start on the UI thread. Only
     * SHOW_DIALOG is handled, and its params code is used as the uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileEvent(ShowDialogEvent event) {
        switch (event.getType()) {
            case SHOW_DIALOG:
                requestProfile(event.getParams().getCode());
                break;
        }
    }

    @Override
    public void clear() {}

    /**
     * After this call no further ShowDialogEvent reaches the instance; any open popup is left as
     * it is.
     */
    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Builds the achievement section of a user card header from a view that is already inflated. It
 * covers levels, identification, manager, guard, VIP, army, plate number, medal, car and cloth
 * rows, and it sends taps to list or web screens. The constructor looks up every view.
 * setClickListeners then decides which rows are visible and who handles their taps, using isSelf
 * and featureMap. bindUser puts placeholders back. bindUserData, showAchievementImages, showProps
 * and showMedalsAndProps fill in data. onClick reads the userDetail and prop lists that those
 * calls stored, so taps do nothing until bindUserData has stored a user.
 */
package com.alsania.image;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.ShareInfo;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.member.MemberAvatar;
import com.alsania.domain.member.MemberGroup;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.net.request.UrlBuilder;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.ArmyBadgeView;
import com.alsania.view.UserCardAchievementSubItem;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object handles taps only for the rows that setClickListeners wires to this. The cover
 * photo, show time, anchor auth, authentication, cloth, medal and car rows go to the caller's
 * listener instead.
 */
public class AchievementHolder implements View.OnClickListener {

	private BaseActivity activity;
	private View rootView;
	/**
	 * Fixed at construction. It picks the own-profile or other-profile layout. onClick mostly
	 * compares targetUid with currentUser's uid instead, so the two tests are separate.
	 */
	private boolean isSelf;
	/**
	 * Can change through bindUser. onClick compares it with currentUser.getUid() to choose between
	 * a plain launch and a for-result launch.
	 */
	private int targetUid;
	private UserInfo currentUser;

	/**
	 * Stays null until bindUserData gets non-null input, and onClick returns at once while it is
	 * null.
	 */
	private UserPageInfo userDetail;
	/**
	 * Map of feature switches, read only through ResourceConstants.isFlagEnabled with keys such as
	 * "guards" or "armies".
	 */
	private Map<String, String> featureMap;
	/**
	 * These four lists are stored by showProps and passed as they are to the matching list screens
	 * in onClick. Any of them may be null.
	 */
	private ArrayList<PropShallBean> managerProps;
	private ArrayList<PropShallBean> guardProps;
	private ArrayList<PropShallBean> vipProps;
	private ArrayList<PropShallBean> luckNumberProps;

	/**
	 * Each array has three slots in row order. Every loop that fills them stops at the smaller of
	 * 3 and the list size, so it never indexes past slot 2.
	 */
	private ImageView[] managerImages;
	private ImageView[] guardImages;
	private ImageView[] guardTypeImages;

	private RelativeLayout coverPhotoLayout;
	private RelativeLayout anchorAuthLayout;
	private TextView anchorAuthText;
	private RelativeLayout showTimeLayout;
	private UserCardAchievementSubItem wealthItem;
	private UserCardAchievementSubItem starItem;

	private ImageView managerImage1;
	private ImageView managerImage2;
	private ImageView managerImage3;
	private ImageView guardImage1;
	private ImageView guardImage2;
	private ImageView guardImage3;
	private ImageView guardTypeImage1;
	private ImageView guardTypeImage2;
	private ImageView guardTypeImage3;
	private ImageView vipImage;
	private ImageView armyDefaultImage;
	private ArmyBadgeView armyBadge;
	private ImageView medalImage;
	private ImageView carImage;
	private ImageView luckNumberImage;
	private ImageView clothImage;
	private TextView vipText;
	private TextView luckNumberText;
	private RelativeLayout myThingLayout;

	private RelativeLayout managerLayout;
	private RelativeLayout guardLayout;
	private RelativeLayout intimacyLayout;
	private RelativeLayout vipLayout;
	private RelativeLayout armyLayout;
	private RelativeLayout luckNumberLayout;
	private RelativeLayout medalLayout;
	private RelativeLayout carLayout;
	private RelativeLayout clothLayout;
	private RelativeLayout authenticationLayout;
	private TextView authenticationText;

	private LinearLayout levelList;
	private LinearLayout identificationList;
	private LinearLayout authenticationList;
	private LinearLayout managerList;
	private View managerGuardLine;
	private LinearLayout privilegeList;
	private View privilegeLine;

	/**
	 * initViews runs here, so headView must already hold every id it looks up. Visibility and
	 * click wiring are left to a later setClickListeners call.
	 */
	public AchievementHolder(BaseActivity activity, View headView, boolean isSelf, UserInfo currentUser, int uid, Map<String, String> featureMap) {
		this.featureMap = featureMap;
		this.activity = activity;
		this.rootView = headView;
		this.isSelf = isSelf;
		this.currentUser = currentUser;
		this.targetUid = uid;
		initViews();
	}

	/**
	 * Each cast must match the view type in the layout, or a ClassCastException is thrown here
	 * during construction.
	 */
	private void initViews() {

		levelList = (LinearLayout) rootView.findViewById(R.id.ll_level_list);
		identificationList = (LinearLayout) rootView.findViewById(R.id.ll_identification_list);
		managerGuardLine = rootView.findViewById(R.id.view_achievement_manager_guard_line);
		managerList = (LinearLayout) rootView.findViewById(R.id.ll_manager_list);
		privilegeLine = rootView.findViewById(R.id.view_achievement_privilege_line);
		privilegeList = (LinearLayout) rootView.findViewById(R.id.ll_privilege_list);
		authenticationList = (LinearLayout) rootView.findViewById(R.id.ll_authentication);

		wealthItem = (UserCardAchievementSubItem) rootView.findViewById(R.id.rl_user_card_achievement_wealth);
		starItem = (UserCardAchievementSubItem) rootView.findViewById(R.id.rl_user_card_achievement_star);

		coverPhotoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_cover_photo);
		showTimeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_show_time);
		anchorAuthText = (TextView) rootView.findViewById(R.id.tv_anchor_authentication);
		anchorAuthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_anchor_authentication);
		managerImage1 = (ImageView) rootView.findViewById(R.id.iv_achievement_manager1);
		managerImage2 = (ImageView) rootView.findViewById(R.id.iv_achievement_manager2);
		managerImage3 = (ImageView) rootView.findViewById(R.id.iv_achievement_manager3);
		guardImage1 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard1);
		guardImage2 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard2);
		guardImage3 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard3);
		guardTypeImage1 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard1_type);
		guardTypeImage2 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard2_type);
		guardTypeImage3 = (ImageView) rootView.findViewById(R.id.iv_achievement_guard3_type);
		managerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_manager);
		intimacyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_qinmidu);
		guardLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_guard);
		myThingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_my_thing);
		vipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_vip);
		clothLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_cloth);
		medalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_medal);
		carLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_car);
		luckNumberLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_luck_number);
		armyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_army);
		armyBadge = (ArmyBadgeView) rootView.findViewById(R.id.abv_army);

		vipImage = (ImageView) rootView.findViewById(R.id.iv_vip);
		vipText = (TextView) rootView.findViewById(R.id.tv_vip);
		armyDefaultImage = (ImageView) rootView.findViewById(R.id.iv_army_default);
		medalImage = (ImageView) rootView.findViewById(R.id.iv_achieve_medal);
		carImage = (ImageView) rootView.findViewById(R.id.iv_achieve_car);
		luckNumberImage = (ImageView) rootView.findViewById(R.id.iv_luck_number);
		luckNumberText = (TextView) rootView.findViewById(R.id.tv_luck_number);
		clothImage = (ImageView) rootView.findViewById(R.id.iv_achieve_cloth);

		authenticationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_achievement_authentication);
		authenticationText = (TextView) rootView.findViewById(R.id.tv_authentication);

		// The arrays are built only after all lookups, so slot i is always the i-th numbered view
		// of each row.
		managerImages = new ImageView[]{managerImage1, managerImage2, managerImage3};
		guardImages = new ImageView[]{guardImage1, guardImage2, guardImage3};
		guardTypeImages = new ImageView[]{guardTypeImage1, guardTypeImage2, guardTypeImage3};
	}

	/**
	 * Sends a GET for this uid's check info. On a statuscode of 0 with a data object, it posts an
	 * MSTATUS event carrying checkStep and then writes the step text and colour onto
	 * anchorAuthText. Any other response is ignored, and the row keeps whatever it showed.
	 */
	private void loadCheckInfo(int uid) {
		RequestParams params = new RequestParams();
		// The uid is put into the path with %d, so uid 42 asks for "v2/users/checkinfo/42".
		String url = ServerApi.getInstance().buildUrl(String.format("v2/users/checkinfo/%d", uid));
		ResponseParser parser = new ResponseParser(1);

		HttpRequest httpRequest = new HttpRequest(url, params, parser, activity);
		httpRequest.get(new OnRequestFinishListener() {

			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object responseObj) {
				if (responseObj instanceof JSONObject) {
					JSONObject jobj = (JSONObject) responseObj;
					if (jobj != null) {
						int statuscode = jobj.optInt("statuscode");
						if (statuscode == 0) {
							JSONObject object = jobj.optJSONObject(ResponseParser.DATA_KEY);
							if (object != null) {
								int checkStep = object.optInt("checkStep");
								// The event is posted before the UI update, so subscribers get
								// checkStep even when the colour below fails to parse.
								ActionEvent actionEvent = new ActionEvent(ActionEvent.ActionType.MSTATUS, new ActionEvent.ActionParams(0, checkStep));
								EventBus.getDefault().post(actionEvent);

								String checkStepText = object.optString("checkStepText");
								String textColor = object.optString("textColor");
								try {
									// The text is set before the colour is parsed, so a bad colour
									// still leaves the new text in place.
									anchorAuthText.setText(checkStepText);
									// The server sends the colour without a leading '#', so
									// "ff6600" becomes "#ff6600" before parsing.
									int color = Color.parseColor("#" + textColor);
									anchorAuthText.setTextColor(color);
								} catch (Exception e) {
									// an invalid color leaves the default text color
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Copies optional fields from the detail JSON into userPageInfo. A field is written only when
	 * it is present and non-empty, so values already stored survive a sparse response.
	 */
	private void fillUserExtras(UserPageInfo userPageInfo, JSONObject data) {

		// isNull is true both for a missing key and for JSON null, so either one leaves the stored
		// medals untouched.
		if (!data.isNull("rcv_medals")) {
			try {
				JSONArray medalArray = data.getJSONArray("rcv_medals");
				if (medalArray != null) {
					List<ShareInfo> medals = new ArrayList<>();
					for (int i = 0; i < medalArray.length(); i++) {
						// Entries that ShareInfo.fromJson turns into null are dropped. If an
						// element is not an object, the loop stops and the JSONException is
						// caught, so setMedals is never reached.
						ShareInfo shareInfo = ShareInfo.fromJson(medalArray.getJSONObject(i).toString());
						if (shareInfo != null) {
							medals.add(shareInfo);
						}
					}
					userPageInfo.setMedals(medals);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// optString returns "" for a missing key, which skips the update. A present value must be
		// a decimal integer string, because "1200" goes through Integer.parseInt.
		String money = data.optString("money");
		if (!StringUtils.isEmpty(money)) {
			userPageInfo.setMoney(Integer.parseInt(money));
		}

		// optInt returns 0 for a missing key, so a diamond value of 0 can't be told apart from
		// absent and never overwrites the stored diamond.
		int diamond = data.optInt("diamond");
		if (diamond != 0) {
			userPageInfo.setDiamond(diamond);
		}

		// The four info objects are stored as JSON text. bindUserData parses the wealth and anchor
		// ones back with new JSONObject.
		JSONObject beauty_info = data.optJSONObject("beauty_info");
		if (beauty_info != null) {
			userPageInfo.setBeautyInfo(beauty_info.toString());
		}
		JSONObject affinity_info = data.optJSONObject("affinity_info");
		if (affinity_info != null) {
			userPageInfo.setAffinityInfo(affinity_info.toString());
		}
		JSONObject wealth_info = data.optJSONObject("wealth_info");
		if (wealth_info != null) {
			userPageInfo.setWealthInfo(wealth_info.toString());
		}
		JSONObject anchor_info = data.optJSONObject("anchor_info");
		if (anchor_info != null) {
			userPageInfo.setAnchorInfo(anchor_info.toString());
		}
		// Each army field is skipped when empty. army_level, army_role and army_id go through
		// Integer.parseInt, so they must be integer strings when present.
		if (!TextUtils.isEmpty(data.optString("army_name"))) {
			userPageInfo.setArmyName(data.optString("army_name"));
		}
		if (!TextUtils.isEmpty(data.optString("army_level"))) {
			userPageInfo.setArmyLevel(Integer.parseInt(data.optString("army_level")));
		}
		if (!TextUtils.isEmpty(data.optString("army_role"))) {
			userPageInfo.setArmyRole(Integer.parseInt(data.optString("army_role")));
		}
		if (!TextUtils.isEmpty(data.optString("army_id"))) {
			userPageInfo.setArmyId(Integer.parseInt(data.optString("army_id")));
		}
		if (!TextUtils.isEmpty(data.optString("badge_url"))) {
			userPageInfo.setBadgeUrl(data.optString("badge_url"));
		}
	}

	/**
	 * Configures the rows once per holder. Own-profile-only rows get the caller's listener, and
	 * the feature-flagged rows below get this object as their listener. The myThing row is always
	 * wired here, but bindUserData decides whether it shows.
	 */
	public void setClickListeners(View.OnClickListener clickListener) {

		// When viewing another user, both divider lines get the card-blank colour and are made
		// visible further down.
		if (!isSelf) {
			managerGuardLine.setBackgroundColor(activity.getResources().getColor(R.color.color_card_blank));
			privilegeLine.setBackgroundColor(activity.getResources().getColor(R.color.color_card_blank));
		}

		LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) levelList.getLayoutParams();
		// The own profile keeps side margins on the level list. The other-profile branch sets them
		// to 0 and removes the section backgrounds.
		if (isSelf) {
			levelParams.leftMargin = levelParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.user_card_left_right_margin);

			// The authentication list is only made visible when ID-card checking is enabled.
			// Otherwise it keeps its layout default for the own profile.
			if (ResourceConstants.isIdcardValidEnabled()) {
				authenticationList.setVisibility(View.VISIBLE);
				authenticationLayout.setOnClickListener(clickListener);
			}

			// Cloth, medal and car rows are always hidden on the own profile, whatever the feature
			// flags say.
			clothLayout.setVisibility(View.GONE);
			medalLayout.setVisibility(View.GONE);
			carLayout.setVisibility(View.GONE);

			coverPhotoLayout.setOnClickListener(clickListener);
			showTimeLayout.setOnClickListener(clickListener);
			anchorAuthLayout.setOnClickListener(clickListener);
		} else {
			levelParams.leftMargin = 0;
			levelParams.rightMargin = 0;
			identificationList.setVisibility(View.GONE);

			levelList.setBackgroundResource(0);
			identificationList.setBackgroundResource(0);
			managerList.setBackgroundResource(0);
			privilegeList.setBackgroundResource(0);
			managerGuardLine.setVisibility(View.VISIBLE);
			privilegeLine.setVisibility(View.VISIBLE);

			authenticationList.setVisibility(View.GONE);

			if (ResourceConstants.isFlagEnabled(featureMap, "clothes")) {
				clothLayout.setVisibility(View.VISIBLE);
				clothLayout.setOnClickListener(clickListener);
			} else {
				clothLayout.setVisibility(View.GONE);
			}

			if (ResourceConstants.isFlagEnabled(featureMap, "medals")) {
				medalLayout.setVisibility(View.VISIBLE);
				medalLayout.setOnClickListener(clickListener);
			} else {
				medalLayout.setVisibility(View.GONE);
			}

			if (!ResourceConstants.isFlagEnabled(featureMap, "vehicles")) {
				carLayout.setVisibility(View.GONE);
			} else {
				carLayout.setVisibility(View.VISIBLE);
				carLayout.setOnClickListener(clickListener);
			}
		}
		// The margins were changed on the LayoutParams object itself. Setting it again makes the
		// view apply the new margins.
		levelList.setLayoutParams(levelParams);

		if (ResourceConstants.isFlagEnabled(featureMap, "roommanager")) {
			managerLayout.setVisibility(View.VISIBLE);
			managerLayout.setOnClickListener(this);
		} else {
			managerLayout.setVisibility(View.GONE);
		}
		if (ResourceConstants.isFlagEnabled(featureMap, "guards")) {
			guardLayout.setVisibility(View.VISIBLE);
			guardLayout.setOnClickListener(this);
		} else {
			guardLayout.setVisibility(View.GONE);
		}
		if (ResourceConstants.isFlagEnabled(featureMap, "closeness")) {
			intimacyLayout.setVisibility(View.VISIBLE);
			intimacyLayout.setOnClickListener(this);
		} else {
			intimacyLayout.setVisibility(View.GONE);
		}
		if (ResourceConstants.isFlagEnabled(featureMap, "vips")) {
			vipLayout.setVisibility(View.VISIBLE);
			vipLayout.setOnClickListener(this);
		} else {
			vipLayout.setVisibility(View.GONE);
		}
		if (ResourceConstants.isFlagEnabled(featureMap, "carnumbers")) {
			luckNumberLayout.setVisibility(View.VISIBLE);
			luckNumberLayout.setOnClickListener(this);
		} else {
			luckNumberLayout.setVisibility(View.GONE);
		}
		if (ResourceConstants.isFlagEnabled(featureMap, "armies")) {
			armyLayout.setVisibility(View.VISIBLE);
			armyLayout.setOnClickListener(this);
			// An army row on another user's card drops its bottom line.
			if (!isSelf) {
				armyLayout.findViewById(R.id.army_bottom_line).setVisibility(View.GONE);
			}
		} else {
			armyLayout.setVisibility(View.GONE);
		}

		myThingLayout.setOnClickListener(this);
	}

	/**
	 * Fills guard slots, cloth and car images from a member group. A null group changes nothing.
	 */
	public void showAchievementImages(MemberGroup memberGroup) {
		if (null == memberGroup) {
			return;
		}

		// Guard slots come from the member group only when guard H5 is enabled. showProps fills
		// them only when it is disabled, so each mode has one writer. With 5 members, length is 3
		// and only the first three are shown.
		if (ResourceConstants.isGuardH5Enabled()) {
			if (memberGroup.getMembers() != null && memberGroup.getMembers().size() > 0) {
				int length = memberGroup.getMembers().size() < 3 ? memberGroup.getMembers().size() : 3;
				for (int i = 0; i < length; i++) {
					ImageLoader2.loadImageCached(activity, memberGroup.getMembers().get(i).getAvatar(),
							R.drawable.achievement_default_guard,
							R.drawable.achievement_default_guard,
							guardImages[i]);
					ImageLoader2.loadImageNoCache(activity, memberGroup.getMembers().get(i).getIcon(),
							guardTypeImages[i]);
				}
			}
		}

		// Cloth and car images only appear on another user's card, using the first entry of ids
		// and of names. The car comes from here only in vehicle H5 mode; otherwise
		// showMedalsAndProps sets it.
		if (!isSelf) {
			if (memberGroup.getIds() != null && memberGroup.getIds().size() > 0) {
				ImageLoader2.loadImage(activity, memberGroup.getIds().get(0), clothImage);
			}

			if (ResourceConstants.isVehicleH5Enabled()) {
				if (memberGroup.getNames() != null && memberGroup.getNames().size() > 0) {
					String url = memberGroup.getNames().get(0);
					ImageLoader.getInstance(activity).displayShowImage(url, carImage, new CarImageListener());
				}
			}
		}
	}

	/**
	 * Switches to a new target and puts every image row back to its placeholder, so images from a
	 * previous user don't stay on screen while new data loads.
	 */
	public void bindUser(UserInfo currentUser, int uid) {
		this.currentUser = currentUser;
		this.targetUid = uid;
		for (int i = 0; i < managerImages.length; i++) {
			managerImages[i].setImageResource(R.drawable.achievement_default_manager);
		}

		for (int i = 0; i < guardImages.length; i++) {
			guardImages[i].setImageResource(R.drawable.achievement_default_guard);
		}

		for (int i = 0; i < guardTypeImages.length; i++) {
			// Resource 0 clears the guard type badge images instead of showing a default.
			guardTypeImages[i].setImageResource(0);
		}

		if (ResourceConstants.isUserProfileVipH5()) {
			vipImage.setBackgroundResource(R.drawable.icon_no_vip);
		} else {
			vipImage.setBackgroundResource(0);
		}

		clothImage.setImageResource(R.drawable.iv_achieve_cloth_default);

		// The car image is made square again, width equal to height, because CarImageListener may
		// have widened it to fit an earlier bitmap.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) carImage.getLayoutParams();
		if (params != null) {
			params.width = params.height;
			carImage.setLayoutParams(params);
		}

		carImage.setImageResource(R.drawable.iv_achieve_car_default);

		luckNumberImage.setBackgroundResource(R.drawable.no_plate_number_bg);
		luckNumberText.setText("");

		armyDefaultImage.setVisibility(View.VISIBLE);
		armyBadge.setVisibility(View.GONE);
	}

	/**
	 * Returns with no change if either argument is null, so a previous userDetail stays in place.
	 * Otherwise it merges the JSON extras first, stores the detail for onClick, and then sets each
	 * row's visibility from the merged data.
	 */
	public void bindUserData(UserPageInfo userDetail, JSONObject detail, int uid) {
		if (userDetail == null || detail == null) {
			return;
		}
		fillUserExtras(userDetail, detail);
		this.userDetail = userDetail;

		try {
			// The wealth row needs both stored wealth_info text and the "userlevels" flag. Its
			// bottom line is hidden on another user's card unless that user is an anchor.
			if (!TextUtils.isEmpty(userDetail.getWealthInfo()) && ResourceConstants.isFlagEnabled(featureMap, "userlevels")) {
				wealthItem.setVisibility(View.VISIBLE);
				wealthItem.bind(activity.getString(R.string.user_achieve_title_wealth), R.drawable.achievement_wealth, new JSONObject(userDetail.getWealthInfo()), 2, isSelf);
				if (!isSelf && userDetail.getIsAnchor() != 1) {
					wealthItem.findViewById(R.id.line_bottom).setVisibility(View.GONE);
				}
			} else {
				wealthItem.setVisibility(View.GONE);
			}

			// A JSONException from either parse ends this block, so a bad wealth string also skips
			// the star item's setup.
			if (userDetail.getIsAnchor() == 1 && userDetail.getAnchorStatus() == 1 && ResourceConstants.isFlagEnabled(featureMap, "anchorlevels")) {
				starItem.setVisibility(View.VISIBLE);
				// The star-level item is built from the anchor_info text that fillUserExtras stored.
				// That string must hold JSON or the catch below fires.
				starItem.bind(activity.getString(R.string.user_achieve_title_star), R.drawable.achievement_star_level, new JSONObject(userDetail.getAnchorInfo()), 1, isSelf);
				if (!isSelf) {
					starItem.findViewById(R.id.line_bottom).setVisibility(View.GONE);
				} else {
					starItem.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
				}
			} else {
				starItem.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Cover photo and show time rows show only on the own profile of an anchor. In every other
		// case the anchor auth text is cleared.
		if (isSelf && userDetail.getIsAnchor() == 1) {
			coverPhotoLayout.setVisibility(View.VISIBLE);
			showTimeLayout.setVisibility(View.VISIBLE);
		} else {
			anchorAuthText.setText("");
			coverPhotoLayout.setVisibility(View.GONE);
			showTimeLayout.setVisibility(View.GONE);
		}

		// Check info is shown, and fetched over the network on every call, only on the own
		// profile. That happens when the user is an anchor or the realNameId.enabled constant
		// equals 1.
		boolean showCheckInfo;
		if (isSelf) {
			showCheckInfo = userDetail.getIsAnchor() == 1 || ResourceConstants.getConstantInt("realNameId.enabled") == 1;
		} else {
			showCheckInfo = false;
		}
		if (showCheckInfo) {
			anchorAuthLayout.setVisibility(View.VISIBLE);
			identificationList.setVisibility(View.VISIBLE);
			loadCheckInfo(uid);
		} else {
			identificationList.setVisibility(View.GONE);
			anchorAuthLayout.setVisibility(View.GONE);
		}

		// A non-zero army id shows the army badge; 0 falls back to the default army image.
		// onClick uses the same 0 test to decide between army entry and detail.
		if (userDetail.getArmyId() != 0) {
			armyBadge.setVisibility(View.VISIBLE);
			armyDefaultImage.setVisibility(View.GONE);
			armyBadge.setBadge(userDetail.getArmyLevel(), userDetail.getArmyName(), userDetail.getBadgeUrl());
		} else {
			armyDefaultImage.setVisibility(View.VISIBLE);
			armyBadge.setVisibility(View.GONE);
		}

		// The myThing row needs both the own profile and the "goods" flag.
		if (isSelf && ResourceConstants.isFlagEnabled(featureMap, "goods")) {
			myThingLayout.setVisibility(View.VISIBLE);
		} else {
			myThingLayout.setVisibility(View.GONE);
		}

		// On the own profile currentUser must be non-null, because its authentication status is
		// read here.
		if (isSelf) {
			authenticationText.setText(currentUser.getAuthenticationStatus());
		}
	}

	/**
	 * For a null or empty icon, the own profile shows the text label, while another user's card
	 * shows the no-VIP image at 52dp wide. A non-empty icon is loaded into the image at 52dp wide.
	 * showProps sets the width to 15dp when VIP props exist, so the later call decides the width.
	 */
	public void showVipIcon(String vipicon) {
		if (vipicon == null || vipicon.equals("")) {
			if (isSelf) {
				vipText.setVisibility(View.VISIBLE);
				vipImage.setVisibility(View.GONE);
			} else {
				vipText.setVisibility(View.GONE);
				vipImage.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vipImage.getLayoutParams();
				params.width = DensityUtils.dip2px(52.0f);
				vipImage.setLayoutParams(params);
				vipImage.setBackgroundResource(R.drawable.icon_no_vip);
			}
		} else {
			vipText.setVisibility(View.GONE);
			vipImage.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vipImage.getLayoutParams();
			params.width = DensityUtils.dip2px(52.0f);
			vipImage.setLayoutParams(params);
			ImageLoader2.loadImageIntoView(activity, vipicon, vipImage);
		}
	}

	/**
	 * Stores all four lists for onClick, then draws them. Manager slots are reset to placeholders
	 * before loading, so a shorter list than before leaves the extra slots at their defaults. For
	 * example, one manager prop fills slot 0, and slots 1 and 2 show the default.
	 */
	public void showProps(ArrayList<PropShallBean> managerProps, ArrayList<PropShallBean> guardProps, ArrayList<PropShallBean> vipProps, ArrayList<PropShallBean> luckNumberProps) {

		this.managerProps = managerProps;
		this.guardProps = guardProps;
		this.vipProps = vipProps;
		this.luckNumberProps = luckNumberProps;

		for (int i = 0; i < managerImages.length; i++) {
			managerImages[i].setImageResource(R.drawable.achievement_default_manager);
		}

		if (managerProps != null) {
			int length = managerProps.size() < 3 ? managerProps.size() : 3;
			for (int i = 0; i < length; i++) {
				ImageLoader2.loadImageCachedDefault(activity, managerProps.get(i).getAvatar(), managerImages[i]);
			}
		}

		// Guards come from props only when guard H5 is off, which is the reverse of the test in
		// showAchievementImages.
		if (!ResourceConstants.isGuardH5Enabled()) {
			if (guardProps != null) {
				int length = guardProps.size() < 3 ? guardProps.size() : 3;
				for (int i = 0; i < length; i++) {
					ImageLoader2.loadImageCached(activity, guardProps.get(i).getAnchor_avatar(), R.drawable.achievement_default_guard, R.drawable.achievement_default_guard, guardImages[i]);
					ImageLoader2.loadImageNoCache(activity, guardProps.get(i).getPic_url(), guardTypeImages[i]);
				}
			}
		}

		// Only the first VIP prop is shown, at 15dp wide.
		if (vipProps != null && vipProps.size() > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vipImage.getLayoutParams();
			params.width = DensityUtils.dip2px(15.0f);
			vipImage.setLayoutParams(params);
			ImageLoader2.loadImageIntoView(activity, vipProps.get(0).getV_url(), vipImage);
		}

		// Only the first plate number prop is used. Unlike loadCheckInfo, numColor goes straight
		// to Color.parseColor with no '#' added, so it must already be a full colour string such
		// as "#ff0000".
		if (luckNumberProps != null && luckNumberProps.size() > 0) {
			PropShallBean mainPropShallBean = luckNumberProps.get(0);
			luckNumberText.setText(mainPropShallBean.getName());
			if (!TextUtils.isEmpty(mainPropShallBean.getNumColor())) {
				luckNumberText.setTextColor(Color.parseColor(mainPropShallBean.getNumColor()));
			}
			ImageLoader2.loadImageIntoView(activity, mainPropShallBean.getPlateBg(), luckNumberImage);
		}
	}

	/**
	 * Chooses one medal and one car, then finishes through showProps. Only index 0 of each medal
	 * list is checked. A room medal with status 1 wins. Otherwise the first entry of the other
	 * list is used if its status is 1. For example, room[0].status 0 and other[0].status 1 picks
	 * the other list's medal. With neither, the medal image is cleared.
	 */
	public void showMedalsAndProps(ArrayList<PropShallBean> managerProps, ArrayList<PropShallBean> guardProps, ArrayList<PropShallBean> vipProps, ArrayList<PropShallBean> luckNumberProps, ArrayList<MedalListBean> roomMedalList, ArrayList<MedalListBean> noPokMedalList, ArrayList<PropShallBean> carProps) {

		MedalListBean mainMedal = null;
		if (roomMedalList != null && roomMedalList.size() > 0 && roomMedalList.get(0).getStatus() == 1) {
			mainMedal = roomMedalList.get(0);
		} else if (noPokMedalList != null && noPokMedalList.size() > 0 && noPokMedalList.get(0).getStatus() == 1) {
			mainMedal = noPokMedalList.get(0);
		}

		if (mainMedal != null) {
			ImageLoader2.loadImage(activity, mainMedal.getMedal_url(), medalImage);
		} else {
			medalImage.setImageDrawable(null);
		}

		// Outside vehicle H5 mode, the car is the first prop with status 1 in list order, and the
		// loop stops there.
		if (!ResourceConstants.isVehicleH5Enabled()) {
			if (carProps != null && carProps.size() > 0) {
				for (int i = 0; i < carProps.size(); i++) {
					if (carProps.get(i).getStatus() == 1) {
						ImageLoader.getInstance(activity).displayShowImage(carProps.get(i).getPic_url(), carImage, new CarImageListener());
						break;
					}
				}
			}
		}

		showProps(managerProps, guardProps, vipProps, luckNumberProps);
	}

	/**
	 * Resizes carImage to the loaded bitmap's aspect ratio while keeping the layout height.
	 */
	private class CarImageListener implements ImageLoader.ImageListener {

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response != null && response.getBitmap() != null) {
				int w = response.getBitmap().getWidth();
				int h = response.getBitmap().getHeight();

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) carImage.getLayoutParams();
				// The width is scaled by the bitmap's width-to-height ratio. With a height of 40px
				// and a 120x60 bitmap, the width becomes 40 × 2.0 = 80px.
				params.width = (int) (params.height * (w * 1.0 / h));
				carImage.setLayoutParams(params);
				carImage.setImageBitmap(response.getBitmap());
			}
		}
	}

	/**
	 * Ignores taps until bindUserData has stored a user. Most cases launch with startActivity for
	 * another user and for-result with request code 777 when targetUid equals currentUser's uid.
	 * The army cases use request code 666 in both situations.
	 */
	@Override
	public void onClick(View view) {
		if (userDetail == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.rl_achievement_manager:
				if (targetUid != currentUser.getUid()) {
					ActivityLauncher.openManagerList(activity, targetUid, managerProps);
				} else {
					ActivityLauncher.openManagerListForResult(activity, targetUid, managerProps, 777);
				}
				break;
			// The list mode comes from two tests: 0 for an own anchor, 1 for own non-anchor, 2 for
			// another anchor, 3 for another non-anchor. It is always opened for result.
			case R.id.rl_achievement_qinmidu:
				if (isSelf) {
					if (userDetail.getIsAnchor() == 1) {
						ActivityLauncher.openIntimacyList(activity, targetUid, 0, userDetail.getAvatar(), 777);
					} else {
						ActivityLauncher.openIntimacyList(activity, targetUid, 1, userDetail.getAvatar(), 777);
					}
				} else {
					if (userDetail.getIsAnchor() == 1) {
						ActivityLauncher.openIntimacyList(activity, targetUid, 2, userDetail.getAvatar(), 777);
					} else {
						ActivityLauncher.openIntimacyList(activity, targetUid, 3, userDetail.getAvatar(), 777);
					}
				}
				break;
			case R.id.rl_achievement_guard:
				// In guard H5 mode an empty configured URL makes the tap do nothing. The uid
				// parameter is 0 for the viewer's own card, so target 42 seen by user 7 adds
				// uid=42, while target 7 adds uid=0.
				if (ResourceConstants.isGuardH5Enabled()) {
					String url = ResourceConstants.getGuardMyConfigUrl();
					if (StringUtils.isEmpty(url)) {
						return;
					}
					url = new UrlBuilder(url).addParam("uid", targetUid == currentUser.getUid() ? 0 : targetUid).getUrl();
					if (targetUid != currentUser.getUid()) {
						ActivityLauncher.openHtmlDisplay(activity, "守护", url, 2, false);
					} else {
						ActivityLauncher.openHtmlDisplayForResult(activity, "守护", url, 2, false, 777);
					}
				} else if (targetUid != currentUser.getUid()) {
					ActivityLauncher.openGuardList(activity, targetUid, guardProps);
				} else {
					ActivityLauncher.openGuardListForResult(activity, targetUid, guardProps, 777);
				}
				break;
			case R.id.rl_achievement_vip:
				if (ResourceConstants.isUserProfileVipH5()) {
					String url = ResourceConstants.getPersonalMyVipUrl();
					if (!TextUtils.isEmpty(url)) {
						// The uid is appended with '&' if the URL already has a query, else with
						// '?'. So ".../vip?a=1" becomes ".../vip?a=1&uid=0" on the viewer's own
						// card.
						url += url.contains("?") ? "&" : "?";
						url += (targetUid == currentUser.getUid() ? "uid=0" : "uid=" + targetUid);
						Intent intent = new Intent(activity, HtmlDisplayActivity.class);
						intent.putExtra("title", "会员特权");
						intent.putExtra("url", url);
						intent.putExtra("displayTitle", false);

						if (targetUid != currentUser.getUid()) {
							activity.startActivity(intent);
						} else {
							activity.startActivityForResult(intent, 777);
						}
					}
				} else {
					// Outside VIP H5 mode the VIP list always opens for result, even for another
					// user.
					ActivityLauncher.openVipListForResult(activity, targetUid, vipProps, 777);
				}
				break;
			case R.id.rl_achievement_army:
				if (targetUid != currentUser.getUid()) {
					// With no army (army id 0), another user's row does nothing, while the
					// viewer's own row opens army entry.
					if (userDetail.getArmyId() == 0) {
						break;
					} else {
						ActivityLauncher.openArmyDetail(activity, userDetail.getArmyId(), 666);
					}
				} else {
					if (userDetail.getArmyId() == 0) {
						ActivityLauncher.openArmyEntry(activity, 666);
						break;
					} else {
						ActivityLauncher.openArmyDetail(activity, userDetail.getArmyId(), 666);
					}
				}
				break;
			case R.id.rl_achievement_luck_number:
				// Passes the stored plate number props, which may be null, to the list screen.
				if (targetUid != currentUser.getUid()) {
					ActivityLauncher.openLuckNumberList(activity, targetUid, luckNumberProps);
				} else {
					ActivityLauncher.openLuckNumberListForResult(activity, targetUid, luckNumberProps, 777);
				}
				break;
			// Opens the goods screen with no target uid, because this row only shows on the own
			// profile.
			case R.id.rl_achievement_my_thing:
				ActivityLauncher.openMyThings(activity);
				break;
		}
	}
}

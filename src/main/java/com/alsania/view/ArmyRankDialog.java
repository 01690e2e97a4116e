/*
 * Fetches the room's weekly army ranking and then, depending on the type passed to loadData,
 * either shows it in a dialog or posts last week's army to the room UI through EventBus. loadData
 * sends one request at a time. onDataLoaded stores the list and the last-week fields, and for type
 * 1 it builds the view through createView. createView binds the last-week header and fills exactly
 * three ranking slots through fillItems.
 */
package com.alsania.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.domain.GenericRequest;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.ArmyListBean;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ArmyRankDialog {
    private int type;
	private int lastWeekLevel;
	private String lastWeekArmyName;
	private int lastWeekContribute;
	/**
	 * These three are reused scratch references: each bindItem or bindEmptyItem call points them
	 * at the current slot's views.
	 */
	private ArmyBadgeView badgeView;
	private TextView contributeText;
	private TextView nameText;
	private CustomArmyLvlView levelView;
	private ImageView itemImage;
	private View item3;
	private View item2;
	private View item1;
	private TextView contributeView;
	private ImageView bgImage;
	private ArrayList<ArmyListBean> armyList;
	private View[] itemViews;
	/**
	 * One background per ranking slot, indexed by position 0 to 2; it must keep at least three
	 * entries to match the loop in fillItems.
	 */
	private int[] itemBgResIds = new int[] {
			R.drawable.show_room_army_week_item_1,
			R.drawable.show_room_army_week_item_2,
			R.drawable.show_room_army_week_item_3 };
	private boolean requesting;
	private AudioShowActivity activity;
	private View rootView;

	public ArmyRankDialog(AudioShowActivity activity) {
		this.activity = activity;
	}

	/**
	 * Placeholder for a slot with no ranked army: a level -1 badge with the "no army" text and no
	 * badge URL, plus a dash string as the contribution.
	 */
	private void bindEmptyItem(View itemView, int position) {
		itemView.setVisibility(View.VISIBLE);
		itemImage = (ImageView) itemView
				.findViewById(R.id.iv_show_room_item_image);
		badgeView = (ArmyBadgeView) itemView
				.findViewById(R.id.av_show_room_item_army_badge);
		contributeText = (TextView) itemView
				.findViewById(R.id.tv_show_room_item_contribute_num);
		itemImage.setBackgroundResource(itemBgResIds[position]);
		badgeView.setBadge(-1, activity.getString(R.string.show_room_no_army),
				null);
		contributeText.setText("--------");
		contributeText.setTextColor(0xff333333);
	}

	private void bindItem(ArmyListBean army, View itemView, int position) {
		itemView.setVisibility(View.VISIBLE);
		itemImage = (ImageView) itemView
				.findViewById(R.id.iv_show_room_item_image);
		badgeView = (ArmyBadgeView) itemView
				.findViewById(R.id.av_show_room_item_army_badge);
		contributeText = (TextView) itemView
				.findViewById(R.id.tv_show_room_item_contribute_num);
		itemImage.setBackgroundResource(itemBgResIds[position]);
		badgeView.setBadge(army.getArmyLevel(), army.getArmyName(),
				army.getBadgeUrl());
		contributeText.setText(String.valueOf(army.getConValue()));
	}

	/**
	 * Callback for loadData. It clears requesting first, so a failed or null reply still allows
	 * another load. If lastweekarmy is absent, the last-week fields keep their earlier values. On
	 * success, type 1 shows the dialog and type 0 posts a TextEvent with the name and level; on
	 * failure, only type 1 shows the server message.
	 */
	private void onDataLoaded(HashMap<Object, Object> result) {
		requesting = false;
		if (result == null) {
			return;
		}
		int status = (Integer) result.get(ApiPaths.statusCodeKey);
		String message = (String) result.get(ApiPaths.messageKey);
		if (status == 0) {
			ArrayList<ArmyListBean> armyList = (ArrayList<ArmyListBean>) result
					.get("armylist");
			JSONObject lastWeekArmy = (JSONObject) result.get("lastweekarmy");
			this.armyList = armyList;
			if (lastWeekArmy != null) {
				lastWeekLevel = lastWeekArmy.optInt("armyLevel");
				lastWeekArmyName = lastWeekArmy.optString("armyName");
				lastWeekContribute = lastWeekArmy.optInt("conValue");
			}
			if (type == 1) {
				DialogHelper helper = new DialogHelper();
				helper.showDialog(activity, createView(), 1.0F, 80, -1, -2, 0,
						R.style.dialog_transparent);
			} else if (type == 0) {
				EventBus.getDefault().post(
						new TextEvent("ROOM_UI_PUSH_PULL_EVENT_SET_ARMY_INFO",
								lastWeekArmyName, lastWeekLevel));
			}
		} else {
			if (type == 1) {
				Utils.showToast(activity, message);
			}
		}
	}

	/**
	 * Fills all three slots from the list. With two armies, slots 0 and 1 are bound and slot 2
	 * gets the placeholder; with a null list the slots keep their layout state.
	 */
	private void fillItems() {
		if (armyList != null) {
			for (int i = 0; i < 3; i++) {
				if (i < armyList.size()) {
					bindItem(armyList.get(i), itemViews[i], i);
				} else {
					bindEmptyItem(itemViews[i], i);
				}
			}
		}
	}

	private void bindLastWeek() {
		if (!TextUtils.isEmpty(lastWeekArmyName)) {
			bgImage.setBackgroundResource(R.drawable.show_room_army_bg);
			nameText.setText(lastWeekArmyName);
			levelView.setNumber(lastWeekLevel);
			contributeView.setText(String.valueOf(lastWeekContribute));
		}
	}

	/**
	 * The header depends on lastWeekArmyName: a non-empty name shows the last-week title and binds
	 * its data, and an empty one shows the no-last-week title instead. itemViews must be assigned
	 * before fillItems, which indexes it.
	 */
	public View createView() {
		rootView = View.inflate(activity, R.layout.show_room_army_dialog, null);
		bgImage = (ImageView) rootView
				.findViewById(R.id.iv_show_room_army_dialog_bg);
		nameText = (TextView) rootView
				.findViewById(R.id.tv_show_room_army_dialog_name);
		levelView = (CustomArmyLvlView) rootView
				.findViewById(R.id.cv_show_room_army_dialog_level);
		contributeView = (TextView) rootView
				.findViewById(R.id.tv_army_dialog_contribute);
		if (!TextUtils.isEmpty(lastWeekArmyName)) {
			rootView.findViewById(R.id.ll_last_week_title).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.tv_no_last_week_title).setVisibility(
					View.GONE);
			bindLastWeek();
		} else {
			rootView.findViewById(R.id.ll_last_week_title).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.tv_no_last_week_title).setVisibility(
					View.VISIBLE);
		}
		item1 = rootView.findViewById(R.id.show_room_army_dialog_item_1);
		item2 = rootView.findViewById(R.id.show_room_army_dialog_item_2);
		item3 = rootView.findViewById(R.id.show_room_army_dialog_item_3);
		itemViews = new View[] { item1, item2, item3 };

		fillItems();
		return rootView;
	}

	/**
	 * Records type for onDataLoaded. A call made while a request is pending is ignored, including
	 * its type.
	 */
	public void loadData(int type) {
		if (requesting) {
			return;
		}
		requesting = true;
		this.type = type;
		RequestParams params = new RequestParams();
		params.put("roomId", activity.getRoomId());
		String url = HttpRequest
				.sign("armyservice/custarmygrouprank/getLastWeekandLastWeekArmyGroup.do",
						1);
		GenericRequest request = new GenericRequest();
		HttpRequest httpRequest = new HttpRequest(url, params, request, activity);
		httpRequest.sendAsync(new OnRequestFinishListener() {
			@Override
			public void onRequestFinish(HttpRequest httpRequest, Object data) {
				HashMap<Object, Object> result = (HashMap<Object, Object>) data;
				onDataLoaded(result);
			}
		});
	}
}

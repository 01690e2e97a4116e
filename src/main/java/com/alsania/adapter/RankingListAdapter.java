/*
 * Drives an expandable ranking list. Each RankData group row shows one ranked user from getMyRank,
 * and its children show that group's getSubRanks users. Both row kinds are recycled through view
 * holders and load avatars and level badges through the shared ImageLoader; group rows also load
 * gift icons. Tapping an avatar is first reported to Tracker with the current rankTypeId and
 * rankSubtype, then routed by role type: role 2 opens CardActivity after a login check, and role 1
 * opens a pull stream. updateData swaps the groups and the subtype together and then refreshes the
 * list.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankData;
import com.alsania.domain.RankUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class RankingListAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private ArrayList<RankData> groups;
	LayoutInflater inflater;
	/**
	 * Shows the group arrow only when it is 1 and is sent with every click event. updateData
	 * replaces it.
	 */
	private int rankSubtype;
	/**
	 * Fixed at construction and used only as a parameter of click events.
	 */
	private int rankTypeId;
	ImageLoader imageLoader;

	public RankingListAdapter(Activity activity, ArrayList<RankData> groups,
	        int rankSubtype, int rankTypeId) {
		this.activity = activity;
		this.groups = groups;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rankSubtype = rankSubtype;
		this.rankTypeId = rankTypeId;
		imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Sends a click event carrying the current rank type and subtype plus the user's uid.
	 * reportRoomClick below does the same with the room id instead.
	 */
	private void reportUserClick(RankUserInfo userInfo) {
		Tracker.getInstance().track(EventBuilder.create().withCategory("Ranking").withPage("RankingList")
				.withAction("User").withType(EventType.Click).withParam("rankTypeId", rankTypeId)
				.withParam("subtype", rankSubtype).withParam("uid", userInfo.getUid()).build());
	}

	private void reportRoomClick(RankUserInfo userInfo) {
		Tracker.getInstance().track(EventBuilder.create().withCategory("Ranking").withPage("RankingList")
				.withAction("Room").withType(EventType.Click).withParam("rankTypeId", rankTypeId)
				.withParam("subtype", rankSubtype).withParam("roomId", userInfo.getRoomId()).build());
	}

	/**
	 * Both fields change before notifyDataSetChanged, so the redraw already reads the new subtype
	 * when it decides whether to show the arrow.
	 */
	public void updateData(ArrayList<RankData> groups, int rankSubtype) {
		this.groups = groups;
		this.rankSubtype = rankSubtype;
		this.notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getSubRanks().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
	        boolean isLastChild, View convertView, ViewGroup parent) {
		// Index bounds come from getChildrenCount, which reads the same getSubRanks list.
		final RankUserInfo userInfo = groups.get(groupPosition).getSubRanks()
		        .get(childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.starrank_second_layout,null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_img);
			holder.ranking = (TextView) convertView.findViewById(R.id.iv_anchor_rank_ranking);
			holder.name = (TextView) convertView.findViewById(R.id.iv_anchor_rank_name);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_lev);
			holder.value = (TextView) convertView.findViewById(R.id.iv_anchor_rank_value);
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_child);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Only the first two children get medal backgrounds; a recycled view reused at a later
		// position has its background cleared.
		if (childPosition == 0) {
			holder.ranking.setBackgroundResource(R.drawable.rank_child_silver);
		} else if (childPosition == 1) {
			holder.ranking.setBackgroundResource(R.drawable.rank_child_copper);
		} else {
			holder.ranking.setBackgroundDrawable(null);
		}
		// The colour is set on every bind, whatever the position.
		holder.ranking.setTextColor(Color.parseColor("#f4647a"));
		// With AvatarImageListener the loaded avatar goes through Utils.transformBitmap before
		// display, rather than being shown as downloaded.
		imageLoader.displayImage(userInfo.getAvatar(), holder.avatar, new AvatarImageListener(holder.avatar));
		holder.value.setText(userInfo.getRankValue() + "个");
		imageLoader.displayImage(userInfo.getCreditUrl(), holder.level);
		holder.name.setText(userInfo.getNickname());
		// A new listener is set on every bind and replaces the one from the row's previous item,
		// so a recycled avatar opens the current user.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For role 2, a click is reported and the tap stops when needLogin returns true;
				// otherwise the uid is passed as "id" to CardActivity. For role 1, the room click
				// is reported and the stream is opened with the room id and Android media URL.
				// Other role types do nothing.
				if (userInfo.getRoleType() == 2) {
					reportUserClick(userInfo);
					boolean isLogin = LoginListDialogActivity.needLogin(activity);
					if (isLogin) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, CardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", userInfo.getUid());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else if (userInfo.getRoleType() == 1) {
					reportRoomClick(userInfo);
					ActivityLauncher.openPullStream(activity, userInfo.getRoomId(),userInfo.getMediaUrlAndroid());
				}
			}
		});
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getSubRanks().size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition).getMyRank();
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("SetTextI18n")
	public View getGroupView(int groupPosition, boolean isExpanded,
	        View convertView, ViewGroup parent) {
		StairViewHolder holder;
		if (convertView == null) {
			holder = new StairViewHolder();
			convertView = inflater.inflate(R.layout.starrank_stair_layout,null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_img);
			holder.ranking = (TextView) convertView.findViewById(R.id.tv_anchor_rank_ranking);
			holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_gift);
			holder.name = (TextView) convertView.findViewById(R.id.iv_anchor_rank_name);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_lev);
			holder.value = (TextView) convertView.findViewById(R.id.iv_anchor_rank_value);
			holder.giftName = (TextView) convertView.findViewById(R.id.iv_anchor_rank_gift_name);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_arrow);
			convertView.setTag(holder);
		}else{
			holder = (StairViewHolder) convertView.getTag();
		}
		// The background and text are cleared first, because a recycled row can come from any
		// group.
		holder.ranking.setBackgroundDrawable(null);
		holder.ranking.setText("");
		// Group rows are numbered from 4: group 0 shows "4" and group 2 shows "6".
		holder.ranking.setText((groupPosition + 4) + "");
		if(rankSubtype == 1){
			holder.arrow.setVisibility(View.VISIBLE);
		}else{
			holder.arrow.setVisibility(View.GONE);
		}
		// The drawable is chosen from isExpanded even while the arrow is gone, so it is already
		// correct if a later subtype makes it visible.
		if (isExpanded) {
			holder.arrow.setBackgroundResource(R.drawable.rank_up_arrow);
		} else {
			holder.arrow.setBackgroundResource(R.drawable.rank_down_arrow);
		}
		final RankUserInfo userInfo = groups.get(groupPosition).getMyRank();
		imageLoader.displayImage(userInfo.getAvatar(), holder.avatar, new AvatarImageListener(holder.avatar));
		imageLoader.displayImage(userInfo.getGiftImage(), holder.giftIcon);
		imageLoader.displayImage(userInfo.getCreditUrl(), holder.level);
		// The badge is resized on every bind: 34dp wide for role 2, 32dp otherwise, and always
		// 15dp tall, converted to pixels. The cast requires the badge's parent to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.level.getLayoutParams();
		params.width = DensityUtils.dpToPx(userInfo.getRoleType() ==2 ? 34 : 32);
		params.height = DensityUtils.dpToPx(15);
		holder.level.setLayoutParams(params);
		holder.name.setText(userInfo.getNickname());
		holder.giftName.setText(userInfo.getGiftName());
		holder.value.setText(userInfo.getRankValue() + "个");
		// Same tap routing as child rows, using the group's own ranked user.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userInfo.getRoleType() == 2) {
					reportUserClick(userInfo);
					boolean isLogin = LoginListDialogActivity.needLogin(activity);
					if (isLogin) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, CardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", userInfo.getUid());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else if (userInfo.getRoleType() == 1) {
					reportRoomClick(userInfo);
					ActivityLauncher.openPullStream(activity, userInfo.getRoomId(),userInfo.getMediaUrlAndroid());
				}
			}
		});
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the child row views found once at inflation and reused through the view tag.
	 */
	private class ChildViewHolder {
		TextView ranking;
		ImageView avatar;
		TextView name;
		ImageView level;
		TextView value;
		RelativeLayout rowLayout;
	}

	/**
	 * Holds the group row views, which add a gift icon, a gift name and the expand arrow to the
	 * child fields.
	 */
	private class StairViewHolder {
		TextView ranking;
		ImageView avatar;
		TextView name;
		ImageView level;
		ImageView giftIcon;
		TextView value;
		TextView giftName;
		ImageView arrow;
	}

	/**
	 * An image listener bound to one avatar view. Load errors are ignored and leave the view
	 * unchanged.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {

		private ImageView avatarView;

		public AvatarImageListener(ImageView avatarView) {
			this.avatarView = avatarView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Every response, whatever the value of isImmediate, has its bitmap passed through
			// Utils.transformBitmap with 0 before it is set on the view.
			avatarView.setImageBitmap(Utils.transformBitmap(response.getBitmap(), 0));
		}
	}
}

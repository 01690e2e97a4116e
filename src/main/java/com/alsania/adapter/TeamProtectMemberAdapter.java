/*
 * Lists the members guarding an anchor, one row per member, each showing name, room id, avatar,
 * grade badge, a contribution count, a status badge and a live or resting marker. Rows are
 * recycled through MemberViewHolder and fully rebound on each getView call. Tapping a row opens
 * that member's room stream. The avatar and grade images both go through AvatarImageListener,
 * which draws them rounded.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.TeamProtectMemberBean;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

/**
 * 主播守护Adapter
 *
 */
public class TeamProtectMemberAdapter extends BaseAdapter {
	private ArrayList<TeamProtectMemberBean> members;
	private Context context;
	private LayoutInflater inflater;

	public TeamProtectMemberAdapter(Context context,
			ArrayList<TeamProtectMemberBean> members) {
		this.members = members;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list and redraws all rows.
	 */
	public void setMembers(ArrayList<TeamProtectMemberBean> members) {
		this.members = members;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	/**
	 * Returns the position rather than a bean; click handling reads the bean directly from the
	 * list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder;
		if (convertView == null) {
			holder = new MemberViewHolder();
			convertView = inflater.inflate(R.layout.team_protect_members_item,
					null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_team_member);
			holder.head = (ImageView) convertView
					.findViewById(R.id.iv_team_protect_anchor_head);
			holder.live = (ImageView) convertView
					.findViewById(R.id.iv_team_protect_anchor_live);
			holder.status = (ImageView) convertView
					.findViewById(R.id.iv_team_protect_anchor_status);
			holder.grade = (ImageView) convertView
					.findViewById(R.id.iv_team_protect_grade);
			holder.anchorName = (TextView) convertView
					.findViewById(R.id.tv_team_protect_anchor_name);
			holder.contributions = (TextView) convertView
					.findViewById(R.id.tv_team_protect_rank_contributions);
			holder.roomId = (TextView) convertView
					.findViewById(R.id.tv_team_protect_anchor_room_id);
			holder.rankLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_team_protect_rank_contributions);
			holder.points = (TextView) convertView
					.findViewById(R.id.tv_protect_anchor_points);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		// Captured as final so the click listener below opens this row's room even after the view
		// is recycled for another member.
		final TeamProtectMemberBean bean = members.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.openRoomStream(context, bean.getRoomId());
			}
		});
		holder.anchorName.setText(bean.getNickName());
		// Concatenating with the empty string turns the room id into text for the label.
		holder.roomId.setText(bean.getRoomId() + "");
		// The loader instance is fetched on each bind, and both images use a listener bound to
		// their own view, so each is drawn as a rounded bitmap.
		ImageLoader.getInstance(context).displayImage(bean.getAvatar(),
				holder.head, new AvatarImageListener(holder.head));
		ImageLoader.getInstance(context).displayImage(bean.getLevelUrl(),
				holder.grade, new AvatarImageListener(holder.grade));
		// Zero contributions hides the whole contributions block; any other value, negatives
		// included, shows the block with the number.
		if (bean.getContributions() == 0) {
			holder.rankLayout.setVisibility(View.GONE);
		} else {
			holder.rankLayout.setVisibility(View.VISIBLE);
			holder.contributions.setText(bean.getContributions() + "");
		}
		// Codes 1, 2 and 3 each pick a status badge; any other code sets nothing, so the badge
		// keeps its current background.
		switch (bean.getProtectStatus()) {
		case 1:
			holder.status
					.setBackgroundResource(R.drawable.icon_team_protect_status_new);
			break;
		case 2:
			holder.status
					.setBackgroundResource(R.drawable.icon_team_protect_status_have);
			break;
		case 3:
			holder.status
					.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
			break;
		}
		// A live status of 1 shows the live marker; every other value shows the resting one.
		if (bean.getLiveStatus() == 1) {
			holder.live
					.setBackgroundResource(R.drawable.show_status_live);
		} else {
			holder.live.setBackgroundResource(R.drawable.show_status_rest);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	class MemberViewHolder {
		RelativeLayout rootLayout;
		ImageView head;
		ImageView status;
		TextView anchorName;
		ImageView live;
		TextView roomId;
		TextView contributions;
		ImageView grade;
		RelativeLayout rankLayout;
		TextView points;
	}

	/**
	 * Replaces the loaded image with a rounded copy of the bitmap; errors are ignored and the view
	 * keeps its current image.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView view) {
			this.imageView = view;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0.0F));
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

	}

}

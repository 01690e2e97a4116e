/*
 * Lists gift notifications, one row per GiftNotice showing the sender's avatar and nickname, the
 * send time, the gift icon, name and price, the anchor value added and the count. Rows reuse a
 * ViewHolder kept in the view tag. The avatar view carries its notice as its tag, and one shared
 * click listener reads it to report a user click with the room id and open CardActivity for the
 * sender's fuid.
 */
package com.alsania.show.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.GiftNotice;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.CardActivity;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Date;

public class GiftNoticeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<GiftNotice> notices;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Sent only as the "roomId" parameter of tracking events.
	 */
	private int roomId;

	public GiftNoticeAdapter(ArrayList<GiftNotice> notices, Activity activity,
			int action, int roomId) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.notices = notices;
		this.roomId = roomId;
		imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Sends a click event under category TreasureBox, page GiftPage, action User.
	 */
	private void reportUserClick(int uid) {
		Tracker.getInstance().track(
				EventBuilder.create().withCategory("TreasureBox")
						.withPage("GiftPage").withAction("User")
						.withType(EventType.Click).withParam("uid", uid)
						.withParam("roomId", roomId).build());
	}

	public GiftNotice getNotice(int position) {
		return notices.get(position);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return getNotice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row builds its holder and stores it in the tag; a recycled row reads it back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gift_notification_cell,
					null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_gift_notification_send_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_gift_send_name);
			holder.giftIconView = (ImageView) convertView
					.findViewById(R.id.iv_gift_icon);
			holder.namePriceView = (TextView) convertView
					.findViewById(R.id.tv_gift_name_price);
			holder.beautyChangeView = (TextView) convertView
					.findViewById(R.id.tv_gift_beauty_change);
			holder.wealthChangeView = (TextView) convertView
					.findViewById(R.id.tv_gift_wealth_change);
			holder.sendDateView = (TextView) convertView
					.findViewById(R.id.tv_gift_send_dateline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GiftNotice notice = getNotice(position);
		imageLoader.displayImage(notice.avatar, holder.avatarView,
				new ScaledImageListener(holder.avatarView));
		// Set on every bind so the shared listener sees the notice now shown, not the one the
		// recycled row held before.
		holder.avatarView.setTag(notice);
		holder.avatarView.setOnClickListener(clickListener);
		holder.nameView.setText(notice.nickname);
		// dateline is given to Date as milliseconds since the epoch before formatting.
		holder.sendDateView.setText(Utils.formatTime(new Date(notice.dateline)));
		imageLoader.displayImage(notice.pic_url, holder.giftIconView);
		// The gift_price string resource sits between the gift name and its price.
		holder.namePriceView.setText(notice.name + activity.getString(R.string.gift_price)
				+ notice.price);
		holder.beautyChangeView.setText("主播值 +" + notice.add_value);
		holder.wealthChangeView.setText("数量 +" + notice.num);
		return convertView;
	}

	private class ViewHolder {
		private ImageView avatarView;
		private ImageView giftIconView;
		private TextView nameView;
		private TextView namePriceView;
		private TextView beautyChangeView;
		private TextView wealthChangeView;
		private TextView sendDateView;
	}

	/**
	 * One instance serves all rows; the id check limits it to avatar views, and it depends on the
	 * tag set in getView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			GiftNotice notice = (GiftNotice) v.getTag();
			if (v.getId() == R.id.iv_gift_notification_send_avatar) {
				reportUserClick(notice.fuid);
				Intent intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", notice.fuid);
				activity.startActivity(intent);
			}
		}
	};
}

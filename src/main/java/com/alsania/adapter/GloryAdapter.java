/*
 * Lists tribute records as rows that pair two users, each with an avatar and a nickname, with a
 * month and a two-digit day taken from the record's timestamp. All rows use one layout, and the
 * first row gets a different text color for its date. Clicking either avatar opens that user's
 * card activity, and the listener looks up the record by position when the click happens.
 */
package com.alsania.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.TributeRecord;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.bradavio.ui.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GloryAdapter extends BaseAdapter {
	ImageLoader imageLoader;
	private BaseActivity context;
	private List<TributeRecord> gloryList;

	public GloryAdapter(BaseActivity context, List<TributeRecord> glorys,
			int width) {
		this.context = context;
		this.gloryList = glorys;
		this.imageLoader = ImageLoader.getInstance(this.context);
	}

	/**
	 * The dateline is stored in seconds and Date expects milliseconds; for example 1,000,000,000
	 * becomes 1,000,000,000,000 ms.
	 */
	private Date toDate(Long dateline) {
		long l = dateline.longValue() * 1000L;
		return new Date(l);
	}

	private String formatMonth(Date date) {
		String str = null;
		// Uses the default time zone, so the month and day shown depend on the device setting.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH is zero-based, so the +1 maps January to case 1 and December to case 12.
		switch (calendar.get(Calendar.MONTH) + 1) {
		case 1:
			str = "一月";
			break;

		case 2:
			str = "二月";
			break;

		case 3:
			str = "三月";
			break;

		case 4:
			str = "四月";
			break;

		case 5:
			str = "五月";
			break;

		case 6:
			str = "六月";
			break;

		case 7:
			str = "七月";
			break;

		case 8:
			str = "八月";
			break;

		case 9:
			str = "九月";
			break;

		case 10:
			str = "十月";
			break;

		case 11:
			str = "十一月";
			break;

		case 12:
			str = "十二月";
			break;

		}
		return str;
	}

	private String formatDay(Date date) {
		String str = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Field 5 is Calendar.DAY_OF_MONTH; days below 10 are zero-padded, so 7 becomes "07".
		int day = calendar.get(5);
		if (day < 10) {
			str = "0" + day;
		} else {
			str = day + "";
		}
		return str;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to refresh the list.
	 */
	public void setData(List<TributeRecord> glorys) {
		this.gloryList = glorys;
	}

	@Override
	public int getCount() {
		return gloryList == null ? 0 : gloryList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gloryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 is type 0 and every other position is type 1; the type only selects the date
		// text color.
		int type = 0;
		if (position == 0) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		GloryViewHolder holder;
		if (convertView == null) {
			holder = new GloryViewHolder();
			convertView = View.inflate(this.context,
					R.layout.avenue_of_stars_secondary_item_c, null);
			holder.userAvatar = (ImageView) convertView
					.findViewById(R.id.iv_glory_avatar_user);
			holder.masterAvatar = (ImageView) convertView
					.findViewById(R.id.iv_glory_avatar_master);
			holder.masterName = (TextView) convertView
					.findViewById(R.id.tv_glory_name_master);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tv_glory_name_user);
			holder.monthText = (TextView) convertView
					.findViewById(R.id.tv_glory_item_month);
			holder.dayText = (TextView) convertView
					.findViewById(R.id.tv_glory_item_day);
			convertView.setTag(holder);
		} else {
			holder = (GloryViewHolder) convertView.getTag();
		}
		// Both branches set the colors, so a recycled row never keeps the first row's color.
		if (type == 0) {
			holder.monthText.setTextColor(Color.parseColor("#dc4160"));
			holder.dayText.setTextColor(Color.parseColor("#dc4160"));
		} else {
			holder.monthText.setTextColor(Color.parseColor("#333333"));
			holder.dayText.setTextColor(Color.parseColor("#333333"));
		}
		TributeRecord glory = gloryList.get(position);
		holder.masterName.setText(glory.getTargetNickname());
		holder.userName.setText(glory.getAuctorNickname());
		this.imageLoader.displayImage(glory.getAuctorAvatar(), holder.userAvatar);
		this.imageLoader.displayImage(glory.getTargetAvatar(), holder.masterAvatar);
		holder.dayText.setText(formatDay(toDate(glory.getDateline())));
		holder.monthText.setText(formatMonth(toDate(glory.getDateline())));
		
		// A new listener captures the position on every bind, so recycled avatars never keep a
		// stale position.
		holder.userAvatar.setOnClickListener(new GloryClickListener(position));
		holder.masterAvatar.setOnClickListener(new GloryClickListener(position));
		return convertView;
	}

	private class GloryViewHolder {
		ImageView userAvatar;
		ImageView masterAvatar;
		TextView masterName;
		TextView userName;
		TextView monthText;
		TextView dayText;
	}
	
	private class GloryClickListener implements View.OnClickListener {

		private int position;

		public GloryClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.iv_glory_avatar_master:
				i = new Intent();
				i.setClass(context, CardActivity.class);
				// The list is read when the click happens, so after setData the click uses the
				// current list's record at this position.
				i.putExtra("id", gloryList.get(position).getTargetUid());
				context.startActivity(i);
				break;

			case R.id.iv_glory_avatar_user:
				i = new Intent();
				i.setClass(context, CardActivity.class);
				i.putExtra("id", gloryList.get(position).getAuctorUid());
				context.startActivity(i);
				break;
			}
		}

	}
}

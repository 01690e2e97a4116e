/*
 * Lists invitation records in a ListView, showing avatar, level icon, nickname, time, type label
 * and a status area. getView reuses rows through a view holder. For each record it shows either
 * accept and refuse buttons or a status text, based on the invite status and on whether the
 * record's room id matches the userId given at construction. The two click listeners are shared by
 * all rows; each button is tagged with its record's pk id so the listener can tell rows apart.
 * setRecords replaces the contents.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.ShowRecord;
import com.alsania.image.ImageLoader2;
import com.bradavio.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class InviteRecordAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Copy-on-write list, so an iteration already in progress is not disturbed by a concurrent
	 * setRecords.
	 */
	private CopyOnWriteArrayList<ShowRecord> records = new CopyOnWriteArrayList<>();
	private ImageLoader imageLoader;
	private View.OnClickListener acceptListener;
	private View.OnClickListener refuseListener;
	private int userId;

	public InviteRecordAdapter(Context context, int userId, View.OnClickListener acceptListener, View.OnClickListener refuseListener){
		this.context = context;
		imageLoader = ImageLoader.getInstance(this.context);
		this.acceptListener = acceptListener;
		this.refuseListener = refuseListener;
		this.userId = userId;
	}

	/**
	 * Copies the given list; a null argument leaves the adapter empty.
	 */
	public void setRecords(ArrayList<ShowRecord> records){
		this.records.clear();
		if(records != null)
			this.records.addAll(records);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteViewHolder holder;
		// On first use, inflates the row and caches its child views in a holder stored as the
		// view's tag. Recycled rows take the holder back from the tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.room_pk_invite_record_item, null);
			holder = new InviteViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_pk_anchor_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.iv_pk_anchor_nickname);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_pk_anchor_level);
			holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_pk_anchor_agree);
			holder.timeText = (TextView) convertView.findViewById(R.id.iv_pk_anchor_time);
			holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_pk_anchor_refuse);
			holder.pkLevelText = (TextView) convertView.findViewById(R.id.tv_pk_anchor_pk_level_text);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_pk_anchor_status);
			convertView.setTag(holder);
		}else {
			holder = (InviteViewHolder) convertView.getTag();
		}
		ImageLoader2.loadImageCached(context,records.get(position).getAvatar(),R.drawable.icon_avator_backet_user_header,
				R.drawable.icon_avator_backet_user_header,holder.avatar);
		imageLoader.displayImage(records.get(position).getLevelIcon(), holder.levelIcon);
		holder.nickname.setText(records.get(position).getNickname());
		// The timestamp is in seconds. Multiplying by the long literal 1000 gives milliseconds in
		// long arithmetic, so the product cannot overflow an int.
		long ms = records.get(position).getTimestamp()*1000l;
		String time = new SimpleDateFormat("").format(new Date(ms));
		holder.timeText.setText(time);
		holder.pkLevelText.setVisibility(View.VISIBLE);
		// Type 0 is shown grey; any other type is shown red.
		holder.pkLevelText.setTextColor(Color.parseColor(
				(records.get(position).getPkType() == 0) ? "#999999"
						: "#ff5a5a"));
		holder.pkLevelText.setVisibility(View.VISIBLE);
		holder.pkLevelText.setText((records.get(position).getPkType() == 0) ? ""
				: "");
		holder.agreeButton.setOnClickListener(acceptListener);
		// Both tags carry the pk id, so the shared listeners know which invitation was tapped.
		holder.agreeButton.setTag(records.get(position).getPkId());
		holder.refuseButton.setTag(records.get(position).getPkId());
		holder.refuseButton.setOnClickListener(refuseListener);
		// Status 0 shows the buttons only when the record's room id equals userId, and shows
		// status text otherwise. Statuses -1 and 1 show only status text. Any other value leaves
		// the visibility the row had from its last bind.
		switch (records.get(position).getInviteStatus()){
			case 0:
				if(records.get(position).getRoomId() == userId){
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.refuseButton.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.GONE);
				}else{
					holder.agreeButton.setVisibility(View.GONE);
					holder.refuseButton.setVisibility(View.GONE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText("");
				}
				break;
			case -1:
				holder.agreeButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("");
				break;
			case 1:
				holder.agreeButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("");
				break;
		}
		return convertView;
	}

	private static class InviteViewHolder{
		private ImageView avatar;
		private TextView nickname;
		private ImageView levelIcon;
		private TextView agreeButton;
		private TextView refuseButton;
		private TextView timeText;
		private TextView pkLevelText;
		private TextView statusText;
	}

}

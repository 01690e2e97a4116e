/*
 * Shows a PK anchor ranking in which each row has the anchor's avatar, nickname and money. The
 * first row adds a champion badge and larger top margins, and the last row hides its divider.
 * setData replaces the adapter's own copy of the list and stores anchorId. Tapping an avatar, or a
 * nickname while the host AudioShowActivity is not loading, opens that anchor's room stream,
 * unless anchorId is 0 or equals that anchor's room id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.pk.PKAnchorInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class PkAnchorAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Owned by the adapter and refilled by setData, so later changes to the caller's list do not
	 * show here.
	 */
	private ArrayList<PKAnchorInfo> anchors;
	/**
	 * Compared with each anchor's room id at tap time; a value of 0 turns off all navigation.
	 */
	public int anchorId;

	public PkAnchorAdapter(Context context) {
		this.context = context;
		this.anchors = new ArrayList<PKAnchorInfo>();
	}
	
	/**
	 * A null anchorList throws from addAll. anchorId is set after notifyDataSetChanged, which has
	 * no effect on clicks because the listeners read it only when tapped.
	 */
	public void setData(ArrayList<PKAnchorInfo> anchorList,int anchorIds) {
		anchors.clear();
		anchors.addAll(anchorList);
		notifyDataSetChanged();
		anchorId = anchorIds;
	}

	@Override
	public int getCount() {
		return anchors.size();
	}
	@Override
	public Object getItem(int arg0) {
		// Unlike getItemId, returns the PKAnchorInfo at that position.
		return anchors.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AnchorHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pk_anchor_item, null);
			holder = new AnchorHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AnchorHolder) convertView.getTag();
		}
		// The existing layout params are changed in place. Both branches set every margin, so a
		// recycled row does not keep the champion spacing.
		RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
		// the first anchor is the champion and gets the crown and a larger top margin
		if (position == 0) {
			holder.champion.setVisibility(View.VISIBLE);
			// Champion row: avatar 3dp left and 8dp top, content 3dp top; other rows use a 3dp
			// avatar top and a 0 content top.
			avatarParams.setMargins(DensityUtils.dp2px(context, 3), DensityUtils.dp2px(context, 8), 0, 0);
			contentParams.setMargins(DensityUtils.dp2px(context, 5), DensityUtils.dp2px(context, 3),DensityUtils.dp2px(context, 2), 0);
		} else {
			holder.champion.setVisibility(View.GONE);
			avatarParams.setMargins(DensityUtils.dp2px(context, 3), DensityUtils.dp2px(context, 3), 0, 0);
			contentParams.setMargins(DensityUtils.dp2px(context, 5), 0,DensityUtils.dp2px(context, 2), 0);
		}
		holder.avatar.setLayoutParams(avatarParams);
		holder.content.setLayoutParams(contentParams);
		ImageLoader.getInstance(context).displayImage(anchors.get(position).getAvatar(), holder.avatar, new ScaledImageListener(holder.avatar));
		holder.nickname.setText(anchors.get(position).getNickname());
		// Concatenating with an empty string turns the number into text; a bare int passed to
		// setText would be taken as a string resource id.
		holder.money.setText("" + anchors.get(position).getMoney());
		// Reset to visible first because a recycled view may have been the last row, where the
		// divider was hidden.
		holder.divider.setVisibility(View.VISIBLE);
		if (position == anchors.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		}
		holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with anchorId 12, a row whose room id is 30 opens room 30, while a row
                // with room id 12 does nothing.
                if (anchorId != 0) {
                    if (anchors.get(position).getRoomId() != anchorId) {
                        ActivityLauncher.openRoomStream(context, anchors.get(position).getRoomId());
                    }
                }
            }
        });
		holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to AudioShowActivity on each tap, so this adapter needs that
                // activity as its context; any other context throws ClassCastException here.
                if (!((AudioShowActivity) context).isLoading) {
                    if (anchorId != 0) {
                        if (anchors.get(position).getRoomId() != anchorId) {
                            ActivityLauncher.openRoomStream(context, anchors.get(position).getRoomId());
                        }
                    }
                }
            }
        });
		return convertView;
	}

	/**
	 * Looks up the row's views once per inflated view, so getView can reuse them through the view
	 * tag.
	 */
	class AnchorHolder {

		ImageView avatar;
		TextView nickname;
		TextView money;
		ImageView champion;
		View divider;
		LinearLayout content;
		public AnchorHolder(View anchorView) {
			avatar = (ImageView) anchorView.findViewById(R.id.iv_avatar);
			nickname = (TextView) anchorView.findViewById(R.id.tv_pk_nickname);
			money = (TextView) anchorView.findViewById(R.id.tv_pk_money);
			divider = anchorView.findViewById(R.id.view_divider);
			champion = (ImageView) anchorView.findViewById(R.id.iv_pk_champion);
			content = (LinearLayout) anchorView.findViewById(R.id.pk_anchor_content);
		}
	}

}

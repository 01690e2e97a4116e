/*
 * Shows a friend list where each row displays avatar, name, an age and gender badge, zodiac sign,
 * intimacy and relation text from a UserBrief. Rows are inflated once and recycled through a
 * holder on the view's tag. Tapping an avatar opens the card page for that friend: getView stores
 * the friend's uid on the avatar under the R.id.iv_avatar key, and one shared listener reads it
 * back.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.UserBrief;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 好友列表数据展示
 */
public class FriendListAdapter extends BaseAdapter {

    private Context context;
    private List<UserBrief> friendList;
    private ImageLoader imageLoader;

    public FriendListAdapter(Context context, List<UserBrief> friendList) {
        this.context = context;
        this.friendList = friendList;
        imageLoader = ImageLoader.getInstance(context);
    }

    public void setFriendList(List<UserBrief> friendList) {
        this.friendList = friendList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as having no rows.
        return friendList == null ? 0 : friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.friend_all_dp_list_item, null);
            holder = new FriendViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.ageGenderView = (TextView) convertView.findViewById(R.id.tv_age_gender);
            holder.zodiacView = (TextView) convertView.findViewById(R.id.tv_xingzuo);
            holder.intimacyView = (TextView) convertView.findViewById(R.id.tv_intimate);
            holder.relationView = (TextView) convertView.findViewById(R.id.tv_relation);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }

        final UserBrief friendInfo = friendList.get(position);
        imageLoader.displayImage(friendInfo.getAvatar(), holder.avatarView);
        // Rebinding overwrites the uid tag, so a recycled avatar opens the friend now shown in its
        // row.
        holder.avatarView.setTag(R.id.iv_avatar, friendInfo.getUid());
        holder.avatarView.setOnClickListener(itemClickListener);

        holder.nameView.setText(friendInfo.getNickname());
        // Gender 1 gets the male symbol and background; every other value gets the female ones.
        if (friendInfo.getGender() == 1) {
            // Age and zodiac are both derived from the birthday through Utils.
            holder.ageGenderView.setText(Utils.getAge(friendInfo.getBirthday()) + " ♂");
            holder.ageGenderView.setBackgroundResource(R.drawable.male_age_bg);
        } else {
            holder.ageGenderView.setText(Utils.getAge(friendInfo.getBirthday()) + " ♀");
            holder.ageGenderView.setBackgroundResource(R.drawable.female_age_bg);
        }
        holder.zodiacView.setText(Utils.getConstellation(friendInfo.getBirthday()));
        // The localized intimacy label is prefixed to the raw intimacy value.
        holder.intimacyView.setText(convertView.getResources().getString(R.string.intimacy) + friendInfo.getIntimate());
        holder.relationView.setText(friendInfo.getCategoryDesc());
        return convertView;
    }

    private class FriendViewHolder {
        ImageView avatarView;
        TextView ageGenderView;
        TextView zodiacView;
        TextView intimacyView;
        TextView relationView;
        TextView nameView;
    }

    /**
     * One listener is shared by every avatar, and the target uid travels only in the view tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without the tag opens the card page with uid 0.
            int uid = v.getTag(R.id.iv_avatar) == null ? 0 : (Integer) v.getTag(R.id.iv_avatar);
            Intent intent;
            intent = new Intent(context, CardActivity.class);
            intent.putExtra("id", uid);
            context.startActivity(intent);
        }
    };
}

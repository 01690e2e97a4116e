/*
 * Lists users from ShowInfo records in a ListView. Each row shows a rounded avatar, nickname, an
 * age badge colored by gender, a constellation, intro text and a formatted time. When the adapter
 * is built for the friends view, each row also shows a follow button styled by the relation value,
 * plus a chat button. One shared click listener serves every clickable view: getView stores the
 * row position under the R.id.iv_both_follow tag key and the ShowInfo under the R.id.btn_chatting
 * key, and the listener reads both back and branches on the clicked view's id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.domain.ShowInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.callback.FollowClickListener;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class RelationPraseAdapter extends BaseAdapter {
    ImageLoader mVolleyImageLoader;
    private Context mContext;
    private List<ShowInfo> mData;
    private FollowClickListener mListener;
    private boolean isfriendsView = false;
    /**
     * Shared by every row, so it keeps no row state and relies on the tags set in getView;
     * position stays 0 when no position tag is present, which is the case for avatar clicks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = 0;
            ShowInfo showInfo = null;
            Intent intent;
            if (v.getTag(R.id.iv_both_follow) != null) {
                position = (int) v.getTag(R.id.iv_both_follow);
            }
            if (v.getTag(R.id.btn_chatting) != null) {
                showInfo = (ShowInfo) v.getTag(R.id.btn_chatting);
            }
            // A view without a ShowInfo tag is ignored, so every branch below can dereference
            // showInfo.
            if (showInfo == null)
                return;
            switch (v.getId()) {
                // Starts ChatActivity with a MessageUserInfo built from the row's ShowInfo, passed
                // as the "userInfo" extra.
                case R.id.btn_chatting:
                    intent = new Intent();
                    intent.setClass(mContext, ChatActivity.class);
                    MessageUserInfo friend = new MessageUserInfo();
                    friend.setScore(showInfo.getUid());
                    friend.setSignature(showInfo.getAvatar());
                    friend.setAvatar(showInfo.getNickname());
                    friend.setFanCount(showInfo.getGender());
                    intent.putExtra("userInfo", friend);
                    break;
                case R.id.iv_both_follow:
                    // Relation 0 or 1, the values drawn with usercard_no_focus_on, sends 1; every
                    // other value sends 2, e.g. relation 3 gives 2.
                    int params=showInfo.getRelation()==0||showInfo.getRelation()==1?1:2;
                    mListener.requestFriendAction(params, showInfo.getUid(), position);
                    // Returns instead of breaking because no intent is built here, so
                    // startActivity below must not run.
                    return;
                // Logs a click event carrying the user's uid before opening that user's
                // CardActivity.
                case R.id.iv_relation_prase_avatar:
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Following")
                            .withPage("FollowingPage")
                            .withAction("Room")
                            .withType(EventType.Click)
                            .withParam("uid", showInfo.getUid())
                            .build());
                    intent = new Intent(mContext, CardActivity.class);
                    intent.putExtra("id", showInfo.getUid());
                    break;
                // Any other view id stops here, so only the chat and avatar cases reach
                // startActivity with an assigned intent.
                default:
                    return;
            }
            mContext.startActivity(intent);
        }
    };
    /**
     * fromFriendsRoom fixes, for the adapter's whole lifetime, whether rows show the follow and
     * chat buttons; the data list is held as given, not copied.
     */
    public RelationPraseAdapter(Context context, List<ShowInfo> data, FollowClickListener listener, boolean fromFriendsRoom) {
        mContext = context;
        mData = data;
        mListener = listener;
        this.isfriendsView = fromFriendsRoom;
        this.mVolleyImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelationViewHolder holder;
        // Child views are looked up only when a row is first inflated; a reused view brings its
        // holder back from the view tag.
        if (convertView == null) {
            holder = new RelationViewHolder();
            convertView = View.inflate(mContext, R.layout.relation_lv_prase_item, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.tv_gender_age = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.tv_star = (TextView) convertView.findViewById(R.id.tv_relation_prase_star);
            holder.shuoShuo = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.time = (TextView) convertView.findViewById(R.id.tv_relation_prase_time);
            holder.btnFollow = (Button) convertView.findViewById(R.id.iv_both_follow);
            holder.btnChatting = (Button) convertView.findViewById(R.id.btn_chatting);
            convertView.setTag(holder);
        } else {
            holder = (RelationViewHolder) convertView.getTag();
        }
        ShowInfo info = mData.get(position);
        // Each bind gives the loader a new listener tied to this row's avatar view.
        mVolleyImageLoader.displayImage(info.getAvatar(), holder.iv_avatar, new AvatarImageListener(holder.iv_avatar));
        holder.iv_avatar.setTag(R.id.audio_play, info.getUid());
        holder.iv_avatar.setOnClickListener(clickListener);
        // When false, both buttons are left as the layout inflates them, with no listener or tags.
        if (isfriendsView) {
            holder.btnFollow.setVisibility(View.VISIBLE);

            // Relation values outside 0 to 3 set no background, so a recycled row keeps the
            // previous user's one.
            if (info.getRelation() == 0 || info.getRelation() == 1) {
                holder.btnFollow.setBackgroundResource(R.drawable.usercard_no_focus_on);
            } else if (info.getRelation() == 2) {
                holder.btnFollow.setBackgroundResource(R.drawable.usercard_focused_on);
            } else if (info.getRelation() == 3) {
                holder.btnFollow.setBackgroundResource(R.drawable.friend_relation_image);
            }
            holder.btnFollow.setOnClickListener(clickListener);
            // These are the two tags clickListener reads back; the position goes with the follow
            // button so requestFriendAction can refer to the row.
            holder.btnFollow.setTag(R.id.iv_both_follow, position);
            holder.btnFollow.setTag(R.id.btn_chatting, info);

            holder.btnChatting.setVisibility(View.VISIBLE);
            holder.btnChatting.setBackgroundResource(R.drawable.usercard_visitant_chat);
            holder.btnChatting.setTag(R.id.btn_chatting, info);
            holder.btnChatting.setOnClickListener(clickListener);
        }
        // Gender 1 selects the male badge background; any other value selects the female one. The
        // age text is the same in both branches.
        if (info.getGender() == 1) {
            holder.tv_gender_age.setBackgroundResource(R.drawable.male_age_bg);
            holder.tv_gender_age.setText(Utils.getAge(info.getBirthday()) + "");
        } else {
            holder.tv_gender_age.setBackgroundResource(R.drawable.female_age_bg);
            holder.tv_gender_age.setText(Utils.getAge(info.getBirthday()) + "");
        }
        holder.tv_name.setText(info.getNickname());
        holder.tv_star.setText(Utils.getConstellation(info.getBirthday()));
        holder.shuoShuo.setText(info.getIntro());
        holder.time.setText(Utils.formatTime(info.getDateline()));
        // Lets an avatar click find its ShowInfo.
        holder.iv_avatar.setTag(R.id.btn_chatting, info);
        return convertView;
    }

    /**
     * Rounds each loaded avatar with Utils.toRoundBitmap before showing it; errors are ignored, so
     * the view keeps whatever image it already had.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap headBitmap = response.getBitmap();
            Bitmap bitmap = Utils.toRoundBitmap(headBitmap, 0.0F);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    private class RelationViewHolder {
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_gender_age;
        TextView tv_star;
        TextView shuoShuo;
        TextView time;
        Button btnFollow, btnChatting;
    }
}

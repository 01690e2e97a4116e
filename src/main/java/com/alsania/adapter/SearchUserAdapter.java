/*
 * Lists searched users, each row with a rounded avatar, nickname, an age badge colored by gender,
 * a constellation and an intro. A chat button opens ChatActivity. The logged-in user is loaded
 * from PrefsHelper once, in the constructor, and compared with each row's uid to decide whether
 * the chat button shows. setUsers swaps the list and refreshes the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter{
    Context context;
    private UserInfo currentUser;
    private List<ShowInfo> users;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * users must be non-null until setUsers replaces it, since getCount reads its size directly;
     * the logged-in user is read once here and not refreshed.
     */
    public SearchUserAdapter(Context context,List<ShowInfo> users){
        this.context = context;
        this.users = users;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentUser = PrefsHelper.loadLoginUser(context);
    }

    public void setUsers(List<ShowInfo> users){
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows reuse the holder
        // from the view tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.search_user_cell, null);
            holder = new UserViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(R.id.iv_search_user_avatar);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_search_user_name);
            holder.ageView = (TextView)convertView.findViewById(R.id.tv_search_user_age);
            holder.constellationView = (TextView)convertView.findViewById(R.id.tv_search_user_constellation);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.tv_search_user_description);
            holder.chatButton = (ImageView)convertView.findViewById(R.id.iv_btn_chat);
            holder.bottomLine = convertView.findViewById(R.id.view_bottom_line);
            convertView.setTag(holder);
        }else{
            holder = (UserViewHolder) convertView.getTag();
        }

        // Binding is skipped for a null or empty list or an out-of-range position, leaving the
        // view with its old content.
        if(users != null && users.size() > 0 && position < users.size()){
            final ShowInfo user = users.get(position);
            this.imageLoader.displayImage(user.getAvatar(), holder.avatarView, new UserAvatarListener(holder.avatarView));
            holder.nameView.setText(user.getNickname());
            // When Utils.getAge returns -1, the age badge is left untouched, so a recycled row can
            // keep the previous user's age and background.
            int age = Utils.getAge(user.getBirthday());
            if(age != -1){
                // Only AppConfig2.GENDER_MALE selects the male background; any other value gets
                // the female one.
                if(user.getGender() == AppConfig2.GENDER_MALE) {
                    holder.ageView.setText(age + "");
                    holder.ageView.setBackgroundResource(R.drawable.male_age_bg);
                }else{
                    holder.ageView.setText(age + "");
                    holder.ageView.setBackgroundResource(R.drawable.female_age_bg);
                }
            }
            // Appends the 座 suffix to the constellation name.
            holder.constellationView.setText(Utils.getConstellation(user.getBirthday()) + "座");
            holder.descriptionView.setText(user.getIntro());

            // The chat button is shown for other users and hidden, without a listener, for your own
            // row.
            if(user.getUid() != currentUser.getUid()){
                holder.chatButton.setVisibility(View.VISIBLE);
                // A fresh listener on each bind captures this row's user and sends a
                // MessageUserInfo built from it as the "userInfo" extra.
                holder.chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        MessageUserInfo friend = new MessageUserInfo();
                        friend.setScore(user.getUid());
                        friend.setSignature(user.getAvatar());
                        friend.setAvatar(user.getNickname());
                        friend.setFanCount(user.getGender());
                        intent.putExtra("userInfo", friend);
                        context.startActivity(intent);
                    }
                });
            }else{
                // Clearing the listener matters on recycled rows, where a listener from another
                // user's row could otherwise remain.
                holder.chatButton.setVisibility(View.GONE);
                holder.chatButton.setOnClickListener(null);
            }

        }
        //去掉最后一条的底部分割线
        if(users != null && position == users.size() - 1){
            holder.bottomLine.setVisibility(View.GONE);
        }else{
            // The divider is shown again on every other row, so a recycled former last row gets it
            // back.
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class UserViewHolder{
        private ImageView avatarView;
        private TextView nameView;
        private TextView ageView;
        private TextView constellationView;
        private TextView descriptionView;
        private ImageView chatButton;
        private View bottomLine;
    }

    /**
     * Rounds the loaded avatar with Utils.toRoundBitmap before display; a failed load changes
     * nothing.
     */
    public class UserAvatarListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        public UserAvatarListener(ImageView imageView) {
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
}

/*
 * Turns a flat list of nearby users into list rows of four square tiles each. The constructor
 * measures the screen once and builds two LayoutParams that every row shares: one for the first
 * tile and one for the other three. getCount turns the user count into a row count, and getView
 * maps row position p to users 4p to 4p+3, filling or hiding each tile. Tapping a visible tile
 * starts CardActivity with that user's id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsania.image.ImageLoader;
import com.alsania.domain.NearbyUser;
import com.alsania.ui.CardActivity;
import com.alsania.view.CustomTextView;
import com.bradavio.ui.R;

import java.util.List;

public class NearbyUserAdapter extends BaseAdapter {

    private Context context;
    private List<NearbyUser> users;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Params for tile one: square, with a top margin and no left margin. The same instance is set
     * on container1 of every inflated row, so changing its fields affects all of them.
     */
    LinearLayout.LayoutParams firstParams;
    /**
     * Shared by tiles two to four; the extra left margin is the gap between neighbouring tiles.
     */
    LinearLayout.LayoutParams otherParams;

    public NearbyUserAdapter(Context context, List<NearbyUser> users) {
        this.context = context;
        this.users = users;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
        // Four tiles and three gaps fill the screen width, so each side is (width - 3 * margin) /
        // 4. For example, a 1080 px screen with a 12 px margin gives (1080 - 36) / 4 = 261 px, and
        // 4 * 261 + 3 * 12 = 1080. Integer division drops the remainder, so up to 3 px can be left
        // unused.
        int width = (wm.getDefaultDisplay().getWidth() - margin * 3) / 4;
        firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstParams.width = width;
        firstParams.height = width;
        firstParams.topMargin = margin;
        otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherParams.width = width;
        otherParams.height = width;
        otherParams.topMargin = margin;
        otherParams.leftMargin = margin;
    }

    // Four users per row
    @Override
    public int getCount() {
        int size = users.size();
        // Rounds up so a partial last row still counts. For example, 9 users give 9 / 4 = 2 full
        // rows plus 1, so 3 rows; 0 users give 0 rows.
        return size % 4 == 0 ? size / 4 : (size / 4 + 1);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder = null;
        // Inflates and wires a row only when there is no view to recycle. The holder caches all
        // sixteen child lookups and the tile params are set once here, so reused rows skip
        // findViewById.
        if (convertView == null) {
            holder = new UserHolder();
            convertView = inflater.inflate(R.layout.nearby_lv_item, null);
            holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_card_photo1);
            holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_card_photo2);
            holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_card_photo3);
            holder.photo4 = (ImageView) convertView.findViewById(R.id.iv_card_photo4);
            holder.nameText1 = (CustomTextView) convertView.findViewById(R.id.tv_user1);
            holder.nameText2 = (CustomTextView) convertView.findViewById(R.id.tv_user2);
            holder.nameText3 = (CustomTextView) convertView.findViewById(R.id.tv_user3);
            holder.nameText4 = (CustomTextView) convertView.findViewById(R.id.tv_user4);
            holder.genderText1 = (CustomTextView) convertView.findViewById(R.id.tv_user1_gender);
            holder.genderText2 = (CustomTextView) convertView.findViewById(R.id.tv_user2_gender);
            holder.genderText3 = (CustomTextView) convertView.findViewById(R.id.tv_user3_gender);
            holder.genderText4 = (CustomTextView) convertView.findViewById(R.id.tv_user4_gender);
            holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_user1);
            holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_user2);
            holder.container3 = (RelativeLayout) convertView.findViewById(R.id.rl_user3);
            holder.container4 = (RelativeLayout) convertView.findViewById(R.id.rl_user4);

            holder.container1.setLayoutParams(firstParams);
            holder.container2.setLayoutParams(otherParams);
            holder.container3.setLayoutParams(otherParams);
            holder.container4.setLayoutParams(otherParams);
            convertView.setTag(holder);
        } else {
            // The holder was stored as the view's tag when the row was first inflated, so every
            // recycled row carries one.
            holder = (UserHolder) convertView.getTag();
        }
        int maleColor = Color.parseColor("#2a92fd");
        int femaleColor = Color.parseColor("#ff85b6");
        // Index of this row's first user. For example, row 2 starts at user 8; with 9 users only
        // tile one is filled and tiles two to four are set GONE.
        int index = position * 4;
        // Each tile sets its visibility in both branches because a recycled row may come from a
        // position that filled all four tiles. Without the GONE case, users from another row would
        // stay on screen.
        if (index < users.size()) {
            NearbyUser user = users.get(index);
            holder.container1.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar(), holder.photo1);
            // Gender 2 gets the female symbol and its color; any other value falls to the male
            // symbol. The name view shows the distance followed by "km ", not a name.
            if (user.getGender() == 2) {
                holder.nameText1.setText(user.getDistance() + "km ");
                holder.genderText1.setText("♀");
                holder.genderText1.setTextColor(femaleColor);
            } else {
                holder.nameText1.setText(user.getDistance() + "km ");
                holder.genderText1.setText("♂");
                holder.genderText1.setTextColor(maleColor);
            }
            // A new listener per bind captures this user's id and replaces the one left from the
            // row's previous position.
            holder.container1.setOnClickListener(new UserClickListener(user.getUserId()));
        } else {
            holder.container1.setVisibility(View.GONE);
        }
        if (index + 1 < users.size()) {
            NearbyUser user = users.get(index + 1);
            holder.container2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar(), holder.photo2);
            if (user.getGender() == 2) {
                holder.nameText2.setText(user.getDistance() + "km ");
                holder.genderText2.setText("♀");
                holder.genderText2.setTextColor(femaleColor);
            } else {
                holder.nameText2.setText(user.getDistance() + "km ");
                holder.genderText2.setText("♂");
                holder.genderText2.setTextColor(maleColor);
            }
            holder.container2.setOnClickListener(new UserClickListener(user.getUserId()));
        } else {
            holder.container2.setVisibility(View.GONE);
        }
        if (index + 2 < users.size()) {
            NearbyUser user = users.get(index + 2);
            holder.container3.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar(), holder.photo3);

            if (user.getGender() == 2) {
                holder.nameText3.setText(user.getDistance() + "km ");
                holder.genderText3.setText("♀");
                holder.genderText3.setTextColor(femaleColor);
            } else {
                holder.nameText3.setText(user.getDistance() + "km ");
                holder.genderText3.setText("♂");
                holder.genderText3.setTextColor(maleColor);
            }
            holder.container3.setOnClickListener(new UserClickListener(user.getUserId()));
        } else {
            holder.container3.setVisibility(View.GONE);
        }
        if (index + 3 < users.size()) {
            NearbyUser user = users.get(index + 3);
            holder.container4.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar(), holder.photo4);
            if (user.getGender() == 2) {
                holder.nameText4.setText(user.getDistance() + "km ");
                holder.genderText4.setText("♀");
                holder.genderText4.setTextColor(femaleColor);
            } else {
                holder.nameText4.setText(user.getDistance() + "km ");
                holder.genderText4.setText("♂");
                holder.genderText4.setTextColor(maleColor);
            }
            holder.container4.setOnClickListener(new UserClickListener(user.getUserId()));
        } else {
            holder.container4.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Per-row cache of the four tiles' views, numbered 1 to 4, where tile 1 is the one given
     * firstParams.
     */
    private class UserHolder {
        ImageView photo1;
        ImageView photo2;
        ImageView photo3;
        ImageView photo4;
        CustomTextView nameText1;
        CustomTextView nameText2;
        CustomTextView nameText3;
        CustomTextView nameText4;
        CustomTextView genderText1;
        CustomTextView genderText2;
        CustomTextView genderText3;
        CustomTextView genderText4;
        RelativeLayout container1;
        RelativeLayout container2;
        RelativeLayout container3;
        RelativeLayout container4;
    }

    /**
     * Holds the user id by value, so a click opens the user who was bound when the listener was
     * created.
     */
    private class UserClickListener implements View.OnClickListener {
        private int userId;
        public UserClickListener(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // Uses the context passed to the adapter's constructor. The id is sent as an int under
            // the extra key "id".
            Intent it = new Intent(context, CardActivity.class);
            it.putExtra("id", userId);
            context.startActivity(it);
        }
    }
}

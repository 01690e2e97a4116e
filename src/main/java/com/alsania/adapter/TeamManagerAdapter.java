/*
 * Lists the members of a team together with the actions the signed-in user may take on each one.
 * The constructor loads the signed-in user once. setManagers then stores the list and the viewer's
 * own TeamPersonBean, taking the viewer's role from it, and must run before rows are bound because
 * getView reads both. Each bind places section headers from the manager and member totals and
 * picks the arrow and one of four authority panels from both roles and the row's isShowPower flag.
 * It then loads the avatar and badge images and tags every action button with the row's bean for
 * the shared clickListener.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.TeamManagerBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class TeamManagerAdapter extends BaseAdapter {
    private OnClickListener clickListener;
    private Activity activity;
    private List<TeamManagerBean> managers;
    /**
     * Loaded once in the constructor. Its user id is compared with each row's uid to find the
     * viewer's own row, so a change of login is not seen until a new adapter is built.
     */
    private UserInfo userSession;
    /**
     * The viewer's role, copied from selfPerson in setManagers and compared in getView with 0, 1
     * and 2.
     */
    private int armyRole;
    /**
     * Supplies the header totals; getArmyManagerTotalNum also marks the index where the member
     * section starts.
     */
    private TeamPersonBean selfPerson;

    public TeamManagerAdapter(Activity activity, OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        userSession = PrefsHelper.loadLoginUser(activity);
    }

    /**
     * teamPersons must not be null, because its role is read immediately. The list is held by
     * reference, and the view is refreshed afterwards.
     */
    public void setManagers(ArrayList<TeamManagerBean> managers, TeamPersonBean teamPersons) {
        this.selfPerson = teamPersons;
        this.managers = managers;
        armyRole = selfPerson.getArmyRole();
        notifyDataSetChanged();
    }

    /**
     * Reports 0 before setManagers, so no rows exist while selfPerson is still unset.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (managers != null) {
            size = managers.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamManagerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TeamManagerViewHolder();
            // Inflated with the application context and no parent, so the layout's root layout
            // parameters are not applied.
            convertView = View.inflate(activity.getApplicationContext(), R.layout.team_manager_view, null);
            viewHolder.icon = convertView.findViewById(R.id.team_manager_icon);
            viewHolder.armyRoleText = convertView.findViewById(R.id.team_manager_armyrole);
            viewHolder.levelIcon = convertView.findViewById(R.id.team_manager_level);
            viewHolder.arrowIcon = convertView.findViewById(R.id.team_manager_arrow);
            viewHolder.titleFg = convertView.findViewById(R.id.iv_team_title_fg);
            viewHolder.signIcon = convertView.findViewById(R.id.team_manager_sign);
            viewHolder.powerIcon = convertView.findViewById(R.id.team_manager_power_icon);
            viewHolder.nameText = convertView.findViewById(R.id.team_manager_name);
            viewHolder.titleText = convertView.findViewById(R.id.team_manager_title);
            viewHolder.undoIcon = convertView.findViewById(R.id.team_manager_undo_icon);
            viewHolder.undoName = convertView.findViewById(R.id.team_manager_undo_name);

            viewHolder.idLayout = convertView.findViewById(R.id.rl_team_manager_id);

            viewHolder.undoBtn1 = convertView.findViewById(R.id.team_undo_btn1);
            viewHolder.kickedBtn1 = convertView.findViewById(R.id.team_kicked_btn1);
            viewHolder.messageBtn1 = convertView.findViewById(R.id.team_message_btn1);
            viewHolder.homeBtn1 = convertView.findViewById(R.id.team_home_btn1);
            viewHolder.sendGiftBtn1 = convertView.findViewById(R.id.team_sendgift_btn1);
            viewHolder.sendGiftBtn4 = convertView.findViewById(R.id.team_sendgift_btn4);

            viewHolder.kickedBtn2 = convertView.findViewById(R.id.team_kicked_btn2);
            viewHolder.messageBtn2 = convertView.findViewById(R.id.team_message_btn2);
            viewHolder.homeBtn2 = convertView.findViewById(R.id.team_home_btn2);

            viewHolder.messageBtn3 = convertView.findViewById(R.id.team_message_btn3);
            viewHolder.homeBtn3 = convertView.findViewById(R.id.team_home_btn3);

            viewHolder.authority1 = convertView.findViewById(R.id.team_manager_authority1);
            viewHolder.authority2 = convertView.findViewById(R.id.team_manager_authority2);
            viewHolder.authority3 = convertView.findViewById(R.id.team_manager_authority3);
            viewHolder.authority4 = convertView.findViewById(R.id.team_manager_authority4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TeamManagerViewHolder) convertView.getTag();
        }

        TeamManagerBean mamager = managers.get(position);
        viewHolder.titleText.setVisibility(View.GONE);
        // The list is read as managers first, then members. Row 0 opens the manager section with
        // the manager total, and the row at index getArmyManagerTotalNum opens the member section.
        // With 3 managers and 10 members, the headers sit on rows 0 and 3.
        if (position == 0) {
            viewHolder.titleFg.setVisibility(View.VISIBLE);
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(activity.getResources().getString(R.string.army_guard_member_and_manager) + "(" + selfPerson.getArmyManagerTotalNum() + "人)");
        } else if (position == selfPerson.getArmyManagerTotalNum()) {
            viewHolder.titleFg.setVisibility(View.VISIBLE);
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(activity.getResources().getString(R.string.army_guard_member) + "(" + selfPerson.getArmyMemberTotalNum() + "人)");
        } else {
            // Other rows hide the header explicitly, since a recycled view may have shown one.
            viewHolder.titleFg.setVisibility(View.GONE);
            viewHolder.titleText.setVisibility(View.GONE);
        }

        // When isShowPower is set, the row normally shows an up arrow and one authority panel. In
        // the else branch below, every panel is hidden and the arrow uses the down image.
        if (mamager.isShowPower()) {
            // On the viewer's own row, only a viewer of role 2 gets panel 4 and a visible up
            // arrow. For other roles the arrow is made invisible and no panel shows.
            if (mamager.getUid() == userSession.getUserId()) {
                if (mamager.getUid() == userSession.getUserId()) {
                    if (armyRole == 2) {
                        viewHolder.arrowIcon.setBackgroundResource(R.drawable.showself_team_up);
                        viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                        viewHolder.authority1.setVisibility(View.GONE);
                        viewHolder.authority2.setVisibility(View.GONE);
                        viewHolder.authority3.setVisibility(View.GONE);
                        viewHolder.authority4.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.arrowIcon.setBackgroundResource(R.drawable.showself_team_down);
                        viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
                        viewHolder.authority1.setVisibility(View.GONE);
                        viewHolder.authority2.setVisibility(View.GONE);
                        viewHolder.authority3.setVisibility(View.GONE);
                        viewHolder.authority4.setVisibility(View.GONE);
                    }
                }
            } else {
                // On another member's row the panel depends on both roles. Viewer role 0 gets
                // panel 3. Viewer role 1 gets panel 2 for a role-0 row and panel 3 for role 1 or
                // 2. Viewer role 2 gets panel 1 for roles 0 and 1 and panel 4 for role 2.
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.arrowIcon.setBackgroundResource(R.drawable.showself_team_up);
                if (armyRole == 0) {
                    viewHolder.authority1.setVisibility(View.GONE);
                    viewHolder.authority2.setVisibility(View.GONE);
                    viewHolder.authority3.setVisibility(View.VISIBLE);
                    viewHolder.authority4.setVisibility(View.GONE);
                } else if (armyRole == 1 && mamager.getArmyRole() == 0) {
                    viewHolder.authority1.setVisibility(View.GONE);
                    viewHolder.authority2.setVisibility(View.VISIBLE);
                    viewHolder.authority3.setVisibility(View.GONE);
                    viewHolder.authority4.setVisibility(View.GONE);
                } else if ((armyRole == 1 && mamager.getArmyRole() == 1) || (armyRole == 1 && mamager.getArmyRole() == 2)) {
                    viewHolder.authority1.setVisibility(View.GONE);
                    viewHolder.authority2.setVisibility(View.GONE);
                    viewHolder.authority3.setVisibility(View.VISIBLE);
                    viewHolder.authority4.setVisibility(View.GONE);
                } else if (armyRole == 2 && mamager.getArmyRole() == 0) {
                    // Panel 1 is made visible only in this branch and the next, and each of them
                    // sets undoIcon and undoName, so the panel never shows text left by another
                    // row. This branch uses the add-manager image and string.
                    viewHolder.authority1.setVisibility(View.VISIBLE);
                    viewHolder.authority2.setVisibility(View.GONE);
                    viewHolder.authority3.setVisibility(View.GONE);
                    viewHolder.authority4.setVisibility(View.GONE);
                    viewHolder.undoIcon.setBackgroundResource(R.drawable.showself_team_set_btn);
                    viewHolder.undoName.setText(activity.getResources().getString(R.string.team_add_manager));
                } else if (armyRole == 2 && mamager.getArmyRole() == 1) {
                    viewHolder.authority1.setVisibility(View.VISIBLE);
                    viewHolder.authority2.setVisibility(View.GONE);
                    viewHolder.authority3.setVisibility(View.GONE);
                    viewHolder.authority4.setVisibility(View.GONE);
                    // Same panel for a role-1 row, switched to the remove-manager image and
                    // string.
                    viewHolder.undoIcon.setBackgroundResource(R.drawable.showself_team_undo_btn);
                    viewHolder.undoName.setText(activity.getResources().getString(R.string.team_remove_manager));
                } else if (armyRole == 2 && mamager.getArmyRole() == 2) {
                    viewHolder.authority1.setVisibility(View.GONE);
                    viewHolder.authority2.setVisibility(View.GONE);
                    viewHolder.authority3.setVisibility(View.GONE);
                    viewHolder.authority4.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With isShowPower unset, the arrow is invisible only on the viewer's own row when the
            // viewer's role is 0 or 1, and visible in every other case.
            if (mamager.getUid() == userSession.getUserId()) {
                if (armyRole == 0 || armyRole == 1) {
                    viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                }
            } else {
               viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            }
            viewHolder.arrowIcon.setBackgroundResource(R.drawable.showself_team_down);
            viewHolder.authority1.setVisibility(View.GONE);
            viewHolder.authority2.setVisibility(View.GONE);
            viewHolder.authority3.setVisibility(View.GONE);
            viewHolder.authority4.setVisibility(View.GONE);
        }

        // The avatar goes through TeamManagerIconListener and the level badge through
        // TeamManagerBadgeListener, which also resizes the view. The title image is loaded
        // straight into powerIcon with no listener.
        ImageLoader.getInstance(activity).displayImage(mamager.getAvatar(), viewHolder.icon, new TeamManagerIconListener(viewHolder.icon));
        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.nameText.setText(mamager.getNickName());

        viewHolder.armyRoleText.setVisibility(View.VISIBLE);
        // Role 1 shows the manager label and role 2 the captain label, each on its own background.
        // Any other role clears the label and hides it.
        if (mamager.getArmyRole() == 1) {
            viewHolder.armyRoleText.setText(activity.getResources().getString(R.string.army_guard_manager));
            viewHolder.armyRoleText.setBackgroundResource(R.drawable.showself_team_admin_back);
        } else if (mamager.getArmyRole() == 2) {
            viewHolder.armyRoleText.setText(activity.getResources().getString(R.string.army_guard_captain));
            viewHolder.armyRoleText.setBackgroundResource(R.drawable.showself_team_commander_back);
        } else {
            viewHolder.armyRoleText.setText("");
            viewHolder.armyRoleText.setVisibility(View.GONE);
        }
        viewHolder.levelIcon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance(activity).displayImage(mamager.getNormalImage(), viewHolder.levelIcon, new TeamManagerBadgeListener(viewHolder.levelIcon));
        ImageLoader.getInstance(activity).displayImage(mamager.getTitleUrl(), viewHolder.powerIcon);
        // Only a getIsSign value of exactly 1 shows the sign icon.
        if (mamager.getIsSign() == 1) {
            viewHolder.signIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.signIcon.setVisibility(View.GONE);
        }

        // idLayout is tagged with the Integer position, while the action buttons below carry the
        // TeamManagerBean. The shared clickListener must therefore cast each tag according to
        // which view fired.
        viewHolder.idLayout.setTag(position);
        viewHolder.idLayout.setOnClickListener(clickListener);

        // All buttons are rewired on every bind, so a recycled row's buttons refer to the bean it
        // now shows.
        viewHolder.undoBtn1.setTag(mamager);
        viewHolder.undoBtn1.setOnClickListener(clickListener);

        viewHolder.kickedBtn1.setTag(mamager);
        viewHolder.kickedBtn1.setOnClickListener(clickListener);
        viewHolder.kickedBtn2.setTag(mamager);
        viewHolder.kickedBtn2.setOnClickListener(clickListener);

        viewHolder.homeBtn1.setTag(mamager);
        viewHolder.homeBtn1.setOnClickListener(clickListener);
        viewHolder.homeBtn2.setTag(mamager);
        viewHolder.homeBtn2.setOnClickListener(clickListener);
        viewHolder.homeBtn3.setTag(mamager);
        viewHolder.homeBtn3.setOnClickListener(clickListener);

        viewHolder.messageBtn1.setTag(mamager);
        viewHolder.messageBtn1.setOnClickListener(clickListener);
        viewHolder.messageBtn2.setTag(mamager);
        viewHolder.messageBtn2.setOnClickListener(clickListener);
        viewHolder.messageBtn3.setTag(mamager);
        viewHolder.messageBtn3.setOnClickListener(clickListener);

        viewHolder.sendGiftBtn1.setTag(mamager);
        viewHolder.sendGiftBtn1.setOnClickListener(clickListener);

        viewHolder.sendGiftBtn4.setTag(mamager);
        viewHolder.sendGiftBtn4.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Fits the loaded badge to a height of 15 dp while keeping its aspect ratio, and adds a 4 dp
     * right margin. Each listener creates one LayoutParams object and reuses it across its
     * responses.
     */
    private class TeamManagerBadgeListener implements ImageListener {

        private ImageView imageView;
        private LinearLayout.LayoutParams layoutParams;

        public TeamManagerBadgeListener(ImageView imageView) {
            this.imageView = imageView;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageContainer container, boolean isCached) {
            // A response without a bitmap leaves the view's size and image unchanged.
            if (container != null && container.getBitmap() != null) {
                layoutParams.height = DensityUtils.dpToPx(activity, 15);
                // The width in dp is the bitmap width times 15, divided by its height in integer
                // arithmetic. A 60 by 20 bitmap gives 900/20 = 45 dp, and a 50 by 20 bitmap gives
                // 750/20 = 37 dp after truncation.
                layoutParams.width = DensityUtils.dpToPx(activity, container.getBitmap().getWidth() * 15 / container.getBitmap().getHeight());
                layoutParams.rightMargin = DensityUtils.dpToPx(activity, 4);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(container.getBitmap());
            }
        }
    }

    /**
     * Sets the avatar on the view after passing the bitmap through Utils.transformBitmap; load
     * errors are ignored.
     */
    public class TeamManagerIconListener implements ImageListener {
        private ImageView imageView;

        public TeamManagerIconListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageContainer container, boolean isCached) {
            imageView.setImageBitmap(Utils.transformBitmap(container.getBitmap(), 0.0f));
        }
    }

    /**
     * Child views are looked up once per inflated row and reused through the row's tag.
     */
    private class TeamManagerViewHolder {
        ImageView icon;
        ImageView arrowIcon;
        TextView armyRoleText;
        ImageView levelIcon;
        TextView nameText;
        ImageView powerIcon;
        ImageView signIcon;
        ImageView titleFg;
        TextView titleText;
        TextView undoIcon;
        TextView undoName;

        RelativeLayout idLayout;

        RelativeLayout undoBtn1;
        RelativeLayout kickedBtn1;
        RelativeLayout messageBtn1;
        RelativeLayout homeBtn1;
        RelativeLayout sendGiftBtn1;
        RelativeLayout sendGiftBtn4;

        RelativeLayout kickedBtn2;
        RelativeLayout messageBtn2;
        RelativeLayout homeBtn2;

        RelativeLayout messageBtn3;
        RelativeLayout homeBtn3;

        LinearLayout authority1;
        LinearLayout authority2;
        LinearLayout authority3;
        LinearLayout authority4;
    }
}

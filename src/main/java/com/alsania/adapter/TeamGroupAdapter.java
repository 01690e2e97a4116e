/*
 * Lists team groups. Each row shows a two-color label with the group's show id, a member count, a
 * level badge, the leader's name, a transformed icon and a join button. setTeamGroups replaces the
 * list and refreshes the view, and until it is called getCount reports 0. The join button carries
 * its TeamGroupBean as a tag and reports to the clickListener passed to the constructor. Tapping
 * elsewhere on the row opens TeamPersonActivity for that group.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.alsania.show.bean.TeamGroupBean;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 军团adapter
 */
public class TeamGroupAdapter extends BaseAdapter {

    private Context context;
    private OnClickListener clickListener;
    /**
     * Held by reference and read on every bind; getCount treats null as an empty list.
     */
    private List<TeamGroupBean> teamGroups;

    public void setTeamGroups(List<TeamGroupBean> teamGroups) {
        this.teamGroups = teamGroups;
        notifyDataSetChanged();
    }

    public TeamGroupAdapter(Context context, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        imageLoader = ImageLoader.getInstance(context);
    }

    ImageLoader imageLoader;

    @Override
    public int getCount() {
        int size = 0;
        if (teamGroups != null && teamGroups.size() > 0) {
            size = teamGroups.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return teamGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamGroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TeamGroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.team_group_item, parent, false);
            viewHolder.icon = convertView.findViewById(R.id.iv_team_group_icon);
            viewHolder.badgeIcon = convertView.findViewById(R.id.iv_team_bade_icon);
            viewHolder.levelView = convertView.findViewById(R.id.layout_team_group_level);
            viewHolder.nickNameView = convertView.findViewById(R.id.tv_team_group_nickName);
            viewHolder.numberView = convertView.findViewById(R.id.tv_team_group_number);
            viewHolder.nameView = convertView.findViewById(R.id.tv_team_group_name);
            viewHolder.joinView = convertView.findViewById(R.id.tv_team_group_join);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TeamGroupViewHolder) convertView.getTag();
        }
        final TeamGroupBean teamGroup = teamGroups.get(position);

        String armyGuard = context.getResources().getString(R.string.army_guard);
        // The show id is wrapped in parentheses and drawn in the second color after the army_guard
        // text, so for show id 1234 the red part reads (1234).
        String showId = "(" + teamGroup.getShowId() + ")";
        SpannableString armyName = MessageSpanBuilder.buildTwoColorText(armyGuard, Color.parseColor("#616161"),showId,Color.parseColor("#e22f5a"));
        viewHolder.nickNameView.setText(armyName);

        // Shown as current members over capacity, for example 12/50.
        viewHolder.numberView.setText(teamGroup.getTotalMember() + "/" + teamGroup.getContainPerson());
        viewHolder.levelView.setBadge(teamGroup.getArmyLevel() , teamGroup.getArmyName(), teamGroup.getBadgeUrl());
        viewHolder.nameView.setText(context.getResources().getString(R.string.army_team_commander) + teamGroup.getNickName());
        imageLoader.displayImage(teamGroup.getArmyIconUrl(), viewHolder.icon, new TeamGroupIconListener(viewHolder.icon));
        viewHolder.joinView.setText(context.getResources().getString(R.string.join));
        // The tag lets the shared clickListener find which group's join button was pressed.
        viewHolder.joinView.setTag(teamGroup);
        viewHolder.joinView.setOnClickListener(clickListener);
        // A new listener is set on each bind, so a recycled row opens the group it now shows
        // rather than the group it was first built for; the group's id travels as the jid extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeamPersonActivity.class);
                intent.putExtra("jid", teamGroup.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Receives the icon load result and sets it on the view after passing it through
     * Utils.transformBitmap. Load errors are ignored, which leaves the view as it was.
     */
    public class TeamGroupIconListener implements ImageListener {
        private ImageView imageView;

        public TeamGroupIconListener(ImageView imageView) {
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
     * Child views are found once per inflated row and kept in the row's tag.
     */
    private class TeamGroupViewHolder {
        ImageView icon;
        ImageView badgeIcon;
        ArmyBadgeView levelView;
        TextView nickNameView;
        TextView numberView;
        TextView nameView;
        TextView joinView;
    }
}

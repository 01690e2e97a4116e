/*
 * Shows each Partner as a row with avatar, name, an age badge colored by gender, constellation,
 * intro and vote count. Rows keep a VoterViewHolder in their tag, so a recycled view skips its
 * findViewById lookups.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.Partner;
import com.alsania.utils.AppConfig;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.List;

public class VoterAdapter extends BaseAdapter {
    /**
     * May be null; getCount then returns 0 and getView binds nothing.
     */
    private List<Partner> voters;

    ImageLoader imageLoader;
    LayoutInflater inflater;
    private Context context;

    public VoterAdapter(Context context, List<Partner> voters) {
        this.context = context;
        this.voters = voters;
        this.imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        int size = 0;
        if (voters != null) {
            size = voters.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        VoterViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the list sets the row's layout params when it adds the
            // row.
            convertView = inflater.inflate(R.layout.activity_voter_cell, null);
            viewHolder = new VoterViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_activity_voter_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_activity_voter_name);
            viewHolder.ageGenderView = (TextView) convertView.findViewById(R.id.tv_activity_voter_age_gender);
            viewHolder.constellationView = (TextView) convertView.findViewById(R.id.tv_activity_voter_constellation);
            viewHolder.introView = (TextView) convertView.findViewById(R.id.tv_activity_voter_intro);
            viewHolder.voteNumView = (TextView) convertView.findViewById(R.id.tv_activity_vote_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VoterViewHolder) convertView.getTag();
        }
        // An out-of-range position returns the reused view with its previous contents unchanged.
        if (voters != null && voters.size() > 0 && position < voters.size()) {
            Partner voter = voters.get(position);
            imageLoader.displayImage(voter.getAvatar(), viewHolder.avatarView);
            viewHolder.nameView.setText(voter.getUsername());
            // Any gender value other than GENDER_FEMALE gets the male background and text.
            if (voter.getGender() == AppConfig.GENDER_FEMALE) {
                viewHolder.ageGenderView.setBackgroundResource(R.drawable.female_age_bg);
                // The age is computed from the birthday and followed by the gender label, for
                // example "24 " and then FEMALE_TEXT.
                viewHolder.ageGenderView.setText(String.format("%d %s", Utils.getAge(voter.getBirthday()), AppConfig.FEMALE_TEXT));
            } else {
                viewHolder.ageGenderView.setBackgroundResource(R.drawable.male_age_bg);
                viewHolder.ageGenderView.setText(String.format("%d %s", Utils.getAge(voter.getBirthday()), AppConfig.MALE_TEXT));
            }
            String cons = Utils.getConstellation(voter.getBirthday());
            viewHolder.constellationView.setText(cons);
            viewHolder.constellationView.setBackgroundResource(R.drawable.female_star_bg);
            // The localized vote word is appended to the format, so 12 votes shows "12" followed
            // by that string.
            viewHolder.voteNumView.setText(String.format("%d" + context.getString(R.string.vote), voter.getVoteNum()));
            viewHolder.introView.setText(voter.getIntro());
        }
        return convertView;
    }

    private class VoterViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView ageGenderView;
        private TextView constellationView;
        private TextView introView;
        private TextView voteNumView;
    }
}

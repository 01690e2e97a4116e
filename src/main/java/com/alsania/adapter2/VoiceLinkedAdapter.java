/*
 * Lists users waiting on or linked to voice seats in an AdapterView. Each row shows an avatar, a
 * wealth icon, the nickname, a gender badge, an index counted from 1 and the seat number from the
 * user record. The list and a status code are fixed at construction, and the status decides
 * whether the accept and refuse buttons appear. Both buttons report to one ViewActionListener with
 * the clicked view and the row's user, so the listener tells them apart by the view.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.model.VoiceLinkedUser;
import com.alsania.image.ImageLoader2;
import com.alsania.utils.Utils;
import com.alsania.viewlistener.ViewActionListener;
import com.bradavio.ui.R;

import java.util.List;

public class VoiceLinkedAdapter extends BaseAdapter {
    private Context context;
    private List<VoiceLinkedUser> users;
    private ViewActionListener listener;
    private int status;
    private int selectedIndex=-1;

    public VoiceLinkedAdapter(Context context,List<VoiceLinkedUser> users,int status,ViewActionListener listener) {
        this.context=context;
        // The list is held by reference, so the caller's changes appear after notifyDataSetChanged
        // without a new adapter.
        this.users=users;
        this.status=status;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if(users!=null){
            return users.size();
        }else{
            return 0;
        }

    }

    @Override
    public Object getItem(int index) {
        // Unlike getCount, this needs a non-null list and an index inside it.
        return users.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VoiceLinkedViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_linked, null);
            holder = new VoiceLinkedViewHolder();

            holder.avatarView= (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.wealthIcon=(ImageView)convertView.findViewById(R.id.iv_wealth);
            holder.nicknameText= (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.genderText= (TextView) convertView.findViewById(R.id.tv_gender);
            holder.stateText= (TextView) convertView.findViewById(R.id.tv_state);
            holder.refuseButton= (ImageView) convertView.findViewById(R.id.iv_voice_refuse);
            holder.acceptButton= (ImageView) convertView.findViewById(R.id.iv_voice_accept);
            holder.indexText= (TextView) convertView.findViewById(R.id.tv_voice_linked_index);
            convertView.setTag(holder);
        } else {
            holder = (VoiceLinkedViewHolder) convertView.getTag();
        }
        VoiceLinkedUser user=users.get(position);
        ImageLoader2.loadCachedImage(user.getAvatar(),holder.avatarView);
        ImageLoader2.loadImageWithViewContext(Utils.getWealthLevelIcon(user.getGrade()),holder.wealthIcon);
        // The seat label comes from the user's seatNumber, e.g. 3 reads 3号麦位, while the index text
        // counts rows from 1.
        holder.stateText.setText(user.getSeatNumber()+"号麦位");
        holder.indexText.setText((position+1)+"");
        holder.nicknameText.setText(user.getNickname());

        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // users.get runs at click time with the position captured at bind, so it reads
                // whatever sits at that index in the shared list at that moment.
                listener.onAction(v,users.get(position));
            }
        });

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(v,users.get(position));
            }
        });

        //性别
        if(user.getGender()!=0){
            // Gender 0 hides the badge; 1 uses the male drawable, and any other non-zero value
            // uses the female one.
            holder.genderText.setVisibility(View.VISIBLE);
            holder.genderText.setBackgroundResource(user.getGender() == 1 ? R.drawable.male_age : R.drawable.female_age);
        }else {
            holder.genderText.setVisibility(View.GONE);
        }
        //按钮
        if(status==0
                || status==1){
            // Only status 0 or 1 shows the accept and refuse buttons; any other status hides both,
            // e.g. status 2 gives rows without actions.
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.refuseButton.setVisibility(View.VISIBLE);
        }else {
            holder.acceptButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Caches the child views of one inflated row and is stored as that row's tag.
     */
    private class VoiceLinkedViewHolder {
        private ImageView avatarView;
        private ImageView wealthIcon;
        private TextView nicknameText;
        private TextView genderText;
        private TextView indexText;
        private TextView stateText;
        private ImageView refuseButton;
        private ImageView acceptButton;
    }
}

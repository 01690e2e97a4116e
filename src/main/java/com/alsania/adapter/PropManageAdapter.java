/*
 * Shows PropShallBean items two per row, each card with an avatar loaded through ImageLoader, a
 * nickname and an action area with two buttons. setData replaces the list and refreshes the views,
 * and getCount stays 0 until it is called. Card height is set once per inflated row from type, and
 * type also decides whether the action area shows. Both buttons on each card report to the one
 * listener passed in, with the item as the view tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class PropManageAdapter extends BaseAdapter {
    private List<PropShallBean> items;

    private SettingsManager appManager;
    private Activity activity;
    /**
     * Only value 1 is tested. It gives 150 dp cards with the action area shown; any other value
     * gives 115 dp cards with it hidden.
     */
    private int type;

    private int screenWidth;
    private View.OnClickListener clickListener;
    private ImageLoader imageLoader;

    public PropManageAdapter(Activity activity, int type, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.type = type;
        appManager = SettingsManager.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
    }

    /**
     * Must be called before rows appear, because getView reads items directly while getCount
     * returns 0 for a null list.
     */
    public void setData(List<PropShallBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    // Two items per row
    @Override
    public int getCount() {
        if(items != null){
            int size = items.size();
            // Rounds up. For example, 3 items make 2 rows, and the second row fills only its left
            // card.
            return size % 2 == 0 ? size / 2 : (size / 2 + 1);
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not an item; items reach the listener through the button tags.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropManageHolder holder;
        View cView = convertView;
        if(cView == null){
            holder = new PropManageHolder();
            cView = View.inflate(activity.getApplicationContext(), R.layout.card_show_manage_list_item, null);
            holder.layout1 = (RelativeLayout)cView.findViewById(R.id.rl_motoring1);
            holder.icon1 = (ImageView)cView.findViewById(R.id.iv_card_motoring_icon1);
            holder.isUserTag1 = (ImageView)cView.findViewById(R.id.tv_isuser_motoring1);
            holder.nameText1 = (TextView)cView.findViewById(R.id.rv_card_motoring_name1);
            holder.actionLayout1 = (LinearLayout) cView.findViewById(R.id.ll_card_privilege_action1);
            holder.useButton1 = (TextView)cView.findViewById(R.id.user_card_motoring_use1);
            holder.cancelButton1 = (TextView)cView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.layout2 = (RelativeLayout)cView.findViewById(R.id.rl_motoring2);
            holder.icon2 = (ImageView)cView.findViewById(R.id.iv_card_motoring_icon2);
            holder.isUserTag2 = (ImageView)cView.findViewById(R.id.tv_isuser_motoring2);
            holder.nameText2 = (TextView)cView.findViewById(R.id.rv_card_motoring_name2);
            holder.actionLayout2 = (LinearLayout) cView.findViewById(R.id.ll_card_privilege_action2);
            holder.useButton2 = (TextView)cView.findViewById(R.id.user_card_motoring_use2);
            holder.cancelButton2 = (TextView)cView.findViewById(R.id.user_card_motoring_cancleuser2);

            // Heights are written into the inflated views' own layout params only when the row is
            // created. Recycled rows keep these heights, and type is assigned only in the
            // constructor.
            if(type == 1) {
                holder.layout1.getLayoutParams().height = DensityUtils.dpToPx(activity, 150.0F);
                holder.layout2.getLayoutParams().height = DensityUtils.dpToPx(activity, 150.0F);
            }else{
                holder.layout1.getLayoutParams().height = DensityUtils.dpToPx(activity, 115.0F);
                holder.layout2.getLayoutParams().height =  DensityUtils.dpToPx(activity, 115.0F);
            }

            cView.setTag(holder);
        }else{
            holder = (PropManageHolder)cView.getTag();
        }
        // Row p shows items 2p and 2p + 1. For example, row 1 covers items 2 and 3.
        int index = position * 2;
        if(index < items.size()){
            holder.layout1.setVisibility(View.VISIBLE);
            PropShallBean item = items.get(index);
            // The in-use marker is made visible for every bound item, whatever its status.
            holder.isUserTag1.setVisibility(View.VISIBLE);
            // Each bind passes a new ScaledImageListener built for the target icon view.
            imageLoader.displayImage(item.getAvatar(), holder.icon1, new ScaledImageListener(holder.icon1));
            // A null or empty nickname hides the name view, so no text from the row's previous
            // item stays on screen.
            if(!TextUtils.isEmpty(item.getNickname())){
                holder.nameText1.setVisibility(View.VISIBLE);
                holder.nameText1.setText(item.getNickname());
            }else{
                holder.nameText1.setVisibility(View.GONE);
            }

            // Buttons are bound even when the action area is hidden; the tag carries the item to
            // the shared listener.
            holder.useButton1.setOnClickListener(clickListener);
            holder.useButton1.setTag(item);
            holder.cancelButton1.setOnClickListener(clickListener);
            holder.cancelButton1.setTag(item);
            if(type == 1){
                holder.actionLayout1.setVisibility(View.VISIBLE);
            }else{
                holder.actionLayout1.setVisibility(View.GONE);
            }
        }else{
            holder.layout1.setVisibility(View.GONE);
        }
        index = index + 1;
        if(index < items.size()){
            holder.layout2.setVisibility(View.VISIBLE);
            PropShallBean item = items.get(index);
            holder.isUserTag2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getAvatar(), holder.icon2, new ScaledImageListener(holder.icon2));

            if(!TextUtils.isEmpty(item.getNickname())){
                holder.nameText2.setVisibility(View.VISIBLE);
                holder.nameText2.setText(item.getNickname());
            }else{
                holder.nameText2.setVisibility(View.GONE);
            }

            holder.useButton2.setOnClickListener(clickListener);
            holder.useButton2.setTag(item);
            holder.cancelButton2.setOnClickListener(clickListener);
            holder.cancelButton2.setTag(item);
            if(type == 1){
                holder.actionLayout2.setVisibility(View.VISIBLE);
            }else{
                holder.actionLayout2.setVisibility(View.GONE);
            }
        }else{
            // The empty right slot is set INVISIBLE rather than GONE as the left slot is, so it
            // still takes its space in the row.
            holder.layout2.setVisibility(View.INVISIBLE);
        }
        return cView;
    }

    /**
     * Caches both cards' views per row, with suffix 1 for the left card and suffix 2 for the
     * right.
     */
    private class PropManageHolder{
        RelativeLayout layout1;
        ImageView icon1;
        ImageView isUserTag1;

        TextView nameText1;
        LinearLayout actionLayout1;
        TextView useButton1;
        TextView cancelButton1;

        RelativeLayout layout2;
        ImageView icon2;
        ImageView isUserTag2;

        TextView nameText2;
        LinearLayout actionLayout2;
        TextView useButton2;
        TextView cancelButton2;
    }
}

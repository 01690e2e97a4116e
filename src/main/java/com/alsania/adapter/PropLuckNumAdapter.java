/*
 * Shows a list of PropShallBean items two per row, each card with a luck number, a name label, a
 * remaining-time line and two buttons. Items arrive through setData, which replaces the list and
 * refreshes the views; until then getCount reports no rows. The constructor fixes both card sizes
 * from the screen width and type, and getView uses type again to decide whether the buttons
 * appear. Both buttons on every card call the one listener passed in, with the card's item set as
 * the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.show.bean.PropShallBean;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class PropLuckNumAdapter extends BaseAdapter {

    private List<PropShallBean> items;

    private SettingsManager appManager;
    private Activity activity;
    /**
     * Only value 1 is tested. It gives taller cards with the buttons shown; any other value gives
     * shorter cards with the buttons hidden.
     */
    private int type;
    private int screenWidth;

    LinearLayout.LayoutParams firstItemParams;
    LinearLayout.LayoutParams secondItemParams;
    private View.OnClickListener clickListener;

    public PropLuckNumAdapter(Activity activity, int type,  View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.type = type;
        appManager = SettingsManager.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        firstItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each card is half the screen minus 15 px wide, and type 1 cards are half the screen tall
        // while others are 40 px shorter. For example, on a 1080 px screen cards are 525 px wide
        // and 540 or 500 px tall.
        if(type == 1){
            firstItemParams.width = screenWidth / 2 - 15;
            firstItemParams.height = screenWidth / 2;
            secondItemParams.width = screenWidth / 2 - 15;
            secondItemParams.height = screenWidth / 2;
        }else{
            firstItemParams.width = screenWidth / 2 - 15;
            firstItemParams.height = screenWidth / 2 - 40;
            secondItemParams.width = screenWidth / 2 - 15;
            secondItemParams.height = screenWidth / 2 - 40;
        }
        // Only the right card gets a gap: 525 + 10 + 525 = 1060 px on a 1080 px screen. Both
        // params objects are shared by every row this adapter inflates.
        secondItemParams.leftMargin = 10;
    }

    /**
     * Must be called before rows can appear. getView reads items directly and relies on getCount
     * returning 0 while items is null.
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
            // Rounds up. For example, 5 items give 2 full rows plus 1, so 3 rows, and the last row
            // shows only its left card.
            return size % 2 == 0 ? size / 2 : size / 2 + 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not an item; items reach the click listener only through the
        // button tags set in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LuckNumHolder holder;
        View cView = convertView;
        // Created from the assets on every getView call, and applied only to cards with a
        // non-empty luck number.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/NewRankBoardRankNumberFont.ttf");
        if(cView == null){
            holder = new LuckNumHolder();
            // Inflated with the application context and no parent. The shared params set below
            // then decide each card's size.
            cView = View.inflate(activity.getApplicationContext(), R.layout.card_show_luck_num_list_item, null);
            holder.layout1 = (RelativeLayout)cView.findViewById(R.id.rl_motoring1);
            holder.isUserTag1 = (TextView)cView.findViewById(R.id.tv_isuser_motoring1);
            holder.nameText1 = (TextView)cView.findViewById(R.id.rv_card_motoring_name1);
            holder.luckNumText1 = (TextView)cView.findViewById(R.id.tv_card_achievement_lucknum1);
            holder.effectiveText1 = (TextView)cView.findViewById(R.id.rv_card_motoring_effective1);
            holder.useButton1 = (TextView)cView.findViewById(R.id.user_card_motoring_use1);
            holder.cancelButton1 = (TextView)cView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.layout2 = (RelativeLayout)cView.findViewById(R.id.rl_motoring2);
            holder.isUserTag2 = (TextView)cView.findViewById(R.id.tv_isuser_motoring2);
            holder.nameText2 = (TextView)cView.findViewById(R.id.rv_card_motoring_name2);
            holder.luckNumText2 = (TextView)cView.findViewById(R.id.tv_card_achievement_lucknum2);
            holder.effectiveText2 = (TextView)cView.findViewById(R.id.rv_card_motoring_effective2);
            holder.useButton2 = (TextView)cView.findViewById(R.id.user_card_motoring_use2);
            holder.cancelButton2 = (TextView)cView.findViewById(R.id.user_card_motoring_cancleuser2);

            holder.layout1.setLayoutParams(firstItemParams);
            holder.layout2.setLayoutParams(secondItemParams);

            cView.setTag(holder);
        }else{
            holder = (LuckNumHolder)cView.getTag();
        }
        // Row p holds items 2p and 2p + 1. For example, with 5 items, row 2 fills the left card
        // from item 4 and hides the right card.
        int index = position * 2;
        if(index < items.size()){
            holder.layout1.setVisibility(View.VISIBLE);
            PropShallBean item = items.get(index);
            // Hidden first so the tag shows only for status 1. The branch below sets every view
            // both ways because a recycled row may still show the previous item's state.
            holder.isUserTag1.setVisibility(View.GONE);
            // Status 1 gives the use button the label and drawable of the cancel state and shows
            // the tag; any other status gives the plain use label and drawable.
            if(item.getStatus() == 1){
                holder.useButton1.setText("取消使用");
                holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
                holder.isUserTag1.setVisibility(View.VISIBLE);
            }else{
                holder.isUserTag1.setVisibility(View.GONE);
                holder.useButton1.setText("使用");
                holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_use);
            }
            // A null or empty luck number hides the view; a present one is drawn fake-bold in the
            // asset font.
            if(!TextUtils.isEmpty(item.getLuck_number())){
                holder.luckNumText1.setText(item.getLuck_number());
                holder.luckNumText1.getPaint().setFakeBoldText(true);
                holder.luckNumText1.setVisibility(View.VISIBLE);
                holder.luckNumText1.setTypeface(tf);
            }else{
                holder.luckNumText1.setVisibility(View.GONE);
            }
            // The name itself is never displayed: a non-empty name only switches on a fixed label.
            if(!TextUtils.isEmpty(item.getName())){
                holder.nameText1.setVisibility(View.VISIBLE);
                holder.nameText1.setText("用户靓号");
            }else{
                holder.nameText1.setVisibility(View.GONE);
            }
            // A zero or negative remain hides the line; a positive value is printed inside a fixed
            // label.
            if(item.getRemain() > 0){
                holder.effectiveText1.setVisibility(View.VISIBLE);
                holder.effectiveText1.setText("有效期：" + item.getRemain() + "天");
            }else{
                holder.effectiveText1.setVisibility(View.GONE);
            }
            // Both buttons share the caller's listener, and the view tag is what tells it which
            // item was tapped.
            holder.useButton1.setOnClickListener(clickListener);
            holder.useButton1.setTag(item);

            holder.cancelButton1.setOnClickListener(clickListener);
            holder.cancelButton1.setTag(item);
            // Buttons are bound in every mode but shown only for type 1.
            if(type == 1){
                holder.useButton1.setVisibility(View.VISIBLE);
                holder.cancelButton1.setVisibility(View.VISIBLE);
            }else{
                holder.useButton1.setVisibility(View.GONE);
                holder.cancelButton1.setVisibility(View.GONE);
            }
        }else{
            holder.layout1.setVisibility(View.GONE);
        }
        // The right card repeats the left card's steps for the next item. The bounds check hides
        // it when the list has an odd length.
        index = index + 1;
        if(index < items.size()){
            holder.layout2.setVisibility(View.VISIBLE);
            PropShallBean item = items.get(index);
            holder.isUserTag2.setVisibility(View.GONE);
            if(item.getStatus() == 1){
                holder.useButton2.setText("取消使用");
                holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
                holder.isUserTag2.setVisibility(View.VISIBLE);
            }else{
                holder.isUserTag2.setVisibility(View.GONE);
                holder.useButton2.setText("使用");
                holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_use);
            }
            if(!TextUtils.isEmpty(item.getLuck_number())){
                holder.luckNumText2.setText(item.getLuck_number());
                holder.luckNumText2.getPaint().setFakeBoldText(true);
                holder.luckNumText2.setVisibility(View.VISIBLE);
                holder.luckNumText2.setTypeface(tf);
            }else{
                holder.luckNumText2.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(item.getName())){
                holder.nameText2.setVisibility(View.VISIBLE);
                holder.nameText2.setText("用户靓号");
            }else{
                holder.nameText2.setVisibility(View.GONE);
            }
            if(item.getRemain() > 0){
                holder.effectiveText2.setVisibility(View.VISIBLE);
                holder.effectiveText2.setText("有效期：" + item.getRemain() + "天");
            }else{
                holder.effectiveText2.setVisibility(View.GONE);
            }
            holder.useButton2.setOnClickListener(clickListener);
            holder.useButton2.setTag(item);
            holder.cancelButton2.setOnClickListener(clickListener);
            holder.cancelButton2.setTag(item);
            if(type == 1){
                holder.useButton2.setVisibility(View.VISIBLE);
                holder.cancelButton2.setVisibility(View.VISIBLE);
            }else{
                holder.useButton2.setVisibility(View.GONE);
                holder.cancelButton2.setVisibility(View.GONE);
            }
        }else{
            holder.layout2.setVisibility(View.GONE);
        }
        return cView;
    }

    /**
     * Caches both cards' views per row, with suffix 1 for the left card and suffix 2 for the
     * right.
     */
    private class LuckNumHolder{
        RelativeLayout layout1;
        TextView isUserTag1;
        TextView nameText1;
        TextView luckNumText1;
        TextView effectiveText1;
        TextView useButton1;
        TextView cancelButton1;

        RelativeLayout layout2;
        TextView isUserTag2;
        TextView nameText2;
        TextView luckNumText2;
        TextView effectiveText2;
        TextView useButton2;
        TextView cancelButton2;
    }

}

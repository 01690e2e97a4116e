/*
 * Shows a fixed set of GiftItem tiles, each with an image, a dark mask over unavailable gifts and
 * an optional value with its unit. reorderGifts rebuilds the list: available gifts stay at their
 * indices, while the other slots are refilled in random order from a pool made of the given gifts
 * followed by the current unavailable ones. It then notifies the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.GiftItem;
import com.alsania.utils.DebugLog;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Random;

public class RewardGiftAdapter extends BaseAdapter {
    private ArrayList<GiftItem> gifts;
    private LayoutInflater inflater;

    /**
     * 构造方法
     */
    public RewardGiftAdapter(ArrayList<GiftItem> items, Context context) {
        // Null or empty data is rejected up front, so the adapter starts with at least one gift.
        if (items == null || items.isEmpty())
            throw new IllegalArgumentException("the data of Adapter can't be Empty !");
        else {
            inflater = LayoutInflater.from(context);
            gifts = items;
        }
    }

    public GiftItem getGift(int index) {
        return gifts.get(index);
    }

    /**
     * 重新排列礼物
     */
    public void reorderGifts(ArrayList<GiftItem> given) {
        ArrayList<GiftItem> temp = new ArrayList<>(9);
        ArrayList<GiftItem> shuffled = new ArrayList<>();
        ArrayList<Integer> blurred = new ArrayList<>();
        ArrayList<Integer> shuffle = new ArrayList<>();
        // Splits indices by availability: available ones stay in place, unavailable ones are the
        // slots to refill.
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).available) blurred.add(i);
            else shuffle.add(i);
        }
        // The candidate pool is the given gifts first, then the unavailable gifts in their current
        // order.
        shuffled.addAll(given);
        for (int i = 0; i < shuffle.size(); i++) {
            shuffled.add(gifts.get(shuffle.get(i)));
        }

        ArrayList<Integer> order = new ArrayList<>();
        Random random = new Random();
        // Draws until every number from 0 to n-1 has appeared once, n being the number of slots to
        // refill; with n = 0 the loop does not run. Only the first n pool entries can be picked.
        // For example, with 4 gifts, only index 1 available and one given gift G, the pool is G,
        // g0, g2, g3, and the three slots get G, g0 and g2 in random order.
        for (int i = 0; i < shuffle.size(); ) {
            int number = random.nextInt(shuffle.size());
            if (!order.contains(number)) {
                order.add(number);
                i++;
            }
        }
        for (int i = 0; i < order.size(); i++) {
            temp.add(shuffled.get(order.get(i)));
        }
        // The indices ascend, so inserting each available gift at its old index puts it back
        // exactly and the list keeps its original size; in the example g1 returns to index 1.
        for (int i = 0; i < blurred.size(); i++) {
            temp.add(blurred.get(i), gifts.get(blurred.get(i)));
        }
        gifts = temp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return getGift(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 视图整合
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RewardViewHolder holder;
        if (convertView == null) {
            holder = new RewardViewHolder();
            convertView = inflater.inflate(R.layout.reward_item, null, false);
            holder.frontImage = (ImageView) convertView.findViewById(R.id.iv_front);
            holder.giftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            holder.giftImage = (ImageView) holder.giftLayout.findViewById(R.id.iv_gift);
            holder.valueText = (TextView) holder.giftLayout.findViewById(R.id.tv_value);
            holder.blackMask = (ImageView) holder.giftLayout.findViewById(R.id.iv_black);
            convertView.setTag(holder);
        } else {
            holder = (RewardViewHolder) convertView.getTag();
        }
        GiftItem giftItem = getGift(position);
        // Reads the bitmap size for logging, so each GiftItem needs a non-null bitmap here as well
        // as at setImageBitmap below.
        DebugLog.logInfo("Bitmap", "w " + giftItem.bitmap.getWidth() + "; h " + giftItem.bitmap.getHeight());
        // Both branches set the mask, so a recycled view never keeps the previous gift's state.
        if (giftItem.available) {
            holder.blackMask.setVisibility(View.INVISIBLE);
        } else {
            holder.blackMask.setVisibility(View.VISIBLE);
        }
        // A zero count hides the value; a positive count shows it again on a recycled view.
        if (giftItem.value > 0) {
            holder.valueText.setText(giftItem.value + "" + giftItem.getUnit());
            holder.valueText.setVisibility(View.VISIBLE);
        } else {
            holder.valueText.setVisibility(View.GONE);
        }
        holder.giftImage.setImageBitmap(giftItem.bitmap);
        return convertView;
    }

    /**
     * 内部类
     */
    private class RewardViewHolder {
        public ImageView frontImage;
        public RelativeLayout giftLayout;
        public ImageView giftImage;
        public TextView valueText;
        public ImageView blackMask;
    }
}

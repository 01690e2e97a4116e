/*
 * Shows medals two per row in a list: setData stores the flat medal list and asks the list to
 * refresh, getCount turns its size into a row count, and getView fills the left and right cells of
 * each row from indices 2*position and 2*position+1. Each row view is inflated once and then
 * reused, with its child views cached in a MedalViewHolder kept in the view's tag. The style
 * passed to the constructor is fixed for the adapter's life and decides the cell height and
 * whether the action button is shown and clickable. Clicks on action buttons go to the one shared
 * listener, which gets the tapped medal from the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.show.bean.MedalListBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 勋章列表适配器
 */
public class MedalListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * One listener is shared by every action button in every row; it only receives clicks for
     * owned medals when style is 1, and it finds the medal from the clicked view's tag.
     */
    private View.OnClickListener clickListener;
    private SettingsManager appConfig;
    private ImageLoader imageLoader;

    /**
     * 每个item的style 为 1 表示 有操作栏，不为1则没有
     */
    private int style;

    /**
     * Flat list holding two medals per row; it stays null until setData is called, and getCount
     * reports no rows while it is null.
     */
    private List<MedalListBean> medals;

    //屏幕的宽度
    private int screenWidth;

    /**
     * The image loader is fetched with the application context rather than the activity, while the
     * activity is kept for strings, resources and dp conversion.
     */
    public MedalListAdapter(Activity activity, int style, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.style = style;
        appConfig = SettingsManager.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
    }


    /**
     * The list is stored by reference, and notifyDataSetChanged makes the list view ask getCount
     * again and rebind the visible rows.
     */
    public void setData(List<MedalListBean> medals) {
        this.medals = medals;
        //刷新界面
        this.notifyDataSetChanged();
    }

    /**
     * The row count is the medal count divided by two, rounded up, so an odd last medal gets a row
     * of its own: 4 medals give 2 rows, 5 medals give 5/2 + 1 = 3 rows, and an empty or null list
     * gives 0.
     */
    @Override
    public int getCount() {
        if (this.medals != null) {
            int count = this.medals.size();
            if (count % 2 == 0) {
                return count / 2;
            } else {
                return count / 2 + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the row position boxed as an Integer, not a medal; the medals for row p are at
     * indices 2*p and 2*p+1 of the list.
     */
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
        MedalViewHolder holder = null;

        // A new row view is built only when nothing is offered for reuse; lookups and height setup
        // happen once here, and later calls reuse the cached holder.
        if (convertView == null) {
            holder = new MedalViewHolder();
            convertView = View.inflate(this.activity.getApplicationContext(), R.layout.card_show_medal_list_item, null);

            holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            holder.statusText1 = (TextView) convertView.findViewById(R.id.tv_isuser_motoring1);
            holder.validityText1 = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
            holder.actionText1 = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
            holder.nameText1 = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);

            holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            holder.statusText2 = (TextView) convertView.findViewById(R.id.tv_isuser_motoring2);
            holder.validityText2 = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
            holder.actionText2 = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
            holder.nameText2 = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);

            // Heights are set only when a row is inflated, which is enough because style never
            // changes after construction; with style 1 the cell is 170dp tall to leave room for
            // the action button, otherwise 133dp.
            if (this.style == 1) {
                holder.container1.getLayoutParams().height = DensityUtils.dip2px(this.activity, 170);
                holder.container2.getLayoutParams().height = DensityUtils.dip2px(this.activity, 170);
            } else {
                holder.container1.getLayoutParams().height = DensityUtils.dip2px(this.activity, 133);
                holder.container2.getLayoutParams().height = DensityUtils.dip2px(this.activity, 133);
            }
            // The holder rides in the view's tag so that a reused convertView can give back its
            // child views without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (MedalViewHolder) convertView.getTag();
        }
        // Row 2, for example, shows medals 4 and 5; with 5 medals the right index 5 is out of
        // range and only the left cell is filled.
        int leftIndex = position * 2;
        int rightIndex = leftIndex + 1;

        // The left cell is made visible again because a reused row may have hidden it for an
        // earlier, shorter list.
        if (leftIndex < this.medals.size()) {
            holder.container1.setVisibility(View.VISIBLE);
            MedalListBean item = this.medals.get(leftIndex);

            holder.nameText1.setText(item.getDesc());

            // An owned medal shows the wear or take-off button and its remaining days; is_use 1
            // means currently worn and 0 means owned but not worn.
            if (item.getStatus() == 1) {                        //  1：已获得
                if (item.getIs_use() == 1) {
                    //已佩戴
                    holder.actionText1.setText(this.activity.getString(R.string.medal_cancel_adorn));
                    holder.actionText1.setBackgroundResource(R.drawable.card_privilege_more_item_delete_demount_cancel);
                    holder.actionText1.setTextColor(Color.parseColor("#ff2439"));
                    holder.statusText1.setText(this.activity.getString(R.string.medal_wearing));
                    holder.statusText1.setBackgroundResource(R.drawable.card_privilege_status_wearing);
                    holder.validityText1.setVisibility(View.VISIBLE);
                    // The text is built as HTML so that the validity count and day suffix take a
                    // separate color from the service-time label before it.
                    holder.validityText1.setText(Html.fromHtml(this.activity.getString(R.string.service_time) +
                            "：<font color=\"#e22f5a\">" + item.getValidity() + this.activity.getString(R.string.recharge_item_day)));
                } else if (item.getIs_use() == 0) {
                    holder.actionText1.setText(this.activity.getString(R.string.medal_adorn));
                    holder.actionText1.setBackgroundResource(R.drawable.card_privilege_more_item_enter_wear_use);
                    holder.actionText1.setTextColor(Color.parseColor("#6db144"));
                    holder.statusText1.setText(this.activity.getString(R.string.medal_have_got));
                    holder.statusText1.setBackgroundResource(R.drawable.card_privilege_status_acquired);
                    holder.validityText1.setVisibility(View.VISIBLE);
                    holder.validityText1.setText(Html.fromHtml(this.activity.getString(R.string.service_time) +
                            "：<font color=\"#e22f5a\">" + item.getValidity() + this.activity.getString(R.string.recharge_item_day)));
                }
            } else {
                if (item.getStatus() == -1) {                    //-1：未获得
                    holder.actionText1.setText(this.activity.getString(R.string.medal_not_get));
                    holder.actionText1.setBackgroundResource(R.drawable.card_privilege_more_item_unacquired_expired);
                    holder.actionText1.setTextColor(Color.parseColor("#cccccc"));
                    holder.statusText1.setText(this.activity.getString(R.string.medal_not_get));
                    holder.statusText1.setBackgroundResource(R.drawable.card_privilege_status_gray_bg);
                    // INVISIBLE rather than GONE keeps the line's space, so cells of unowned and
                    // expired medals keep the same layout as owned ones.
                    holder.validityText1.setVisibility(View.INVISIBLE);
                } else if (item.getStatus() == 0) {               // 0：已过期
                    holder.actionText1.setText(this.activity.getString(R.string.medal_have_expired));
                    holder.actionText1.setBackgroundResource(R.drawable.card_privilege_more_item_unacquired_expired);
                    holder.actionText1.setTextColor(Color.parseColor("#cccccc"));
                    holder.statusText1.setText(this.activity.getString(R.string.medal_have_expired));
                    holder.statusText1.setBackgroundResource(R.drawable.card_privilege_status_gray_bg);
                    holder.validityText1.setVisibility(View.INVISIBLE);
                }
            }


            // The icon is loaded for every medal, whatever its status.
            this.imageLoader.displayImage(item.getMedal_url(), holder.icon1);

            // Only owned medals in style 1 get a listener and a tag; the else branch clears both,
            // since a reused row could otherwise fire the listener with a medal from its earlier
            // binding.
            if (this.style == 1 && item.getStatus() == 1) {
                holder.actionText1.setOnClickListener(this.clickListener);
                holder.actionText1.setTag(item);
            } else {
                holder.actionText1.setOnClickListener(null);
                holder.actionText1.setTag(null);
            }
            // Outside style 1 the button is GONE, which matches the shorter 133dp cell set at
            // inflation.
            if (this.style == 1) {
                holder.actionText1.setVisibility(View.VISIBLE);
            } else {
                holder.actionText1.setVisibility(View.GONE);
            }

        } else {
            // A missing left medal hides the whole left cell without leaving space.
            holder.container1.setVisibility(View.GONE);
        }

        // Same binding as the left cell, using rightIndex and the views ending in 2.
        if (rightIndex < this.medals.size()) {
            holder.container2.setVisibility(View.VISIBLE);
            MedalListBean item = this.medals.get(rightIndex);

            holder.nameText2.setText(item.getDesc());
            if (item.getStatus() == 1) {                        //  1：已获得
                if (item.getIs_use() == 1) {
                    //已佩戴
                    holder.actionText2.setText(this.activity.getString(R.string.medal_cancel_adorn));
                    holder.actionText2.setBackgroundResource(R.drawable.card_privilege_more_item_delete_demount_cancel);
                    holder.actionText2.setTextColor(Color.parseColor("#ff2439"));
                    holder.statusText2.setText(this.activity.getString(R.string.medal_wearing));
                    holder.statusText2.setBackgroundResource(R.drawable.card_privilege_status_wearing);
                    holder.validityText2.setVisibility(View.VISIBLE);
                    holder.validityText2.setText(Html.fromHtml(this.activity.getString(R.string.service_time) +
                            "：<font color=\"#e22f5a\">" + item.getValidity() + this.activity.getString(R.string.recharge_item_day)));
                } else if (item.getIs_use() == 0) {
                    holder.actionText2.setText(this.activity.getString(R.string.medal_adorn));
                    holder.actionText2.setBackgroundResource(R.drawable.card_privilege_more_item_enter_wear_use);
                    holder.actionText2.setTextColor(Color.parseColor("#6db144"));
                    holder.statusText2.setText(this.activity.getString(R.string.medal_have_got));
                    holder.statusText2.setBackgroundResource(R.drawable.card_privilege_status_acquired);
                    holder.validityText2.setVisibility(View.VISIBLE);
                    holder.validityText2.setText(Html.fromHtml(this.activity.getString(R.string.service_time) +
                            "：<font color=\"#e22f5a\">" + item.getValidity() + this.activity.getString(R.string.recharge_item_day)));
                }
            } else {
                if (item.getStatus() == -1) {                    //-1：未获得
                    holder.actionText2.setText(this.activity.getString(R.string.medal_not_get));
                    holder.actionText2.setBackgroundResource(R.drawable.card_privilege_more_item_unacquired_expired);
                    holder.actionText2.setTextColor(Color.parseColor("#cccccc"));
                    holder.statusText2.setText(this.activity.getString(R.string.medal_not_get));
                    holder.statusText2.setBackgroundResource(R.drawable.card_privilege_status_gray_bg);
                    holder.validityText2.setVisibility(View.INVISIBLE);
                } else if (item.getStatus() == 0) {               // 0：已过期
                    holder.actionText2.setText(this.activity.getString(R.string.medal_have_expired));
                    holder.actionText2.setBackgroundResource(R.drawable.card_privilege_more_item_unacquired_expired);
                    holder.actionText2.setTextColor(Color.parseColor("#cccccc"));
                    holder.statusText2.setText(this.activity.getString(R.string.medal_have_expired));
                    holder.statusText2.setBackgroundResource(R.drawable.card_privilege_status_gray_bg);
                    holder.validityText2.setVisibility(View.INVISIBLE);
                }
            }

            this.imageLoader.displayImage(item.getMedal_url(), holder.icon2);

            if (this.style == 1 && item.getStatus() == 1) {
                holder.actionText2.setOnClickListener(this.clickListener);
                holder.actionText2.setTag(item);
            } else {
                holder.actionText2.setOnClickListener(null);
                holder.actionText2.setTag(null);
            }

            if (this.style == 1) {
                holder.actionText2.setVisibility(View.VISIBLE);
            } else {
                holder.actionText2.setVisibility(View.GONE);
            }

        } else {
            // The right cell becomes INVISIBLE, not GONE, when the list has an odd count, so the
            // last row keeps the right cell's space; with 5 medals this happens on row 2.
            holder.container2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Caches the views of both cells of one row; fields ending in 1 belong to the left cell and
     * those ending in 2 to the right.
     */
    private class MedalViewHolder {

        RelativeLayout container1;
        ImageView icon1;
        TextView statusText1;
        TextView nameText1;
        TextView validityText1;
        TextView actionText1;

        RelativeLayout container2;
        ImageView icon2;
        TextView statusText2;
        TextView nameText2;
        TextView validityText2;
        TextView actionText2;
    }
}

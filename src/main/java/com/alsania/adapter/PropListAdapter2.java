/*
 * Shows props two per row, each with a picture, name, remaining days and a plate number with its
 * own background: setData stores the flat list, getCount turns its size into a row count, and
 * getView fills the left and right cells from indices 2*position and 2*position+1. Row views are
 * inflated once and reused, with their child views cached in a PropViewHolder kept in the view's
 * tag. The style given to the constructor is fixed for the adapter's life and sets cell height and
 * whether the action bar and plate link are shown. Every button in a row sends its clicks to the
 * one shared listener, with the prop stored in the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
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
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

public class PropListAdapter2 extends BaseAdapter {
    private Activity activity;
    /**
     * Shared by the use, cancel and plate buttons of every cell; the listener tells them apart by
     * the clicked view and reads the prop from its tag.
     */
    private View.OnClickListener clickListener;
    private SettingsManager appConfig;
    private ImageLoader imageLoader;

    private int style;

    /**
     * Flat list holding two props per row; null until setData is called, and getCount reports no
     * rows while it is null.
     */
    private List<PropShallBean> props;

    //屏幕的宽度
    private int screenWidth;

    /**
     * The image loader is fetched with the application context, while the activity is kept for
     * resources and dp conversion.
     */
    public PropListAdapter2(Activity activity, int style, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.style = style;
        appConfig = SettingsManager.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
    }


    /**
     * Keeps the given list by reference and tells the list view to ask getCount again and rebind
     * visible rows.
     */
    public void setData(List<PropShallBean> props) {
        this.props = props;
        //刷新界面
        this.notifyDataSetChanged();
    }

    /**
     * The count is rounded up so an odd last prop gets its own row: 6 props give 3 rows, 7 props
     * give 7/2 + 1 = 4, and null gives 0.
     */
    @Override
    public int getCount() {
        if (this.props != null) {
            int count = this.props.size();
            if (count % 2 == 0) {
                return count / 2;
            } else {
                return count / 2 + 1;
            }
        }
        return 0;
    }

    /**
     * Returns the position boxed as an Integer, not a prop; row p holds props 2*p and 2*p+1.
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
        PropViewHolder holder = null;

        // Views are looked up and heights set only for a newly inflated row; reused rows take the
        // cached holder from the tag.
        if (convertView == null) {
            holder = new PropViewHolder();
            convertView = View.inflate(this.activity.getApplicationContext(), R.layout.card_show_motoring_list_item, null);

            holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            holder.plateBgView1 = (ImageView) convertView.findViewById(R.id.iv_plate_bg1);
            holder.statusText1 = (TextView) convertView.findViewById(R.id.tv_isuser_motoring1);
            holder.nameText1 = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
            holder.validityText1 = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
            holder.plateNumText1 = (TextView) convertView.findViewById(R.id.tv_card_achievement_plate_number1);
            holder.switchPlateText1 = (TextView) convertView.findViewById(R.id.switch_plate_num1);

            holder.actionLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_card_privilege_action1);
            holder.useText1 = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
            holder.cancelText1 = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            holder.icon2 = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            holder.plateBgView2 = (ImageView) convertView.findViewById(R.id.iv_plate_bg2);
            holder.statusText2 = (TextView) convertView.findViewById(R.id.tv_isuser_motoring2);
            holder.nameText2 = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
            holder.validityText2 = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
            holder.plateNumText2 = (TextView) convertView.findViewById(R.id.tv_card_achievement_plate_number2);
            holder.switchPlateText2 = (TextView) convertView.findViewById(R.id.switch_plate_num2);

            holder.actionLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_card_privilege_action2);
            holder.useText2 = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
            holder.cancelText2 = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);

            // Style is fixed per adapter, so setting the height once at inflation holds for all
            // later reuse; style 1 gives 150dp to fit the action bar, otherwise 115dp.
            if (this.style == 1) {
                holder.container1.getLayoutParams().height = DensityUtils.dip2px(this.activity, 150);
                holder.container2.getLayoutParams().height = DensityUtils.dip2px(this.activity, 150);
            } else {
                holder.container1.getLayoutParams().height = DensityUtils.dip2px(this.activity, 115);
                holder.container2.getLayoutParams().height = DensityUtils.dip2px(this.activity, 115);
            }
            convertView.setTag(holder);
        } else {
            holder = (PropViewHolder) convertView.getTag();
        }

        // Row 3, for example, binds props 6 and 7; with 7 props the right cell of that row has no
        // data.
        int leftIndex = position * 2;
        int rightIndex = leftIndex + 1;

        if (leftIndex < this.props.size()) {
            holder.container1.setVisibility(View.VISIBLE);
            PropShallBean item = this.props.get(leftIndex);

            // Status 1 turns the button into the "取消" action and shows the status label; any other
            // status shows "使用" and hides the label.
            holder.statusText1.setVisibility(View.GONE);
            if (item.getStatus() == 1) {
                holder.useText1.setText("取消");
                holder.useText1.setTextColor(Color.parseColor("#ff2439"));
                holder.useText1.setBackgroundResource(R.drawable.card_privilege_more_item_delete_demount_cancel);
                holder.statusText1.setVisibility(View.VISIBLE);
            } else {
                holder.statusText1.setVisibility(View.GONE);
                holder.useText1.setText("使用");
                holder.useText1.setTextColor(Color.parseColor("#6db144"));
                holder.useText1.setBackgroundResource(R.drawable.card_privilege_more_item_enter_wear_use);
            }

            this.imageLoader.displayImage(item.getPic_url(), holder.icon1);
            // TextUtils.isEmpty treats null and "" alike, so a prop without a name hides the name
            // line instead of showing empty text.
            if (!TextUtils.isEmpty(item.getName())) {
                holder.nameText1.setVisibility(View.VISIBLE);
                holder.nameText1.setText(item.getName());
            } else {
                holder.nameText1.setVisibility(View.GONE);
            }
            // Only a positive remain shows the validity line; 0 or a negative count hides it, so
            // it takes no space.
            if (item.getRemain() > 0) {
                holder.validityText1.setVisibility(View.VISIBLE);
                holder.validityText1.setText(Html.fromHtml("有效期：<font color = \"#e22f5a\">" + item.getRemain() + "天"));
            } else {
                holder.validityText1.setVisibility(View.GONE);
            }

            holder.plateNumText1.setVisibility(View.VISIBLE);
            // With a plate number, getNumColor must hold a color string that Color.parseColor
            // accepts, such as "#RRGGBB", or the call throws IllegalArgumentException and binding
            // stops.
            if (!TextUtils.isEmpty(item.getPlateNum())) {
                holder.plateNumText1.setText(item.getPlateNum());
                holder.plateNumText1.setTextColor(Color.parseColor(item.getNumColor()));
                this.imageLoader.displayImage(item.getPlateBg(), holder.plateBgView1);
                holder.switchPlateText1.setText(Html.fromHtml("<u>更换</u>"));
            } else {
                // The text is cleared and the default plate image is set because a reused row may
                // still show the plate of the prop it held before.
                holder.plateNumText1.setText("");
                holder.switchPlateText1.setText(Html.fromHtml("<u>上牌</u>"));
                holder.plateBgView1.setImageResource(R.drawable.no_plate_number_bg);
            }
            // Listeners and tags are set for every prop whatever the style or status, so a reused
            // row always points at the prop it now shows; outside style 1 the buttons are hidden
            // instead.
            holder.useText1.setOnClickListener(this.clickListener);
            holder.switchPlateText1.setOnClickListener(this.clickListener);
            holder.switchPlateText1.setTag(item);
            holder.useText1.setTag(item);
            holder.cancelText1.setOnClickListener(this.clickListener);
            holder.cancelText1.setTag(item);

            // Style 1 shows the use and cancel bar and the plate link; other styles hide them,
            // which matches the shorter 115dp cell.
            if (this.style == 1) {
                //显示编辑的操作
                holder.actionLayout1.setVisibility(View.VISIBLE);
                holder.switchPlateText1.setVisibility(View.VISIBLE);
            } else {
                //隐藏编辑的操作
                holder.actionLayout1.setVisibility(View.GONE);
                holder.switchPlateText1.setVisibility(View.GONE);
            }
        } else {
            // A missing left prop hides the whole left cell without leaving space.
            holder.container1.setVisibility(View.GONE);
        }

        // Same binding as the left cell, using rightIndex and the views ending in 2.
        if (rightIndex < this.props.size()) {
            holder.container2.setVisibility(View.VISIBLE);
            PropShallBean item = this.props.get(rightIndex);
            holder.statusText2.setVisibility(View.GONE);
            if (item.getStatus() == 1) {
                holder.useText2.setText("取消");
                holder.useText2.setTextColor(Color.parseColor("#ff2439"));
                holder.useText2.setBackgroundResource(R.drawable.card_privilege_more_item_delete_demount_cancel);
                holder.statusText2.setVisibility(View.VISIBLE);
            } else {
                holder.statusText2.setVisibility(View.GONE);
                holder.useText2.setText("使用");
                holder.useText2.setTextColor(Color.parseColor("#6db144"));
                holder.useText2.setBackgroundResource(R.drawable.card_privilege_more_item_enter_wear_use);
            }

            this.imageLoader.displayImage(item.getPic_url(), holder.icon2);

            if (!TextUtils.isEmpty(item.getName())) {
                holder.nameText2.setVisibility(View.VISIBLE);
                holder.nameText2.setText(item.getName());
            } else {
                holder.nameText2.setVisibility(View.GONE);
            }
            if (item.getRemain() > 0) {
                holder.validityText2.setVisibility(View.VISIBLE);
                holder.validityText2.setText(Html.fromHtml("有效期：<font color = \"#e22f5a\">" + item.getRemain() + "天"));
            } else {
                holder.validityText2.setVisibility(View.GONE);
            }

            holder.plateNumText2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getPlateNum())) {
                holder.plateNumText2.setText(item.getPlateNum());
                holder.plateNumText2.setTextColor(Color.parseColor(item.getNumColor()));
                this.imageLoader.displayImage(item.getPlateBg(), holder.plateBgView2);
                holder.switchPlateText2.setText(Html.fromHtml("<u>更换</u>"));
            } else {
                // Cleared for the same reason as the left cell: a reused row would otherwise keep
                // its old plate text and background.
                holder.plateNumText2.setText("");
                holder.plateBgView2.setImageResource(R.drawable.no_plate_number_bg);
                holder.switchPlateText2.setText(Html.fromHtml("<u>上牌</u>"));
            }
            holder.useText2.setOnClickListener(this.clickListener);
            holder.switchPlateText2.setOnClickListener(this.clickListener);
            holder.switchPlateText2.setTag(item);
            holder.useText2.setTag(item);
            holder.cancelText2.setOnClickListener(this.clickListener);
            holder.cancelText2.setTag(item);

            // Uses the same style rule as the left cell, so both cells of a row show or hide their
            // actions together.
            if (this.style == 1) {
                //显示编辑的操作
                holder.actionLayout2.setVisibility(View.VISIBLE);
                holder.switchPlateText2.setVisibility(View.VISIBLE);
            } else {
                //隐藏编辑的操作
                holder.actionLayout2.setVisibility(View.GONE);
                holder.switchPlateText2.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the right cell's space in the last row when the
            // count is odd, such as row 3 with 7 props.
            holder.container2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Caches the views of both cells of one row; names ending in 1 are the left cell and those
     * ending in 2 the right, and each cell has its own action bar with use and cancel buttons.
     */
    private class PropViewHolder {

        RelativeLayout container1;
        ImageView icon1;
        ImageView plateBgView1;
        TextView statusText1;
        TextView nameText1;
        TextView validityText1;
        TextView plateNumText1;
        TextView switchPlateText1;

        LinearLayout actionLayout1;
        TextView useText1;
        TextView cancelText1;

        RelativeLayout container2;
        ImageView icon2;
        ImageView plateBgView2;
        TextView statusText2;
        TextView nameText2;
        TextView validityText2;
        TextView plateNumText2;
        TextView switchPlateText2;

        LinearLayout actionLayout2;
        TextView useText2;
        TextView cancelText2;
    }
}

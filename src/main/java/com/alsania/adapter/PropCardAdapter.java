/*
 * Lays out prop cards two per list row: row n shows items 2n and 2n+1 of the list, and the right
 * card is hidden when the list has an odd size. mode is fixed at construction and controls the
 * card height (170dp for 1, 130dp otherwise) and whether the use and cancel buttons show (only for
 * 1). Both buttons of every card share the click listener passed in and carry their PropShallBean
 * as the view tag. The listener can therefore tell from the view it receives which prop and which
 * action were pressed.
 */
package com.alsania.adapter;

import android.app.Activity;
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
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 坐骑和守护卡片列表
 */
public class PropCardAdapter extends BaseAdapter {
    /**
     * Null until setPropList is called; until then getCount reports zero rows.
     */
    private List<PropShallBean> propList;
    private Activity activity;
    private SettingsManager appConfig;
    private int screenWidth;
    private View.OnClickListener clickListener;
    /**
     * A value of 1 shows taller cards with action buttons; any other value shows shorter cards
     * without them.
     */
    private int mode;

    private ImageLoader imageLoader;

    /**
     * The click listener is supplied by the caller and attached to every use and cancel button.
     */
    public PropCardAdapter(Activity activity, int mode, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.mode = mode;
        appConfig = SettingsManager.getInstance();
        screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
    }

    public void setPropList(List<PropShallBean> propList) {
        this.propList = propList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are half the item count rounded up: 4 items give 2 rows, and 5 items give 3 rows,
        // the last holding one card.
        if (propList != null) {
            int listSize = propList.size();
            if (listSize % 2 == 0) {
                return listSize / 2;
            } else {
                return listSize / 2 + 1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the row position itself rather than a bean.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropCardHolder holder;
        if (convertView == null) {
            holder = new PropCardHolder();
            convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_ward_list_item, null);
            holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            holder.leftUserBadge = (ImageView) convertView.findViewById(R.id.tv_isuser_motoring1);
            holder.leftName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
            holder.leftEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
            holder.leftActionLayout = (LinearLayout) convertView.findViewById(R.id.ll_card_privilege_action1);
            holder.leftUseButton = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
            holder.leftCancelButton = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            holder.rightUserBadge = (ImageView) convertView.findViewById(R.id.tv_isuser_motoring2);
            holder.rightName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
            holder.rightEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
            holder.rightActionLayout = (LinearLayout) convertView.findViewById(R.id.ll_card_privilege_action2);
            holder.rightUseButton = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
            holder.rightCancelButton = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);

            // Heights are applied only when a row is first inflated; this holds because mode never
            // changes after construction.
            if (mode == 1) {
                holder.leftContainer.getLayoutParams().height = DensityUtils.dpToPx(activity, 170);
                holder.rightContainer.getLayoutParams().height = DensityUtils.dpToPx(activity, 170);
            } else {
                holder.leftContainer.getLayoutParams().height = DensityUtils.dpToPx(activity, 130);
                holder.rightContainer.getLayoutParams().height = DensityUtils.dpToPx(activity, 130);
            }
            convertView.setTag(holder);
        } else {
            holder = (PropCardHolder) convertView.getTag();
        }

        PropShallBean propInfo;
        // Row 2 maps to items 4 (left) and 5 (right). For any position below getCount the left
        // index lies inside the list, and propList is non-null there because getCount is zero
        // otherwise.
        int leftPosition = position * 2;
        //左边数据
        if (leftPosition < propList.size()) {
            holder.leftContainer.setVisibility(View.VISIBLE);
            propInfo = propList.get(leftPosition);
            // The badge is hidden, handed to the loader, then shown again, so it ends visible for
            // every bound item.
            holder.leftUserBadge.setVisibility(View.GONE);
            imageLoader.displayImage(propInfo.getPic_url(), holder.leftUserBadge);
            holder.leftUserBadge.setVisibility(View.VISIBLE);

            // The avatar is loaded through a ScaledImageListener bound to the left icon view.
            imageLoader.displayImage(propInfo.getAnchor_avatar(), holder.leftIcon, new ScaledImageListener(holder.leftIcon));

            // An empty or null nickname hides the name view instead of showing blank text.
            if (!TextUtils.isEmpty(propInfo.getAnchor_nickname())) {
                holder.leftName.setVisibility(View.VISIBLE);
                holder.leftName.setText(propInfo.getAnchor_nickname());
            } else {
                holder.leftName.setVisibility(View.GONE);
            }
            // Remaining days above zero show a validity line with the day count inside a colored
            // font tag; zero or below hides the line.
            if (propInfo.getRemain() > 0) {
                holder.leftEffective.setVisibility(View.VISIBLE);
                holder.leftEffective.setText(Html.fromHtml("有效期：<font color = \"#e22f5a\">" + propInfo.getRemain() + "天"));
            } else {
                holder.leftEffective.setVisibility(View.GONE);
            }
            // The bean is set as the tag on both buttons, so the shared click listener reads which
            // prop was pressed from the clicked view.
            holder.leftUseButton.setOnClickListener(clickListener);
            holder.leftUseButton.setTag(propInfo);
            holder.leftCancelButton.setOnClickListener(clickListener);
            holder.leftCancelButton.setTag(propInfo);
            // Action buttons show only in mode 1.
            if (mode == 1) {
                holder.leftActionLayout.setVisibility(View.VISIBLE);
            } else {
                holder.leftActionLayout.setVisibility(View.GONE);
            }
        } else {
            // A missing left item uses GONE, while a missing right item below uses INVISIBLE.
            holder.leftContainer.setVisibility(View.GONE);
        }
        // For the last row of an odd-sized list this index equals the list size, so the right card
        // is hidden; for example, 5 items on row 2 give index 5.
        int rightPosition = leftPosition + 1;
        //右边数据
        if (rightPosition < propList.size()) {
            holder.rightContainer.setVisibility(View.VISIBLE);
            propInfo = propList.get(rightPosition);
            holder.rightUserBadge.setVisibility(View.GONE);
            imageLoader.displayImage(propInfo.getPic_url(), holder.rightUserBadge);
            holder.rightUserBadge.setVisibility(View.VISIBLE);

            imageLoader.displayImage(propInfo.getAnchor_avatar(), holder.rightIcon, new ScaledImageListener(holder.rightIcon));
            if (!TextUtils.isEmpty(propInfo.getAnchor_nickname())) {
                holder.rightName.setVisibility(View.VISIBLE);
                holder.rightName.setText(propInfo.getAnchor_nickname());
            } else {
                holder.rightName.setVisibility(View.GONE);
            }
            if (propInfo.getRemain() > 0) {
                holder.rightEffective.setVisibility(View.VISIBLE);
                holder.rightEffective.setText(Html.fromHtml("有效期：<font color = \"#e22f5a\">" + propInfo.getRemain() + "天"));
            } else {
                holder.rightEffective.setVisibility(View.GONE);
            }
            holder.rightUseButton.setOnClickListener(clickListener);
            holder.rightUseButton.setTag(propInfo);
            holder.rightCancelButton.setOnClickListener(clickListener);
            holder.rightCancelButton.setTag(propInfo);
            if (mode == 1) {
                holder.rightActionLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rightActionLayout.setVisibility(View.GONE);
            }
        } else {
            // INVISIBLE keeps the space the right card takes in the row layout, unlike GONE.
            holder.rightContainer.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the views of both cards in one row, cached on the convert view's tag.
     */
    private class PropCardHolder {
        RelativeLayout leftContainer;
        ImageView leftIcon;
        ImageView leftUserBadge;
        TextView leftName;
        TextView leftEffective;
        LinearLayout leftActionLayout;
        TextView leftUseButton;     //启用按钮
        TextView leftCancelButton;  //取消使用按钮

        RelativeLayout rightContainer;
        ImageView rightIcon;
        ImageView rightUserBadge;
        TextView rightName;
        TextView rightEffective;
        LinearLayout rightActionLayout;
        TextView rightUseButton;    //启用按钮
        TextView rightCancelButton; //取消使用按钮
    }
}

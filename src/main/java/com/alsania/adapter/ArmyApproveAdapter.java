/*
 * Binds approval records (ArmyApproveAddBean) into list rows showing the applicant nickname, apply
 * time, avatar, a second image and the request's state. Rows are recycled through a holder kept in
 * the row's tag, and every text and image is set again on each getView call. The record's status
 * decides whether the pass and refuse buttons or a result text appear. The type switch runs
 * afterwards, so it sets the state label and colour and can override the visibility the status
 * chose. Both buttons of every row report to the one click listener given to the constructor,
 * which finds the record in the clicked view's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.alsania.show.bean.ArmyApproveAddBean;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

// 审核记录adapter
public class ArmyApproveAdapter extends BaseAdapter {

    private ArrayList<ArmyApproveAddBean> items;
    private Context context;
    /**
     * Looked up from stored preferences in the constructor, which calls getSessionId on it at
     * once, so stored user info must exist when the adapter is built.
     */
    private com.alsania.domain.UserInfo user;
    private String sessionKey;
    /**
     * Shared by the pass and refuse buttons of all rows; it must tell the two apart by view and
     * read the record from the view's tag.
     */
    private android.view.View.OnClickListener clickListener;

    public ArmyApproveAdapter(Context context,
                              ArrayList<ArmyApproveAddBean> items, OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.user = PrefsHelper.getUserInfo(context);
        this.sessionKey = user.getSessionId();
        this.clickListener = clickListener;
    }

    /**
     * Swaps the list reference and makes the list view recount rows and rebind the visible ones.
     */
    public void updateData(ArrayList<ArmyApproveAddBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        if (items != null)
            return items.get(arg0);
        else
            return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The row position serves as id, so ids refer to positions rather than to particular
        // records.
        return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ArmyApproveViewHolder holder;
        View rowView = view;
        // Inflation and view lookups run only for a new row; the holder stored in the tag carries
        // them to later bindings of the recycled row.
        if (null == view) {
            holder = new ArmyApproveViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_army_approveadd, parent, false);
            holder.managerName = (TextView) rowView
                    .findViewById(R.id.textView_item_army_approveadd_manager);
            holder.armyName = (TextView) rowView
                    .findViewById(R.id.textView_item_army_approveadd_name);
            holder.approveState = (TextView) rowView
                    .findViewById(R.id.textView_item_army_approveadd_state);
            holder.applyTime = (TextView) rowView
                    .findViewById(R.id.textView_item_army_approveadd_time);
            holder.resultText = (TextView) rowView
                    .findViewById(R.id.textViewitem_army_approveadd_result);
            holder.refuseButton = (TextView) rowView
                    .findViewById(R.id.button_item_army_approveadd_no);
            holder.passButton = (TextView) rowView
                    .findViewById(R.id.button_item_army_approveadd_yes);
            holder.avatar = (ImageView) rowView
                    .findViewById(R.id.imageView_item_army_approveadd);
            holder.logImage = (ImageView) rowView
                    .findViewById(R.id.imageView_item_army_approveadd_log);
            rowView.setTag(holder);
        } else {
            holder = (ArmyApproveViewHolder) view.getTag();
        }

        ArmyApproveAddBean approveData = items.get(position);
        // Tags and listeners are set on every bind because a recycled row's buttons still hold the
        // record they showed before.
        holder.refuseButton.setTag(approveData);
        holder.passButton.setTag(approveData);
        holder.refuseButton.setOnClickListener(clickListener);
        holder.passButton.setOnClickListener(clickListener);

        // Status 0 shows the buttons and hides the result and manager name, while 1 and 2 show the
        // result text and manager name instead. Any other value changes no visibility, so the row
        // keeps what its last binding set.
        switch (approveData.getStatus()) {
            case 0:
                // 申请审核中
                holder.passButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.resultText.setVisibility(View.GONE);
                holder.managerName.setVisibility(View.GONE);
                break;
            case 1:
                // 通过申请审核通过
                holder.resultText.setVisibility(View.VISIBLE);
                holder.passButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
                holder.resultText
                        .setText(context.getResources().getString(
                                R.string.army_approved_pass));
                holder.managerName.setVisibility(View.VISIBLE);
                break;
            case 2:
                // 申请被拒绝审核不通过
                holder.resultText.setVisibility(View.VISIBLE);
                holder.passButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
                holder.resultText.setText(context.getResources().getString(
                        R.string.army_approved_refuse));
                holder.managerName.setVisibility(View.VISIBLE);
                break;
        }
        // Set even when the view is hidden, so the text is already right if a later branch shows
        // it.
        holder.managerName.setText(context.getResources().getString(
                R.string.army_approved_manager)
                + approveData.getManagerNickName());
        holder.armyName.setText(approveData.getUserNickName());
        holder.applyTime.setText(context.getResources().getString(
                R.string.army_approved_time)
                + DateFormatter.format(approveData.getApplyDate()));
        // Only the avatar goes through the rounding listener; the second image is shown as loaded.
        ImageLoader.getInstance(context).displayImage(
                approveData.getAvatar(), holder.avatar,
                new ArmyApproveAvatarListener(holder.avatar));
        ImageLoader.getInstance(context).displayImage(approveData.getNormallmage(), holder.logImage);

        // Runs after the status switch so its changes win: type 2 hides the result and manager
        // name whatever the status, and type 3 shows the manager name and hides the result. Type 1
        // only sets the grey label.
        switch (approveData.getType()) {
            case 1:
                // 申请加入
                holder.approveState.setText(context.getResources().getString(
                        R.string.army_approved_state1));
                holder.approveState.setTextColor(Color.GRAY);
                break;
            case 2:
                // 申请取消
                holder.approveState.setText(context.getResources().getString(
                        R.string.army_approved_state2));
                holder.approveState.setTextColor(android.graphics.Color
                        .parseColor("#FF7DA9"));
                holder.resultText.setVisibility(View.GONE);
                holder.managerName.setVisibility(View.GONE);
                break;
            case 3:
                // 申请解散
                holder.approveState.setText(context.getResources().getString(
                        R.string.army_approved_state3));
                holder.approveState.setTextColor(android.graphics.Color
                        .parseColor("#FF7DA9"));
                holder.resultText.setVisibility(View.GONE);
                holder.managerName.setVisibility(View.VISIBLE);
                String disposeDateText = context.getResources().getString(
                        R.string.army_approved_time_manager)
                        + DateFormatter.format(approveData
                        .getDisposeDate());
                // Replaces the apply time set above with the dispose date, under a different
                // label.
                holder.applyTime.setText(disposeDateText);
                break;
        }

        return rowView;
    }

    /**
     * Caches the row's view lookups; one instance lives in each inflated row's tag.
     */
    class ArmyApproveViewHolder {
        TextView managerName;
        TextView armyName;
        TextView approveState;
        TextView applyTime;
        TextView resultText;
        TextView refuseButton;
        TextView passButton;
        ImageView logImage;
        ImageView avatar;
    }

    /**
     * Loads into one fixed ImageView; a load error does nothing, so the view keeps what it showed
     * before.
     */
    public class ArmyApproveAvatarListener implements ImageListener {

        private ImageView imageView;

        public ArmyApproveAvatarListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
        }

        @Override
        public void onResponse(ImageContainer response, boolean arg1) {
            // The delivered bitmap is passed through Utils.toRoundBitmap before it is set.
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
        }
    }
}

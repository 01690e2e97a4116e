/*
 * Lays out store props three to a row in a list. Row p binds props 3p, 3p+1 and 3p+2, and hides
 * any cell whose index is past the end of the list. Each visible cell gets a PropClickListener
 * bound to its prop. A tap on the cell opens showPropDialog, a detail dialog with the buy button
 * hidden, unless DialogManager.tryShowPatriarchalDialog returns true first. While binding, a cell
 * whose admin pid equals usingPropId shows the prop_using icon, and the prop's name is copied into
 * usingPropName. Messages sent to taskHandler are passed on to handleTaskResult.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.image.DialogManager;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.show.bean.StorePropBean;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 商城-道具列表,3个对象堆成一层
 */
public class StorePropAdapter extends BaseAdapter {
    /**
     * Admin pid of the prop to mark as in use. While it stays 0, every using icon is hidden.
     */
    private int usingPropId;
    /**
     * Holds the name of the last cell bound in getView whose prop matched usingPropId. It keeps
     * its old value when no cell matches.
     */
    private String usingPropName;
    private Context context;
    private List<StorePropBean> props;
    /**
     * Width in pixels of each of the three cells in a row, one third of the display width. For
     * example, a 1080-pixel display gives 360.
     */
    int itemWidth;
    ImageLoader imageLoader;

    public StorePropAdapter(Context context, List<StorePropBean> props) {
        this.context = context;
        this.props = props;
        imageLoader = ImageLoader.getInstance(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException. The width is
        // read once here, at construction.
        this.itemWidth = (((BaseActivity) context).getWindowManager()
                .getDefaultDisplay().getWidth() / 3);
        dataProvider = ImageUrlProvider.getInstance();
    }

    private ImageUrlProvider dataProvider;

    @Override
    public int getCount() {
        // props.size()/3 is integer division done before Math.ceil, so ceil has nothing to round,
        // and the +1 adds a row for the leftovers. With 7 props, 7/3 is 2 and the count is 3 rows
        // (indices 0–2, 3–5 and 6). With 6 props the count is also 3, and the third row hides all
        // three cells. A null list gives 0 rows.
        return props == null ? 0 : (int) (Math.ceil(props.size() / 3) + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position rather than a prop, because one row holds up to three props.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropViewHolder viewHolder;
        // Views are looked up and sized only when a row is first inflated. Recycled rows get the
        // same holder back from the tag.
        if (convertView == null) {
            viewHolder = new PropViewHolder();
            convertView = View.inflate(context, R.layout.store_list_item,
                    null);
            viewHolder.storeBg = (LinearLayout) convertView
                    .findViewById(R.id.store_bg);
            viewHolder.itemLayout1 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_store_item_layout1);
            viewHolder.image1 = (ImageView) convertView
                    .findViewById(R.id.iv_store_image1);
            // This one LayoutParams object is resized to 55 dp square, with a 20 dp top margin and
            // a 65 dp bottom margin. It is then also set on image2 and image3, so all three images
            // share the same instance.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.image1.getLayoutParams();
            layoutParams.width = DensityUtils.dip2px(context, 55);
            layoutParams.height = DensityUtils.dip2px(context, 55);
            layoutParams.setMargins(0, DensityUtils.dip2px(context, 20), 0, DensityUtils.dip2px(context, 65));
            viewHolder.image1.setLayoutParams(layoutParams);
            viewHolder.vipIcon1 = (ImageView) convertView
                    .findViewById(R.id.iv_store_vip1);
            viewHolder.usingIcon1 = (ImageView) convertView
                    .findViewById(R.id.iv_is_using1);
            viewHolder.name1 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money1);
            viewHolder.price1 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money_text1);
            viewHolder.duration1 = (TextView) convertView
                    .findViewById(R.id.tv_store_duration1);

            viewHolder.itemLayout2 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_store_item_layout2);
            viewHolder.image2 = (ImageView) convertView
                    .findViewById(R.id.iv_store_image2);
            viewHolder.image2.setLayoutParams(layoutParams);
            viewHolder.vipIcon2 = (ImageView) convertView
                    .findViewById(R.id.iv_store_vip2);
            viewHolder.usingIcon2 = (ImageView) convertView
                    .findViewById(R.id.iv_is_using2);
            viewHolder.name2 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money2);
            viewHolder.price2 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money_text2);
            viewHolder.duration2 = (TextView) convertView
                    .findViewById(R.id.tv_store_duration2);

            viewHolder.itemLayout3 = (RelativeLayout) convertView
                    .findViewById(R.id.rl_store_item_layout3);

            viewHolder.image3 = (ImageView) convertView
                    .findViewById(R.id.iv_store_image3);
            viewHolder.image3.setLayoutParams(layoutParams);
            viewHolder.vipIcon3 = (ImageView) convertView
                    .findViewById(R.id.iv_store_vip3);
            viewHolder.usingIcon3 = (ImageView) convertView
                    .findViewById(R.id.iv_is_using3);
            viewHolder.name3 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money3);
            viewHolder.price3 = (TextView) convertView
                    .findViewById(R.id.tv_store_nane_money_text3);
            viewHolder.duration3 = (TextView) convertView
                    .findViewById(R.id.tv_store_duration3);

            // Every cell takes a third of the screen width. Only the first cell also gets a fixed
            // 140 dp height.
            viewHolder.itemLayout1.getLayoutParams().width = itemWidth;
            viewHolder.itemLayout1.getLayoutParams().height = DensityUtils.dip2px(context, 140);
            viewHolder.itemLayout2.getLayoutParams().width = itemWidth;
            viewHolder.itemLayout3.getLayoutParams().width = itemWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PropViewHolder) convertView.getTag();
        }
        //第一个对象
        if (position != 0) {
            int i = props.size() / 3;
        }
        // Row p covers indices 3p, 3p+1 and 3p+2. For example, row 2 covers 6, 7 and 8. Any index
        // at or past props.size() hides its cell.
        int index = 3 * position;
        if (index < props.size()) {
            StorePropBean storePropBean = props.get(index);
            // Every field is set on each call, because a recycled row still holds the image, text
            // and listener of the row it showed before.
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image1);
            viewHolder.price1.setText(storePropBean.getPrice() + "");
            viewHolder.duration1.setText(storePropBean.getDuration() + "天");
            viewHolder.name1.setText(storePropBean.getName());
            // The else branch hides the icon, so a recycled cell does not keep a mark left over
            // from another prop.
            if (usingPropId != 0 &&
                    usingPropId == storePropBean.getAdmin_pid()) {
                viewHolder.usingIcon1.setBackgroundResource(R.drawable.prop_using);
                viewHolder.usingIcon1.setVisibility(View.VISIBLE);
                usingPropName = storePropBean.getName();
            } else {
                viewHolder.usingIcon1.setVisibility(View.GONE);
            }

            // A new listener bound to this prop replaces the one a recycled cell was carrying.
            viewHolder.itemLayout1.setOnClickListener(new PropClickListener(storePropBean));
            viewHolder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the cell and also removes its space from the row's layout.
            viewHolder.itemLayout1.setVisibility(View.GONE);
        }
        //第二个对象
        index = 3 * position + 1;
        if (index < props.size()) {
            StorePropBean storePropBean = props.get(index);
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image2);
            viewHolder.price2.setText(storePropBean.getPrice() + "");
            viewHolder.duration2.setText(storePropBean.getDuration() + "天");
            viewHolder.name2.setText(storePropBean.getName());
            if (usingPropId != 0 && usingPropId == storePropBean.getAdmin_pid()) {
                viewHolder.usingIcon2.setBackgroundResource(R.drawable.prop_using);
                viewHolder.usingIcon2.setVisibility(View.VISIBLE);
                usingPropName = storePropBean.getName();
            } else {
                viewHolder.usingIcon2.setVisibility(View.GONE);
            }

            viewHolder.itemLayout2.setOnClickListener(new PropClickListener(storePropBean));
            viewHolder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout2.setVisibility(View.GONE);
        }
        //第三个对象
        index = 3 * position + 2;
        if (index < props.size()) {
            StorePropBean storePropBean = props.get(index);
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image3);
            viewHolder.price3.setText(storePropBean.getPrice() + "");
            viewHolder.duration3.setText(storePropBean.getDuration() + "天");
            viewHolder.name3.setText(storePropBean.getName());
            if (usingPropId != 0 && usingPropId == storePropBean.getAdmin_pid()) {
                viewHolder.usingIcon3.setBackgroundResource(R.drawable.prop_using);
                viewHolder.usingIcon3.setVisibility(View.VISIBLE);
                usingPropName = storePropBean.getName();
            } else {
                viewHolder.usingIcon3.setVisibility(View.GONE);
            }
            viewHolder.itemLayout3.setOnClickListener(new PropClickListener(storePropBean));
            viewHolder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout3.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Builds a dialog from show_store_prop_dialog for one prop: ward icon, picture, name,
     * description, price, renew price and duration. It is shown at 226 dp wide, with the scale
     * in/out animation style.
     */
    public void showPropDialog(StorePropBean prop) {
        final DialogHelper dialog = new DialogHelper();
        View view = View.inflate(context, R.layout.show_store_prop_dialog,
                null);

        ListView mVipPrivilegeLV = (ListView) view
                .findViewById(R.id.vip_show_prop_descr);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_ward_prop);
        // Only a name equal to this literal gets the gold drawable. Any other name, null included,
        // gets the silvery one.
        if ("黄金守护".equals(prop.getName())) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_store_ward_gold));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_store_ward_silvery));
        }
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Negative top and bottom margins (-55 dp and -50 dp) make the icon overlap the views
        // above and below it in the LinearLayout.
        linearLayoutParams.topMargin = DensityUtils.dip2px(context, -55);
        linearLayoutParams.bottomMargin = DensityUtils.dip2px(context, -50);

        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        iv_pic.getLayoutParams().width = DensityUtils.dip2px(context, 59);
        iv_pic.getLayoutParams().height = DensityUtils.dip2px(context, 59);
        iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);

        this.imageLoader.displayImage(prop.getPic_url(), iv_pic);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(prop.getName());
        TextView tv_gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView tv_renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);

        // The plain-text description is shown, and the list view from the same layout is hidden.
        TextView tv_descr = (TextView) view.findViewById(R.id.show_prop_descr);
        tv_descr.setVisibility(View.VISIBLE);
        mVipPrivilegeLV.setVisibility(View.GONE);
        tv_descr.setText(prop.getDesc());
        ScrollView sv_descr = (ScrollView) view.findViewById(R.id.sv_show_prop);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv_descr.getLayoutParams();
        // The description scroll area is fixed at 200 dp high, with 25 dp side margins and 8 dp
        // top and bottom margins.
        layoutParams.height = DensityUtils.dip2px(context, 200);
        layoutParams.setMargins(DensityUtils.dip2px(context, 25), DensityUtils.dip2px(context, 8), DensityUtils.dip2px(context, 25), DensityUtils.dip2px(context, 8));
        sv_descr.setLayoutParams(layoutParams);

        Button bt_buy = (Button) view.findViewById(R.id.bt_buy);
        // With the buy button hidden, this dialog only displays the prop, and it closes through
        // iv_close.
        bt_buy.setVisibility(View.GONE);

        tv_gold.setText(prop.getPrice() + "秀币");
        tv_renewals.setText(prop.getRenew_price() + "秀币");
        TextView tv_duration = (TextView) view
                .findViewById(R.id.tv_show_prop_duration);
        int colorMainForeground = Color.parseColor("#616161");
        int colorRed = Color.parseColor("#fa4664");
        // The duration line is built from three spans: the label and unit in grey #616161, and the
        // number between them in red #fa4664. For example, a duration of 30 shows 30 in red.
        tv_duration.setText(MessageSpanBuilder.buildThreeColorText("有效期: ", colorMainForeground, "" + prop.getDuration(), colorRed, "天", colorMainForeground));

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the DialogHelper captured as final above, so the close icon dismisses
                // only this dialog.
                dialog.cancelIfAttached();
            }
        });

        dialog.showDialog(context, view, 1.0f,
                Gravity.CENTER, DensityUtils.dip2px(context, 226),
                -2, R.style.anim_sclae_inout_style);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the adapter. Each message is passed on as what, obj and arg1, in that order.
     */
    private Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (taskHandler == null) return;
            int taskId = msg.what;
            handleTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Receives the task id, the result object and arg1 from taskHandler. The body is empty, so
     * delivered results change nothing in this adapter.
     */
    public void handleTaskResult(Object... result) {
    }

    /**
     * 每行三个道具对应的Holder
     */
    private class PropViewHolder {
        /**
         * Holds the views of one row. Suffixes 1 to 3 match the cells for props 3p, 3p+1 and 3p+2.
         */
        LinearLayout storeBg;
        RelativeLayout itemLayout1;
        ImageView image1;
        ImageView vipIcon1;
        ImageView usingIcon1;
        TextView name1;
        TextView price1;
        TextView duration1;

        RelativeLayout itemLayout2;
        ImageView image2;
        ImageView vipIcon2;
        ImageView usingIcon2;
        TextView name2;
        TextView price2;
        TextView duration2;

        RelativeLayout itemLayout3;
        ImageView image3;
        ImageView vipIcon3;
        ImageView usingIcon3;
        TextView name3;
        TextView price3;
        TextView duration3;
    }

    /**
     * Captures the prop bound to a cell at bind time, so a tap opens the dialog for the prop that
     * cell is showing.
     */
    private class PropClickListener implements View.OnClickListener {

        private StorePropBean prop;

        public PropClickListener(StorePropBean prop) {
            this.prop = prop;
        }

        @Override
        public void onClick(View v) {
            // When DialogManager.tryShowPatriarchalDialog returns true, the tap stops here and no
            // detail dialog opens.
            if (DialogManager.tryShowPatriarchalDialog(context)) {
                return;
            }
            int usingId = usingPropId;

            showPropDialog(prop);

        }
    }

    ;

}

/*
 * Lays out store vehicles three to a row, and runs the buy or renew flow for a tapped vehicle. Row
 * p binds vehicles 3p to 3p+2 and hides the cells past the end of the list. A tap opens
 * showPropDialog, whose button opens a confirm AlertDialog. Confirming calls buyVehicle, which
 * sets the buying flag and queues ServiceTask 10085 through BaseActivity.addTask with taskHandler.
 * The result comes back through taskHandler to handleTaskResult. That method clears the flag and
 * hides the progress indicator. It then either offers a recharge, for status -300, or broadcasts a
 * store refresh and toasts the server message.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.DialogManager;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.StoreVehicleBean;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.VIPActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

/**
 * 商城-车列表,3个对象堆成一层
 */
public class StoreVehicleAdapter extends BaseAdapter {
    private Context context;
    private List<StoreVehicleBean> vehicles;
    /**
     * Width in pixels of each cell, one third of the display width. For example, a 720-pixel
     * display gives 240.
     */
    private int itemWidth;
    private ImageLoader imageLoader;

    public StoreVehicleAdapter(Context context, List<StoreVehicleBean> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        imageLoader = ImageLoader.getInstance(context);
        // The context must be a BaseActivity. buyVehicle casts it again to queue its task.
        this.itemWidth = (((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 3);
        dataProvider = ImageUrlProvider.getInstance();
    }

    private ImageUrlProvider dataProvider;

    @Override
    public int getCount() {
        // The integer division runs before Math.ceil, so the +1 is the only rounding. With 5
        // vehicles, 5/3 is 1 and the count is 2 rows. With 3 vehicles it is also 2, and the second
        // row hides every cell. A null list gives 0 rows.
        return vehicles == null ? 0 : (int) (Math.ceil(vehicles.size() / 3) + 1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, because one row holds up to three vehicles.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VehicleViewHolder viewHolder;
        // Views are found only when a row is first inflated. Cells get their width here, but no
        // height is set.
        if (convertView == null) {
            viewHolder = new VehicleViewHolder();
            convertView = View.inflate(context, R.layout.store_vehicle_list_item, null);
            viewHolder.storeBg = (LinearLayout) convertView.findViewById(R.id.store_bg);
            viewHolder.itemLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout1);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_store_image1);
            viewHolder.name1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money1);
            viewHolder.price1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text1);
            viewHolder.duration1 = (TextView) convertView.findViewById(R.id.tv_store_duration1);
            viewHolder.itemLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout2);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_store_image2);
            viewHolder.name2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money2);
            viewHolder.price2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text2);
            viewHolder.duration2 = (TextView) convertView.findViewById(R.id.tv_store_duration2);
            viewHolder.itemLayout3 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout3);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.iv_store_image3);
            viewHolder.name3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money3);
            viewHolder.price3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text3);
            viewHolder.duration3 = (TextView) convertView.findViewById(R.id.tv_store_duration3);
            viewHolder.itemLayout1.getLayoutParams().width = itemWidth;
            viewHolder.itemLayout2.getLayoutParams().width = itemWidth;
            viewHolder.itemLayout3.getLayoutParams().width = itemWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VehicleViewHolder) convertView.getTag();
        }
        //第一个对象
        int index = 3 * position;
        if (index < vehicles.size()) {
            StoreVehicleBean storePropBean = vehicles.get(index);
            // Every field is rebound on each call, because a recycled row still holds the previous
            // row's content.
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image1);
            viewHolder.price1.setText(storePropBean.getPrice() + "");
            viewHolder.name1.setText(storePropBean.getName());
            viewHolder.duration1.setText(storePropBean.getDuration() + "天");

            // A new listener bound to this vehicle replaces the one left by a recycled cell.
            viewHolder.itemLayout1.setOnClickListener(new VehicleClickListener(storePropBean));
            viewHolder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the cell and removes its space from the row.
            viewHolder.itemLayout1.setVisibility(View.GONE);
        }
        //第二个对象
        index = 3 * position + 1;
        if (index < vehicles.size()) {
            StoreVehicleBean storePropBean = vehicles.get(index);
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image2);
            viewHolder.price2.setText(storePropBean.getPrice() + "");
            viewHolder.name2.setText(storePropBean.getName());
            viewHolder.duration2.setText(storePropBean.getDuration() + "天");

            viewHolder.itemLayout2.setOnClickListener(new VehicleClickListener(storePropBean));
            viewHolder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout2.setVisibility(View.GONE);
        }
        //第三个对象
        index = 3 * position + 2;
        if (index < vehicles.size()) {
            StoreVehicleBean storePropBean = vehicles.get(index);
            this.imageLoader.displayImage(storePropBean.getPic_url(), viewHolder.image3);
            viewHolder.price3.setText(storePropBean.getPrice() + "");
            viewHolder.name3.setText(storePropBean.getName());
            viewHolder.duration3.setText(storePropBean.getDuration() + "天");

            viewHolder.itemLayout3.setOnClickListener(new VehicleClickListener(storePropBean));
            viewHolder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemLayout3.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class VehicleViewHolder {
        /**
         * Holds the views of one row. Suffixes 1 to 3 match the cells for vehicles 3p, 3p+1 and
         * 3p+2.
         */
        LinearLayout storeBg;
        RelativeLayout itemLayout1;
        ImageView image1;
        TextView name1;
        TextView price1;
        TextView duration1;
        RelativeLayout itemLayout2;
        ImageView image2;
        TextView name2;
        TextView price2;
        TextView duration2;
        RelativeLayout itemLayout3;
        ImageView image3;
        TextView name3;
        TextView price3;
        TextView duration3;

    }

    /**
     * Captures the vehicle bound to a cell, so the dialog and any purchase act on the vehicle that
     * cell showed at bind time.
     */
    private class VehicleClickListener implements View.OnClickListener {

        private StoreVehicleBean vehicle;

        public VehicleClickListener(StoreVehicleBean vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void onClick(View v) {
            // When DialogManager.tryShowPatriarchalDialog returns true, the tap stops here and no
            // dialog opens.
            if (DialogManager.tryShowPatriarchalDialog(context)) {
                return;
            }
            // 买
            showPropDialog(vehicle);
        }
    }

    ;

    /**
     * Builds the vehicle detail dialog, fixed at 226 × 276 dp, with a 90 × 48 dp picture. Its
     * button starts the buy or renew confirmation.
     */
    public void showPropDialog(StoreVehicleBean prop) {
        final DialogHelper dialog = new DialogHelper();
        View view = View.inflate(context, R.layout.show_store_prop_dialog, null);

        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        iv_pic.getLayoutParams().height = DensityUtils.dip2px(context, 48);
        iv_pic.getLayoutParams().width = DensityUtils.dip2px(context, 90);

        this.imageLoader.displayImage(prop.getPic_url(), iv_pic);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(prop.getName());
        TextView tv_gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView tv_renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView tv_descr = (TextView) view.findViewById(R.id.show_prop_descr);
        tv_descr.setVisibility(View.VISIBLE);
        ListView mVipPrivilegeLV = (ListView) view.findViewById(R.id.vip_show_prop_descr);
        mVipPrivilegeLV.setVisibility(View.GONE);
        tv_descr.setText(prop.getDescr());
        ScrollView sv_descr = (ScrollView) view.findViewById(R.id.sv_show_prop);
        // TextUtils.isEmpty treats both null and "" as empty. An empty description collapses the
        // scroll area to height 0; otherwise the area is 130 dp high.
        if (TextUtils.isEmpty(prop.getDescr())) {
            sv_descr.getLayoutParams().height = 0;
        } else {
            sv_descr.getLayoutParams().height = DensityUtils.dip2px(context, 130);
        }

        Button bt_buy = (Button) view.findViewById(R.id.bt_buy);
        // An empty remain string labels the button as buy. Any other value, null included, labels
        // it as renew. buyVehicle makes the same test to choose the request type, so the two must
        // stay in step.
        if ("".equals(prop.getRemain())) {
            bt_buy.setText("购买");
        } else {
            bt_buy.setText("续费");
        }
        tv_renewals.setText(prop.getRenew_price() + "秀币");
        tv_gold.setText(prop.getPrice() + "秀币");
        TextView tv_duration = (TextView) view.findViewById(R.id.tv_show_prop_duration);
        int colorMainForeground = Color.parseColor("#616161");
        int colorRed = Color.parseColor("#fa4664");
        // The duration line uses grey label and unit spans around a red number span.
        tv_duration.setText(MessageSpanBuilder.buildThreeColorText("有效期: ", colorMainForeground, "" + prop.getDuration(), colorRed, "天", colorMainForeground));

        bt_buy.setOnClickListener(new View.OnClickListener() { // 购买

            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                // The event is tracked before the confirmation appears, so it is recorded even
                // when the user then cancels.
                Tracker.getInstance().track(
                        EventBuilder.create().withCategory("Mall")
                                .withPage("MallHomePage").withAction("BuyProperty")
                                .withType(EventType.Click).build());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.buy_prop_prompt);
                // The positive button buys the vehicle and then closes the detail dialog. The
                // negative button only closes the detail dialog.
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog1,
                                                int which) {
                                if (Utils.isFastClick()) {
                                    return;
                                }
                                String pointAdmin = null;
                                String sb = context.getString(R.string.card_prop_alert1) +
                                        pointAdmin +
                                        context.getString(R.string.card_prop_alert2) +
                                        pointAdmin +
                                        context.getString(R.string.card_prop_alert3);
                                // buyVehicle runs before the detail dialog is cancelled. It
                                // returns at once while an earlier purchase is still waiting for
                                // its result.
                                buyVehicle(prop);
                                dialog.cancelIfAttached();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog1,
                                                int which) {
                                if (Utils.isFastClick()) {
                                    return;
                                }
                                dialog.cancelIfAttached();
                            }
                        });
                builder.create().show();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancelIfAttached();
            }
        });

        dialog.showDialog(context, view, 1.0f,
                Gravity.CENTER, DensityUtils.dip2px(context, 226),
                DensityUtils.dip2px(context, 276), R.style.anim_sclae_inout_style);
    }

    /**
     * 购买
     */
    private boolean buying = false;

    /**
     * Sends at most one purchase request at a time, using the buying flag as the guard.
     */
    private void buyVehicle(StoreVehicleBean vehicle) {
        // The flag is cleared only in handleTaskResult. Until a result arrives, every later call
        // returns here.
        if (buying) return;
        Tracker.getInstance().track(
                EventBuilder.create().withCategory("Me").withPage("MallHomePage")
                        .withAction("BuyCar").withType(EventType.Click).build());
        buying = true;
        // The logged-in user's uid fills both uid and fuid.
        UserInfo userInfo = PrefsHelper.loadLoginUser(context);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("admin_pid", vehicle.getAdmin_pid());
        params.put("uid", userInfo.getUid());
        params.put("fuid", userInfo.getUid());
        int admin_pid = 0;
        // A non-empty remain, null included, sends type 2 with the renew id. An empty remain sends
        // type 1 with the vehicle's admin pid.
        if (!"".equals(vehicle.getRemain())) {
            params.put("type", 2);
            admin_pid = vehicle.getRenew_id();
        } else {
            params.put("type", 1);
            admin_pid = vehicle.getAdmin_pid();
        }
        // HashMap.put replaces the admin_pid entry stored earlier, so the request carries the id
        // chosen in the branch above.
        params.put("admin_pid", admin_pid);
        params.put("used", 2);
        // handleTaskResult checks this same task id to pick which results to act on.
        ServiceTask task = new ServiceTask(10085, params);
        ((BaseActivity) context).addTask(task, context, taskHandler);
        // The progress indicator stays visible until handleTaskResult hides it.
        Utils.showProgress(context);
    }

    /**
     * 用户余额不足弹框
     *
     * @param alertMSG
     */
    private void showConfirmDialog(String alertMSG, final String positiveStr, String nagativeStr) {
        // The positive button picks its action by comparing its own label. The get_money_free
        // label opens recharge through ActivityLauncher.openRechargeIfLoggedIn; any other label
        // starts VIPActivity. The negative button only closes the dialog.
        new AlertDialog.Builder(context).setMessage(alertMSG)
                .setPositiveButton(
                        positiveStr,
                        (dialog, which) -> {
                            if (context.getString(R.string.get_money_free).equals(positiveStr)) {
                                ActivityLauncher.openRechargeIfLoggedIn(context);
                            } else {
                                Intent vipintent = new Intent(context, VIPActivity.class);
                                context.startActivity(vipintent);
                            }
                        }).setNegativeButton(nagativeStr, null).create().show();
    }

    /**
     * Bound to the looper of the thread that constructs the adapter. It forwards what, obj and
     * arg1 as result[0], result[1] and result[2].
     */
    private Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (taskHandler == null) return;
            int taskId = msg.what;
            handleTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Expects result[0] to be an Integer task id and result[1] a HashMap holding the status code
     * and the message under the ApiPaths keys.
     */
    public void handleTaskResult(Object... result) {
        // Cleared before anything else, so the next purchase can start whatever the outcome.
        buying = false;
        Utils.hideProgress(context);
        int taskId = (Integer) result[0];
        HashMap<String, Object> msgInfo = (HashMap<String, Object>) result[1];
        int statusCode = (Integer) msgInfo.get(ApiPaths.statusCodeKey);// 获取错误码
        String descr = (String) msgInfo.get(ApiPaths.messageKey);

        if (taskId == 10085) {
            // Status -300 opens showConfirmDialog with the get_money_free label, which leads to
            // recharge. Any other status broadcasts a refresh and toasts the server's message.
            if (statusCode == -300) {
                showConfirmDialog(descr, context.getString(R.string.get_money_free), context.getString(R.string.negative));
            } else {
                // Receivers registered for this action string can reload the store after a
                // purchase attempt.
                Intent intent = new Intent("com.alsania.refresh.stor");
                context.sendBroadcast(intent);
                Toast.makeText(context, descr, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

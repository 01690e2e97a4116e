/*
 * Lays out GoodsInfo props three to a list row and routes taps to a detail dialog, a gift-purchase
 * dialog or a detail screen. selectedId, set through setProps, switches between buy mode (-1) and
 * use mode, and marks the prop whose admin pid matches it as in use. requestBuy queues task 10085
 * on the hosting BaseActivity, and its result reaches handleResult through this adapter's own
 * Handler. requestUse queues task 10084, whose result goes to the Handler the owner supplied. The
 * requesting flag blocks a second buy until handleResult clears it.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoginNotifyPropDetialActivity;
import com.alsania.ui.VIPActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

public class PropListAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsInfo> props;
    ImageLoader imageLoader;
    private Handler taskHandler;
    /**
     * Width of one cell: a third of the display width of the hosting activity, so 1080 px gives
     * 360 px and three cells fill a row.
     */
    int dialogWidth;
    /**
     * -1 puts clicks and dialogs into buy mode; 0 marks no prop as in use; any other value selects
     * use mode and is compared with each prop's admin pid to show the in-use icon.
     */
    private int selectedId;
    private String usingPropName;
    private ImageUrlProvider imageUrlProvider;
    private int showType;

    public PropListAdapter(Context context, List<GoodsInfo> props, Handler taskHandler) {
        this.context = context;
        this.props = props;
        this.taskHandler = taskHandler;
        imageLoader = ImageLoader.getInstance(context);
        // The cast requires context to be a BaseActivity; any other Context fails here with
        // ClassCastException, and requestBuy and requestUse rely on the same cast.
        dialogWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
        imageUrlProvider = ImageUrlProvider.getInstance();
    }

    /**
     * Shows a centered 226 dp wide dialog with the prop's image, name, price, description and
     * validity. Only a prop whose isGift is 1 gets a button that buys; for any other prop the
     * button is relabeled and only closes the dialog.
     */
    public void showLotteryDialog(final GoodsInfo prop) {
        final DialogHelper dialog = new DialogHelper();
        View dialogView = View.inflate(context, R.layout.show_store_lottery_dialog, null);
        ImageView propImage = (ImageView) dialogView.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(prop.getImage(), propImage);
        TextView name = (TextView) dialogView.findViewById(R.id.tv_content);
        name.setText(prop.getName());
        TextView price = (TextView) dialogView.findViewById(R.id.tv_show_prop_gold);
        price.setText(prop.getPrice() + "");
        TextView descr = (TextView) dialogView.findViewById(R.id.show_prop_descr);
        descr.setText(prop.getDescr() + "");
        TextView valid = (TextView) dialogView.findViewById(R.id.tv_show_prop_renewals);
        valid.setText(prop.getValid() + "");
        Button buyBtn = (Button) dialogView.findViewById(R.id.bt_buy);
        if (prop.getIsGift() == 1) {
            buyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // isFastDoubleClick drops a quick second tap, so one tap queues at most one
                    // buy with type 3; the dialog closes after the request is queued.
                    if (Utils.isFastDoubleClick()) return;
                    requestBuy(prop, 3);
                    dialog.cancelIfAttached();
                }
            });
        } else {
            buyBtn.setText("确定");
            buyBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancelIfAttached();
                }
            });
        }
        View closeBtn = dialogView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancelIfAttached();
            }
        });
        dialog.showDialog(context, dialogView, 1.0F,
                Gravity.CENTER, DensityUtils.dpToPx(context, 226.0F), LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * Data and mode are replaced together, and notifyDataSetChanged then makes the list rebind its
     * visible rows with the new selection.
     */
    public void setProps(List<GoodsInfo> props, int selectedId, int showType) {
        this.props = props;
        this.selectedId = selectedId;
        this.showType = showType;
        this.notifyDataSetChanged();
    }

    // Three props per row
    @Override
    public int getCount() {
        // Row count uses integer division before ceil, then adds one row: 7 props give 7/3 = 2,
        // plus 1, so 3 rows holding 3, 3 and 1 cells. A null list gives 0 rows.
        double pages = props == null ? 0 : Math.ceil(props.size() / 3) + 1;
        return (int) pages;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        View rowView = null;
        PropViewHolder viewholder;
        // A new row inflates and looks up the views of all three cells once and stores them in the
        // holder tag; a recycled row reuses that holder.
        if (arg1 == null) {
            viewholder = new PropViewHolder();
            rowView = View.inflate(context, R.layout.store_list_mine_item, null);
            viewholder.storeBg = (LinearLayout) rowView.findViewById(R.id.store_bg);
            viewholder.itemLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_store_item_layout1);
            viewholder.image1 = (ImageView) rowView.findViewById(R.id.iv_store_image1);
            viewholder.vipIcon1 = (ImageView) rowView.findViewById(R.id.iv_store_vip1);
            viewholder.usingIcon1 = (ImageView) rowView.findViewById(R.id.iv_is_using1);
            viewholder.nameText1 = (TextView) rowView.findViewById(R.id.tv_store_name_money1);
            viewholder.infoText1 = (TextView) rowView.findViewById(R.id.tv_store_name_money_text1);
            viewholder.durationText1 = (TextView) rowView.findViewById(R.id.tv_store_duration1);
            viewholder.giftNumText1 = (TextView) rowView.findViewById(R.id.tv_store_gift_num1);
            viewholder.buyLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_prop_buy1);
            viewholder.giftNumLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_store_gift_num1);
            viewholder.renewalLayout1 = (LinearLayout) rowView.findViewById(R.id.ll_prop_renewal1);

            viewholder.itemLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_store_item_layout2);
            viewholder.image2 = (ImageView) rowView.findViewById(R.id.iv_store_image2);
            viewholder.vipIcon2 = (ImageView) rowView.findViewById(R.id.iv_store_vip2);
            viewholder.usingIcon2 = (ImageView) rowView.findViewById(R.id.iv_is_using2);
            viewholder.nameText2 = (TextView) rowView.findViewById(R.id.tv_store_name_money2);
            viewholder.infoText2 = (TextView) rowView.findViewById(R.id.tv_store_name_money_text2);
            viewholder.durationText2 = (TextView) rowView.findViewById(R.id.tv_store_duration2);
            viewholder.giftNumText2 = (TextView) rowView.findViewById(R.id.tv_store_gift_num2);
            viewholder.buyLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_prop_buy2);
            viewholder.renewalLayout2 = (LinearLayout) rowView.findViewById(R.id.ll_prop_renewal2);
            viewholder.giftNumLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_store_gift_num2);

            viewholder.itemLayout3 = (RelativeLayout) rowView.findViewById(R.id.rl_store_item_layout3);
            viewholder.image3 = (ImageView) rowView.findViewById(R.id.iv_store_image3);
            viewholder.vipIcon3 = (ImageView) rowView.findViewById(R.id.iv_store_vip3);
            viewholder.usingIcon3 = (ImageView) rowView.findViewById(R.id.iv_is_using3);
            viewholder.nameText3 = (TextView) rowView.findViewById(R.id.tv_store_name_money3);
            viewholder.infoText3 = (TextView) rowView.findViewById(R.id.tv_store_name_money_text3);
            viewholder.durationText3 = (TextView) rowView.findViewById(R.id.tv_store_duration3);
            viewholder.giftNumText3 = (TextView) rowView.findViewById(R.id.tv_store_gift_num3);
            viewholder.buyLayout3 = (RelativeLayout) rowView.findViewById(R.id.rl_prop_buy3);
            viewholder.giftNumLayout3 = (RelativeLayout) rowView.findViewById(R.id.rl_store_gift_num3);
            viewholder.renewalLayout3 = (LinearLayout) rowView.findViewById(R.id.ll_prop_renewal3);

            // Each cell's width is set only when the row is inflated; recycled rows keep the width
            // they already have.
            viewholder.itemLayout1.getLayoutParams().width = dialogWidth;
            viewholder.itemLayout2.getLayoutParams().width = dialogWidth;
            viewholder.itemLayout3.getLayoutParams().width = dialogWidth;

            rowView.setTag(viewholder);
        } else {
            rowView = arg1;
            viewholder = (PropViewHolder) arg1.getTag();
        }

        // Row p shows props 3p, 3p+1 and 3p+2, so row 2 shows indices 6, 7 and 8; a cell whose
        // index is past the end of the list is hidden with GONE.
        int id = 3 * position;
        if (id < props.size()) {
            final GoodsInfo prop = props.get(id);
            imageLoader.displayImage(prop.getImage(), viewholder.image1);
            // Categories 1 and 2 show the owned count between two string resources; every other
            // category shows the validity followed by its unit.
            if (prop.getCategory() == 1 || prop.getCategory() == 2) {
                viewholder.infoText1.setText(context.getResources().getString(R.string.store_prop_number) + prop.getOwnNum() + context.getResources().getString(R.string.store_prop_number_unit));
            } else {
                viewholder.infoText1.setText(context.getResources().getString(R.string.store_prop_time) + prop.getValid() + prop.getUnit());
            }

            // Category 7 shows the buy and renewal parts, overwrites the text just set with the
            // price, and shows the validity with a day suffix. For other categories renewal goes
            // INVISIBLE, which keeps its space, while buy goes GONE.
            if (prop.getCategory() == 7) {
                viewholder.buyLayout1.setVisibility(View.VISIBLE);
                viewholder.renewalLayout1.setVisibility(View.VISIBLE);
                viewholder.infoText1.setText(prop.getPrice() + "");
                viewholder.durationText1.setText(prop.getValid() + "天");
            } else {
                viewholder.renewalLayout1.setVisibility(View.INVISIBLE);
                viewholder.buyLayout1.setVisibility(View.GONE);
            }

            // The count badge appears only when more than one item is owned.
            if (prop.getOwnNum() > 1) {
                viewholder.giftNumLayout1.setVisibility(View.VISIBLE);
                viewholder.giftNumText1.setText(prop.getOwnNum() + "");
            } else {
                viewholder.giftNumLayout1.setVisibility(View.GONE);
            }

            // 道具名称
            viewholder.nameText1.setText(prop.getName());
            // VIP等级
            if (prop.getVipLevel() != 0) {
                viewholder.vipIcon1.setVisibility(View.VISIBLE);
                // Level 0 hides the badge; any other level loads its icon from the URL
                // ImageUrlProvider builds, passing 0 as the second argument.
                imageLoader.displayImage(imageUrlProvider.getVipIconUrl(prop.getVipLevel(), 0), viewholder.vipIcon1);
            } else {
                viewholder.vipIcon1.setVisibility(View.GONE);
            }

            // selectedId 0 never marks a prop, even one whose admin pid is 0. A match shows the
            // in-use icon and records the prop's name in usingPropName.
            if ((selectedId != 0) && (selectedId == prop.getAdminPid())) {
                viewholder.usingIcon1.setVisibility(View.VISIBLE);
                viewholder.usingIcon1.setBackgroundResource(R.drawable.prop_using);
                usingPropName = prop.getName();
            } else {
                viewholder.usingIcon1.setVisibility(View.GONE);
            }
            // A new listener on every bind ties the click to the prop now in this cell, since a
            // recycled cell may have shown a different prop before.
            viewholder.itemLayout1.setOnClickListener(new PropClickListener(prop));
            viewholder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            viewholder.itemLayout1.setVisibility(View.GONE);
        }


        // The second cell repeats the first cell's binding on its own views; each branch sets
        // visibility both ways, so nothing carries over from an earlier bind of the row.
        if ((id + 1) < props.size()) {
            final GoodsInfo prop = props.get(id + 1);
            imageLoader.displayImage(prop.getImage(), viewholder.image2);
            if (prop.getCategory() == 1 || prop.getCategory() == 2) {
                viewholder.infoText2.setText(context.getResources().getString(R.string.store_prop_number) + prop.getOwnNum() + context.getResources().getString(R.string.store_prop_number_unit));
            } else {
                viewholder.infoText2.setText(context.getResources().getString(R.string.store_prop_time) + prop.getValid()
                        + prop.getUnit());
            }
            if (prop.getCategory() == 7) {
                viewholder.buyLayout2.setVisibility(View.VISIBLE);
                viewholder.renewalLayout2.setVisibility(View.VISIBLE);
                viewholder.infoText2.setText(prop.getPrice() + "");
                viewholder.durationText2.setText(prop.getValid() + "天");
            } else {
                viewholder.renewalLayout2.setVisibility(View.INVISIBLE);
                viewholder.buyLayout2.setVisibility(View.GONE);
            }

            if (prop.getOwnNum() > 1) {
                viewholder.giftNumLayout2.setVisibility(View.VISIBLE);
                viewholder.giftNumText2.setText(prop.getOwnNum() + "");
            } else {
                viewholder.giftNumLayout2.setVisibility(View.GONE);
            }

            viewholder.nameText2.setText(prop.getName());
            if (prop.getVipLevel() != 0) {
                viewholder.vipIcon2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlProvider.getVipIconUrl(prop.getVipLevel(), 0), viewholder.vipIcon2);
            } else {
                viewholder.vipIcon2.setVisibility(View.GONE);
            }

            if (selectedId != 0 && selectedId == prop.getAdminPid()) {
                viewholder.usingIcon2.setBackgroundResource(R.drawable.prop_using);
                viewholder.usingIcon2.setVisibility(View.VISIBLE);
                usingPropName = prop.getName();
            } else {
                viewholder.usingIcon2.setVisibility(View.GONE);
            }

            viewholder.itemLayout2.setOnClickListener(new PropClickListener(prop));
            viewholder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            viewholder.itemLayout2.setVisibility(View.GONE);
        }

        // The third cell, index 3p+2, is bound the same way.
        if ((id + 2) < props.size()) {
            final GoodsInfo prop = props.get(id + 2);
            imageLoader.displayImage(prop.getImage(), viewholder.image3);

            if (prop.getCategory() == 1 || prop.getCategory() == 2) {
                viewholder.infoText3.setText(context.getResources().getString(R.string.store_prop_number) + prop.getOwnNum() + context.getResources().getString(R.string.store_prop_number_unit));
            } else {
                viewholder.infoText3.setText(context.getResources().getString(R.string.store_prop_time) + prop.getValid() + prop.getUnit());
            }

            if (prop.getCategory() == 7) {
                viewholder.buyLayout3.setVisibility(View.VISIBLE);
                viewholder.renewalLayout3.setVisibility(View.VISIBLE);
                viewholder.infoText3.setText(prop.getPrice() + "");
                viewholder.durationText3.setText(prop.getValid() + "天");
            } else {
                viewholder.renewalLayout3.setVisibility(View.INVISIBLE);
                viewholder.buyLayout3.setVisibility(View.GONE);
            }

            if (prop.getOwnNum() > 1) {
                viewholder.giftNumLayout3.setVisibility(View.VISIBLE);
                viewholder.giftNumText3.setText(prop.getOwnNum() + "");
            } else {
                viewholder.giftNumLayout3.setVisibility(View.GONE);
            }

            viewholder.nameText3.setText(prop.getName());
            if (prop.getVipLevel() != 0) {
                viewholder.vipIcon3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlProvider.getVipIconUrl(prop.getVipLevel(), 0), viewholder.vipIcon3);
            } else {
                viewholder.vipIcon3.setVisibility(View.GONE);
            }

            if ((selectedId != 0) && (selectedId == prop.getAdminPid())) {
                 viewholder.usingIcon3.setBackgroundResource(R.drawable.prop_using);
                 viewholder.usingIcon3.setVisibility(View.VISIBLE);
                usingPropName = prop.getName();
            } else {
                 viewholder.usingIcon3.setVisibility(View.GONE);
            }

            viewholder.itemLayout3.setOnClickListener(new PropClickListener(prop));
            viewholder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            viewholder.itemLayout3.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Holds the views of the three cells in one row, suffixed 1 to 3 by cell. One holder is
     * created per inflated row and kept as that row's tag.
     */
    private class PropViewHolder {
        LinearLayout storeBg;
        RelativeLayout itemLayout1;
        ImageView image1, image2, image3;
        ImageView vipIcon1, vipIcon2, vipIcon3;
        ImageView usingIcon1, usingIcon2, usingIcon3;
        TextView nameText1, nameText2, nameText3;
        TextView infoText1, infoText2, infoText3;
        TextView durationText1, durationText2, durationText3;
        TextView giftNumText1, giftNumText2, giftNumText3;
        RelativeLayout buyLayout1, buyLayout2, buyLayout3;
        RelativeLayout giftNumLayout1, giftNumLayout2, giftNumLayout3;
        LinearLayout renewalLayout1, renewalLayout2, renewalLayout3;
        RelativeLayout itemLayout2;
        RelativeLayout itemLayout3;
    }

    /**
     * Keeps the prop given when the cell was bound, so a tap acts on that prop.
     */
    private class PropClickListener implements View.OnClickListener {

        private GoodsInfo prop;

        public PropClickListener(GoodsInfo prop) {
            this.prop = prop;
        }

        @Override
        public void onClick(View view) {
            // In buy mode, or for a category outside 1, 2 and 7, the detail dialog opens.
            // Otherwise category 7 opens the gift-purchase dialog, and categories 1 and 2 start
            // LoginNotifyPropDetialActivity with the prop's admin pid and category as extras.
            // Example: selectedId 5 with category 7 gives the gift-purchase dialog.
            if (selectedId == -1
                    || (prop.getCategory() != 1 && prop.getCategory() != 2
                    && prop.getCategory() != 7)) {
                showPropDialog(prop);
            } else if (prop.getCategory() != 1 && prop.getCategory() != 2) {
                showLotteryDialog(prop);
            } else {
                Intent detial = new Intent(context.getApplicationContext(), LoginNotifyPropDetialActivity.class);
                detial.putExtra("admin_pid", prop.getAdminPid());
                detial.putExtra("type", prop.getCategory());
                context.startActivity(detial);
            }
        }
    }

    /**
     * Sends task 10085 with the prop's admin pid, the stored user's id as both uid and fuid, and
     * used set to 2. type is added only when it is 3, so a call with type 1 sends no type. The
     * result comes back through this adapter's handler.
     */
    private void requestBuy(final GoodsInfo prop, final int type) {
        // While a buy is pending, further calls do nothing; handleResult clears the flag.
        if (!requesting) {
            requesting = true;
            UserInfo userInfo = PrefsHelper.getUserInfo(context);
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("admin_pid", prop.getAdminPid());
            data.put("uid", userInfo.getUserId());
            data.put("fuid", userInfo.getUserId());
            data.put("used", 2);
            if (type == 3) {
                data.put("type", type);
            }
            ServiceTask taskPropBuy = new ServiceTask(10085, data);
            ((BaseActivity) context).addTask(taskPropBuy, context, handler);
            // The progress indicator shown here is dismissed in handleResult.
            Utils.showProgress(context);
        }
    }

    /**
     * Created while the adapter is constructed, so handleMessage runs on that thread's Looper. It
     * passes the message's what, obj and arg1 to handleResult as objects 0, 1 and 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null)
                return;

            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    private boolean requesting;

    /**
     * Expects objects[0] to be the Integer task id and objects[1] a map holding an Integer status
     * code and a String message; a missing code fails when it is unboxed. The flag and the
     * progress indicator are reset before the task id is checked, so any result ends the pending
     * state.
     */
    public void handleResult(Object... objects) {
        requesting = false;
        Utils.dismissProgress(context);
        int taskID = (Integer) objects[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> object = (HashMap<String, Object>) objects[1];
        int code = (Integer) object.get(ApiPaths.statusCodeKey);
        String message = (String) object.get(ApiPaths.messageKey);
        if (10085 == taskID) {
            // Code -300 brings up a confirm dialog offering the recharge option. Any other code
            // broadcasts the store refresh action and shows the server's message in a toast.
            if (code == -300) {
                showConfirmDialog(message, context.getString(R.string.get_money_free), context.getString(R.string.negative));
            } else {
                context.sendBroadcast(new Intent("com.alsania.refresh.stor"));
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The positive action is chosen by its text. When positiveText equals the get_money_free
     * string, ActivityLauncher opens recharge; otherwise VIPActivity starts, so the buy_vip text
     * from showPropDialog leads there unless the two strings are equal. The negative button has no
     * listener, so it only dismisses the dialog.
     */
    private void showConfirmDialog(String message, final String positiveText, String negativeText) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context.getString(R.string.get_money_free).equals(positiveText)) {
                    ActivityLauncher.openRechargeIfLoggedIn(context);
                } else {
                    context.startActivity(new Intent(context, VIPActivity.class));
                }
            }
        }).setNegativeButton(negativeText, null).create().show();
    }

    /**
     * Sends task 10084 with the admin pid and the user id as uid and fuid. Its result goes to the
     * taskHandler the owner supplied, not to this adapter's handler, and the requesting flag is
     * neither checked nor set.
     */
    private void requestUse(GoodsInfo prop) {
        UserInfo userInfo =  PrefsHelper.getUserInfo(context);
        HashMap<Object, Object> mapdata = new HashMap<Object, Object>();
        mapdata.put("admin_pid", prop.getAdminPid());
        mapdata.put("uid", userInfo.getUserId());
        mapdata.put("fuid", userInfo.getUserId());
        ServiceTask task = new ServiceTask(10084, mapdata);
        ((BaseActivity) context).addTask(task, context, taskHandler);
        Utils.showProgress(context);
    }

    /**
     * The detail dialog's controls depend on mode. Buy mode hides the renewal part and shows the
     * price with a currency suffix. Use mode hides the buy part and relabels the button, which
     * stays visible only for category 4.
     */
    public void showPropDialog(final GoodsInfo prop) {
        final DialogHelper dialog = new DialogHelper();
        View dialogView = View.inflate(context, R.layout.show_store_prop_dialog, null);
        ImageView propImage = (ImageView) dialogView.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(prop.getImage(), propImage);
        TextView name = (TextView) dialogView.findViewById(R.id.tv_content);
        name.setText(prop.getName());
        TextView price = (TextView) dialogView.findViewById(R.id.tv_show_prop_gold);
        TextView valid = (TextView) dialogView.findViewById(R.id.tv_show_prop_duration);

        String remainingLabel = "剩余时间: ";
        String remainingDays = prop.getValid() + "";
        String dayUnit = "天";
        // The remaining-time text is colored in three parts, with the day count in its own color,
        // but the view is then hidden with GONE.
        CharSequence msp = MessageSpanBuilder.buildThreeColorText(remainingLabel, Color.parseColor("#616161"), remainingDays, Color.parseColor("#fa4664"), dayUnit, Color.parseColor("#616161"));
        valid.setText(msp);
        valid.setVisibility(View.GONE);

        TextView descr = (TextView) dialogView.findViewById(R.id.show_prop_descr);
        descr.setText(prop.getDescr());
        final Button buyBtn = (Button) dialogView.findViewById(R.id.bt_buy);
        if (selectedId == -1) {
            View renewBtn = dialogView.findViewById(R.id.ll_prop_renewal);
            renewBtn.setVisibility(View.GONE);
            price.setText(prop.getPrice() + "秀币");
        } else {
            View buySelfBtn = dialogView.findViewById(R.id.ll_buy);
            buySelfBtn.setVisibility(View.GONE);
            buyBtn.setText("使用");
            if (prop.getCategory() != 4) {
                buyBtn.setVisibility(View.GONE);
            }
        }
        buyBtn.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) return;
                // Buy mode asks for confirmation first; use mode calls requestUse at once and
                // closes the dialog.
                if (selectedId == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.buy_prop_prompt);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (Utils.isFastDoubleClick()) return;
                            SettingsManager mSettings = SettingsManager.getInstance();
                            // The user's VIP level from SettingsManager is compared with the
                            // prop's. Prop level 2 with user level 1 brings up the VIP prompt;
                            // prop level 1 with user level 1 calls requestBuy with type 1.
                            int level = mSettings.getVip();
                            String userGrade = null;
                            // Only levels 1 to 3 map to a grade name; any other level leaves
                            // userGrade null.
                            if (prop.getVipLevel() == 1) {
                                userGrade = context.getString(R.string.card_vip_level1);
                            } else if (prop.getVipLevel() == 2) {
                                userGrade = context.getString(R.string.card_vip_level2);
                            } else if (prop.getVipLevel() == 3) {
                                userGrade = context.getString(R.string.card_vip_level3);
                            }
                            String message = context.getString(R.string.card_prop_alert1)
                                    + userGrade + context.getString(R.string.card_prop_alert2)
                                    + userGrade + context.getString(R.string.card_prop_alert3);
                            if (prop.getVipLevel() > level) {
                                showConfirmDialog(message, context.getString(R.string.buy_vip), context.getString(R.string.negative));
                            } else {
                                requestBuy(prop, 1);
                            }
                            // Once the confirmation is accepted, the detail dialog closes on
                            // either path.
                            dialog.cancelIfAttached();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (Utils.isFastDoubleClick()) return;
                            dialog.cancelIfAttached();
                        }
                    });
                    builder.create().show();
                } else {
                    requestUse(prop);
                    dialog.cancelIfAttached();
                }
            }
        });

        View closeBtn = dialogView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancelIfAttached();
            }
        });

        // Uses the same centered 226 dp width and animation style as the gift-purchase dialog.
        dialog.showDialog(context, dialogView, 1.0F, Gravity.CENTER, DensityUtils.dpToPx(context, 226.0F), LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }
}

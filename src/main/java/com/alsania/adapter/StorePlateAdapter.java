/*
 * Backs a store grid that shows three plates per list row: getView maps row p to list entries 3p,
 * 3p+1 and 3p+2, and for each slot binds the image, price, name and duration, or hides the slot
 * when its index runs past the list. Tapping an available slot opens a buy dialog. Confirming it
 * sends a purchase task through the hosting BaseActivity, with messageHandler as the reply target,
 * and the reply comes back through handleMessage into onPurchaseResult. The requesting flag,
 * shared by submitPurchase and onPurchaseResult, keeps one purchase in flight at a time. The
 * context must be a BaseActivity, because the constructor and submitPurchase both cast it.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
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
import com.alsania.utils.FileDownloader2;
import com.alsania.utils.HashUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class StorePlateAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private List<StoreVehicleBean> vehicles;
    /**
     * True from the moment submitPurchase sends a task until onPurchaseResult handles the reply;
     * while it is true, further purchase taps are ignored.
     */
    private boolean requesting;
    /**
     * One third of the display width in pixels, computed once in the constructor; for example, a
     * 1080 px wide display gives 360 px per slot.
     */
    private int columnWidth;
    private ImageUrlProvider propProvider;

    public StorePlateAdapter(Context context, List<StoreVehicleBean> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        imageLoader = ImageLoader.getInstance(context);
        // The cast throws ClassCastException unless the adapter is created with a BaseActivity as
        // its context.
        columnWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 3;
        propProvider = ImageUrlProvider.getInstance();
    }

    /**
     * Downloads the image at imageUrl as a .png file and decodes it into iv when the download
     * completes, but only if iv still carries the same URL tag.
     */
    private void loadPlateImage(final ImageView iv, final String imageUrl) {
        FileDownloader2 downloader = new FileDownloader2(imageUrl, ".png",
                new FileDownloader2.DownloadCallback() {

                    @Override
                    public void onProgress(int progress, int total) {
                    }

                    @Override
                    public void onComplete(String filePath) {
                        // List rows are recycled, so by the time the download finishes, this
                        // ImageView may already show a different vehicle; comparing the tag
                        // against imageUrl keeps a late download from overwriting the newer image.
                        String url = (String) iv.getTag();
                        if (url != null && url.equals(imageUrl)) {
                            iv.setImageBitmap(BitmapFactory
                                    .decodeFile(filePath));
                        }
                    }
                });
        downloader.startDownload();
    }

    /**
     * Caches the view lookups for one row of three slots, so that recycled rows skip findViewById;
     * the fields ending in 1, 2 and 3 belong to the left, middle and right slot.
     */
    private class ViewHolder {
        LinearLayout storeBackground;
        RelativeLayout itemLayout1;
        RelativeLayout itemLayout2;
        RelativeLayout itemLayout3;
        ImageView image1, image2, image3, noPlate1, noPlate2, noPlate3;
        TextView moneyText1, moneyText2, moneyText3, name1, name2, name3, duration1, duration2, duration3;
        TextView money1, money2, money3;
        /**
         * The name text colors as inflated from the layout, captured once per row and restored
         * whenever a vehicle has no color of its own.
         */
        ColorStateList nameColors;
    }

    /**
     * Receives the reply to the purchase task and passes msg.what, msg.obj and msg.arg1 to
     * onPurchaseResult as args[0], args[1] and args[2].
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            switch (msg.what) {
            }
            onPurchaseResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Shows a plain yes/no dialog; the positive action is chosen by comparing the positive label
     * with the get_money_free string, so that label opens recharge through ActivityLauncher, and
     * any other label opens VIPActivity.
     */
    private void showConfirmDialog(String message, final String positiveText,
                                   String negativeText) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(
                context);
        confirmDialogBuilder.setMessage(message)
                .setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (context.getString(R.string.get_money_free)
                                        .equals(positiveText)) {
                                    ActivityLauncher.openRechargeIfLoggedIn(context);
                                } else {
                                    context.startActivity(new Intent(context,
                                            VIPActivity.class));
                                }

                            }
                        }).setNegativeButton(negativeText, null).create()
                .show();
    }

    /**
     * Builds the request map for a purchase or renewal and queues it on the host activity; the
     * early return on requesting drops repeated taps while an earlier request is pending.
     */
    private void submitPurchase(final StoreVehicleBean vehicle) {
        if (requesting) return;
        requesting = true;
        UserInfo user = PrefsHelper.loadLoginUser(context);
        HashMap<Object, Object> taskData = new HashMap<Object, Object>();
        taskData.put("admin_pid", vehicle.getAdmin_pid());
        // The uid and fuid keys both carry the logged-in user's id.
        taskData.put("uid", user.getUserId());
        taskData.put("fuid", user.getUserId());
        int type, admin_id;
        // The same test on remain decides the button label in showBuyDialog: a non-empty remain
        // sends type 2 with renew_id, while an empty one sends type 1 with admin_pid, which
        // replaces the admin_pid put above.
        if (!"".equals(vehicle.getRemain())) {
            type = 2;
            admin_id = vehicle.getRenew_id();
        } else {
            type = 1;
            admin_id = vehicle.getAdmin_pid();
        }
        taskData.put("type", type);
        taskData.put("admin_pid", admin_id);
        taskData.put("used", 2);
        // The task id 10085 is the same value that onPurchaseResult checks before it handles a
        // reply.
        ServiceTask task = new ServiceTask(10085, taskData);
        ((BaseActivity) context).addTask(task, context, messageHandler);
        // The progress dialog stays up until onPurchaseResult dismisses it.
        Utils.showProgressDialog(context);
    }

    /**
     * Shows a centered custom dialog, fixed at 226 by 276 dp, with the vehicle's picture, name,
     * price, renewal price and duration; the buy button asks for confirmation before calling
     * submitPurchase.
     */
    public void showBuyDialog(final StoreVehicleBean vehicle) {
        final DialogHelper dialogHelper = new DialogHelper();
        View view = View.inflate(context, R.layout.show_store_plate_dialog, null);
        ImageView ivShowPropImage = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(vehicle.getPic_url(),
                ivShowPropImage);
        TextView tvName = (TextView) view.findViewById(R.id.tv_content);
        tvName.setText(vehicle.getName());
        // Color.parseColor throws IllegalArgumentException when the string is not a color it can
        // parse, so any non-empty numColor has to be in a valid format.
        if (!TextUtils.isEmpty(vehicle.getNumColor())) {
            tvName.setTextColor(Color.parseColor(vehicle.getNumColor()));
        }
        TextView tvPropPrice = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView tvPropRenewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        ScrollView sclPropContent = (ScrollView) view.findViewById(R.id.sv_show_prop);
        // The scroll view with the description is hidden, so the dialog shows only the name,
        // prices and duration.
        sclPropContent.setVisibility(View.GONE);
        Button btBuy = (Button) view.findViewById(R.id.bt_buy);
        // The label follows the same remain test that submitPurchase uses to choose between type 1
        // and type 2.
        btBuy.setText("".equals(vehicle.getRemain()) ? "购买" : "续费");
        tvPropRenewals.setText(vehicle.getRenew_price() + "秀币");
        tvPropPrice.setText(vehicle.getPrice() + "秀币");

        TextView duration = (TextView) view.findViewById(R.id
                .tv_show_prop_duration);
        // The duration line is built from three colored pieces: the grey label, the day count in a
        // highlight color and the grey unit.
        duration.setText(MessageSpanBuilder.buildThreeColorText("有效期: ",
                Color.parseColor("#616161"), vehicle.getDuration() + "",
                Color.parseColor("#fa4664"), "天", Color.parseColor("#616161")));

        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast double click guard runs in both the outer click handler and each button
                // of the confirmation dialog, so a quick double tap cannot open two dialogs or
                // send two requests.
                if (Utils.isFastDoubleClick())
                    return;
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                        context);
                alertBuilder.setMessage(R.string.buy_prop_prompt);
                alertBuilder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (Utils.isFastDoubleClick())
                                    return;
                                String alert = context
                                        .getString(R.string.card_prop_alert1)
                                        + (String) null
                                        + context
                                        .getString(R.string.card_prop_alert2)
                                        + (String) null
                                        + context.getString(
                                        R.string.card_prop_alert3);

                                // The purchase goes out first and the custom dialog closes
                                // afterwards; the reply reaches onPurchaseResult through
                                // messageHandler on its own, whether or not the dialog is still
                                // open.
                                submitPurchase(vehicle);
                                dialogHelper.cancelIfAttached();
                            }
                        });
                alertBuilder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (Utils.isFastDoubleClick())
                                    return;
                                // Cancelling the confirmation also closes the custom buy dialog,
                                // so the user goes back to the grid, not to the dialog.
                                dialogHelper.cancelIfAttached();
                            }
                        });
                alertBuilder.create().show();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.cancelIfAttached();
            }
        });
        dialogHelper.showDialog(context, view, 1f, Gravity.CENTER,
                DensityUtils.dip2px(context, 226f), DensityUtils.dip2px(context, 276f), R.style.anim_sclae_inout_style);
    }


    /**
     * Attached to every slot that can be bought and holds the vehicle bound to that slot; slots
     * whose remainOther is non-empty get no listener at all.
     */
    private class PlateClickListener implements View.OnClickListener {

        private StoreVehicleBean vehicle;

        public PlateClickListener(StoreVehicleBean vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void onClick(View v) {
            // When tryShowPatriarchalDialog returns true, the tap stops here and the buy dialog is
            // not shown.
            if (DialogManager.tryShowPatriarchalDialog(context)) {
                return;
            }
            StorePlateAdapter.this.showBuyDialog(vehicle);
        }
    }

    /**
     * 刷新
     */
    public void setVehicles(List<StoreVehicleBean> vehicles) {
        // The list is replaced, not copied, so later changes to the caller's list show up after
        // the next notifyDataSetChanged.
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    /**
     * Handles the reply to the purchase task: args[0] is the task id and args[1] is the result
     * map, which must hold an Integer under statusCodeKey, because unboxing a missing value throws
     * NullPointerException.
     */
    public void onPurchaseResult(Object... args) {
        // The flag is cleared and the progress dialog dismissed before the result is checked, so
        // the user can buy again whatever the outcome.
        requesting = false;
        Utils.dismissProgressDialog(context);
        int taskId = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> result = (HashMap<String, Object>) args[1];
        int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (taskId == 10085) {
            // A status of -300 opens the confirm dialog with get_money_free as the positive label,
            // which leads to recharge; any other status broadcasts the refresh action and shows
            // the server's message as a toast.
            if (statusCode == -300) {
                showConfirmDialog(message,
                        context.getString(R.string.get_money_free),
                        context.getString(R.string.negative));
            } else {
                context.sendBroadcast(new Intent(
                        "com.alsania.refresh.stor"));
                Toast.makeText(context, message,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public int getCount() {
        // Rows count groups of three: the size is divided as an int before ceil, then one is
        // added; for example, 7 vehicles give 7 / 3 = 2, plus 1 = 3 rows, and getView hides each
        // slot whose index is past the list.
        return (int) (vehicles == null ? 0 : Math.ceil(vehicles.size() / 3) + 1);
    }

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
        ViewHolder holder;
        View view;
        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // from the view's tag, set at the end of this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.store_plate_list_item, null);
            holder.storeBackground = (LinearLayout) view
                    .findViewById(R.id.store_bg);
            holder.itemLayout1 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout1);
            holder.image1 = (ImageView) view
                    .findViewById(R.id.iv_store_image1);
            holder.noPlate1 = (ImageView) view
                    .findViewById(R.id.iv_no_plate1);
            holder.name1 = (TextView) view
                    .findViewById(R.id.tv_dialog_plate_name1);
            // All three name fields take their default color from name1, so the layout has to give
            // them the same color.
            holder.nameColors = holder.name1.getTextColors();
            holder.money1 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money1);
            holder.moneyText1 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text1);
            holder.duration1 = (TextView) view
                    .findViewById(R.id.tv_store_duration1);

            holder.itemLayout2 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout2);
            holder.image2 = (ImageView) view
                    .findViewById(R.id.iv_store_image2);
            holder.noPlate2 = (ImageView) view
                    .findViewById(R.id.iv_no_plate2);
            holder.name2 = (TextView) view
                    .findViewById(R.id.tv_dialog_plate_name2);
            holder.money2 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money2);
            holder.moneyText2 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text2);
            holder.duration2 = (TextView) view
                    .findViewById(R.id.tv_store_duration2);

            holder.itemLayout3 = (RelativeLayout) view
                    .findViewById(R.id.rl_store_item_layout3);
            holder.image3 = (ImageView) view
                    .findViewById(R.id.iv_store_image3);
            holder.noPlate3 = (ImageView) view
                    .findViewById(R.id.iv_no_plate3);
            holder.name3 = (TextView) view
                    .findViewById(R.id.tv_dialog_plate_name3);
            holder.money3 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money3);
            holder.moneyText3 = (TextView) view
                    .findViewById(R.id.tv_store_nane_money_text3);
            holder.duration3 = (TextView) view
                    .findViewById(R.id.tv_store_duration3);

            // Slot widths are set only when the row is inflated; recycled rows keep the widths
            // they already have.
            holder.itemLayout1.getLayoutParams().width = columnWidth;
            holder.itemLayout2.getLayoutParams().width = columnWidth;
            holder.itemLayout3.getLayoutParams().width = columnWidth;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // The first slot of row p shows entry 3p; for example, row 2 shows entries 6, 7 and 8, and
        // index is incremented before the second and third slot.
        int index = position * 3;
        if (index < vehicles.size()) {
            StoreVehicleBean vehicle = vehicles.get(index);
            // A non-empty remainOther shows the not_plate_other image with its overlay and removes
            // the click listener, so the slot cannot be bought.
            if (!TextUtils.isEmpty(vehicle.getRemainOther())) {
                holder.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.not_plate_other));
                holder.noPlate1.setVisibility(View.VISIBLE);
                holder.itemLayout1.setOnClickListener(null);
            } else {
                // The tag is set before any load starts, so loadPlateImage can tell whether this
                // view still belongs to this URL when the download finishes.
                holder.image1.setTag(vehicle.getPic_url());
                // The cache path is the cache dir, then pics, then the hash of the URL with .png;
                // ImageLoader is asked to display the image only when that file is missing or
                // empty, while loadPlateImage is started in every case.
                File imagecache = new File(context.getCacheDir() + File.separator + "pics"
                        + File.separator + HashUtils.hash(vehicle.getPic_url())
                        + ".png");
                if (!imagecache.exists() || !(imagecache.length() > 0)) {
                    imageLoader.displayImage(vehicle.getPic_url(), holder.image1);
                }
                loadPlateImage(holder.image1, vehicle.getPic_url());
                // The overlay is hidden again here, because a recycled row may have shown it for
                // an unavailable vehicle.
                holder.noPlate1.setVisibility(View.GONE);
                holder.itemLayout1.setOnClickListener(new PlateClickListener(vehicle));
            }
            // Price, label, name and duration are set for both available and unavailable vehicles;
            // only the image, overlay and click handling differ.
            holder.moneyText1.setText(vehicle.getPrice() + "");
            holder.money1.setText("车牌");
            holder.name1.setText(vehicle.getName());
            // Without a color value, the name gets the layout's own color back.
            if (!TextUtils.isEmpty(vehicle.getNumColor())) {
                holder.name1.setTextColor(Color.parseColor(vehicle.getNumColor()));
            } else {
                holder.name1.setTextColor(holder.nameColors);
            }
            holder.duration1.setText(vehicle.getDuration() + "天");
            // The slot is made visible again here, because a recycled row may have hidden it for
            // an earlier, shorter row.
            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            // Hides the left slot when 3p is past the list, so no stale data from a recycled row
            // stays on screen.
            holder.itemLayout1.setVisibility(View.GONE);
        }

        index++;
        // The middle slot repeats the steps of the first slot with the fields ending in 2 and
        // entry 3p + 1.
        if (index < vehicles.size()) {
            StoreVehicleBean vehicle = vehicles.get(index);
            if (!TextUtils.isEmpty(vehicle.getRemainOther())) {
                holder.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.not_plate_other));
                holder.noPlate2.setVisibility(View.VISIBLE);
                holder.itemLayout2.setOnClickListener(null);
            } else {
                holder.image2.setTag(vehicle.getPic_url());
                File imagecache = new File(context.getCacheDir() + File.separator + "pics"
                        + File.separator + HashUtils.hash(vehicle.getPic_url())
                        + ".png");
                if (!imagecache.exists() || !(imagecache.length() > 0)) {
                    imageLoader.displayImage(vehicle.getPic_url(), holder.image2);
                }
                loadPlateImage(holder.image2, vehicle.getPic_url());
                holder.noPlate2.setVisibility(View.GONE);
                holder.itemLayout2.setOnClickListener(new PlateClickListener(vehicle));
            }
            holder.moneyText2.setText(vehicle.getPrice() + "");
            holder.money2.setText("车牌");
            holder.name2.setText(vehicle.getName());
            if (!TextUtils.isEmpty(vehicle.getNumColor())) {
                holder.name2.setTextColor(Color.parseColor(vehicle.getNumColor()));
            } else {
                holder.name2.setTextColor(holder.nameColors);
            }
            holder.duration2.setText(vehicle.getDuration() + "天");
            holder.itemLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout2.setVisibility(View.GONE);
        }

        index++;
        // The right slot repeats the same steps with the fields ending in 3 and entry 3p + 2, and
        // is hidden when the list ends earlier.
        if (index < vehicles.size()) {
            StoreVehicleBean vehicle = vehicles.get(index);
            if (!TextUtils.isEmpty(vehicle.getRemainOther())) {
                holder.image3.setImageDrawable(context.getResources().getDrawable(R.drawable.not_plate_other));
                holder.noPlate3.setVisibility(View.VISIBLE);
                holder.itemLayout3.setOnClickListener(null);
            } else {
                holder.image3.setTag(vehicle.getPic_url());
                File imagecache = new File(context.getCacheDir() + File.separator + "pics"
                        + File.separator + HashUtils.hash(vehicle.getPic_url())
                        + ".png");
                if (!imagecache.exists() || !(imagecache.length() > 0)) {
                    imageLoader.displayImage(vehicle.getPic_url(), holder.image3);
                }
                loadPlateImage(holder.image3, vehicle.getPic_url());
                holder.noPlate3.setVisibility(View.GONE);
                holder.itemLayout3.setOnClickListener(new PlateClickListener(vehicle));
            }
            holder.moneyText3.setText(vehicle.getPrice() + "");
            holder.money3.setText("车牌");
            holder.name3.setText(vehicle.getName());
            if (!TextUtils.isEmpty(vehicle.getNumColor())) {
                holder.name3.setTextColor(Color.parseColor(vehicle.getNumColor()));
            } else {
                holder.name3.setTextColor(holder.nameColors);
            }
            holder.duration3.setText(vehicle.getDuration() + "天");
            holder.itemLayout3.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout3.setVisibility(View.GONE);
        }
        return view;
    }
}

/*
 * Shows the details of one store item and lets the user buy it. onCreate takes the GoodsInfo from
 * the "prop" extra and sets up the image loader and URL provider before init, which fills the
 * views and wires the buy button. On a buy tap, the item's VIP level is compared with the user's.
 * A higher item level opens a dialog pointing to the VIP page; otherwise a confirmation leads to
 * purchaseProp, which queues a protocol 10085 request. refresh receives the reply, clears the
 * in-progress flag, and either offers recharge on code -300 or broadcasts a store refresh and
 * shows the message.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.image.ImageLoader;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 商店道具详情页面
 */
public class StorePropDetialActivity extends BaseActivity {
    /**
     * 返回按钮
     */
    private Button closeButton;

    /**
     * 礼物图片
     */
    private ImageView propImage;
    /**
     * VIP图标
     */
    private ImageView vipImage;
    /**
     * 预览图片
     */
    private ImageView previewImage;
    /**
     * 礼物名字
     */
    private TextView nameView;
    /**
     * 礼物价格
     */
    private TextView priceView;
    /**
     * 礼物销量
     */
    private TextView sellView;
    /**
     * 礼物描述
     */
    private TextView descView;
    /**
     * 购买按钮
     */
    private Button buyButton;

    // 道具信息
    private GoodsInfo prop;
    // 图片加载工具类
    ImageLoader imageLoader;
    /**
     * Set when a purchase request is sent and cleared in refresh, so further confirms while
     * waiting send nothing.
     */
    private boolean purchasing;

    private ImageUrlProvider propProvider;

    /**
     * Only the positive button acts; the negative button just closes the dialog.
     */
    private void showBuyConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.buy_prop_prompt))
                .setPositiveButton(getString(R.string.positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        purchaseProp();
                    }
                })
                .setNegativeButton(getString(R.string.negative), null)
                .create().show();
    }

    /**
     * The positive action depends on its label. The get_money_free text opens recharge through
     * ActivityLauncher, and any other label opens VIPActivity.
     */
    private void showMessageDialog(String msg, final String positive, String negative) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (getString(R.string.get_money_free).equals(positive)) {
                                    ActivityLauncher.openRechargeIfLoggedIn(StorePropDetialActivity.this);
                                } else {
                                    Intent intent = new Intent(getApplicationContext(),
                                            VIPActivity.class);
                                    startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(negative, null)
                .create().show();
    }

    private void purchaseProp() {
        if (!purchasing) {
            purchasing = true;
            // 购买道具，协议号10085
            UserInfo mUserinfo = PrefsHelper.getUserInfo(getApplicationContext());
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("admin_pid", prop.getAdminPid());
            data.put("uid", mUserinfo.getUid());
            data.put("fuid", mUserinfo.getUid());
            data.put("used", 1);
            ServiceTask task = new ServiceTask(10085, data);
            // The task is registered with this activity as the receiver, so the reply comes back
            // through refresh.
            this.addTask(task, this);
            Utils.showProgressDialog(this);
        }
    }

    @Override
    public void init() {
        TextView titleView = (TextView) this.findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.product_info);
        closeButton = (Button) this.findViewById(R.id.btn_nav_left);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭
                finish();
            }
        });
        propImage = (ImageView) this.findViewById(R.id.iv_prop_image);
        // prop, imageLoader and propProvider must already be set, which onCreate does before
        // calling init.
        imageLoader.displayImage(prop.getImage(), propImage);
        vipImage = (ImageView) this.findViewById(R.id.iv_prop_vip);
        // The VIP icon is loaded and shown only for a non-zero level; at 0 it keeps its layout
        // visibility.
        if (prop.getVipLevel() != 0) {
            imageLoader.displayImage(propProvider.getVipIconUrl(prop.getVipLevel(), 0), vipImage);
            vipImage.setVisibility(View.VISIBLE);
        }
        previewImage = (ImageView) this.findViewById(R.id.iv_propt_preview);
        // An empty or missing preview url hides the preview image entirely.
        if (TextUtils.isEmpty(prop.getPreviewImage())) {
            previewImage.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(prop.getPreviewImage(), previewImage);
        }
        nameView = (TextView) this.findViewById(R.id.tv_prop_name);
        nameView.setText(prop.getName());
        priceView = (TextView) this.findViewById(R.id.tv_prop_price);
        priceView.setText(prop.getPrice() + "秀币/个");
        sellView = (TextView) this.findViewById(R.id.tv_prop_sell);
        sellView.setText(prop.getRecentNum() + "");
        descView = (TextView) this.findViewById(R.id.tv_prop_desc);
        descView.setText(prop.getDescr());

        buyButton = (Button) this.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Levels 1 to 3 map to a description. Any other level leaves vipDescr null, and
                // string concatenation then shows it as "null".
                int vip_level = SettingsManager.getInstance().getVip();
                String vipDescr = null;
                if (prop.getVipLevel() == 1) {
                    vipDescr = getString(R.string.card_vip_level1);
                } else if (prop.getVipLevel() == 2) {
                    vipDescr = getString(R.string.card_vip_level2);
                } else if (prop.getVipLevel() == 3) {
                    vipDescr = getString(R.string.card_vip_level3);
                }
                String msg = getString(R.string.card_prop_alert1) + vipDescr + getString(R.string.card_prop_alert2) +
                        vipDescr + getString(R.string.card_prop_alert3);
                // With item level 2 and user level 1, the VIP dialog opens; with user level 2 or
                // 3, the purchase confirmation opens.
                if (prop.getVipLevel() > vip_level) {
                    showMessageDialog(msg, getString(R.string.buy_vip), getString(R.string.negative));
                } else {
                    showBuyConfirmDialog();
                }
            }
        });
    }

    @Override
    public void refresh(Object... params) {
        // The flag, progress dialog and UI registration are cleared first, so the next purchase
        // can proceed whatever the reply holds.
        purchasing = false;
        Utils.dismissProgressDialog(this);
        RequestCenter.unregisterUi(this);
        // params[0] is the protocol number and params[1] the result map; the status code and
        // message are read with the keys from ApiPaths.
        int protocol = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        int code = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (protocol == 10085) {
            // -300 offers the free-money recharge dialog; any other code broadcasts the store
            // refresh and shows the server's message.
            if (code == -300) {
                String positiveText = getString(R.string.get_money_free);
                showMessageDialog(message, positiveText, getString(R.string.negative));
            } else {
                sendBroadcast(new Intent("com.alsania.refresh.stor"));
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.prop_detial_of_store);
        // The item comes in through the "prop" extra and is needed by init and by every later
        // purchase.
        prop = (GoodsInfo) this.getIntent().getSerializableExtra("prop");
        imageLoader = ImageLoader.getInstance(this.getApplicationContext());
        propProvider = ImageUrlProvider.getInstance();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * Singleton bottom-sheet dialog for choosing how to pay for a coin recharge. show stores the
 * product list and the amounts, creates a PayManager for the activity, and inflates and wires the
 * layout. Tapping a row switches payType to that row's code, looks up the matching product id and
 * moves the arrow marker. The pay button hands the current payType, productId and money to
 * PayManager.pay. State lives on the single instance and carries over between shows.
 */
package com.alsania.utils.pay;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.domain.Product;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.text.DecimalFormat;
import java.util.List;

public class RechargeTypeDialog implements View.OnClickListener{
    private DialogHelper dialog;
    private PayManager payManager;
    private ImageView alipayArrow;
    private ImageView wxpayArrow;
    private ImageView unionPayArrow;
    /**
     * Each product's getType() is compared with payType to find the product to charge.
     */
    private List<Product> products; // 各支付方式对应的充值商品
    private int money;
    private int coins;
    /**
     * Holds the code set by the selected row: 116 for the alipay row, 131 for wxpay, 121 for
     * unionPay.
     */
    private int payType;
    /**
     * Not reset when no product matches, so it keeps the previous value, which is 0 on first use
     * or the last show's id.
     */
    private int productId;

    /**
     * The volatile field plus the second null check inside the lock ensure that concurrent callers
     * create and see one fully built instance.
     */
    private static volatile RechargeTypeDialog instance;
    public static RechargeTypeDialog getInstance() {
        if (instance == null) {
            synchronized (RechargeTypeDialog.class) {
                if (instance == null) {
                    instance = new RechargeTypeDialog();
                }
            }
        }
        return instance;
    }

    public void show(AudioShowActivity activity, List<Product> products, int money, int coins) {
        // A call while the dialog is visible is ignored, and the first call's products and amounts
        // stay in effect.
        if (dialog != null && dialog.isShowing()) return;
        this.products = products;
        this.money = money;
        this.coins = coins;

        // A fresh PayManager is made on each show, bound to the activity passed in.
        payManager = new PayManager(activity);

        dialog = new DialogHelper();
        View layout = View.inflate(activity, R.layout.dialog_recharge_type,null);
        initViews(layout);
        // Shown anchored to the bottom, full width and 250dp tall.
        dialog.showDialog(activity, layout, 1f, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(250.0F), 0);
    }

    private void initViews(View layout) {
        ImageView ivBack = (ImageView)layout.findViewById(R.id.iv_back);
        TextView tvTitleGold = (TextView) layout.findViewById(R.id.tv_title_gold);
        RelativeLayout rlAlipay = (RelativeLayout) layout.findViewById(R.id.rl_alipay);
        alipayArrow = (ImageView) layout.findViewById(R.id.iv_alipay_arrow);
        RelativeLayout rlWxpay = (RelativeLayout) layout.findViewById(R.id.rl_wxpay);
        wxpayArrow = (ImageView) layout.findViewById(R.id.iv_wxpay_arrow);
        RelativeLayout rlUnionPay = (RelativeLayout) layout.findViewById(R.id.rl_unionPay);
        unionPayArrow = (ImageView) layout.findViewById(R.id.iv_unionPay_arrow);
        TextView tvMoney = (TextView) layout.findViewById(R.id.tv_money);
        TextView tvPay = (TextView) layout.findViewById(R.id.tv_pay);

        tvTitleGold.setText(coins+"秀币");
        // The ".00" pattern always prints two decimals. For example, money 6 shows as "¥ 6.00".
        tvMoney.setText("¥ " + new DecimalFormat(".00").format(money));

        ivBack.setOnClickListener(this);
        rlAlipay.setOnClickListener(this);
        rlWxpay.setOnClickListener(this);
        rlUnionPay.setOnClickListener(this);
        tvPay.setOnClickListener(this);

        // The alipay code is preselected. This must come after show has set products, because
        // refreshProductId reads them.
        payType = 116;
        refreshProductId();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (dialog != null)dialog.dismissIfAttached();
                break;
            case R.id.rl_alipay:
                // Tapping the row that is already selected does nothing, which skips a redundant
                // lookup.
                if (payType != 116) {
                    payType = 116;
                    refreshProductId();
                    alipayArrow.setVisibility(View.VISIBLE);
                    wxpayArrow.setVisibility(View.GONE);
                    unionPayArrow.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_wxpay:
                if (payType != 131) {
                    payType = 131;
                    refreshProductId();
                    alipayArrow.setVisibility(View.GONE);
                    wxpayArrow.setVisibility(View.VISIBLE);
                    unionPayArrow.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_unionPay:
                if (payType != 121) {
                    payType = 121;
                    refreshProductId();
                    alipayArrow.setVisibility(View.GONE);
                    wxpayArrow.setVisibility(View.GONE);
                    unionPayArrow.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_pay:
                // Pays with whatever row is selected at this moment, including the default one if
                // the user never tapped a row.
                payManager.pay(payType, productId, money);
                break;
        }
    }

    /**
     * Linear scan where the first product whose type equals payType wins.
     */
    private void refreshProductId(){
        for(int i = 0; i < products.size();i ++){
            if(products.get(i).getType() == payType){
                productId = products.get(i).getProductId();
                break;
            }
        }
    }

}

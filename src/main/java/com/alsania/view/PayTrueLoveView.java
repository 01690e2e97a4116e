/*
 * Builds the content view for a payment dialog. createView inflates the layout, fills in the title
 * and amount, and wires the close button and both payment-option rows to one shared click
 * listener, which must tell them apart by view id.
 */
package com.alsania.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.ui.R;

public class PayTrueLoveView {

    private View.OnClickListener clickListener;
    private String title;
    private String money;
    private String diamond;
    /**
     * When false, the diamond text view keeps the text the layout gives it, and diamond is
     * ignored.
     */
    private boolean showDiamond = false;
    private Context context;

    public PayTrueLoveView(View.OnClickListener clickListener,Context context,String title,String money,String diamond,boolean showDiamond) {
        this.clickListener = clickListener;
        this.title = title;
        this.money = money;
        this.diamond = diamond;
        this.showDiamond = showDiamond;
        this.context = context;
    }

    private void bindViews(View createView) {
        ImageView iv_close = (ImageView) createView.findViewById(R.id.iv_close);
        TextView tv_title = (TextView) createView.findViewById(R.id.tv_pay_title);
        LinearLayout ll_alipay = (LinearLayout) createView.findViewById(R.id.ll_alipay);
        LinearLayout ll_wechatpay = (LinearLayout) createView.findViewById(R.id.ll_wechatpay);
        TextView tv_money = (TextView) createView.findViewById(R.id.tv_pay_money);
        TextView tv_diamond = (TextView) createView.findViewById(R.id.tv_pay_diamond);

        tv_title.setText(title);
        tv_money.setText(money);
        if (showDiamond){
            tv_diamond.setText(diamond);
        }

        iv_close.setOnClickListener(clickListener);
        ll_alipay.setOnClickListener(clickListener);
        ll_wechatpay.setOnClickListener(clickListener);
    }

    /**
     * Each call inflates and binds a new view; nothing is cached, so the fields in effect are the
     * ones set at construction.
     */
    public View createView(){
        View createView = View.inflate(context, R.layout.dialog_pay_true_love_group, null);
        bindViews(createView);
        return createView;
    }

}

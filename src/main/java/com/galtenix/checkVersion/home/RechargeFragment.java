/*
 * Builds a recharge screen with four payment options, a button that opens the payment page for the
 * selected option, and the user's diamond balance. initViews fills each option row from the
 * parallel arrays payViewIds, payIcons and payNames, tags each row with its index and preselects
 * the first. onClick moves the selected styling and records selectedViewId, which the charge
 * button passes to openPayPage. Each onResume schedules a balance query (task 1008), and
 * onTaskResult shows the reply as two-colored text. onDestroy broadcasts the last known balance
 * under the action com.alsania.update_money.
 */
package com.galtenix.checkVersion.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.BaseFragment;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.AliRechargeActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.WXPayActivity;
import com.alsania.ui.YBDepositPayActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradavio.ui.R;

import java.util.HashMap;

/**
 * 充值页面 提供支付宝、微信、银行卡和信用卡支付
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared across instances; openPayPage replaces it on each WeChat attempt.
     */
    public static IWXAPI wxApi;      // 微信接口实例
    private View statusBar;

    /**
     * Set in onCreate from getActivity(). It is used to queue tasks and to finish the host, and
     * its type decides whether the back button shows.
     */
    private BaseActivity activity;   // 页面所在的活动
    /**
     * Application context used for intents, toasts, inflation and the broadcast sent in onDestroy.
     */
    private Context appContext;

    /**
     * Cleared only in onTaskResult, so a new balance query is ignored until the previous one has
     * replied.
     */
    private boolean requesting = false; //检测是否在请求中, 防止重复请求
    /**
     * Delivers replies with the task id in what and the result in obj. After onDestroy nulls the
     * field, queued replies are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            onTaskResult(msg.what, msg.obj, msg.arg1);
        }

    };

    /**
     * Row backgrounds and check icons, indexed like payViewIds. The same index picks the icon and
     * name from payIcons and payNames, so all four arrays must keep the same order and length.
     */
    private View[] bgViews = new View[4];
    private View[] selectedIcons = new View[bgViews.length];
    private TextView myMoneyText;   // "我的钻石"
    private TextView chargeButton;  // 充值按钮
    /**
     * Holds a payViewIds entry, not an index. It is 0 until initViews preselects the first row.
     */
    private int selectedViewId;     // 被点击选中的充值方式

    /**
     * Balance from the last successful query. It stays zero if no query succeeded, and onDestroy
     * broadcasts whatever value it holds.
     */
    private int money;  // 当前用户剩余的钻石数量

    // layout中各种支付viewId
    private int[] payViewIds = {
            R.id.view_alipay,
            R.id.view_weixin,
            R.id.view_deposit,
            R.id.view_credit
    };

    // ui中各种支付方式对应的icon
    private int[] payIcons = {
            R.drawable.home_vest_charge_alipay,
            R.drawable.home_vest_charge_weixin,
            R.drawable.home_vest_charge_deposit,
            R.drawable.home_vest_charge_credit
    };

    // 支付方式对应的名称
    private String[] payNames = {"支付宝", "微信支付", "银行卡支付", "信用卡支付"};

    /**
     * 根据viewId来启动对应的充值页面
     */
    private void openPayPage(int viewId) {
        // An option that can't proceed returns early. A viewId matching no case leaves intent null
        // and is ignored below.
        Intent intent = null;
        int type = 0;
        switch (viewId) {
            case R.id.view_alipay:
                intent = new Intent(appContext, AliRechargeActivity.class);
                intent.putExtra("title", getString(R.string.alipay));
                type = 116;
                break;
            case R.id.view_weixin:
                // The API object is created and registered first because both checks below query
                // it.
                wxApi = WXAPIFactory.createWXAPI(appContext, AppConfig.wxAppId, true);
                wxApi.registerApp(AppConfig.wxAppId);
                // Two checks guard the WeChat page: WeChat must be installed, then its supported
                // API level must be above the hex constant. If either check fails, a toast is
                // shown and nothing opens.
                if (!wxApi.isWXAppInstalled()) {    //检查是否安装了微信
                    Utils.showToast(appContext, getString(R.string.no_install_wx_tip));
                    return;
                }
                //微信支付功能需要新版本才能支持，检查是否支持
                if (wxApi.getWXAppSupportAPI() > 0x21020001) {
                    intent = new Intent(appContext, WXPayActivity.class);
                    intent.putExtra("title", getString(R.string.weixin_pay));
                    type = 131;
                } else {
                    Utils.showToast(appContext, getString(R.string.wx_verson_low_tip));
                    return;
                }
                break;
            case R.id.view_deposit:
                intent = new Intent(appContext, YBDepositPayActivity.class);
                intent.putExtra("title", getString(R.string.ybdepositpay));
                type = 121;
                break;
            case R.id.view_credit:
                intent = new Intent(appContext, YBDepositPayActivity.class);
                intent.putExtra("title", getString(R.string.ybcreditpay));
                type = 122;
                break;
        }

        if (intent == null)
            return;
        // Each opened page gets its option's type code and category 1, in addition to the title.
        intent.putExtra("type", type);
        intent.putExtra("category", 1);
        startActivity(intent);
    }

    /**
     * 查询我的钻石
     */
    private void queryBalance() {
        if (requesting)
            return;
        requesting = true;
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put("type", "IAP");
        values.put("startindex", 0);
        values.put("recordnum", 20);
        values.put("subcategory", "android");
        // The reply arrives on handler with what set to 1008, which is the case onTaskResult
        // handles.
        ServiceTask serviceTask = new ServiceTask(1008, values);
        activity.addTask(serviceTask, appContext, handler);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(appContext).inflate(R.layout.home_vest_charge_layout, null);
    }

    /**
     * 网络请求返回--------查询钻石数量
     */
    public void onTaskResult(Object... params) {
        // requesting is cleared before the null check, so a query with a null result still allows
        // the next onResume to query again.
        Utils.dismissLoading(null);
        requesting = false;
        int missionId = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result == null)
            return;

        if (missionId == 1008) {
            int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            // Success is judged against ApiPaths.lastStatus, not zero. On success the balance
            // replaces the placeholder set in initViews; otherwise the server message is shown as
            // a toast.
            if (ApiPaths.lastStatus == statusCode) {
                // For example, money 150 shows the my_money label in grey, followed by two spaces
                // and 150 in red.
                money = (Integer) result.get("money");
                // 使用Span展示数量
                SpannableString moneySpannableString = MessageSpanBuilder.buildTwoColorText(
                        getString(R.string.my_money), Color.parseColor("#616161"),
                        "  " + money, Color.parseColor("#e22f5a"));
                myMoneyText.setText(moneySpannableString);
            } else {
                Utils.showToast(appContext, message);
            }
        }
    }

    @Override
    public void initViews() {

        statusBar = findView(R.id.v_status_bar);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        statusBar.setLayoutParams(statusBarParams);
        StatusBarUtils.setStatusBarColor(getActivity(),statusBar, R.color.WhiteColor,true);
        // 在商品页中显示返回按钮
        if (activity instanceof ProductsActivity) {
            // The back button is shown only when the host is ProductsActivity, and it finishes
            // that activity.
            View backButton = findView(R.id.tv_nav_left);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }

        // 查询前显示默认文案
        myMoneyText = (TextView) findView(R.id.tv_product_my_money);
        // Placeholder shown until the balance query started in onResume replies.
        myMoneyText.setText(getResources().getString(R.string.my_money) + " ");

        for (int i = 0; i < payViewIds.length; i++) {
            View itemView = findView(payViewIds[i]);
            bgViews[i] = itemView.findViewById(R.id.rl_charge_bg);
            selectedIcons[i] = itemView.findViewById(R.id.view_selected);
            //显示充值项图标
            View imageView = itemView.findViewById(R.id.iv_image);
            imageView.setBackgroundResource(payIcons[i]);
            //显示充值项名称
            TextView textView = (TextView) itemView.findViewById(R.id.tv_name);
            textView.setText(payNames[i]);

            // The tag is the row's position in the arrays; onClick reads it back to style the row
            // and map it to its view id.
            bgViews[i].setTag(i);
            bgViews[i].setOnClickListener(this);   //添加选择一种支付方式, 切换样式
        }
        // The programmatic click runs onClick, which styles the first row and sets selectedViewId,
        // so the charge button works before the user picks an option.
        bgViews[0].performClick();  //默认选择第一项

        chargeButton = (TextView) findView(R.id.tv_charge_button);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedViewId is read at click time, so the latest selection is used.
                openPayPage(selectedViewId);
            }
        });
    }

    @Override
    public void loadData() {
    }
    public void  refreshStatusBar(){
        if(statusBar != null) {
            StatusBarUtils.setStatusBarColor(getActivity(),statusBar, R.color.WhiteColor,true);
        }
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        // The bounds check stops an unexpected tag from indexing outside the arrays.
        if (index > -1 && index < payViewIds.length) {
            // Clicking the row that is already selected does nothing.
            if (payViewIds[index] == selectedViewId)
                return;
            // 隐藏所有前一状态的视图
            for (int i = 0; i < bgViews.length; i++) {
                // Every row is reset first and then only the clicked row is styled, so exactly one
                // row appears selected.
                bgViews[i].setBackgroundResource(R.drawable.home_vest_charge_unselected_bg);
                selectedIcons[i].setBackgroundDrawable(null);
            }

            // 显示被点击充值项的状态
            bgViews[index].setBackgroundResource(R.drawable.home_vest_charge_selected_bg);
            selectedIcons[index].setBackgroundResource(R.drawable.home_vest_charge_selected_icon);
            selectedViewId = payViewIds[index];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BaseActivity, or the cast throws ClassCastException. Both fields are
        // set before super.onCreate runs.
        activity = (BaseActivity) getActivity();    //获取上级活动
        appContext = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handler = null;
        // Broadcasts the last known balance, or 0 if no query succeeded.
        Intent intent = new Intent("com.alsania.update_money");    //余额更新广播
        intent.putExtra("money", money);
        appContext.sendBroadcast(intent);  //发出广播
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Tracker.getInstance().track(EventBuilder.create().withCategory("Bank").withPage("ChargeHome").withAction("ProductList").withType(EventType.View).build());
        super.onResume();
        // Queries the balance 200 ms after each resume, so returning from a payment page shows the
        // current value. Overlapping calls are dropped by requesting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryBalance(); //查询钻石
            }
        }, 200);
    }
}

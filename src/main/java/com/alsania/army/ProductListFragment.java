/*
 * Shows the user's money and jewel balances and a product list fetched by service task 1008, and
 * sends taps to the recharge or convert screens. After onCreate captures the host activity and its
 * application context, initViews binds the views and the adapter. Each onResume posts a header
 * refresh. onHeaderRefresh resets the page index and calls requestProducts, which queues the task
 * with handler; handleMessage passes the reply to onTaskComplete. That reply fills the balances,
 * convert arrays and products that clickListener later reads. The loading flag lets only one
 * request be outstanding, and onDestroy broadcasts the last known money.
 */
package com.alsania.army;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.VoteGoldAdapter;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.Product;
import com.alsania.domain.UnreadBadge;
import com.alsania.image.DialogManager;
import com.alsania.image.MessageSpanBuilder;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.ui.AliRechargeActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.NewConvertActivity;
import com.alsania.ui.RechargeActivity;
import com.alsania.ui.WXPayActivity;
import com.alsania.ui.YBDepositPayActivity;
import com.alsania.utils.AppConfig;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the header-refresh callback, so a pull on refreshView reloads the first page of
 * products.
 */
public class ProductListFragment extends BaseFragment
        implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Host activity cast to BaseActivity in onCreate; clickListener uses it to finish, and
     * requestProducts uses it to queue the service task.
     */
    private BaseActivity activity;

    /**
     * The host's application context, used for intents, toasts, the WX API and the money broadcast
     * in onDestroy.
     */
    private Context context;

    private Button navLeftButton;

    private TextView navTitle;

    /**
     * Unread badge, shown only when UnreadBadge returns non-null text.
     */
    private TextView notificationNum;

    private TextView myMoneyView;

    private TextView myJewelView;

    private ListView productList;

    private VoteGoldAdapter productAdapter;

    /**
     * Null until the first successful 1008 reply, so the adapter is built with a null list in
     * initViews.
     */
    private List<Product> products;

    private PullToRefreshView refreshView;

    // 用来表示翻页中的下标
    private int startIndex = 0;

    // 一页的条数
    private int recordNum = 20;
    // 我的钱的数量
    private int money = 0;
    // 我的钻石的数量
    private int jewel = 0;
    // 兑换需要的信息
    private JSONArray convertArray;
    /**
     * Keeps its layout text unless a reply carries a non-empty official_qq, which replaces it with
     * the pay note plus that value.
     */
    private TextView jewelTipView;
    // 转换金元宝需要的信息
    private JSONArray goldIngotConvertArray;
    // 元宝数
    private int goldIngot = 0;
    private int pendingCount = 0;
    // 土豪等级
    private int wealthGrade = 0;
    //是否正在加载
    private boolean loading = false;
    /**
     * Created and registered again on every tap of item 131; being public static, it stays
     * reachable outside this instance.
     */
    public static IWXAPI wxApi;

    @Override
    public View createView() {
        // Inflated with a null root, so the layout's own root parameters are not applied against a
        // parent.
        return LayoutInflater.from(context).inflate(R.layout.procuct_content,
                null);
    }

    /**
     * Shared by both nav buttons and the product adapter, so one switch routes every tap on this
     * screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i;
            // A view with a tag is routed by that tag, which must be an Integer; a tag of 116
            // reaches the 116 case. Untagged views fall back to their resource id, as the nav
            // buttons do.
            int id = v.getTag() == null ? v.getId() : (int) v.getTag();
            // Every tap except back first tries the dialog; if it shows, the tap ends here with no
            // tracking and no navigation.
            if (id != R.id.btn_nav_left && DialogManager.tryShowPatriarchalDialog(getContext())) {
                return;
            }
            // Tracked before the switch, so back taps and unknown ids are also counted as Charge
            // clicks.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Bank")
                    .withPage("ChargeHome")
                    .withAction("Charge")
                    .withType(EventType.Click)
                    .withParam("type", id)
                    .build());
            // Cases that return either navigate by themselves or do nothing; cases that break
            // build an intent for the shared tail that adds the category.
            switch (id) {
                case R.id.btn_nav_left:
                    activity.finish();
                    return;
                case R.id.btn_nav_right:
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Bank")
                            .withPage("ChargeHome")
                            .withAction("Exchange")
                            .withType(EventType.Click)
                            .build());
                    // Stays null when the needed convert data has not loaded yet, so a tap before
                    // the first reply opens nothing.
                    i = null;
                    // With the switch on, both arrays must be present and NewConvertActivity
                    // receives all four balances. Otherwise only convertArray is needed, and
                    // ConvertActivity receives money and jewel.
                    if (PrefsHelper.isLehaiSwitchOn(context, "goldingot_switch")) {//元宝开关打开，展示元宝兑换
                        if (convertArray != null && !TextUtils.isEmpty(convertArray.toString()) && goldIngotConvertArray != null && !TextUtils.isEmpty(goldIngotConvertArray.toString())) {
                            i = new Intent(context, NewConvertActivity.class);
                            i.putExtra("money", money);
                            i.putExtra("jewel", jewel);
                            i.putExtra("wealthgrade", wealthGrade);
                            i.putExtra("goldingot", goldIngot);
                            i.putExtra("jsonArray", convertArray.toString());
                            i.putExtra("jsonArray_goldingot", goldIngotConvertArray.toString());
                        }
                    } else {//只展示普通兑换
                        if (convertArray != null && !TextUtils.isEmpty(convertArray.toString())) {
                            i = new Intent(context, ConvertActivity.class);
                            i.putExtra("money", money);
                            i.putExtra("jewel", jewel);
                            i.putExtra("jsonArray", convertArray.toString());
                        }
                    }
                    if (i != null) {
                        // Started through the activity and outside the shared tail, so this intent
                        // carries no category extra.
                        getActivity().startActivity(i);
                    }
                    return;
                case 131://微信充值
                    reportExchangeClick(131);
                    wxApi = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
                    wxApi.registerApp(AppConfig.wxAppId);
                    // Without the app installed, a toast is shown and no payment screen opens.
                    if (!wxApi.isWXAppInstalled()) {
                        Utils.showToast(context, context.getResources().getString(R.string.no_install_wx_tip));
                        return;
                    }

                    // A supported API level at or below this constant counts as too old: a toast
                    // is shown and the tap ends.
                    if (wxApi.getWXAppSupportAPI() <= 0x21020001) {
                        Utils.showToast(context, context.getResources().getString(R.string.wx_verson_low_tip));
                        return;
                    }
                    i = new Intent(context, WXPayActivity.class);
                    i.putExtra("title", getString(R.string.weixin_pay));
                    i.putExtra("type", 131);
                    // Falls through to the tail, which adds category 1 and starts WXPayActivity.
                    break;
                case 116://支付宝充值
                    // Only items 131, 116, 121 and 122 report this second ExchangeHome event; the
                    // card items do not.
                    reportExchangeClick(116);
                    i = new Intent(context, AliRechargeActivity.class);
                    i.putExtra("title", getString(R.string.alipay));
                    i.putExtra("type", 116);
                    break;
                // Card items share RechargeActivity. The type extra tells the cards apart, and the
                // title and the two hint strings label the input fields.
                case 106:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.unicom_card));
                    i.putExtra("type", 106);
                    i.putExtra("nohint", getString(R.string.cmcc_card_hint1));
                    i.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
                    break;
                case 124:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.unicom_card));
                    i.putExtra("type", 124);
                    i.putExtra("nohint", getString(R.string.cmcc_card_hint1));
                    i.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
                    break;
                case 112:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.telecom_card));
                    i.putExtra("type", 112);
                    i.putExtra("nohint", getString(R.string.unicom_card_hint1));
                    i.putExtra("pwhint", getString(R.string.unicom_card_hint2));
                    break;
                case 125:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.telecom_card));
                    i.putExtra("type", 125);
                    i.putExtra("nohint", getString(R.string.unicom_card_hint1));
                    i.putExtra("pwhint", getString(R.string.unicom_card_hint2));
                    break;
                // Items 121 and 122 open the same YBDepositPayActivity and differ only in title
                // and type.
                case 121://预存付费
                    reportExchangeClick(121);
                    i = new Intent(context, YBDepositPayActivity.class);
                    i.putExtra("title", getString(R.string.ybdepositpay));
                    i.putExtra("type", 121);
                    break;
                case 122://信用付费
                    reportExchangeClick(122);
                    i = new Intent(context, YBDepositPayActivity.class);
                    i.putExtra("title", getString(R.string.ybcreditpay));
                    i.putExtra("type", 122);
                    break;
                case 123:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.cmcc_card));
                    i.putExtra("type", 123);
                    i.putExtra("nohint", getString(R.string.text_input_card_number));
                    i.putExtra("pwhint", getString(R.string.text_input_password));
                    break;
                case 126:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.cmcc_card));
                    i.putExtra("type", 126);
                    i.putExtra("nohint", getString(R.string.text_input_card_number));
                    i.putExtra("pwhint", getString(R.string.text_input_password));
                    break;
                case 103:
                    i = new Intent(context, RechargeActivity.class);
                    i.putExtra("title", getString(R.string.cmcc_card));
                    i.putExtra("type", 103);
                    i.putExtra("nohint", getString(R.string.text_input_card_number));
                    i.putExtra("pwhint", getString(R.string.text_input_password));
                    break;
                // Unknown ids return after tracking, so i is never used unassigned in the tail.
                default:
                    return;
            }

            // Reached only by cases that break, each of which has assigned i, so it is never null
            // here.
            i.putExtra("category", 1);
            startActivity(i);
        }

    };

    @Override
    public void initViews() {
        // Expects createView's layout to be in place, because every findView below casts its
        // result to a concrete widget type.
        navLeftButton = (Button) findView(R.id.btn_nav_left);
        navTitle = (TextView) findView(R.id.tv_nav_title);
        //未读消息数目
        notificationNum = (TextView) findView(R.id.tv_notification_num);

        // The right nav button is restyled as a text link with no background and opens the convert
        // screens through the 131-free btn_nav_right case.
        Button CopperCoinConvertButton = (Button) findView(R.id.btn_nav_right);
        CopperCoinConvertButton.setBackgroundDrawable(null);
        CopperCoinConvertButton.setVisibility(View.VISIBLE);
        CopperCoinConvertButton.setText(R.string.convert_money);
        CopperCoinConvertButton.setTextColor(Color.parseColor("#e22f5a"));
        CopperCoinConvertButton.setTextSize(13.0f);
        CopperCoinConvertButton.setOnClickListener(clickListener);

        myMoneyView = (TextView) findView(R.id.tv_product_my_money);
        myJewelView = (TextView) findView(R.id.tv_product_my_jewel);
        productList = (ListView) findView(R.id.lv_system_product);
        jewelTipView = (TextView) findView(R.id.tv_product_my_jewel_tip);
        navLeftButton.setOnClickListener(clickListener);
        navTitle.setText(R.string.get_money);
        // Placeholder label with no number until the first reply replaces it with the two-colour
        // text.
        myMoneyView.setText(getResources().getString(R.string.my_money) + " ");
        refreshView = (PullToRefreshView) findView(R.id.refresh_product);
        refreshView.setOnHeaderRefreshListener(this);
        // The adapter gets the current list, null before loading, and the shared listener; later
        // replies push new lists through setItems.
        productAdapter = new VoteGoldAdapter(context, products, clickListener);
        productList.setAdapter(productAdapter);
    }

    /**
     * Same event as the Charge click but on the ExchangeHome page, with the item's type as a
     * parameter.
     */
    private void reportExchangeClick(int type) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Bank")
                .withPage("ExchangeHome")
                .withAction("Exchange")
                .withType(EventType.Click)
                .withParam("type", type)
                .build());
    }

    @Override
    public void loadData() {
        // A null badge text hides the view; any other text, even an empty one, shows it.
        String badgeText = UnreadBadge.getInstance().getBadgeText();
        if (badgeText == null) {
            notificationNum.setVisibility(View.GONE);
        } else {
            notificationNum.setVisibility(View.VISIBLE);
            notificationNum.setText(badgeText);
        }
    }

    private void requestProducts() {
        // Drops a call while a request is pending; onTaskComplete clears the flag on every reply,
        // including failures.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("type", "IAP");
            // Page index and page size; onHeaderRefresh sets startIndex to 0 first, so with
            // recordNum 20 a pull asks for the first 20 records.
            params.put("startindex", startIndex);
            params.put("recordnum", recordNum);
            params.put("subcategory", "android");
            ServiceTask task = new ServiceTask(1008, params);
            // The reply arrives through handler as a Message whose what is the task id, 1008 here.
            activity.addTask(task, context, handler);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // onDestroy sets handler to null, so a reply that arrives after destruction is ignored
            // instead of touching released views.
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    // Passes what, obj and arg1 in that order, so ret[0] is the task id and ret[1]
                    // the result map; arg1 is not read.
                    onTaskComplete(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    public void onTaskComplete(Object... ret) {
        // The dialog is dismissed, loading cleared and the refresh stopped before the result is
        // checked, so even a null map or a failed status ends the spinner and allows a retry.
        Utils.dismissProgressDialog(null);
        loading = false;
        refreshView.stopHeaderRefresh();
        int taskType = (Integer) ret[0];
        HashMap<String, Object> map = (HashMap<String, Object>) ret[1];
        int state;
        if (map != null) {
            switch (taskType) {
                case 1008:
                    state = (Integer) map.get(ApiPaths.statusCodeKey);
                    String message = (String) map.get(ApiPaths.messageKey);
                    // Success only when the status equals ApiPaths.lastStatus; any other status
                    // shows the server's message as a toast and leaves the balances unchanged.
                    if (ApiPaths.lastStatus == state) {

                        // Unboxed straight from the map, so each of these four keys must be
                        // present as an Integer.
                        money = (Integer) map.get("money");
                        jewel = (Integer) map.get("diamond");
                        goldIngot = (Integer) map.get("goldingot");
                        wealthGrade = (Integer) map.get("wealthgrade");
                        Object obj = map.get("convert");
                        Object goldObj = map.get("goldingot_convert");
                        String qq = (String) map.get("official_qq");
                        if (!TextUtils.isEmpty(qq)) {
                            jewelTipView.setText(getString(R.string.pay_note) + qq);
                        }
                        // Each array is replaced only when present, so a reply without it keeps
                        // the value from an earlier reply.
                        if (obj != null) {
                            convertArray = (JSONArray) obj;
                        }
                        if (goldObj != null) {
                            goldIngotConvertArray = (JSONArray) goldObj;
                        }
                        // Label in grey and number in red; with money 250 it reads as the my_money
                        // text followed by a red "250".
                        SpannableString spans = MessageSpanBuilder.buildTwoColorText(getString(R.string.my_money), Color.parseColor("#616161"), money + "", Color.parseColor("#e22f5a"));
                        myMoneyView.setText(spans);
                        SpannableString spans2 = MessageSpanBuilder.buildTwoColorText(getString(R.string.my_jewel), Color.parseColor("#616161"), jewel + "", Color.parseColor("#e22f5a"));
                        myJewelView.setText(spans2);
                        // Replaces the field with the reply's list and hands that same reference
                        // to the adapter; onDestroy later clears it.
                        products = (List<Product>) map.get("products");
                        productAdapter.setItems(products);
                    } else {
                        Utils.showToast(context, message);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before delegating to super, so activity and context are ready for any view or
        // loading work that follows.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets paging on every pull, so a refresh always reloads from the first record.
        startIndex = 0;
        requestProducts();
    }

    @Override
    public void onResume() {
        // Logged as a ProductList view on every resume, not only the first.
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Bank")
                .withPage("ChargeHome")
                .withAction("ProductList")
                .withType(EventType.View)
                .build());
        super.onResume();

        // Runs 200 ms after resume so refreshView is ready, and reloads the balances and list each
        // time the fragment comes back.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshView.startHeaderRefresh();
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so results queued during teardown are dropped by handleMessage.
        handler = null;
        if (products != null) {
            products.clear();
        }
        products = null;
        //广播当前的钱数
        Intent intent = new Intent("com.alsania.update_money");
        intent.putExtra("money", money);
        context.sendBroadcast(intent);
        super.onDestroy();
    }

}

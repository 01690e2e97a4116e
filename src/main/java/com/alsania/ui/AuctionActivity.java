/*
 * Runs an auction for one gift to a friend, identified by the "fuid" and "gid" extras (gid
 * defaults to 9999), and shows the gift image from "gift_image". Both server calls go through
 * addTask with this activity as receiver, and both come back in refresh with the task type in
 * params[0] and the result map in params[1]. Type 10093 loads the price, time left, current bidder
 * and rate choices, and fills a wheel. It also wires the buy button to placeBid, which sends type
 * 10094. Bid results toast, reload through a header refresh, or offer a recharge dialog; codes
 * -1200 and -1300 on a load end the screen.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.service.ServiceTask;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.wheel.ArrayWheelAdapter;
import com.alsania.wheel.OnWheelChangedListener;
import com.alsania.wheel.WheelView;

import java.util.HashMap;

public class AuctionActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView auctionList;
    private View headerView;
    private ImageView giftImage;
    private TextView priceText;
    private TextView timeText;
    private ImageView avatar;
    private WheelView priceWheel;
    private Button buyButton;
    /**
     * Current price from the last load, sent unchanged as "money" when bidding.
     */
    private int cost;
    /**
     * Increment chosen on the wheel, parsed from the matching rate string.
     */
    private int addRate;
    private int friendUid;
    private int giftId;
    /**
     * Current top bidder; stays 0 until a load succeeds, and avatar taps are ignored while it is
     * 0.
     */
    private int auctorId;
    private String giftImageUrl;
    /**
     * Rate strings from the latest load, read by the single wheel listener.
     */
    private String[] wheelRates;
    private boolean rateListenerAdded;
    /**
     * Set only by placeBid and cleared by every refresh callback, including load results.
     */
    private boolean requesting;
    ImageLoader imageLoader;

    private void requestAuctionInfo() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", friendUid);
        params.put("gid", giftId);
        // Task type 10093 is the load; its result comes back through refresh.
        addTask(new ServiceTask(10093, params), this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void refresh(Object... params) {
        // Cleared for every task type, so a load response also re-enables bidding.
        requesting = false;
        refreshView.stopHeaderRefresh();
        int taskType = (Integer) params[0];
        @SuppressWarnings("unchecked") HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result != null) {
            int errcode = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            switch (taskType) {
                case 10093:
                    switch (errcode) {
                        case 0:
                            imageLoader.displayImage((String) result.get("auctor_avatar"), avatar);
                            cost = (Integer) result.get("cost");
                            auctorId = (Integer) result.get("auctor");
                            priceText.setText(cost + getString(R.string.pay_money));
                            // The duration arrives as a Long and is formatted for display.
                            timeText.setText(Utils.formatTime((Long) result.get("duration")));

                            final String[] rates = (String[]) result.get("rate");
                            String[] riseRates = new String[rates.length];
                            for (int i = 0, length = rates.length; i < length; i++) {
                                // Builds each label from the raw rate, for example "10" becomes "+
                                // 10  " followed by the pay_money string; the raw strings stay in
                                // rates for parsing.
                                riseRates[i] = "+ " + rates[i] + "  " + getString(R.string.pay_money);
                            }
                            priceWheel.setVisibleItems(5);
                            priceWheel.setViewAdapter(new ArrayWheelAdapter<>(this, riseRates));
                            // A single changing listener is added once and reads the latest rates.
                            wheelRates = rates;
                            if (!rateListenerAdded) {
                                priceWheel.addChangingListener(new OnWheelChangedListener() {
                                    @Override
                                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                        // newValue is used as an index into the latest wheelRates,
                                        // so each entry must parse as an int.
                                        addRate = Integer.parseInt(wheelRates[newValue]);
                                    }
                                });
                                rateListenerAdded = true;
                            }
                            priceWheel.setCurrentItem(0);
                            // Set directly so addRate matches the wheel's reset position even if
                            // the user never turns it.
                            addRate = Integer.parseInt(rates[0]);

                            // The wheel's bounds are read when this response arrives and stay
                            // fixed in the touch lambda.
                            final int topTouch = priceWheel.getTop();
                            final int bottomTouch = priceWheel.getBottom();
                            refreshView.setOnTouchListener((v, event) -> handleWheelTouch(topTouch, bottomTouch, v, event));

                            // The buy button is wired only after a successful load, so a bid
                            // always has a fetched cost and rate.
                            buyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    placeBid();
                                }
                            });
                            break;
                        case -1200:
                        case -1300:
                            // These codes show a dialog whose only button closes the screen.
                            showFinishDialog(message);
                            break;
                        default:
                            Utils.showToast(getApplicationContext(), message);
                    }
                    break;
                case 10094:
                    switch (errcode) {
                        case 0:
                            // A successful bid reloads the auction to show the new price and
                            // bidder.
                            refreshView.startHeaderRefresh();
                            Utils.showToast(getApplicationContext(), message);
                            break;
                        case -1400:
                            // -1400 only shows the message, while -1500 and -1600 also reload;
                            // -300 offers recharge, and any other code is ignored.
                            Utils.showToast(getApplicationContext(), message);
                            break;
                        case -1500:
                        case -1600:
                            Utils.showToast(getApplicationContext(), message);
                            refreshView.startHeaderRefresh();
                            break;
                        case -300:
                            showMoneyDialog(message);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Only ACTION_DOWN is checked: a down whose y lies strictly between the bounds is forwarded to
     * the wheel and consumed. For example, with top 200 and bottom 500, y 300 is forwarded and y
     * 500 is not. Every other event returns false.
     */
    private boolean handleWheelTouch(int topTouch, int bottomTouch, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchY = (int) event.getY();
            if (touchY > topTouch && touchY < bottomTouch) {
                priceWheel.dispatchTouchEvent(event);
                return true;
            }
        }
        return false;
    }

    private void placeBid() {
        // Blocks a second bid until any response reaches refresh.
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", friendUid);
        params.put("gid", giftId);
        params.put("money", cost);
        params.put("addrate", addRate);
        addTask(new ServiceTask(10094, params), this);
    }

    private void showMoneyDialog(String message) {
        new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert).setMessage(message)
                .setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityLauncher.openRechargeIfLoggedIn(AuctionActivity.this);
                    }
                }).setNegativeButton(R.string.negative, null).show();
    }

    private void showFinishDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void init() {
        TextView topTitle = findViewById(R.id.tv_nav_title);
        Button back = findViewById(R.id.btn_nav_left);
        topTitle.setText(R.string.auction);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView = findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        auctionList = findViewById(R.id.lv_auction);
        // The header is inflated with the application context and added to the list before
        // setAdapter, as older ListView versions require.
        headerView = View.inflate(getApplicationContext(), R.layout.auction_header, null);
        giftImage = (ImageView) headerView.findViewById(R.id.iv_gift_image);
        priceText = (TextView) headerView.findViewById(R.id.tv_gift_price);
        timeText = (TextView) headerView.findViewById(R.id.tv_left_time);
        avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auctorId != 0) {
                    Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", auctorId);
                    startActivity(intent);
                }
            }
        });
        priceWheel = (WheelView) findViewById(R.id.wv_price);
        buyButton = (Button) findViewById(R.id.btn_buy);

        auctionList.addHeaderView(headerView);
        auctionList.setAdapter(null);
        // The gift image comes from the intent extra and is shown once here; loads do not change
        // it.
        imageLoader.displayImage(giftImageUrl, giftImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction);
        // imageLoader must exist before init, because init displays the gift image.
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        friendUid = getIntent().getIntExtra("fuid", 0);
        giftId = getIntent().getIntExtra("gid", 9999);
        giftImageUrl = getIntent().getStringExtra("gift_image");
        init();
        // The first load starts here, after init has set refreshView and its listener.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestAuctionInfo();
    }
}

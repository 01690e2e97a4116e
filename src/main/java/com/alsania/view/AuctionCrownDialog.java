/*
 * Builds and drives a bid form for a crown auction in a live room. createView inflates the
 * portrait or landscape layout, looks up every widget and calls bindData, so it must run before
 * any other method touches the views. bindData fills in the price, countdown and bidder details
 * from the current AuctionInfo and sets the lowest allowed bid. The minus and add controls then
 * step the bid shown in priceText by the auction's addRate, between that floor and maxCost.
 * Submitting posts the amount read back from priceText. A rejected price refetches the auction and
 * rebinds, low balance opens a recharge prompt, and any other reply shows a toast and closes
 * through the DialogHelper.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.AuctionDataRequest;
import com.alsania.domain.AuctionInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AuctionCrownDialog implements View.OnClickListener {

    private View view;
    private CustomNumberView priceView;
    private LinearLayout minusLayout;
    private LinearLayout addLayout;
    private TextView priceText;
    private Button auctionButton;
    private ImageView closeButton;
    private TextView timeText;
    private TextView minusNumberText;
    private TextView addNumberText;
    private TextView toNameText;
    private ImageView auctorAvatar;
    private ImageView targetAvatar;
    private TextView auctorName;
    private TextView targetName;
    private TextView priceTitleText;

    /**
     * Gift id sent as gid both when bidding and when refetching auction data after a rejected bid.
     */
    private final int giftId = 410;
    /**
     * Auction snapshot the form is bound to; onAuctionDataResult replaces it when a refetch
     * returns a state other than 1.
     */
    private AuctionInfo auctionData;
    private String toName;
    private int fromUserId;
    private int userId;
    private int roomId;
    private boolean landscape;

    private Context context;
    private DialogHelper callback;
    /**
     * Lowest bid the minus control may reach, set by bindData: the starting price before any bid,
     * otherwise the current cost plus one step.
     */
    private int minPrice;

    public AuctionCrownDialog(Activity activity, DialogHelper callback,
                              int roomId, AuctionInfo auctionInfo, int fromUserId, int userId,
                              String toName, boolean landscape) {
        this.context = activity;
        this.callback = callback;
        this.roomId = roomId;
        this.auctionData = auctionInfo;
        this.fromUserId = fromUserId;
        this.userId = userId;
        this.toName = toName;
        this.landscape = landscape;
    }

    /**
     * Fetches fresh auction data for the gift asynchronously. A null parsed reply only shows a
     * toast; otherwise onAuctionDataResult decides whether to rebind, with toName and fromUserId
     * passed through unchanged.
     */
    private void requestAuctionGift(final int gid, final String toName, final int fromUserId) {
        RequestParams params = new RequestParams();
        params.put("gid", gid);

        String url = HttpRequest.sign("serv_getauctiongift.php", 0);

        AuctionDataRequest parser = new AuctionDataRequest();
        HttpRequest request = new HttpRequest(url, params, parser, context);

        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                if (result == null) {
                    Utils.showToast(context, R.string.auction_failed);
                    return;
                }

                onAuctionDataResult(result, toName, fromUserId);
            }
        });
    }

    /**
     * Status 0 means the request succeeded, but the new snapshot is bound only when its state is
     * not 1, so with state 1 the form keeps its previous values. Any other status shows the
     * server's message.
     */
    protected void onAuctionDataResult(HashMap<Object, Object> result, String toName, int fromUserId) {
        int code = (int) result.get("statuscode");
        String message = (String) result.get("message");
        if (code == 0) {
            AuctionInfo auctiondata = (AuctionInfo) result.get("auctiondata");
            if (auctiondata.getState() != 1) {
                auctionData = auctiondata;
                bindData();
            }
        } else {
            Utils.showToast(context, message);
        }
    }

    /**
     * Prompt shown when a bid fails for low balance, with the server's message as its text. The
     * positive button logs a Charge click for this room and opens recharge; the negative one just
     * closes the prompt.
     */
    private void showRechargeDialog(String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.sweet_hint)
                .setMessage(message)
                .setPositiveButton(R.string.get_money_free,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Drops repeated taps so the event is tracked and recharge is
                                // opened once.
                                if (Utils.isFastClick()) {
                                    return;
                                }
                                Tracker.getInstance().track(
                                        EventBuilder.create()
                                                .withCategory("TreasureBox")
                                                .withPage("CrownPage")
                                                .withAction("Charge")
                                                .withType(EventType.Click)
                                                .withParam("roomId", roomId)
                                                .build());
                                ActivityLauncher.openRechargeIfLoggedIn(context);
                            }
                        }).setNegativeButton(R.string.negative, null).show();
    }

    private void bindData() {
        priceView.setNumberBackground(R.drawable.crown_price_small_bg);
        priceView.setTextSize(16);

        // State 0 shows the starting price and also offers it as the bid. Any other state shows
        // the last cost and offers one step above it: cost 500 with addRate 50 shows 500 in
        // priceView and 550 in priceText, and 550 becomes minPrice.
        if (auctionData.getState() == 0) {
            minPrice = auctionData.getMinCost();
            priceView.setNumber(auctionData.getMinCost());
            priceText.setText(String.valueOf(auctionData.getMinCost()));
        } else {
            minPrice = auctionData.getCost() + auctionData.getAddRate();
            priceView.setNumber(auctionData.getCost());
            priceText.setText(String.valueOf(auctionData.getCost() + auctionData.getAddRate()));
        }

        // The bid starts at minPrice, so the minus control begins grey. The landscape drawable is
        // picked by whether the context is AudioShowActivity, not by the landscape flag.
        if (context instanceof AudioShowActivity) {
            AudioShowActivity audioContext = (AudioShowActivity) context;
            minusLayout.setBackgroundResource(R.drawable.crown_minus_price_gray_bg_land);
        } else {
            minusLayout
                    .setBackgroundResource(R.drawable.crown_minus_price_gray_bg);
        }

        toNameText.setText(toName);
        timeText.setText(String.format(context.getString(R.string.crown_time_note), auctionData.getRemain()));
        priceTitleText.setText(context.getString(R.string.show_current_price));
        // Both step labels show the same increment, since raising and lowering each move the bid
        // by addRate.
        minusNumberText.setText(String.valueOf(auctionData.getAddRate()));
        addNumberText.setText(String.valueOf(auctionData.getAddRate()));

        // When the bidder avatar is empty, both names fall back to the default and no images are
        // loaded.
        if (TextUtils.isEmpty(auctionData.getAuctorAvatar())) {
            targetName.setText(R.string.auctor_default_name);
            auctorName.setText(R.string.auctor_default_name);
        } else {
            ImageLoader.getInstance(context).displayShowImage(auctionData.getAuctorAvatar(), auctorAvatar, new AvatarImageListener(auctorAvatar));
            ImageLoader.getInstance(context).displayShowImage(auctionData.getTargetAvatar(), targetAvatar, new AvatarImageListener(targetAvatar));
            targetName.setText(auctionData.getTargetNickname());
            auctorName.setText(auctionData.getAuctorNickname());
        }

        // Listeners are attached here rather than in createView; when a refetch calls bindData
        // again, it just sets the same listener again.
        minusLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        auctionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Posts a bid for the amount currently in priceText, along with the dialog's user, from-user
     * and room ids. app_show is added only when the dialog is shown inside AudioShowActivity, and
     * ResponseParser(1) hands the reply back as a JSONObject.
     */
    private void submitBid() {
        Tracker.getInstance().track(
                EventBuilder.create().withCategory("TreasureBox")
                        .withPage("CrownPage").withAction("BuyCrown")
                        .withType(EventType.Click).withParam("roomId", roomId)
                        .build());
        RequestParams params = new RequestParams();
        params.put("gid", giftId); // 礼物ID
        params.put("uid", userId); // 用户ID
        params.put("fuid", fromUserId); // 用户ID
        params.put("roomid", roomId); // 房间ID
        // priceText only ever holds a decimal integer written by bindData, raisePrice or
        // lowerPrice, so this parse reads back the chosen bid.
        params.put("money", Integer.valueOf((String) priceText.getText()));// 金额
        if (context instanceof AudioShowActivity) {
            params.put("app_show", 0);
        }

        ResponseParser parser = new ResponseParser(1);
        String url = HttpRequest
                .sign("serv_auctiongift.php", 0);

        HttpRequest request = new HttpRequest(url, params, parser, context);
        request.sendAsync(new OnRequestFinishListener() {

            @Override
            public void onRequestFinish(HttpRequest request, Object response) {
                JSONObject result = (JSONObject) response;
                if (result != null) {
                    String message = result.optString("message");
                    int statusCode = result.optInt("statuscode");
                    if (statusCode == -1500) {
                        // 出价失败，重新获取竞拍信息
                        Utils.showToast(context, context
                                .getString(R.string.auction_price_failed));
                        // The refetch rebinds the form with the latest cost, so the next offer
                        // moves up to the new minimum.
                        requestAuctionGift(giftId, toName, fromUserId);

                    } else if (statusCode == -300) {
                        // 余额不足
                        showRechargeDialog(message);
                    } else {

                        // Any other status, success included, shows the server message and closes
                        // the dialog.
                        Utils.showToast(context, message);
                        callback.dismissIfAttached();
                    }

                } else {
                    Utils.showToast(context, R.string.auction_failed);
                }
            }
        });
    }

    /**
     * Adds one addRate step while the bid is below maxCost and lights the minus control, since the
     * bid is now above the floor. Once the bid reaches maxCost, the add control is greyed: bid 950
     * with addRate 50 and maxCost 1000 gives 1000 and greys add. The check runs before the step,
     * so a bid already at maxCost stays where it is.
     */
    private void raisePrice() {
        int otherMoney = Integer.valueOf((String) priceText.getText());

        AudioShowActivity audioContext = context instanceof AudioShowActivity ? (AudioShowActivity) context : null;
        if (otherMoney < auctionData.getMaxCost()) {
            otherMoney += auctionData.getAddRate();
            priceText.setText(String.valueOf(otherMoney));
            minusLayout
                    .setBackgroundResource(R.drawable.crown_minus_price_yellow_bg_land);
        }

        if (otherMoney >= auctionData.getMaxCost()) {
            if (context instanceof AudioShowActivity) {
                addLayout
                        .setBackgroundResource(R.drawable.crown_minus_price_gray_bg_land);
            } else {
                addLayout
                        .setBackgroundResource(R.drawable.crown_minus_price_gray_bg);
            }
        }
    }

    /**
     * Removes one step while the bid is above minPrice and lights the add control again. The bid
     * starts at minPrice and moves only in addRate steps, so it stays on that grid, which is why
     * the equality test below catches the floor: minPrice 550 with bid 600 drops to 550 and greys
     * minus.
     */
    private void lowerPrice() {
        int otherMoney = Integer.valueOf((String) priceText.getText());
        AudioShowActivity audioContext = context instanceof AudioShowActivity ? (AudioShowActivity) context : null;

        if (otherMoney > minPrice) {
            otherMoney -= auctionData.getAddRate();
            priceText.setText(String.valueOf(otherMoney));
            addLayout
                    .setBackgroundResource(R.drawable.crown_add_price_bg_land);
        }

        if (otherMoney == minPrice) {
            if (context instanceof AudioShowActivity) {
                minusLayout
                        .setBackgroundResource(R.drawable.crown_minus_price_gray_bg_land);
            } else {
                minusLayout
                        .setBackgroundResource(R.drawable.crown_minus_price_gray_bg);
            }
        }
    }

    /**
     * Returns the root view for the caller to host; every widget field is null until this runs.
     */
    public View createView() {
        if (!landscape)
            view = View.inflate(context, R.layout.show_auction_crown_dialog,
                    null);
        else
            view = View.inflate(context,
                    R.layout.show_auction_crown_dialog_land, null);

        priceView = (CustomNumberView) view
                .findViewById(R.id.show_auction_price);
        minusLayout = (LinearLayout) view
                .findViewById(R.id.ll_price_minus);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_price_add);
        priceText = (TextView) view
                .findViewById(R.id.show_auction_show_price);
        auctionButton = (Button) view.findViewById(R.id.btn_auction);
        closeButton = (ImageView) view.findViewById(R.id.iv_auction_close);
        timeText = (TextView) view
                .findViewById(R.id.tv_auction_time);
        minusNumberText = (TextView) view
                .findViewById(R.id.tv_price_minus_number);
        addNumberText = (TextView) view
                .findViewById(R.id.tv_price_add_number);
        toNameText = (TextView) view
                .findViewById(R.id.show_auction_to_name);
        auctorAvatar = (ImageView) view.findViewById(R.id.iv_auctor_avatar);
        targetAvatar = (ImageView) view.findViewById(R.id.iv_target_avatar);
        auctorName = (TextView) view.findViewById(R.id.tv_auctor_name);
        targetName = (TextView) view.findViewById(R.id.tv_target_name);
        priceTitleText = (TextView) view.findViewById(R.id.show_auction_price_title);

        bindData();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps that Utils.isFastClick flags as too quick, so a double tap does not send
        // two bids or two steps.
        if (Utils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_price_minus:
                lowerPrice();
                break;

            case R.id.ll_price_add:
                raisePrice();
                break;

            case R.id.btn_auction:
                submitBid();
                break;

            case R.id.iv_auction_close:
                callback.dismissIfAttached();
                break;

            default:
                break;
        }
    }

    /**
     * Sets each loaded avatar as a round bitmap; a load error leaves the image view as it was.
     */
    private class AvatarImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            imageView.setImageBitmap(Utils.toRoundBitmap(imageContainer.getBitmap(), 0));
        }

    }

}

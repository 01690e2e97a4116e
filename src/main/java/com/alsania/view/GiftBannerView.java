/*
 * Room banner with two parts: a gift poster filled from a GiftBannerBean and a first-recharge
 * image. setGiftBannerData fills and shows the poster, stores the bean as the root's tag and logs
 * a View event. Tapping the poster reads that tag back, logs a Click and routes the url either to
 * a game box or to a scheme intent. The recharge image is loaded once in the constructor, stays
 * hidden until setRechargeBannerData(false) and opens the gold-charge scheme when tapped. isShown
 * is narrowed so the view counts as shown only while one of the two parts is visible.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.GiftBannerBean;
import com.alsania.ui.binding.UserCardBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.SchemeIntentFactory;
import com.bradavio.ui.R;

/**
 * 礼物横幅
 */
public class GiftBannerView extends ConstraintLayout {

    private UserCardBinding binding;
    private ImageLoader imageLoader;
    private BannerClickListener clickListener;
    private AudioShowActivity activity;

    public GiftBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the hosting context to be an AudioShowActivity; any other context
        // throws ClassCastException here. The activity supplies roomId for tracking and the game
        // and half-screen web entry points.
        activity = (AudioShowActivity) context;
        imageLoader = ImageLoader.getInstance(context);
        clickListener = new BannerClickListener();
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_gift_banner_view, this, true);
        binding.rootLayout.setVisibility(GONE);
        imageLoader.displayImage(ResourceConstants.getConstantByKeyAlt("banner.first.recharge.bg"), binding.frameImage);
        binding.frameImage.setVisibility(GONE);
        binding.frameImage.setOnClickListener(this::openGoldCharge);
    }

    /**
     * Used for both view and click reporting, so both carry the same gift id, url and room id;
     * PosterType and PosterNum are fixed values.
     */
    private void reportPosterEvent(int giftId, String url, EventType action) {
        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Banner")
                .withPage("RoomGift")
                .withAction("Poster")
                .withType(action)
                .withParam("Giftid", giftId)
                .withParam("url", url)
                .withParam("roomid", activity.roomId)
                .withParam("PosterType", 2)
                .withParam("PosterNum", 1)
                .build());
    }

    private class BannerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The bean is the tag set in setGiftBannerData, and the Click event is reported
                // before the url check, so a tap with an empty url still counts as a click.
                GiftBannerBean galaxyBarrageBean = (GiftBannerBean) v.getTag();
                String url = galaxyBarrageBean.getUrl();
                reportPosterEvent(galaxyBarrageBean.getGiftId(), url, EventType.Click);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (url.contains("showself://startGame")) {
                    String code = url.substring(11);
                    String[] str = code.split("/");
                    if (str.length > 1) {
                        try {
                            int appid = Integer.parseInt(str[1]);
                            activity.openBoxByGameCode(appid);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Intent intent = SchemeIntentFactory.buildIntent(url, activity);
                    if (intent != null) {
                        // A halfwebview extra makes the target open in the activity's half-screen
                        // web player instead of launching the intent.
                        String halfurl = intent.getStringExtra("halfwebview");
                        if (!TextUtils.isEmpty(halfurl)) {
                            activity.playUrl(halfurl);
                        } else {
                            SchemeIntentFactory.launchFromIntent(activity, intent);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openGoldCharge(View v) {
        try {
            Intent intent = SchemeIntentFactory.buildIntent("showself://getgold", activity);
            if (intent != null) {
                SchemeIntentFactory.launchFromIntent(activity, intent);
                // The Charge event is logged only when buildIntent returned an intent.
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Banner")
                        .withPage("RoomGift")
                        .withAction("Charge")
                        .withType(EventType.Click)
                        .withParam("roomid", activity.roomId)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideBanner(){
        binding.rootLayout.setVisibility(GONE);
    }

    public boolean hasVisibleBanner() {
        // True when either the recharge image or the poster is on screen; isShown also requires
        // every ancestor to be visible.
        return binding.frameImage.isShown() || binding.rootLayout.isShown();
    }

    @Override
    public boolean isShown() {
        return super.isShown() && hasVisibleBanner();
    }

    public void setGiftBannerData(GiftBannerBean giftBanner) {

        // Each update hides the recharge image first, so it reappears only if
        // setRechargeBannerData(false) is called again.
        binding.frameImage.setVisibility(GONE);

        if (giftBanner == null) {
            binding.rootLayout.setVisibility(GONE);
            return;
        }

        binding.rootLayout.setVisibility(VISIBLE);

        imageLoader.displayImage(giftBanner.getBg(), binding.avatarImage);

        imageLoader.displayImage(giftBanner.getAvatar(), binding.backgroundImage);

        binding.upperText.setText(giftBanner.getUpperText());

        binding.lowerText.setText(giftBanner.getLowerText());

        binding.rootLayout.setTag(giftBanner);

        // With an empty url no click listener is attached, so taps on the poster run nothing.
        binding.rootLayout.setOnClickListener(TextUtils.isEmpty(giftBanner.getUrl()) ? null : clickListener);

        reportPosterEvent(giftBanner.getGiftId(), giftBanner.getUrl(), EventType.View);
    }

    public void setRechargeBannerData(boolean isRecharge){
        // Passing true leaves the image's current visibility unchanged.
        if (!isRecharge){
            binding.frameImage.setVisibility(VISIBLE);
        }
    }


}

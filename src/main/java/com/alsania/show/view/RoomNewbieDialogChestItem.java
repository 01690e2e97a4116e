/*
 * Shows one cell of a five-chest row: a countdown bar, a chest icon, or the gift inside, depending
 * on the chest status. The parent sets the index, the seat manager and the parent view, then
 * passes data through setData and timer ticks through updateCountdown. A tap is checked against
 * the seat manager's current seat and either shows a toast or sends a claim request. When a chest
 * arrives with status 2 and marked available, setData opens a claim dialog; when the dialog
 * finishes, the cell clears the flag and shows the gift.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.TreasureChest;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.listener.SeatManager;
import com.alsania.ui.binding.ChestItemBindingBase;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

public class RoomNewbieDialogChestItem extends RelativeLayout {

    private final ChestItemBindingBase binding;

    private AudioShowActivity activity;
    private SeatManager model;
    private ChestListView parentView;
    private TreasureChest data;
    private ImageLoader imageLoader;

    /**
     * This array is indexed by position, so setIndex accepts only 0 to 4. Index 4 is the last
     * chest and gets its own background, colors and caption.
     */
    private int[] chestIcons = {
            R.drawable.room_newbie_chest_dialog_chest_icon_first,
            R.drawable.room_newbie_chest_dialog_chest_icon_second,
            R.drawable.room_newbie_chest_dialog_chest_icon_third,
            R.drawable.room_newbie_chest_dialog_chest_icon_fourth,
            R.drawable.room_newbie_chest_dialog_chest_icon_fifth
    };
    private int index;

    public RoomNewbieDialogChestItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be hosted in an AudioShowActivity, because this cast throws otherwise.
        activity = (AudioShowActivity) context;
        imageLoader = ImageLoader.getInstance(activity);
        binding = (ChestItemBindingBase) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.room_newbie_dialog_chest_item, this, true);

        binding.itemBg.setOnClickListener(this::onChestClick);

        // Track and fill both use half the declared height as their corner radius, so their ends
        // round the same way.
        binding.vProgressBg.setBackground(PaintDrawableHelper.createPaintDrawable("#BFBFBF", binding.vProgressBg.getLayoutParams().height / 2));
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ColorUtils.parseColorSafe("#B47DFF"), ColorUtils.parseColorSafe("#FF3FCE")});
        drawable.setCornerRadius(binding.vProgressBg.getLayoutParams().height / 2);
        binding.vProgressFg.setBackground(drawable);
    }


    // Each chest waits (index + 1) * 30 seconds; the bar never gets narrower than its height.
    private void updateProgressWidth(int second) {
        ViewGroup.LayoutParams params = binding.vProgressFg.getLayoutParams();
        // For example, index 1 gives a 60 second window, so 15 seconds left on a 300 pixel track
        // gives 300 * 45 / 60 = 225 pixels. Before the track is measured its width is 0, so the
        // bar sits at its minimum.
        int width = Math.max(
                binding.vProgressBg.getMeasuredWidth() * ((index + 1) * 30 - second) / ((index + 1) * 30),
                binding.vProgressBg.getLayoutParams().height
        );
        params.width = width;
        binding.vProgressFg.setLayoutParams(params);
    }

    private void onChestClick(View v) {
        // Taps do nothing until both setModel and setData have run.
        if (model == null || data == null) return;

        switch (data.getChestStatus()) {
            case 0:
                if (model.getCurrentSeat() == null) {
                    break;
                }

                String toastMsg = null;
                // Tapping the chest that the current seat points at shows how long this chest
                // needs.
                if (data.getChestId() == model.getCurrentSeat().getChestId()) {
                    toastMsg = "满" + (index + 1) * 30 + "s方可领取，请您耐心等待哦";
                } else if (model.getCurrentSeat().getPosition() < data.getPosition()) {
                    // Only reached for a chest later than the current seat's chest. The toast
                    // gives either the time the current chest still needs or a reminder that it is
                    // unclaimed; tapping an earlier chest shows no toast.
                    switch (model.getCurrentSeat().getChestStatus()) {
                        case 0:
                            toastMsg = "满" + (model.getCurrentSeat().getPosition() + 1) * 30 + "s可以领取第" +
                                    (model.getCurrentSeat().getPosition() + 1) + "个宝箱哦";
                            break;
                        case 1:
                            toastMsg = "您还有宝箱未领取哦";
                            break;
                    }
                }

                if (!TextUtils.isEmpty(toastMsg)) {
                    Utils.showToast(toastMsg);
                }
                break;
            case 1:
                // Only the chest that the current seat points at can be claimed by a tap.
                if (model.getCurrentSeat() != null && data.getChestId() == model.getCurrentSeat().getChestId()) {
                    claimChest();
                }
                break;
            case 2:
                break;
        }
    }

    private void showLocked() {
        binding.ivGift.setVisibility(View.GONE);
        binding.tvPrice.setVisibility(View.GONE);
        binding.tvPriceUnit.setVisibility(View.GONE);

        binding.tvGiftName.setTextColor(Color.parseColor("#333333"));
        binding.tvGiftName.setText("可领取");

        binding.ivChest.setVisibility(View.VISIBLE);
        binding.vProgressBg.setVisibility(View.GONE);
        binding.vProgressFg.setVisibility(View.GONE);
        binding.tvTimer.setText("");
    }

    private void showAvailable() {
        binding.ivGift.setVisibility(View.VISIBLE);
        imageLoader.displayImage(data.getChestGiftPic(), binding.ivGift);

        binding.tvPrice.setVisibility(View.VISIBLE);
        binding.tvPriceUnit.setVisibility(View.VISIBLE);
        binding.tvPrice.setText(data.getChestGiftPrice() + "");

        binding.tvGiftName.setTextColor(Color.parseColor(index == 4 ? "#bd86e3" : "#bbbcbe"));
        binding.tvGiftName.setText(data.getChestGiftName() + data.getChestGiftNum());

        binding.ivChest.setVisibility(View.GONE);
        binding.vProgressBg.setVisibility(View.GONE);
        binding.vProgressFg.setVisibility(View.GONE);
        binding.tvTimer.setText("");

        // setParentView must be called before any path reaches this method.
        parentView.showReward(index);
    }

    private void reportGetClick() {
        if (data == null) return;

        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory("Room")
                        .withPage("NewUserBox")
                        .withAction("Get")
                        .withType(EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .withParam("DisplayOrder", data.getPosition())
                        .withParam("Boxid", data.getChestId())
                        .withParam("Giftid", data.getChestGiftId())
                        .build()
        );
    }

    private CharSequence getLastChestDesc() {
        return Html.fromHtml("再看150S，最高<font color='#A329F8'>100000</font>秀币");
    }

    /**
     * The click is logged before the request is sent, and both data and model must already be set.
     */
    public void claimChest() {
        reportGetClick();
        model.sendSeatRequest(data.getRoomId(), data.getChestId(), 2);
    }

    public void updateCountdown(int chestId, int second) {
        // Ticks are ignored for other chests, for status other than 0 and for negative seconds, so
        // every cell can receive the same tick and only the matching cell updates.
        if (data == null || data.getChestId() != chestId) return;
        if (data.getChestStatus() != 0) return;

        if (second < 0) return;
        binding.tvTimer.setText(second + "s");
        updateProgressWidth(second);
    }

    public void setData(TreasureChest data) {
        if (data == null) return;

        // Taken before data is replaced. It is true while the previous data is still marked
        // available, which stays so until the claim dialog finishes, so a repeated update does not
        // open a second dialog.
        boolean loaded = this.data != null && this.data.isAvailable();
        this.data = data;

        switch (data.getChestStatus()) {
            case 0:
                binding.ivGift.setVisibility(View.GONE);
                binding.tvPrice.setVisibility(View.GONE);
                binding.tvPriceUnit.setVisibility(View.GONE);
                binding.ivChest.setVisibility(View.VISIBLE);
                // A positive countdown shows the running bar. Zero or less hides the bar and shows
                // a waiting caption instead, with a rich text caption for the last chest.
                if (data.getCountdown() > 0) {
                    binding.vProgressBg.setVisibility(View.VISIBLE);
                    binding.vProgressFg.setVisibility(View.VISIBLE);
                    binding.tvGiftName.setText("");
                    binding.tvTimer.setText(data.getCountdown() + "s");
                    updateProgressWidth(data.getCountdown());
                } else {
                    binding.vProgressBg.setVisibility(View.GONE);
                    binding.vProgressFg.setVisibility(View.GONE);
                    binding.tvTimer.setText("");

                    if (index == 4) {
                        binding.tvGiftName.setTextColor(Color.parseColor("#333333"));
                        binding.tvGiftName.setText(getLastChestDesc());
                    } else {
                        binding.tvGiftName.setTextColor(Color.parseColor("#bbbcbe"));
                        binding.tvGiftName.setText("再看" + (index + 1) * 30 + "s");
                    }
                }
                break;
            case 1:
                showLocked();
                break;
            case 2:
                // An available chest first shows the chest icon state, and the gift appears only
                // after the dialog finishes; a chest not marked available shows the gift straight
                // away.
                if (data.isAvailable()) {
                    showLocked();
                    if (!loaded) {
                        ChestClaimDialog.show(activity, this.data, new ChestClaimDialog.ClaimListener() {
                            @Override
                            public void onFinished() {
                                // Clearing the flag on the current data means the next setData no
                                // longer counts the chest as loaded.
                                RoomNewbieDialogChestItem.this.data.setAvailable(false);
                                showAvailable();
                                // Only chest type 1 posts the gift tip, which carries the chest's
                                // bubble text over EventBus.
                                if (RoomNewbieDialogChestItem.this.data.getChestType() == 1) {
                                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_GIFT_TIP, RoomNewbieDialogChestItem.this.data.getBubbleDesc()));
                                }
                            }
                        });
                    }
                } else {
                    showAvailable();
                }
                break;
        }
    }

    public void setIndex(int index) {
        this.index = index;

        // Call this before setData, because the captions, colors and progress window all read
        // index.
        binding.ivChest.setImageResource(chestIcons[index]);
        binding.itemBg.setBackgroundResource(index == 4 ? R.drawable.room_bg_newbie_chest_last : R.drawable.room_bg_newbie_chest_others);
    }

    public void setModel(SeatManager model) {
        this.model = model;
    }

    public void setParentView(ChestListView parentView) {
        this.parentView = parentView;
    }
}

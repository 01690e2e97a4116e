/*
 * Panel of five chest items backed by a SeatManager, with a claim button and a rules pane that
 * swaps in for the chest area. The constructor gives each item the shared model, this parent and
 * its index, then fills the items from model.getSeats(). The claim button acts on the model's
 * current seat. Status 0 shows the remaining wait, and status 1 tells the item at that seat's
 * position to claim. Showing or hiding the rules logs a tracking event. updateChests and
 * showReward let outside code push countdown changes and reveal gift tags.
 */
package com.alsania.show.view;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.domain.TreasureChest;
import com.alsania.show.listener.SeatManager;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.ui.binding.ChestDialogBindingBase;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class ChestListView extends ConstraintLayout {

    private SeatManager model;

    private ChestDialogBindingBase binding;
    /**
     * Array order is the item index 0 to 4, which onChestReceiveClick uses directly with a seat's
     * position.
     */
    private RoomNewbieDialogChestItem[] chestItems;

    public ChestListView(AudioShowActivity activity, SeatManager model) {
        super(activity);

        this.model = model;
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.room_newbie_dialog_layout, this, true);
        chestItems = new RoomNewbieDialogChestItem[]{
                binding.chestItemFirst, binding.chestItemSecond, binding.chestItemThird,
                binding.chestItemFourth, binding.chestItemFifth};

        // Items receive their model and index before setData hands them chest data.
        bindChestItems();
        setData(this.model.getSeats());

        binding.firstRowItemsLocator.setOnClickListener(this::onShowRuleClick);
        binding.btnCloseRules.setOnClickListener(this::onHideRuleClick);
        binding.btnOpenChest.setOnClickListener(this::onChestReceiveClick);
    }

    private void bindChestItems() {
        for (int i = 0; i < chestItems.length; i++) {
            chestItems[i].setModel(model);
            chestItems[i].setParentView(this);
            chestItems[i].setIndex(i);
        }
    }

    private void onChestReceiveClick(View view) {
        // Seats not loaded yet: the click is ignored without feedback.
        if (model.getSeats() == null) {
            return;
        }
        // No current seat is treated as every chest for today already claimed, so only a toast is
        // shown.
        if (model.getCurrentSeat() == null) {
            Utils.showToast("今日已领完，明天还有更多豪礼！");
            return;
        }

        switch (model.getCurrentSeat().getChestStatus()) {
            case 0: {
                // The wait grows by 30 s per position: position 0 gives 30 s and position 2 gives
                // 90 s, which the toast reports.
                int time = (model.getCurrentSeat().getPosition() + 1) * 30;
                Utils.showToast("满" + time + "s方可领取，请您耐心等待哦");
            } break;
            case 1: {
                // The current seat's position indexes the five-element item array directly.
                chestItems[model.getCurrentSeat().getPosition()].claimChest();
            } break;
        }
    }

    /**
     * The chest id parameter is added only when a current chest exists; otherwise the event
     * carries just the room id.
     */
    private void trackRule(TreasureChest chest, EventType type) {
        if (chest != null) {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Room")
                    .withPage("NewUserBox")
                    .withAction("Rule")
                    .withType(type)
                    .withParam("roomId", ((AudioShowActivity) getContext()).getRoomId())
                    .withParam("Boxid", chest.getChestId())
                    .build());
        } else {
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Room")
                    .withPage("NewUserBox")
                    .withAction("Rule")
                    .withType(type)
                    .withParam("roomId", ((AudioShowActivity) getContext()).getRoomId())
                    .build());
        }
    }

    private void showRule() {
        binding.rulesContainer.setVisibility(View.VISIBLE);
        binding.chestContainer.setVisibility(View.GONE);

        // 打开
        trackRule(model.getCurrentSeat(), EventType.Click);
    }

    private void onHideRuleClick(View view) {
        hideRule();
    }

    private void hideRule() {
        binding.rulesContainer.setVisibility(View.GONE);
        binding.chestContainer.setVisibility(View.VISIBLE);

        // 关闭
        trackRule(model.getCurrentSeat(), EventType.Exit);
    }

    private void onShowRuleClick(View view) {
        showRule();
    }

    /**
     * Only chest ids 0 and 2 have a gift tag; any other id returns without changing the view.
     */
    public void showReward(int chestId) {
        View v;
        switch (chestId) {
            case 0:
                v = binding.giftTagFirst;
                break;
            case 2:
                v = binding.giftTagThird;
                break;
            default:
                return;
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Each item gets the same index and status and decides for itself whether the update applies
     * to it.
     */
    public void updateChests(int index, int chestStatus) {
        for (int i = 0; i < chestItems.length; i++) {
            chestItems[i].updateCountdown(index, chestStatus);
        }
    }

    /**
     * A null list leaves the items as they were. A shorter list gives null to the extra items; for
     * example, 3 chests leave items 3 and 4 with null.
     */
    public void setData(ArrayList<TreasureChest> chests) {
        if (chests == null) {
            return;
        }

        for (int i = 0; i < chestItems.length; i++) {
            chestItems[i].setData( chests.size() > i ? chests.get(i) : null);
        }

        // The button background shows whether a current seat remains to claim.
        binding.btnOpenChest.setBackgroundResource(model.getCurrentSeat() == null ? R.drawable.room_bg_newbie_chest_open : R.drawable.room_bg_newbie_chest_open_chest);
    }

}

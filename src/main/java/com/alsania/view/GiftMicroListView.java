/*
 * A horizontal picker of seated room users, with four action buttons: select all, toggle a user's
 * voice, remove a user from the seat, and open a profile. Taps on list items toggle ids in the
 * adapter's selectedIds, a list of string uids. After each change, the buttons are restyled to
 * look enabled or disabled from the selection size and from whether the single selected id is the
 * anchor. Voice and drop actions go through GiftManager.requestSeatAction and change local seat
 * state only in its callback. setMicroData must run before any interaction, because adapter,
 * micros and microData are null until then.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsania.adapter2.GiftMicroAdapter;
import com.alsania.audio.control.AudioMicroMenu;
import com.alsania.audioroom.AudioRoomController;
import com.alsania.message.GiftManager;
import com.alsania.model.MicroSeat;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.binding.MicroGiftBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class GiftMicroListView extends ConstraintLayout {
    private MicroGiftBinding binding;
    public GiftMicroAdapter adapter;
    private GiftManager microData;
    private AudioShowActivity activity;
    private List<MicroSeat> micros;
    /**
     * A single listener is shared by all four buttons and dispatches on the clicked view's id.
     */
    private MicroClickListener clickListener = new MicroClickListener();

    public GiftMicroListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view can only be inflated with an AudioShowActivity context; any other context makes
        // this cast throw ClassCastException.
        activity = (AudioShowActivity) context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_gift_micro_list_view, this, true);
    }

    /**
     * The selection state lives in the adapter, not in this view, so toggling goes through it.
     */
    private void selectUser(int memberUid) {
        adapter.toggleSelection(memberUid);
    }

    private void onUserItemClick(View view, int position) {
        if (Utils.isFastClick()) {
            return;
        }
        // position indexes micros, the same list handed to the adapter in setMicroData.
        MicroSeat mineOwner = micros.get(position);
        selectUser(mineOwner.getMemberUid());
        // Exactly one selection enables profile, and also voice and drop unless that id is the
        // anchor's. Zero or several selections disable all three.
        if (adapter.selectedIds.size() == 1) {
            // Selected ids are strings, so the anchor's int uid is concatenated with "" before
            // comparing.
            if (adapter.selectedIds.get(0).equals(activity.anchor.getAnchor_uid() + "")) {
                binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                binding.microStateText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
            } else {
                binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
                binding.microStateText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
                binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
                binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
            }
            binding.profileText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
            binding.profileText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));

            // Refreshes the voice label for the newly selected seat: a seat with voice open shows
            // the close text, otherwise the open text.
            MicroSeat micro = adapter.findSeat(adapter.selectedIds.get(0));
            if (micro != null) {
                binding.microStateText.setText(micro.isVoiceOpen() ? R.string.tex_close_micro : R.string.tex_open_micro);
            }
        } else {
            binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
            binding.microStateText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
            binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
            binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
            binding.profileText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
            binding.profileText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
        }
        // This runs after either branch, so the select-all button always reflects the adapter's
        // current all-selected state.
        binding.selectAllText.setBackgroundResource(adapter.isAllSelected() ? R.drawable.audio_room_micro_set_click :
                R.drawable.audio_room_all_micro_set_click);
    }

    private class MicroClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_all_user:
                    if (Utils.isFastClick()) {
                        return;
                    }
                    // Select-all acts on many users, so the single-user voice and drop buttons are
                    // always disabled here. Profile is enabled only if exactly one id ends up
                    // selected, for example when the list holds a single seat.
                    GiftMicroListView.this.adapter.toggleSelectAll();
                    binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                    binding.microStateText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                    binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                    binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                    binding.profileText.setBackgroundResource(GiftMicroListView.this.adapter.selectedIds.size() == 1 ? R.drawable.audio_room_micro_set_click : R.drawable.audio_room_micro_set_unclick);
                    binding.profileText.setTextColor(activity.getResources().getColor(GiftMicroListView.this.adapter.selectedIds.size() == 1 ? R.color.WhiteColor : R.color.gift_dialog_btn_unselected));
                    binding.selectAllText.setBackgroundResource(GiftMicroListView.this.adapter.isAllSelected() ? R.drawable.audio_room_micro_set_click : R.drawable.audio_room_all_micro_set_click);
                    break;
                case R.id.tv_user_micro_state:
                    if (Utils.isFastClick()) {
                        return;
                    }
                    // Shows a toast and stops when nothing is selected. The same guard appears in
                    // the drop and profile cases.
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 0) {
                        Utils.showToast(R.string.dont_select_any_avatar);
                        return;
                    }
                    // Acts only for a single non-anchor selection. Several selections fall through
                    // to break with no request and no message.
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 1 && !GiftMicroListView.this.adapter.selectedIds.get(0).equals(GiftMicroListView.this.activity.anchor.getAnchor_uid() + "")) {
                        // Selected ids must be numeric strings, or parseInt throws
                        // NumberFormatException.
                        int memberUid = Integer.parseInt(GiftMicroListView.this.adapter.selectedIds.get(0));
                        MicroSeat beRequestSeat = findMicroUser(memberUid);
                        if (beRequestSeat == null) {
                            return;
                        }
                        // The request type is 5 when the seat's voice is open and 6 otherwise.
                        int requestType = beRequestSeat.isVoiceOpen() ? 5 : 6;
                        GiftMicroListView.this.microData.requestSeatAction(requestType, memberUid, new AudioRoomController.ResultCallback() {
                            @Override
                            public void result(Object data) {
                                // The seat's voice flag flips only once the request reports a
                                // result, and the label follows the new state. With voice open, it
                                // becomes closed and the label switches to the open text.
                                beRequestSeat.setVoiceOpen(!beRequestSeat.isVoiceOpen());
                                binding.microStateText.setText(beRequestSeat.isVoiceOpen() ? R.string.tex_close_micro : R.string.tex_open_micro);
                            }
                        });
                    }
                    break;
                case R.id.tv_user_drop_micro:
                    if (Utils.isFastClick()) {
                        return;
                    }
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 0) {
                        Utils.showToast(R.string.dont_select_any_avatar);
                        return;
                    }
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 1 && !GiftMicroListView.this.adapter.selectedIds.get(0).equals(GiftMicroListView.this.activity.anchor.getAnchor_uid() + "")) {
                        int memberUid = Integer.parseInt(GiftMicroListView.this.adapter.selectedIds.get(0));
                        MicroSeat beRequestSeat = findMicroUser(memberUid);
                        if (beRequestSeat == null) {
                            return;
                        }
                        // Removing a seat uses request type 7. The seat and its selection are
                        // removed only after the callback fires.
                        GiftMicroListView.this.microData.requestSeatAction(7, memberUid, new AudioRoomController.ResultCallback() {
                            @Override
                            public void result(Object data) {
                                if (micros != null) {
                                    micros.remove(beRequestSeat);
                                    // Concatenating to a String makes this call
                                    // List.remove(Object), removing the id rather than an element
                                    // at index memberUid.
                                    adapter.selectedIds.remove(memberUid + "");
                                    adapter.notifyDataSetChanged();
                                    // The removed user was the only selection, so all three
                                    // single-user buttons go back to disabled.
                                    binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                                    binding.microStateText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                                    binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                                    binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                                    binding.profileText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
                                    binding.profileText.setTextColor(activity.getResources().getColor(R.color.gift_dialog_btn_unselected));
                                }
                            }
                        });
                    }

                    break;
                case R.id.tv_user_profile:
                    if (Utils.isFastClick()) {
                        return;
                    }
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 0) {
                        Utils.showToast(R.string.dont_select_any_avatar);
                        return;
                    }
                    // Profile also works for the anchor. It posts a ShowDialogEvent carrying the
                    // uid and leaves showing the dialog to EventBus subscribers.
                    if (GiftMicroListView.this.adapter.selectedIds.size() == 1) {
                        int memberUid = Integer.parseInt(GiftMicroListView.this.adapter.selectedIds.get(0));
                        EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                                new ShowDialogEvent.ShowDialogParams(memberUid)));
                    }
                    break;
            }
        }
    }

    /**
     * Linear search that returns the first seat whose member uid matches. It returns null for a
     * null or empty list, or when no seat matches.
     */
    private MicroSeat findMicroUser(int memberUid) {
        if (micros != null && micros.size() > 0) {
            for (int i = 0; i < micros.size(); i++) {
                if (micros.get(i).getMemberUid() == memberUid) {
                    return micros.get(i);
                }
            }
        }
        return null;
    }
    public void setMicroData(GiftManager microData) {
        this.microData = microData;
        binding.microContainer.setVisibility(VISIBLE);
        binding.giftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The same micros list is used for lookups here and for display in the adapter.
        micros = microData.getSeatUserList();
        adapter = new GiftMicroAdapter(activity, micros);
        binding.giftList.setAdapter(adapter);
        // In PullStreamActivity, the voice button is tied to hasKickPermission and the drop button
        // to hasDropMicPermission. Both apply only when the menu exists and hasFlipIn is set;
        // otherwise visibility stays as the layout sets it.
        if(activity instanceof PullStreamActivity){
            PullStreamActivity pullStreamActivity = (PullStreamActivity) activity;
            AudioMicroMenu audioMicroMenu = pullStreamActivity.showControlFragment.audioMicroMenu;
            if (audioMicroMenu != null && activity.hasFlipIn) {
                binding.microStateText.setVisibility(audioMicroMenu.hasKickPermission ? VISIBLE : GONE);
                binding.dropMicroText.setVisibility(audioMicroMenu.hasDropMicPermission ? VISIBLE : GONE);
            }
        } else if(activity instanceof PushStreamActivity){
            PushStreamActivity pushStreamActivity = (PushStreamActivity) activity;
            // In PushStreamActivity, both buttons are shown only when the push fragment and the
            // talk controller are both present.
            if(pushStreamActivity.audioPushFragment != null){
                if(pushStreamActivity.showControlFragment.talkController != null){
                    binding.microStateText.setVisibility(VISIBLE);
                    binding.dropMicroText.setVisibility(VISIBLE);
                }
            }
        }

        adapter.setOnItemClickListener((view, position) -> onUserItemClick(view, position));

        binding.selectAllText.setOnClickListener(clickListener);
        binding.microStateText.setOnClickListener(clickListener);
        binding.dropMicroText.setOnClickListener(clickListener);
        binding.profileText.setOnClickListener(clickListener);

        // The initial voice label comes from the seat of microData.targetUid. If that uid has no
        // seat, the layout's text is kept.
        MicroSeat beRequestSeat = findMicroUser(microData.targetUid);
        if (beRequestSeat != null) {
            binding.microStateText.setText(beRequestSeat.isVoiceOpen() ? R.string.tex_close_micro : R.string.tex_open_micro);
        }
        // All three buttons start styled enabled. Only profile is disabled afterwards when the
        // target is the anchor; voice and drop keep this enabled style.
        binding.microStateText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
        binding.microStateText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
        binding.dropMicroText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
        binding.dropMicroText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
        binding.profileText.setBackgroundResource(R.drawable.audio_room_micro_set_click);
        binding.profileText.setTextColor(activity.getResources().getColor(R.color.WhiteColor));

        // A non-anchor target is preselected through the adapter. Since toggleSelection flips
        // state, this relies on the adapter being freshly created with no selection.
        if (microData.targetUid != activity.anchor.getAnchor_uid()) {
            selectUser(microData.targetUid);
        } else {
            binding.profileText.setBackgroundResource(R.drawable.audio_room_micro_set_unclick);
            binding.profileText.setTextColor(activity.getResources().getColor( R.color.gift_dialog_btn_unselected));
        }
    }
}

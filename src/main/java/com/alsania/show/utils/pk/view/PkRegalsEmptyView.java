/*
 * Empty-state header for the contribution list, with a send-gift prompt that is shown for the own
 * side and always hidden when mainPkType is 2. A tap logs a click, posts a SHOW_GIFT_DIALOG action
 * on the default EventBus, and then calls the optional listener. A view event with the same PK id,
 * type and room id is logged each time the view is attached to a window.
 */
package com.alsania.show.utils.pk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.binding.SingleViewBaseBinding;
import com.alsania.utils.VisibilityUtils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
public class PkRegalsEmptyView extends LinearLayout {
    private SingleViewBaseBinding binding;
    private int pkId;
    private int pkType;
    private int roomId;
    private OnClickListener sendGiftClickListener;

    public PkRegalsEmptyView(Context context, boolean selfSide, int pkId, int pkType, int roomId, int mainPkType) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.pkId = pkId;
        this.pkType = pkType;
        this.roomId = roomId;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.pk_regals_dialog_empty_view, this, true);
        // A mainPkType of 2 forces GONE whatever the side; otherwise selfSide alone is mapped to a
        // visibility through VisibilityUtils.toVisibility.
        binding.contentView.setVisibility(mainPkType == 2 ? GONE : VisibilityUtils.toVisibility(selfSide));
        binding.contentView.setOnClickListener(this::onSendGiftClicked);
    }

    /**
     * The gift-dialog event is posted before the listener runs, so the host can close its dialog
     * only after the request has gone out.
     */
    private void onSendGiftClicked(View v) {
        trackEvent(EventType.Click);
        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_GIFT_DIALOG, new ActionEvent.ActionParams()));

        if (sendGiftClickListener != null) {
            sendGiftClickListener.onClick(v);
        }
    }

    private void trackEvent(EventType eventType) {
        Tracker.getInstance().track(EventBuilder
                .create()
                .withCategory("Room")
                .withPage("PK")
                .withAction("OnekeySupport")
                .withType(eventType)
                .withParam("Pkid", pkId)
                .withParam("Pktype", pkType)
                .withParam("roomId", roomId)
                .build());
    }

    /**
     * Runs on every attach, for example when the dialog adds this view again as a header after the
     * list empties again, so each showing is logged.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        trackEvent(EventType.View);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns the
     * callback off.
     */
    public void setOnSendGiftBtnClickListener(OnClickListener listener) {
        this.sendGiftClickListener = listener;
    }
}
